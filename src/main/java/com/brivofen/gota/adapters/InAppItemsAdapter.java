/*
 * Supplies a list view with one row per InAppPurchase, inflating inapp_item_content for new rows
 * and reusing the view the list passes back otherwise. getView reads the purchase at the given
 * position and fills the row's image, title and description from it. The row count and emptiness
 * come straight from the list stored by reference in the constructor, so the rows follow whatever
 * that list contains when the list view next asks.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.callbacks.HQCallBack;
import com.brivofen.gota.callbacks.ParentCallBack;
import com.brivofen.gota.vo.client.InAppPurchase;

import java.util.List;

public class InAppItemsAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    List<InAppPurchase> inAppPurchases;
    /**
     * Overwritten by every getView call and returned from the catch block. A failure after it is
     * set yields this call's partly filled row. A failure during inflation yields the row stored
     * by the previous call, or null on the first call.
     */
    private View root = null;
    private ImageView imageView;
    private HQCallBack hqCallBack;
    private ParentCallBack parentCallBack;

    public InAppItemsAdapter(Context context, List<InAppPurchase> inAppPurchases, HQCallBack hqCallBack, ParentCallBack parentCallBack) {
        super();
        this.context = context;
        this.hqCallBack = hqCallBack;
        this.parentCallBack = parentCallBack;
        this.inAppPurchases = inAppPurchases;
    }

    @Override
    public int getCount() {
        return inAppPurchases.size();
    }

    @Override
    public InAppPurchase getItem(int position) {
        return inAppPurchases.get(position);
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
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            // A null view means the list has no row to recycle, so a new one is inflated. The
            // parent supplies layout parameters, but the row is not attached, because the list
            // view attaches rows itself.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.inapp_item_content, parent, false);
            } else {
                root = view;
            }
            InAppPurchase inAppPurchase = inAppPurchases.get(position);

            imageView = (ImageView) root.findViewById(R.id.imageView);
            // getImage is used directly as a drawable resource id rather than as a name or bitmap.
            imageView.setImageResource(inAppPurchase.getImage());

            TextView title = root.findViewById(com.facebook.R.id.title);
            title.setText(inAppPurchase.getName());

            TextView descriptionValue = root.findViewById(R.id.descriptionValue);
            descriptionValue.setText(inAppPurchase.getDescription());

            TextView costValue = root.findViewById(R.id.costValue);
            return root;
        }catch (Exception ex){
            return root;
        }
    }

    @Override
    public boolean isEmpty() {
        return inAppPurchases.size() == 0;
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
