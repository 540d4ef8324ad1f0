/*
 * Builds one row per attack descriptor, showing its image, title, description, gold-coin cost and
 * black-coin cost. Each cost block is hidden when its cost is zero, so a row can show both blocks,
 * one or neither.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.vo.client.AttackDescriptor;

import java.util.List;

public class AttackCenterItemsAdapter extends BaseAdapter implements ListAdapter,View.OnClickListener {
    /**
     * Both root and imageView are overwritten on each getView call and end up holding the most
     * recently bound row.
     */
    private View root = null;
    ImageView imageView = null;
	Context context;
	List<AttackDescriptor> attacks;
    public AttackCenterItemsAdapter(Context context, List<AttackDescriptor> attacks) {
		this.context = context;
		this.attacks = attacks;	
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.attack_center_item_content, parent, false);

            } else {
                root = convertView;
            }

            imageView = (ImageView) root.findViewById(R.id.imageView);
            imageView.setImageResource(attacks.get(position).getImage());

            // The title view is found with an id from the com.facebook.R class rather than the
            // app's own R.
            TextView title = (TextView) root.findViewById(com.facebook.R.id.title);
            title.setText(attacks.get(position).getTitle());

            TextView descriptionValue = (TextView) root.findViewById(R.id.descriptionValue);
            descriptionValue.setText(attacks.get(position).getDescription());

            TextView costValue = (TextView) root.findViewById(R.id.costValue);
            costValue.setText(String.valueOf(attacks.get(position).getResourcesCost()));


            LinearLayout goldCoinsContainer = (LinearLayout) root.findViewById(R.id.goldCoinsContainer);
            // Visibility is set in both branches so a recycled row does not keep the previous
            // row's state; a resources cost of 0 with a black-coin cost of 250 shows only the
            // black-coin block.
            if(attacks.get(position).getResourcesCost()==0){
                goldCoinsContainer.setVisibility(View.GONE);
            }else{
                goldCoinsContainer.setVisibility(View.VISIBLE);
            }

            long bcCost = attacks.get(position).getBlackCoinsCost();
            TextView blackCoinsCostValue = (TextView) root.findViewById(R.id.blackCoinsCostValue);
            blackCoinsCostValue.setText(String.valueOf(bcCost));

            LinearLayout blackCoinsContainer = (LinearLayout) root.findViewById(R.id.blackCoinsContainer);
            if(bcCost==0){
                blackCoinsContainer.setVisibility(View.GONE);
            }else{
                blackCoinsContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // a failing row keeps whatever view was built so far
        }
        return root;
    }

    @Override
    public int getCount() {
        return attacks.size();
    }

    @Override
    public AttackDescriptor getItem(int i) {
        // Returns the typed descriptor, so callers can use it without casting.
        return attacks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0 and hasStableIds is false, so rows are identified by position.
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
        // An empty list makes isEmpty true, which lets an AdapterView show its empty view.
        return attacks.size()==0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }
}
