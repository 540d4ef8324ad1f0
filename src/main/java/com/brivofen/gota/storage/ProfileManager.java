/*
 * Fills an army profile screen from an ArmyProfile: name, rank, level, trophies, country, the
 * chief-commander ribbon and twelve award slots. It then wires the target and message buttons.
 * updateUI is the entry point and calls handleAwards and then initListeners. The buttons write
 * into OnTargetManager and MessagesManager static state rather than returning anything. Views
 * faded to DISABLED_ALPHA mark things the army does not hold.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.ChatRoomActivity;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.ArmyProfile;

import java.util.Map;

public class ProfileManager {

    /**
     * Alpha for views showing something not earned or not held; ENABLED_ALPHA shows a view fully.
     */
    public static final float DISABLED_ALPHA = 0.3f;
    public static final float ENABLED_ALPHA = 1f;

    public static void updateUI(Activity activity, View view, ArmyProfile vo) {

        ((TextView) view.findViewById(R.id.tvName)).setText(vo.getName());
        ((TextView) view.findViewById(R.id.tvRank)).setText(String.format("Ranked #%s", DateUtils.getCommaSeperatedNumber(vo.getRank())));
        ((TextView) view.findViewById(R.id.tvLevel)).setText(String.format("Level %s", vo.getLevel()));
        ((TextView) view.findViewById(R.id.tvLevelText)).setText(ArmyManager.getNameForArmyRank(vo.getAggressiveRank()));
        ImageView ivCountryFlag = view.findViewById(R.id.ivCountryFlag);
        // Without a country code the flag view keeps whatever image it already had.
        if (vo.getCountryCode() != null){
            ivCountryFlag.setImageResource(CountriesManager.getCountryByCode(vo.getCountryCode()).getFlag());
        }
        ((ImageView) view.findViewById(R.id.ivLevel)).setImageResource(ArmyManager.getImageForArmyRank(vo.getAggressiveRank()));
        ((TextView) view.findViewById(R.id.tvTrophies)).setText(DateUtils.getCommaSeperatedNumber(vo.getTrophies()));
        ((TextView) view.findViewById(R.id.tvCountry)).setText(String.valueOf(CountriesManager.getCountryByCode(vo.getCountryCode()).getName()));


        FrameLayout chiefLayout=view.findViewById(R.id.chiefCommanderRibonContainer);
        TextView chiefText=view.findViewById(R.id.tvChiefCommanderCountry);

        // vo.getChiefCommander() must not be null here. When that id differs from this profile's
        // id, the ribbon is faded and the two-line "Not the Chief Commander" label is shown.
        if (!(vo.getChiefCommander()).equals(vo.getId())) {
            chiefLayout.setAlpha(DISABLED_ALPHA);
            String notChief="Not the \nChief Commander";
            chiefText.setText(notChief);

        }
        else {
            chiefLayout.setAlpha(ENABLED_ALPHA);
            String chief="Chief Commander";
            chiefText.setText(chief);
        }

        // Awards and listeners are rebuilt on every updateUI call, so showing another profile in
        // the same view rebinds the buttons to that profile.
        handleAwards(activity,view,vo);
        initListeners(activity,view,vo);

    }

    /**
     * Each slot pairs a text and an image view with a key made of the award type name plus "_1" to
     * "_3", e.g. BRAVERY_AWARD with "_2" reads "BRAVERY_AWARD_2".
     */
    public static void handleAwards(Activity activity, View view, ArmyProfile vo) {

        handleAward(view, (TextView) view.findViewById(R.id.tvMedalOfHonor1), view.findViewById(R.id.ivMedalOfHonor1), EventsManager.AwardType.MEDAL_OF_HONOR, "_1", vo);
        handleAward(view, (TextView) view.findViewById(R.id.tvMedalOfHonor2), view.findViewById(R.id.ivMedalOfHonor2), EventsManager.AwardType.MEDAL_OF_HONOR, "_2", vo);
        handleAward(view, (TextView) view.findViewById(R.id.tvMedalOfHonor3), view.findViewById(R.id.ivMedalOfHonor3), EventsManager.AwardType.MEDAL_OF_HONOR, "_3", vo);

        handleAward(view, (TextView) view.findViewById(R.id.tvCombatAward1), view.findViewById(R.id.ivCombatAward1), EventsManager.AwardType.COMBAT_AWARD, "_1", vo);
        handleAward(view, (TextView) view.findViewById(R.id.tvCombatAward2), view.findViewById(R.id.ivCombatAward2), EventsManager.AwardType.COMBAT_AWARD, "_2", vo);
        handleAward(view, (TextView) view.findViewById(R.id.tvCombatAward3), view.findViewById(R.id.ivCombatAward3), EventsManager.AwardType.COMBAT_AWARD, "_3", vo);

        handleAward(view, (TextView) view.findViewById(R.id.tvBraveryAward1), view.findViewById(R.id.ivBraveryAward1), EventsManager.AwardType.BRAVERY_AWARD, "_1", vo);
        handleAward(view, (TextView) view.findViewById(R.id.tvBraveryAward2), view.findViewById(R.id.ivBraveryAward2), EventsManager.AwardType.BRAVERY_AWARD, "_2", vo);
        handleAward(view, (TextView) view.findViewById(R.id.tvBraveryAward3), view.findViewById(R.id.ivBraveryAward3), EventsManager.AwardType.BRAVERY_AWARD, "_3", vo);

        handleAward(view, (TextView) view.findViewById(R.id.tvClanMedal1), view.findViewById(R.id.ivClanMedal1), EventsManager.AwardType.CLAN_MEDAL, "_1", vo);
        handleAward(view, (TextView) view.findViewById(R.id.tvClanMedal2), view.findViewById(R.id.ivClanMedal2), EventsManager.AwardType.CLAN_MEDAL, "_2", vo);
        handleAward(view, (TextView) view.findViewById(R.id.tvClanMedal3), view.findViewById(R.id.ivClanMedal3), EventsManager.AwardType.CLAN_MEDAL, "_3", vo);

    }

    public static void calculateTotalXp() {
    }

    /**
     * A null awards map fades every slot and shows "0". Otherwise a slot is opaque and shows the
     * stored string only when its key is present. For example, awards {"CLAN_MEDAL_1": "2"} gives
     * the first clan medal "2" at full alpha, while the other two show "0" faded.
     */
    private static void handleAward(View view, TextView textView, View view1, EventsManager.AwardType awardType, String postFix, ArmyProfile vo) {
        if (vo.getAwards() == null) {
            view1.setAlpha(DISABLED_ALPHA);
            textView.setText("0");
        } else {
            String value = vo.getAwards().get(awardType.name() + postFix);
            view1.setAlpha(vo.getAwards().get(awardType.name() + postFix) != null ? ENABLED_ALPHA : DISABLED_ALPHA);
            textView.setText(value != null ? value : "0");
        }
    }

    /**
     * On the player's own profile both buttons are hidden and no listeners are attached.
     */
    private static void initListeners(Activity activity, View view, ArmyProfile armyProfile) {
        Button btnAction = (Button) view.findViewById(R.id.btnAction);
        Button btnMessage = (Button) view.findViewById(R.id.btnMessage);
        TextView tvWeGotHimOnTarget = view.findViewById(R.id.tvWeGotHimOnTarget);

        if (armyProfile.getId().equals(ArmyManager.army.getId())) {
            btnAction.setVisibility(View.GONE);
            btnMessage.setVisibility(View.GONE);
            return;
        }

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The target item carries only name and id; setArmy replaces any earlier target
                // with it and counts the action.
                ArmyItem armyItem = new ArmyItem();
                armyItem.setName(armyProfile.getName());
                armyItem.setId(armyProfile.getId());
                OnTargetManager.setArmy(armyItem,activity);
                tvWeGotHimOnTarget.setVisibility(View.VISIBLE);
                AnimationTool.blink(tvWeGotHimOnTarget,300,2);
            }
        });

        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recipient is written into MessagesManager statics before deciding whether to
                // open the chat.
                MessagesManager.toId = armyProfile.getId();
                MessagesManager.to = armyProfile.getName();
                MessagesManager.isClan = false;
                // When fromMessages is set, the flag is only cleared and no screen is started;
                // otherwise toMessages is set and ChatRoomActivity is opened.
                if (MessagesManager.fromMessages) {
                    MessagesManager.fromMessages = false;
                }
                else {
                    MessagesManager.toMessages = true;
                    Intent intent = new Intent(activity, ChatRoomActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
