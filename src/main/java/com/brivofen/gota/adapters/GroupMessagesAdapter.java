/*
 * Implements ListAdapter directly to show group chat messages, one group_message_item_content row
 * per Message. Registering data set observers does nothing, so the adapter never tells its list
 * that the data changed. Every row gets the same look: sender, formatted date and body, with left
 * gravity and a red rounded background. The orange arrow is shown and the green one hidden.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.server.Message;

import java.util.List;

public class GroupMessagesAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    List<Message> messages;

    public GroupMessagesAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are always 0 and hasStableIds is false, so the list cannot track rows by id.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new row is inflated only when no recycled one is given, and the filled view is
                // what getView returns.
                convertView = inflater.inflate(R.layout.group_message_item_content, parent, false);
            }

            Message message = messages.get(position);

            TextView from = (TextView) convertView.findViewById(R.id.tvFrom);
            from.setText(messages.get(position).getFrom());

            // The local named tvbody holds the date view, while the body is shown in view id
            // tvbody further down.
            TextView tvbody = (TextView) convertView.findViewById(R.id.tvDate);
            tvbody.setText(DateUtils.getMessageDate(message.getDate()));


            LinearLayout llContents = (LinearLayout) convertView.findViewById(R.id.llGeneral);
            // Gravity, background and arrow visibility are set on every call, not only after
            // inflating, so a recycled row always gets this style.
            llContents.setGravity(Gravity.LEFT);


            LinearLayout llBack = (LinearLayout) convertView.findViewById(R.id.llBack);
            llBack.setBackgroundResource(R.drawable.round_rect_red_shape);

            TextView tvText = (TextView) convertView.findViewById(R.id.tvbody);
            tvText.setText(message.getMessage());

            convertView.findViewById(R.id.llArrowOrange).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.llArrowGreen).setVisibility(View.GONE);
        } catch (Exception ignore) {
        }

        return convertView;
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
    public boolean isEmpty() {
        return messages.size() == 0 ? true : false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row is enabled and so can be clicked or selected.
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void onClick(View v) {
    }
}
