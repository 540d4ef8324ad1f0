/*
 * Binds LogItem entries into reusable war log rows, each showing a success or failure image, the
 * title, the message, a formatted time and an arrow. Rows are reused through convertView, and
 * getCount, isEmpty and getItem all read the same list.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.storage.ArmyConstants;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.LogItem;

import java.util.List;

public class WarLogItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    List<LogItem> logItems;
    ImageView imageView;
    /**
     * Holds the last row view returned from getView.
     */
    private View root = null;
    public WarLogItemsAdapter(Context context,List<LogItem> logItems){
        this.context = context;
        this.logItems = logItems;
    }

    /**
     * Every shown field is rewritten on each bind, so a reused row doesn't keep its previous
     * item's text or image. Any exception is caught and ignored, and root is still returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.war_log_item_content, parent, false);
            } else {
                root = convertView;
            }

            imageView = ((ImageView) root.findViewById(R.id.imageView));
            // getIsAttackSuccess chooses between the ATTACK_SUCCESS and ATTACK_FAILED images,
            // looked up by name.
            if(logItems.get(position).getIsAttackSuccess())
                imageView.setImageResource(ImageUtils.getImageByName(ArmyConstants.ATTACK_SUCCESS));
            else
                imageView.setImageResource(ImageUtils.getImageByName(ArmyConstants.ATTACK_FAILED));


            ((TextView)root.findViewById(com.facebook.R.id.title)).setText(logItems.get(position).getTitle());
            ((TextView)root.findViewById(com.facebook.R.id.message)).setText(logItems.get(position).getMessage());
            ((TextView)root.findViewById(com.facebook.R.id.time)).setText(DateUtils.getMessageDate(logItems.get(position).getTime()));
            FrameLayout container = ((FrameLayout)root.findViewById(R.id.container));


            ((ImageView)root.findViewById(R.id.ivArrow)).setVisibility(View.VISIBLE);


        } catch (Exception e) {
        }
        return root;
    }




    @Override
    public void onClick(View view) {
    }

    @Override
    public int getCount() {
        return logItems.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return logItems.size() == 0;
    }

    @Override
    public LogItem getItem(int position) {
        return logItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, which is consistent with hasStableIds returning false.
        return 0;
    }
}
