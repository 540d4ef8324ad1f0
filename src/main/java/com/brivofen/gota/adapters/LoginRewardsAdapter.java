/*
 * Shows the login reward ladder as list rows, one per LoginRewardDescriptor, and hands a claim tap
 * back to the LoginRewardCallBack given at construction. getView fills each row with the reward's
 * name, one reward amount, a completed mark and a highlight. The mark and highlight are decided by
 * comparing the descriptor's id with the player's current streak. Only the row whose id equals the
 * streak shows a claim button, and its listener passes that row's descriptor to the callback. Each
 * bind resets every visibility it uses, so recycled rows do not carry over the previous reward's
 * state.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.LoginRewardCallBack;
import com.brivofen.gota.vo.client.LoginRewardDescriptor;

import java.util.ArrayList;

public class LoginRewardsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    ArrayList<LoginRewardDescriptor> loginRewardDescriptors;
    private View root = null;

    /**
     * Compared directly with descriptor ids, so both must count days on the same scale.
     */
    private final int daysStreak;
    private final LoginRewardCallBack loginRewardCallBack;

    public LoginRewardsAdapter(Context context, ArrayList<LoginRewardDescriptor> loginRewardDescriptors, int daysStreak, LoginRewardCallBack loginRewardCallBack) {
        super();
        this.context = context;
        this.loginRewardDescriptors = loginRewardDescriptors;
        this.daysStreak = daysStreak;
        this.loginRewardCallBack = loginRewardCallBack;
    }

    @Override
    public int getCount() {
        return loginRewardDescriptors.size();
    }

    @Override
    public LoginRewardDescriptor getItem(int position) {
        return loginRewardDescriptors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View v, final ViewGroup parent) {
        try {
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.login_reward_new_item_content, parent, false);
            } else {
                root = v;
            }

            final LoginRewardDescriptor loginRewardDescriptor = loginRewardDescriptors.get(position);

            //title
            TextView nameTV = root.findViewById(R.id.tvName);
            nameTV.setText(loginRewardDescriptor.getName());

            // All three reward sections are hidden next because a recycled row may still show the
            // section of the reward it held before.
            FrameLayout containerView = root.findViewById(R.id.container);
            LinearLayout crystalsContainerView = root.findViewById(R.id.crystalsContainer);
            LinearLayout xpContainerView = root.findViewById(R.id.xpContainer);
            LinearLayout trophiesContainerView = root.findViewById(R.id.trophiesContainer);

            //hide all reward sections
            crystalsContainerView.setVisibility(View.GONE);
            xpContainerView.setVisibility(View.GONE);
            trophiesContainerView.setVisibility(View.GONE);

            //show only selected kind of reward
            if (loginRewardDescriptor.getCrystals() > 0) {
                // Only one kind is shown, chosen in the order crystals, trophies, crates. A
                // descriptor with 5 crystals and 2 trophies shows just the 5 crystals, and one
                // with none of the three leaves all sections hidden.
                crystalsContainerView.setVisibility(View.VISIBLE);
                TextView crystalsTV = root.findViewById(R.id.tvCrystals);
                crystalsTV.setText(String.valueOf(loginRewardDescriptor.getCrystals()));
            } else if (loginRewardDescriptor.getTrophies() > 0) {
                trophiesContainerView.setVisibility(View.VISIBLE);
                TextView trophiesTV = root.findViewById(R.id.tvTrophies);
                trophiesTV.setText(String.valueOf(loginRewardDescriptor.getTrophies()));
            } else if (loginRewardDescriptor.getCrates() > 0) {
                // Crate counts are shown in the xp section, through tvXp.
                xpContainerView.setVisibility(View.VISIBLE);
                TextView xpTV = root.findViewById(R.id.tvXp);
                xpTV.setText(String.valueOf(loginRewardDescriptor.getCrates()));
            }

            final ImageView completedView = root.findViewById(R.id.ivCompleted);
            final Button claimButton = root.findViewById(R.id.btnClaim);
            // With daysStreak 3, descriptors with ids 1, 2 and 3 get the completed mark, and ids 4
            // and up do not.
            if (loginRewardDescriptor.getId() <= daysStreak) {
                completedView.setVisibility(View.VISIBLE);
            } else {
                completedView.setVisibility(View.INVISIBLE);
            }

            // In the same example, only id 3 gets the selected background and a visible claim
            // button. INVISIBLE rather than GONE keeps the row's layout the same size either way.
            if (loginRewardDescriptor.getId() == daysStreak) {
                containerView.setBackgroundResource(R.drawable.tutorial_transperent_selected);
                claimButton.setVisibility(View.VISIBLE);
            }else{
                containerView.setBackgroundResource(R.drawable.tutorial_transperent);
                claimButton.setVisibility(View.INVISIBLE);
            }

            // A new listener is set on every bind, so a recycled button claims the descriptor of
            // its current row, captured as final. The null check lets the adapter run without a
            // callback.
            claimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (loginRewardCallBack != null) {
                        loginRewardCallBack.claim(loginRewardDescriptor);
                    }
                }
            });

        } catch (Exception ex) {
        }
        // Any exception during binding is dropped. The row is returned as far as it got, or the
        // previous call's row if inflation failed.
        return root;
    }

    @Override
    public boolean isEmpty() {
        return loginRewardDescriptors.size() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void onClick(View v) {

    }
}
