/*
 * Binds a list of army items into rows showing rank, worth with level, a rank badge, a country
 * flag, a tappable name and one action button whose label and callback come from the constructor.
 * getView reads shared state from ArmyManager (the player's own army) and OnTargetManager (the
 * current target) to decide which row is marked as the player's and which as the target, so both
 * must be set before the list is drawn. Tapping a name opens the colony profile dialog, which
 * needs the context to be an Activity.
 */
package com.brivofen.gota.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.ColonyProfileDialog;
import com.brivofen.gota.dialogs.GenericCallBack;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

public class ArmyItemActionAdapter extends BaseAdapter implements ListAdapter,View.OnClickListener {
    /**
     * Holds the row last built by getView; each call overwrites it and returns it, including after
     * a caught failure.
     */
    private View root = null;
	Context context;
	List<ArmyItem> armyItems;
    private final GenericCallBack callBack;
    private final String actionName;
    /**
     * When true, no row shows the action button, not even rows for other armies.
     */
    private final boolean disableActions;
    public ArmyItemActionAdapter(Context context, List<ArmyItem> armyItems, String actionName, boolean disableActions, GenericCallBack callBack) {
		this.context = context;
		this.armyItems = armyItems;
        this.actionName = actionName;
        this.disableActions = disableActions;
        this.callBack = callBack;

	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = inflater.inflate(R.layout.army_item_action_content, parent, false);

            } else {
                root = convertView;
            }

            TextView rankValue = (TextView) root.findViewById(R.id.rankValue);
            // A rank of 7 is shown as "#7".
            rankValue.setText("#" + armyItems.get(position).getRank());

            TextView worthValue = (TextView) root.findViewById(R.id.worthValue);
            // Worth and level are joined with no space, so worth 1500 at level 3 reads "1500(L3)".
            worthValue.setText(armyItems.get(position).getWorth() + "(L"+armyItems.get(position).getLevel()+")");

            TableLayout container = (TableLayout) root.findViewById(R.id.container);
            ImageView rankImage = (ImageView) root.findViewById(R.id.rankImage);

            // The aggressive rank is truncated to an int before ArmyManager maps it to a badge
            // image.
            rankImage.setImageResource(ArmyManager.getImageForArmyRank((int)armyItems.get(position).getAggressiveRank()));


            ImageView countryImage = (ImageView) root.findViewById(R.id.countryImage);

            CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO(armyItems.get(position).getCountryCode());
            // An ISO code with no matching country leaves the flag view as it was.
            if (countryDescriptor != null) {
                countryImage.setImageResource(countryDescriptor.getFlag());
            }
            TextView name = (TextView) root.findViewById(R.id.nameValue);
            name.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            // The listener is replaced on every bind, so a recycled row opens the profile of the
            // item at its current position.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColonyProfileDialog.show((Activity)context, armyItems.get(position).getId(), null);
                }
            });
            Button btnAction = (Button) root.findViewById(R.id.btnAction);

            // The player's own row never offers the action; visibility is set in both branches
            // because recycled rows carry the previous row's state.
            if(armyItems.get(position).getId().equals(ArmyManager.army.getId()) || disableActions){
                btnAction.setVisibility(View.INVISIBLE);
            }else{
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setText(actionName);
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(callBack!=null){
                            // The callback receives the tapped ArmyItem itself; with a null
                            // callback the button does nothing.
                            callBack.ok(armyItems.get(position));
                        }
                    }
                });
            }

            // The player's own row gets bold rank and worth and a " (you)" suffix; other rows are
            // reset to normal so recycled rows lose that styling.
            if(armyItems.get(position).getId().equals(ArmyManager.army.getId())){
                setSelectedStyle(rankValue);
                setSelectedStyle(worthValue);
                name.setText(armyItems.get(position).getName()+" (you)");

            }else{
                setNotSelectedStyle(rankValue);
                setNotSelectedStyle(worthValue);
                name.setText(armyItems.get(position).getName());
            }

            String targetArmyItem = null;
            // Only the first entry of OnTargetManager.armyItems counts as the target; a null or
            // empty list means no row is marked as the target.
            if(OnTargetManager.armyItems!=null && OnTargetManager.armyItems.size()>0){
                targetArmyItem = OnTargetManager.armyItems.get(0).getId();
            }

            if(targetArmyItem!=null){
                // This runs after the own-army step, so a target that is the player's own army
                // shows " (target)" instead of " (you)".
                if(armyItems.get(position).getId().equals(targetArmyItem)){
                    name.setTypeface(null, Typeface.BOLD);
                    rankValue.setTypeface(null,Typeface.BOLD);
                    name.setText(armyItems.get(position).getName()+" (target)");
                }else{
                    name.setTypeface(null, Typeface.NORMAL);
                    // For the player's own row this reset is skipped, keeping its bold rank and "
                    // (you)" label.
                    if(!armyItems.get(position).getId().equals(ArmyManager.army.getId())){
                        rankValue.setTypeface(null,Typeface.NORMAL);
                        name.setText(armyItems.get(position).getName());
                    }
                }
            }
        } catch (Exception e) {
            // a failing row keeps whatever view was built so far
        }


        return root;
    }
    private void setSelectedStyle(TextView textView){
        textView.setTypeface(null, Typeface.BOLD);
    }
    private void setNotSelectedStyle(TextView textView){
        textView.setTypeface(null, Typeface.NORMAL);
    }
    @Override
    public int getCount() {
        return armyItems.size();
    }

    @Override
    public Object getItem(int i) {
        return armyItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, and hasStableIds returns false, so the list does not rely on
        // these ids.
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
        return armyItems.size()==0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onClick(View view) {

    }
}
