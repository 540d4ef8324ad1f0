/*
 * Lists missions as rows from mission_item_content, each with the mission's image, title,
 * difficulty, resource and black coin rewards, and a crate reward icon. getView reads the Mission
 * at the position and checks its progress in the current army's missions progress map, keyed by
 * mission id. That check chooses between a completed overlay and an arrow. Images are looked up by
 * name through ImageUtils and by reward type through RewardManager. Exceptions during binding are
 * swallowed, and the shared root field is returned.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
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
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.RewardManager;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.vo.client.Mission;

import java.util.List;

public class MissionsItemsAdapter extends BaseAdapter implements ListAdapter, View.OnClickListener {

    Context context;
    List<Mission> missions;
    ImageView imageView;

    /**
     * Set and returned by each getView call. After an exception, the row returned is this call's
     * partly bound row, or the previous call's row if inflation failed.
     */
    private View root = null;

    public MissionsItemsAdapter(Context context, List<Mission> missions) {
        super();
        this.context = context;
        this.missions = missions;
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Mission getItem(int position) {
        return missions.get(position);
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
                root = inflater.inflate(R.layout.mission_item_content, parent, false);
            } else {
                root = v;
            }

            imageView = (ImageView) root.findViewById(R.id.imageView);
            imageView.setImageResource(ImageUtils.getImageByName(missions.get(position).getImageName()));

            TextView title = root.findViewById(com.facebook.R.id.title);
            title.setText(missions.get(position).getTitle());

            TextView difficulty = root.findViewById(R.id.difficulty);
            // Shows the enum constant's declared name, not a separate label; a null difficulty
            // throws and stops binding.
            difficulty.setText(missions.get(position).getDifficulty().name());

            TextView resourcesReward = root.findViewById(R.id.resourcesReward);
            resourcesReward.setText(String.valueOf(missions.get(position).getResourcesReward()));

            TextView blackCoinsReward = root.findViewById(R.id.blackCoinsReward);
            blackCoinsReward.setText(String.valueOf(missions.get(position).getBlackCoinsReward()));

            ImageView crateRewardIv = root.findViewById(R.id.crateRewardIv);
            crateRewardIv.setImageResource(RewardManager.getImageForType(missions.get(position).getRewardType()));

            FrameLayout isCompletedView = root.findViewById(R.id.isCompletedView);
            ImageView ivArrow = root.findViewById(R.id.ivArrow);

            // The containsKey check avoids unboxing a missing entry. Progress of 100 or more shows
            // the completed overlay and hides the arrow, while 99 or an absent entry shows the
            // arrow. Both views are set in each branch, so recycled rows are reset.
            int missionId = missions.get(position).getId();

            // a mission counts as completed once its progress reaches 100
            if (ArmyManager.army.getMissionsProgress().containsKey(missionId) && ArmyManager.army.getMissionsProgress().get(missionId) >= 100) {
                ivArrow.setVisibility(View.GONE);
                isCompletedView.setVisibility(View.VISIBLE);
            } else {
                ivArrow.setVisibility(View.VISIBLE);
                isCompletedView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
        // Returned after the try so that an exception still yields a row to the list.
        return root;
    }

    @Override
    public boolean isEmpty() {
        return missions.size() == 0;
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
