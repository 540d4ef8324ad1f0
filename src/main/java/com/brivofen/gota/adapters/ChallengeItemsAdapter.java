/*
 * Binds challenge descriptors into rows with an image picked by the challenge id, a name, an info
 * button and a claim button. Each button hands the row's challenge to the ChallengeCallBack given
 * at construction: info also pops a tooltip with the challenge instructions anchored to the
 * button, and claim only forwards the challenge. updateView fills a separately supplied view with
 * the same image and title plus the instructions, and returns its view button for the caller to
 * wire up.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.ChallengeCallBack;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.ChallengeDescriptor;
import com.brivofen.gota.vo.server.News;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.List;

public class ChallengeItemsAdapter extends BaseAdapter {
    private View root = null;
	Context context;

    /**
     * Read by position at tap time as well as at bind time, so a tap uses whatever challenge sits
     * at that position when pressed.
     */
    private List<ChallengeDescriptor> challenges;

    ImageView imageView;

    private final ChallengeCallBack callBack;

    public ChallengeItemsAdapter(Context context, List<ChallengeDescriptor> challenges,ChallengeCallBack callBack) {
		this.context = context;
        this.challenges = challenges;
		this.callBack = callBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.challenge_item_content, parent, false);

            } else {
                root = convertView;
            }

            ImageView challengeImage = (ImageView) root.findViewById(R.id.imageView);
            // The image is looked up by name, so a challenge with id 4 asks ImageUtils for
            // "challenge_4".
            challengeImage.setImageResource(ImageUtils.getImageByName("challenge_"+challenges.get(position).getId()));

            TextView title = (TextView) root.findViewById(com.facebook.R.id.title);
            title.setText(challenges.get(position).getName());

            TextView tvProgress = (TextView) root.findViewById(R.id.tvProgress);
            // The progress text is cleared on every bind so a recycled row shows no stale value.
            tvProgress.setText("");

            final Button btnInfo = (Button) root.findViewById(R.id.btnInfo);
            // Listeners are set again on every bind, replacing those of a recycled row; with five
            // challenges only position 4 gets its tooltip above the button.
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the last row shows its tooltip above the button
                    new SimpleTooltip.Builder(context)
                            .anchorView(btnInfo)
                            .text(challenges.get(position).getInstructions())
                            .gravity(challenges.size() == position + 1 ? Gravity.TOP : Gravity.BOTTOM)
                            .animated(false)
                            .transparentOverlay(false)
                            .build()
                            .show();
                    // The callback runs right after the tooltip is shown; callBack must be
                    // non-null for both buttons.
                    callBack.info(challenges.get(position));
                }
            });
            Button btnView = (Button) root.findViewById(R.id.btnClaim);
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.claim(challenges.get(position));
                }
            });
        } catch (Exception e) {
            // a failing row keeps whatever view was built so far
        }
        return root;
    }

    /**
     * Binds into the given view rather than the adapter's own row, reading the title and message
     * views by com.facebook.R ids; index must be within the list.
     */
    public Button updateView(View root, int index) {
        ImageView imageView = (ImageView)root.findViewById(R.id.imageView);

        imageView.setImageResource(ImageUtils.getImageByName("challenge_"+challenges.get(index).getId()));

        TextView title = (TextView)root.findViewById(com.facebook.R.id.title);
        title.setText(challenges.get(index).getName());

        TextView message = (TextView)root.findViewById(com.facebook.R.id.message);
        message.setText(challenges.get(index).getInstructions());
        // The returned btnView has no listener set here, so the caller decides what it does.
        Button btnView = (Button) root.findViewById(R.id.btnView);

        return btnView;
    }

    private int getImageByNews(News news){
        if(news.getTitle().contains("peace treaty")){
            return R.drawable.done_deal;
        }else if(news.getTitle().contains("won the war")){
            return R.drawable.attack_icon;
        }else if(news.getTitle().contains("with a tie")){
            return R.drawable.balance_icon;
        }else if(news.getTitle().contains("relationship")){
            return R.drawable.icon_war2;
        }else  {
            return R.drawable.done_deal;
        }
    }
    @Override
    public int getCount() {
        return challenges.size();
    }

    @Override
    public ChallengeDescriptor getItem(int i) {
        return challenges.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0 and ids are declared unstable, so selection and state are tracked
        // by position.
        return 0;
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return challenges.size()==0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
