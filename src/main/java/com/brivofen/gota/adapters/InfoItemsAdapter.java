/*
 * Turns a list of InfoItem entries into rows built from info_item_content, each showing the item's
 * title and description with an arrow icon. Rows are recycled when the list view hands one back.
 * The shared root field carries the row being bound so the catch block can return it on failure.
 * Count, emptiness and item lookup all read the list passed to the constructor directly.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.vo.client.InfoItem;

import java.util.List;

public class InfoItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    List<InfoItem> infoItems;
    /**
     * Holds the row of the latest getView call. On an exception that row is returned as is,
     * possibly only partly bound.
     */
    private View root = null;
    private ImageView imageView;

    public InfoItemsAdapter(Context context, List<InfoItem> infoItems) {
        super();
        this.context = context;
        this.infoItems = infoItems;
    }

    @Override
    public int getCount() {
        return infoItems.size();
    }

    @Override
    public Object getItem(int position) {
        return infoItems.get(position);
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
                root = inflater.inflate(R.layout.info_item_content, parent, false);
            } else {
                root = v;
            }

            TextView title = root.findViewById(com.facebook.R.id.title);
            title.setText(infoItems.get(position).getTitle());

            TextView message = root.findViewById(com.facebook.R.id.message);
            message.setText(infoItems.get(position).getDescription());

            ImageView ivArrow = root.findViewById(R.id.ivArrow);
            // The arrow is made visible on every bind, so a recycled row shows it whatever state
            // it was in before.
            ivArrow.setVisibility(View.VISIBLE);

            return root;
        } catch (Exception ex) {
            return root;
        }
    }

    @Override
    public boolean isEmpty() {
        return infoItems.size() == 0;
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
