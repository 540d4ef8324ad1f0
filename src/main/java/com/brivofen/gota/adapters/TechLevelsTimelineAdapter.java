/*
 * This RecyclerView adapter draws one tech_level_timeline_item row per MilitaryTechLevel.
 * ViewHolder looks up each row's views once, when the row is created. onBindViewHolder fills in
 * the name, description, cost and image, then picks a status by comparing the position with
 * currentLevel and checking whether a counter is present. All fields are final, so showing a
 * different level or counter needs a new adapter.
 */
package com.brivofen.gota.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.MilitaryTechLevel;
import com.brivofen.gota.vo.client.MilitaryTechLevelCounter;

import java.util.LinkedList;

/**
 * Timeline of the military technology levels, one row per level. The list index is the army's
 * technology level, so index 0 holds level 1. Rows up to the current index are done, the next
 * one is upgrading while a counter runs, and the rest are locked.
 */
public class TechLevelsTimelineAdapter extends RecyclerView.Adapter<TechLevelsTimelineAdapter.ViewHolder> {

    private final Context context;
    /**
     * Compared directly with row positions in onBindViewHolder.
     */
    private final int currentLevel;
    private final LinkedList<MilitaryTechLevel> levels;
    /**
     * Null when no upgrade is running.
     */
    private final MilitaryTechLevelCounter counter;

    public TechLevelsTimelineAdapter(Context context, int currentLevel, LinkedList<MilitaryTechLevel> levels, MilitaryTechLevelCounter counter) {
        this.context = context;
        this.currentLevel = currentLevel;
        this.levels = levels;
        this.counter = counter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tech_level_timeline_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MilitaryTechLevel level = levels.get(position);
        // A level number of 3 shows as "Level 3".
        holder.tvName.setText("Level " + level.getLevel());
        holder.tvDescription.setText(level.getDescription());
        // A null or empty description hides the view. Visibility is set both ways because holders
        // are recycled.
        holder.tvDescription.setVisibility(level.getDescription() == null || level.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        holder.tvCost.setText(DateUtils.getCommaSeperatedNumber(level.getGoldCost()));

        // An image name that ImageUtils does not know yields null and hides the image. As with the
        // description, visibility is reset on every bind.
        Integer image = ImageUtils.getImageByName(level.getImage());
        if (image != null) {
            holder.ivImage.setImageResource(image);
            holder.ivImage.setVisibility(View.VISIBLE);
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }

        // Example: with currentLevel 2 and a counter, positions 0–2 are done, position 3 is
        // upgrading, and position 4 and beyond are locked. Without a counter, position 3 is locked
        // as well.
        if (position <= currentLevel) {
            holder.tvStatus.setText(R.string.tech_level_done);
            // Alpha is set back to 1 in each non-locked branch, because a recycled holder may
            // carry the 0.5 of a locked row.
            holder.itemView.setAlpha(1f);
        } else if (counter != null && position == currentLevel + 1) {
            holder.tvStatus.setText(R.string.tech_level_upgrading);
            holder.itemView.setAlpha(1f);
        } else {
            holder.tvStatus.setText(R.string.tech_level_locked);
            holder.itemView.setAlpha(0.5f);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked to read it.
        return levels == null ? 0 : levels.size();
    }

    /**
     * Holds each row's views, found once at creation, so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvDescription, tvCost, tvStatus;
        final ImageView ivImage;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvCost = view.findViewById(R.id.tvCost);
            tvStatus = view.findViewById(R.id.tvStatus);
            ivImage = view.findViewById(R.id.ivImage);
        }
    }
}
