/*
 * Shows a one-spin prize wheel in a dialog that can't be cancelled, in two variants: one adds
 * trophies to the army's successful-attack total and one adds crystals to its black coins. Each
 * variant checks a remote config flag and builds the dialog. It then reads a comma-separated
 * reward list from remote config and hands it to updateUI, which fills the eight wheel segments
 * and makes the play button spin to a random segment. When the wheel reports the landed segment, a
 * runnable posted 500 ms later swaps the wheel views for the result, credits the shared
 * ArmyManager.army and saves it locally.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.dialogs.CloseDialogCallBack;
import com.brivofen.gota.luckywheel.LuckyWheelView;
import com.brivofen.gota.luckywheel.model.LuckyItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LuckyWheelManager {

    private int coin;
    /**
     * Segment list handed to the wheel view. updateUI appends eight items on every call and
     * nothing here clears it, so it holds exactly eight entries only after the first wheel built
     * on an instance.
     */
    List<LuckyItem> data = new ArrayList<>();

    /**
     * Creates a new manager on every call rather than returning a shared one, so each wheel starts
     * from an empty data list.
     */
    public static LuckyWheelManager getInstance() {
        return new LuckyWheelManager();
    }

    /**
     * Returns as soon as the dialog is shown; the reward is applied later, from the wheel's
     * selection callback. If the remote flag is off, or any step before dialog.show() throws,
     * onClosed runs at once and no dialog appears.
     */
    public void showAttackTrophoiesLuckyWheel(final Activity activity, CloseDialogCallBack closeDialogCallBack) {
        try {
            if (!FireBaseRemoteConfigManager.getInstance().getBoolean(FireBaseRemoteConfigManager.SHOW_TROPHIES_REWARD_WHEEL)) {
                if (closeDialogCallBack != null)
                    closeDialogCallBack.onClosed();
                return;
            }
            MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.attack_trophies_lucky_wheel_dialog, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);

            final AlertDialog dialog = builder.create();
            // The dialog cannot be dismissed by back or outside taps. The close button is the only
            // exit from the shown dialog, and it reports onClosed.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            ((Button) view.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (closeDialogCallBack != null)
                        closeDialogCallBack.onClosed();
                    dialog.cancel();
                }
            });
            // Expects a comma-separated list with at least eight entries, one per wheel segment in
            // order. With fewer, updateUI throws before dialog.show(), and the catch below calls
            // onClosed so the caller's flow goes on.
            String rewards = FireBaseRemoteConfigManager.getInstance().getString(FireBaseRemoteConfigManager.ATTACK_SUCCESS_TROPHIES_REWARD);
            // Entries are kept exactly as written, spaces included, and each one other than "0"
            // must later parse with Integer.valueOf.
            final String[] rewardArray = rewards.split(",");
            // The view lookups inside the listener happen when it fires, against this dialog's
            // inflated content view.
            updateUI(view, activity, rewardArray, new LuckyWheelView.LuckyRoundItemSelectedListener() {
                @Override
                public void LuckyRoundItemSelected(int index) {

                    final View layoutspin = view.findViewById(R.id.layoutspin);
                    final View Relativespin = view.findViewById(R.id.Relativespin);
                    final View play = view.findViewById(R.id.play);
                    final View btnclosev = view.findViewById(R.id.btnClose);
                    final View ivtrophy = view.findViewById(R.id.ivTrophy);
                    final TextView tvtrophy = (TextView) view.findViewById(R.id.tvTrophies);
                    // Waits 500 ms after the wheel reports before showing the result. The runnable
                    // runs after this method's try block has finished, so its catch does not cover
                    // anything thrown in here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutspin.setVisibility(View.INVISIBLE);
                            Relativespin.setVisibility(View.INVISIBLE);
                            play.setVisibility(View.INVISIBLE);
                            btnclosev.setVisibility(View.VISIBLE);
                            // The index is 1-based, matching getRandomIndex, so segment 1 reads
                            // rewardArray[0]. Example: rewards "0,5,10,0,20,5,0,50" with index 3
                            // give "10", shown as "+10 trophies bonus won!" and added to the
                            // attack total.
                            String reward = rewardArray[(index - 1)];
                            // Only the exact string "0" means no reward: nothing is added or
                            // saved, and the trophy icon is removed from the layout.
                            if (!reward.equals("0")) {
                                ivtrophy.setVisibility(View.VISIBLE);
                                tvtrophy.setText(String.format("+%s trophies bonus won!", reward));
                                // The shared army is changed in memory first and then persisted by
                                // saveArmyOnLocal, so the save always includes this reward.
                                ArmyManager.army.setTotalSuccessfullAttacks(ArmyManager.army.getTotalSuccessfullAttacks() + Integer.valueOf(reward));
                                ArmyManager.saveArmyOnLocal(activity);
                            } else {
                                ivtrophy.setVisibility(View.GONE);
                                tvtrophy.setText("No reward");
                            }
                        }
                    }, 500);

                }
            });
            dialog.show();

        } catch (Exception ex) {
            if (closeDialogCallBack != null)
                closeDialogCallBack.onClosed();
        }
    }

    /**
     * Fills the eight segments from the first eight reward entries in order and ignores any
     * entries after the eighth. It also sets a random round count and arms the play button. The
     * listener passed in is attached to the wheel last and is where the caller's reward code runs.
     */
    private void updateUI(final View v, Activity activity, String[] rewardArray, LuckyWheelView.LuckyRoundItemSelectedListener listener) {
        final LuckyWheelView luckyWheelView = (LuckyWheelView) v.findViewById(R.id.luckyWheel);
        // Resets the play button to enabled and fully opaque, undoing the disable and hide done by
        // its click handler.
        v.findViewById(R.id.play).setEnabled(true);
        v.findViewById(R.id.play).setAlpha(1);
        // Segment colours follow a pattern of four that repeats for segments five to eight; the
        // fourth value is in #AARRGGBB form, so it includes an alpha component.
        LuckyItem luckyItem1 = new LuckyItem();
        luckyItem1.text = rewardArray[0];
        luckyItem1.color = Color.parseColor("#8574F1");
        data.add(luckyItem1);

        LuckyItem luckyItem2 = new LuckyItem();
        luckyItem2.text = rewardArray[1];
        luckyItem2.color = Color.parseColor("#8E84FF");
        data.add(luckyItem2);

        LuckyItem luckyItem3 = new LuckyItem();
        luckyItem3.text = rewardArray[2];
        luckyItem3.color = Color.parseColor("#752BEF");
        data.add(luckyItem3);

        LuckyItem luckyItem4 = new LuckyItem();
        luckyItem4.text = rewardArray[3];
        luckyItem4.color = Color.parseColor("#EBBEBDFC");
        data.add(luckyItem4);

        LuckyItem luckyItem5 = new LuckyItem();
        luckyItem5.text = rewardArray[4];
        luckyItem5.color = Color.parseColor("#8574F1");
        data.add(luckyItem5);

        LuckyItem luckyItem6 = new LuckyItem();
        luckyItem6.text = rewardArray[5];
        luckyItem6.color = Color.parseColor("#8E84FF");
        data.add(luckyItem6);

        LuckyItem luckyItem7 = new LuckyItem();
        luckyItem7.text = rewardArray[6];
        luckyItem7.color = Color.parseColor("#752BEF");
        data.add(luckyItem7);

        LuckyItem luckyItem8 = new LuckyItem();
        luckyItem8.text = rewardArray[7];
        luckyItem8.color = Color.parseColor("#EBBEBDFC");
        data.add(luckyItem8);
        luckyWheelView.setData(data);
        // Passes a value from 15 to 24, taken from getRandomRound.
        luckyWheelView.setRound(getRandomRound());

        v.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is drawn on each tap, from 1 to 8. The listeners read
                // rewardArray[index - 1], so the index sent to the wheel and reported back is
                // treated as 1-based.
                int index = getRandomIndex();
                luckyWheelView.startLuckyWheelWithTargetIndex(index);
                // This v is the tapped play button and shadows the outer v. View.findViewById
                // returns the view itself when its id matches, so these two lines disable and hide
                // that button, which blocks a second spin.
                v.findViewById(R.id.play).setEnabled(false);
                v.findViewById(R.id.play).setAlpha((float) 0);
            }
        });

        luckyWheelView.setLuckyRoundItemSelectedListener(listener);

    }

    /**
     * Same flow as the trophy wheel, but with its own layout, remote flag and reward key, and the
     * prize goes into black coins. Its catch block is empty, so when setup throws, no dialog
     * appears and onClosed is not called.
     */
    public void showDailyCrystalsLuckyWheel(final Activity activity, CloseDialogCallBack closeDialogCallBack) {
        try {
            if (!FireBaseRemoteConfigManager.getInstance().getBoolean(FireBaseRemoteConfigManager.SHOW_CRYSTALS_REWARD_WHEEL)) {
                if (closeDialogCallBack != null)
                    closeDialogCallBack.onClosed();
                return;
            }
            MediaManager.getInstance().playFx(activity, MediaManager.FX_DIALOG_OPEN);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.daily_crystals_lucky_wheel_dialog, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);

            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            ((Button) view.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (closeDialogCallBack != null)
                        closeDialogCallBack.onClosed();
                    dialog.cancel();
                }
            });
            // The same rules apply as for the trophy list: at least eight comma-separated entries,
            // each an integer, with "0" meaning no reward.
            String rewards = FireBaseRemoteConfigManager.getInstance().getString(FireBaseRemoteConfigManager.DAILY_REWARD_CRYSTALS_REWARD);
            final String[] rewardArray = rewards.split(",");
            updateUI(view, activity, rewardArray, new LuckyWheelView.LuckyRoundItemSelectedListener() {
                @Override
                public void LuckyRoundItemSelected(int index) {

                    final View layoutspin = view.findViewById(R.id.layoutspin);
                    final View Relativespin = view.findViewById(R.id.Relativespin);
                    final View play = view.findViewById(R.id.play);
                    final View btnclosev = view.findViewById(R.id.btnClose);
                    final View ivtrophy = view.findViewById(R.id.ivTrophy);
                    final TextView tvtrophy = (TextView) view.findViewById(R.id.tvTrophies);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutspin.setVisibility(View.INVISIBLE);
                            Relativespin.setVisibility(View.INVISIBLE);
                            play.setVisibility(View.INVISIBLE);
                            btnclosev.setVisibility(View.VISIBLE);
                            // Same 1-based mapping: index 8 reads rewardArray[7].
                            String reward = rewardArray[index - 1];
                            if (!reward.equals("0")) {
                                ivtrophy.setVisibility(View.VISIBLE);
                                tvtrophy.setText(String.format("+%s crystals bonus won!", reward));
                                // Black coins are shown to the player as crystals. For example,
                                // reward "25" raises 100 black coins to 125 before the local save.
                                ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins() + Integer.valueOf(reward));
                                ArmyManager.saveArmyOnLocal(activity);
                            } else {
                                ivtrophy.setVisibility(View.GONE);
                                tvtrophy.setText("No reward");
                            }
                        }
                    }, 500);

                }
            });
            dialog.show();

        } catch (Exception ex) {

        }
    }


    /**
     * Returns a value from 1 to 8: nextInt(8) yields 0 to 7 and the array shifts it up by one, so
     * rand 0 gives 1 and rand 7 gives 8.
     */
    private int getRandomIndex() {
        int rand = new Random().nextInt(8);
        int[] arr = {1, 2, 3, 4, 5, 6, 7, 8};
        return arr[rand];
    }

    private int getRandomRound() {
        // nextInt(10) yields 0 to 9, so the result lies from 15 to 24; for example, rand 4 gives
        // 19.
        int rand = new Random().nextInt(10);
        return rand + 15;
    }
}
