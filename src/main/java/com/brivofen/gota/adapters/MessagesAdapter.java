/*
 * Displays a chat-style list of Message objects, implementing ListAdapter directly instead of
 * extending BaseAdapter. Each row shows sender and recipient, the body and a formatted date. Its
 * alignment, background and arrow depend on whether the message's sender id matches the current
 * army held in ArmyManager. Every item reports as enabled.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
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
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.server.Message;

import java.util.List;

public class MessagesAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    List<Message> messages;

    public MessagesAdapter(Context context, List<Message> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    /**
     * Observers are discarded, so nothing registered here is told when the messages list changes.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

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
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View v, final ViewGroup parent) {
        // A local rather than a field, so a failure during inflation returns null, while a later
        // failure returns the partly bound row.
        View rootView = null;
        try {
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                rootView = inflater.inflate(R.layout.group_message_item_content, parent, false);
            } else {
                rootView = v;
            }

            Message message = messages.get(position);

            TextView tvFrom = (TextView) rootView.findViewById(R.id.tvFrom);
            TextView tvBody = (TextView) rootView.findViewById(R.id.tvbody);
            TextView tvDate = (TextView) rootView.findViewById(R.id.tvDate);
            // The date is set before the sender check, so a row whose sender comparison throws
            // still shows its date.
            tvDate.setText(DateUtils.getMessageDate(message.getDate()));

            // Messages whose fromId differs from the current army id are right-aligned on the
            // green shape with the green arrow. Messages from the current army are left-aligned on
            // the red shape with the orange arrow. A null fromId or unset army throws here and
            // leaves the row showing only its date.
            if (!message.getFromId().equals(ArmyManager.army.getId())) {//green
                LinearLayout generalView = (LinearLayout) rootView.findViewById(R.id.llGeneral);
                generalView.setGravity(Gravity.RIGHT);
                LinearLayout backView = (LinearLayout) rootView.findViewById(R.id.llBack);
                backView.setBackgroundResource(R.drawable.round_rect_green_shape);
                tvBody.setText(message.getMessage());
                // Sender and recipient names are joined with the escaped symbol between them.
                tvFrom.setText(messages.get(position).getFrom() + "\u27A1" + messages.get(position).getTo());
                // Both arrows are set on every bind, one shown and one GONE, so a recycled row
                // does not keep the other side's arrow.
                rootView.findViewById(R.id.llArrowOrange).setVisibility(View.GONE);
                rootView.findViewById(R.id.llArrowGreen).setVisibility(View.VISIBLE);
            } else {//orange
                LinearLayout generalView = (LinearLayout) rootView.findViewById(R.id.llGeneral);
                generalView.setGravity(Gravity.LEFT);
                LinearLayout backView = (LinearLayout) rootView.findViewById(R.id.llBack);
                backView.setBackgroundResource(R.drawable.round_rect_red_shape);
                tvBody.setText(message.getMessage());
                tvFrom.setText(messages.get(position).getFrom() + "\u27A1" + messages.get(position).getTo());
                rootView.findViewById(R.id.llArrowOrange).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.llArrowGreen).setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        return rootView;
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
        return messages.size() == 0;
    }

    /**
     * Every row reports as enabled, so the list treats each one as selectable and clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    @Override
    public void onClick(View view) {

    }
}
