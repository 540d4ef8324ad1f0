/*
 * Builds a row for each attack unit showing its image, costs, owned amount and whether it can be
 * built, and drives the build timer for units under construction. Running builds come from
 * CountersManager.buildCounters, keyed by unit name; binding a row whose build is due also
 * completes it through finishBuilding, which raises the unit's amount, saves the army and
 * counters, writes a war log entry, flags the attack forces and HQ data as changed and asks the
 * parent to refresh. Drawing the list can therefore change and persist game state, and the context
 * must be an Activity for the result toast.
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.callbacks.HQCallBack;
import com.brivofen.gota.callbacks.ParentCallBack;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountersManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.storage.WarLogManager;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.BuildCounter;
import com.brivofen.gota.vo.client.LogItem;
import com.brivofen.gota.vo.server.AttackUnit;

import java.util.List;

public class AttackForcesItemsAdapter extends BaseAdapter implements ListAdapter,View.OnClickListener {
    /**
     * root and imageView are overwritten on every bind and hold the most recently bound row.
     */
    private View root = null;
	private ImageView imageView;
	Context context;
    private ViewFlipper viewFlipper;

	List<AttackUnit> attackUnits;
    private HQCallBack hqCallBack;
    private ParentCallBack parentCallBack;

    public AttackForcesItemsAdapter(Context context, List<AttackUnit> attackUnits, HQCallBack hqCallBack,ParentCallBack parentCallBack) {
		this.context = context;
        this.hqCallBack = hqCallBack;
        this.parentCallBack = parentCallBack;
        this.attackUnits = attackUnits;	
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.attack_forces_item_content, parent, false);

            } else {
                root = convertView;
            }

            final FrameLayout container = (FrameLayout) root.findViewById(R.id.container);
            final ProgressBar buildProgress = (ProgressBar) root.findViewById(R.id.buildProgress);
            final TextView progressValue = (TextView) root.findViewById(R.id.progressValue);
            final TextView building = (TextView) root.findViewById(R.id.building);
            final LinearLayout progressContainer = (LinearLayout) root.findViewById(R.id.progressContainer);

            imageView = (ImageView) root.findViewById(R.id.imageView);
            imageView.setImageResource(attackUnits.get(position).getImage());
            viewFlipper = (ViewFlipper) root.findViewById(R.id.viewFlipper);


            TextView costValue = (TextView) root.findViewById(R.id.costValue);
            costValue.setText(String.valueOf(attackUnits.get(position).getResourcesCost()));

            long bcCost = attackUnits.get(position).getBlackCoinsCost();
            TextView blackCoinsCostValue = (TextView) root.findViewById(R.id.blackCoinsCostValue);
            blackCoinsCostValue.setText(String.valueOf(bcCost));

            LinearLayout blackCoinsContainer = (LinearLayout) root.findViewById(R.id.blackCoinsContainer);

            // The black-coin block shows only for a non-zero cost; both branches run so recycled
            // rows are reset.
            if(bcCost==0){
                blackCoinsContainer.setVisibility(View.GONE);
            }else{
                blackCoinsContainer.setVisibility(View.VISIBLE);
            }

            // "TRUE" when the unit can be built, otherwise the reason it is disabled
            String enabledState = ArmyManager.isAttackUnitEnabled(attackUnits.get(position));
            View enabledContainer = root.findViewById(R.id.enabledContainer);
            TextView disabledMessage = (TextView) root.findViewById(R.id.disabledMessage);
            // Any string other than "TRUE" is shown as the message, with the overlay container
            // made visible over the row.
            if(enabledState.equals("TRUE")){
                enabledContainer.setVisibility(View.INVISIBLE);
                disabledMessage.setVisibility(View.INVISIBLE);
            }else{
                enabledContainer.setVisibility(View.VISIBLE);
                disabledMessage.setVisibility(View.VISIBLE);
                disabledMessage.setText(enabledState);
            }

            // A unit counts as under construction only when the counter map exists and has an
            // entry under the unit's exact name.
            if (CountersManager.buildCounters != null && CountersManager.buildCounters.containsKey(attackUnits.get(position).getName())) {

                final AttackUnit armyUnit = attackUnits.get(position);
                final BuildCounter buildCounter = CountersManager.buildCounters.get(attackUnits.get(position).getName());

                // Start time and build time are in milliseconds, since they are compared with
                // System.currentTimeMillis below.
                final long endTime = buildCounter.getUnit().getBuildTime() + buildCounter.getStartTime();

                // Progress is elapsed time against total build time: with a 60000 ms build started
                // 15000 ms ago, getPercentage receives (15000, 60000).
                int progress = MathUtils.getPercentage(System.currentTimeMillis() - buildCounter.getStartTime(), endTime - buildCounter.getStartTime());

                progressContainer.setVisibility(View.VISIBLE);
                // The expression reduces to build time minus elapsed time, so the same example
                // counts down from 45000 ms.
                progressValue.setText(DateUtils.getCountDownString(endTime - buildCounter.getStartTime() - (System.currentTimeMillis() - buildCounter.getStartTime())));
                buildProgress.setProgress(progress);

                building.setText("Building (" + buildCounter.getBuildAmount() + ")");

                // The build is completed when the time has run out, but also early when the
                // counter is flagged to finish now or while TutorialManager.isFirstTime is set.
                if (progress >= 100 || buildCounter.isFinishNow() || TutorialManager.isFirstTime) {
                    finishBuilding(progressContainer, armyUnit, buildCounter);
                }

            }else{
                // Rows without a running build hide the progress block, which resets recycled
                // rows.
                progressContainer.setVisibility(View.INVISIBLE);
            }

            //update name and amount
            String name = String.valueOf(attackUnits.get(position).getName());
            TextView nameTV = (TextView) root.findViewById(R.id.name);
            nameTV.setText(name);
            TextView ownedValue = (TextView) root.findViewById(R.id.ownedValue);
            // These five unit names show their amount out of one, as in "1/1"; every other unit
            // shows the bare amount.
            if(name.equals("Sabotage platoon") || name.equals("Advanced hypersonic weapon") || name.equals("Stealth tanks platoon") || name.equals("Nuclear Bomber") || name.equals("Underwater aircraft carrier")){
                ownedValue.setText(String.valueOf(attackUnits.get(position).getAmount())+"/1");
            }else{
                ownedValue.setText(String.valueOf(attackUnits.get(position).getAmount()));
            }

        } catch (Exception e) {
            // a failing row keeps whatever view was built so far
        }
        return root;
    }

    /**
     * Called from getView while a row is bound; container is that row's progress block, which is
     * hidden once the build is applied.
     */
    private void finishBuilding(LinearLayout container,AttackUnit armyUnit,BuildCounter buildCounter){
        //before finish army item compute its worth
        long before = ArmyManager.calculateWorth();

        //each item has an amount that get increase when its build done
        armyUnit.setAmount(armyUnit.getAmount() + buildCounter.getBuildAmount());

        //now calculate difference for toast
        long difference = ArmyManager.calculateWorth() - before;
        // Only the worth difference is set in the ActionResult; the other fields are null and the
        // flag is false.
        ArmyManager.showActionResultsToast((Activity) context,new ActionResult(null,null,null,null,difference,false));

        //since the army change we need to save it
        ArmyManager.saveArmyOnLocal(context);
        //hide the build progress
        container.setVisibility(View.INVISIBLE);
        //finish build counter also
        CountersManager.deleteBuildCounter(buildCounter);

        // The counter is removed before the counters are saved, so the stored counters no longer
        // hold this build.
        CountersManager.saveCountersOnLocal(context);

        //add to war log the creation
        LogItem log = new LogItem(buildCounter.getBuildAmount()+" "+buildCounter.getUnit().getName(), context.getResources().getString(R.string.attack_force_ready), System.currentTimeMillis(),armyUnit.getImage());
        // The entry pairs the build amount with the unit name and uses the unit's image as its
        // icon and the current time as its timestamp.
        WarLogManager.addLog(log, context);


        // These flags mark the attack forces and HQ data as changed, and parentCallBack.refresh
        // asks the parent to redraw; parentCallBack must be non-null.
        DirtyManager.updateAttackForces = true;
        DirtyManager.updateHq = true;
        parentCallBack.refresh();
    }

	@Override
    public int getCount() {
        return attackUnits.size();
    }

    @Override
    public AttackUnit getItem(int i) {
        return attackUnits.get(i);
    }

    @Override
    public long getItemId(int i) {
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
        return attackUnits.size()==0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }
}
