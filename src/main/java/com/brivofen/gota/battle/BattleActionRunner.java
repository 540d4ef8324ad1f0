/*
 * Runs the libGDX battle scene as an Android activity. It reads the battle setup from the
 * launching Intent, builds a BattleAction with a callback, and on finish forwards the outcome to
 * BattleActivity and closes itself. If in-battle support was spent, it first fetches the server
 * time to record the capability activation. It then continues to the result whether that request
 * succeeds or fails. Pressing back offers a surrender dialog, and confirming it drives the same
 * callback with a failed result.
 */
package com.brivofen.gota.battle;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.BattleActivity;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MediaManager;
import com.brivofen.gota.storage.MilitaryTechManager;
import com.brivofen.gota.vo.client.MilitaryTechCapability;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.server.ServerInfo;

import java.io.Serializable;
import java.util.Map;

import main.java.createix.com.battleactionlib.BattleAction;
import main.java.createix.com.battleactionlib.callbacks.BattleActionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BattleActionRunner extends AndroidApplication {

    /**
     * Intent extra keys shared with the code that launches this activity, and reused for the
     * result Intent sent to BattleActivity.
     */
    public static final String INTENT_EXTRA_IS_SUCCESS = "isSuccess";
    /**
     * Held as a field so onBackPressed can end the battle through the same result path.
     */
    private BattleActionCallback battleActionCallback;
    public static final String ATTACK_POINTS = "attackPoints";
    public static final String ATTACK_AMOUNTS = "attackAmounts";
    /**
     * The key's string is used as it stands, so callers must put the extra through this constant.
     */
    public static final String DEFENSE_POINTS = "defesnsePoints";
    public static final String ATTACK_TYPE_BACKGROUND = "attackTypeForBackground";
    public static final String IN_BATTLE_SUPPORT_AVAILABLE = "inBattleSupportAvailable";
    public static final String IMPERSONATE_ACTIVE = "impersonateActive";
    /**
     * Read from the launching Intent and copied unchanged into the result Intent.
     */
    private boolean isImpersonateActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useGyroscope = false;
        cfg.useRotationVectorSensor = false;
        final boolean isPirate = getIntent().getBooleanExtra(BattleActivity.IS_PIRATE, false);
        // Can be null outside pirate battles; it is passed through as is.
        final Pirate pirate = (Pirate) getIntent().getSerializableExtra(BattleActivity.PIRATE);
        Map<String, Integer> attackPoints = (Map<String, Integer>) getIntent().getSerializableExtra(ATTACK_POINTS);
        final Map<String, Integer> attackAmounts = (Map<String, Integer>) getIntent().getSerializableExtra(ATTACK_AMOUNTS);
        final String attackTypeForBackground = getIntent().getStringExtra(ATTACK_TYPE_BACKGROUND);
        Boolean inBattleSupportAvailable = getIntent().getBooleanExtra(IN_BATTLE_SUPPORT_AVAILABLE, false);
        isImpersonateActive = getIntent().getBooleanExtra(IMPERSONATE_ACTIVE, false);
        // Falls back to 500 when the launcher supplied no defense points.
        int defesnsePoints = getIntent().getIntExtra(DEFENSE_POINTS, 500);
        // With no selected army the name is "Unknown", even in a pirate battle. Otherwise a pirate
        // battle uses the pirate's name, and any other battle formats as e.g. "#12 Name (level
        // 5)".
        final String attackerName = ArmyManager.selectedArmyToAttack != null ?
                !isPirate ? String.format("#%d %s (level %d)", ArmyManager.selectedArmyToAttack.getRank(),
                        ArmyManager.selectedArmyToAttack.getName(),
                        ArmyManager.selectedArmyToAttack.getLevel()) : pirate.getName() : "Unknown";

        battleActionCallback = new BattleActionCallback() {

            @Override
            public void onFinishBattle(final boolean isSuccess, final String attackResult, boolean inBattleSupportSpent) {
               System.out.println(String.format("Attack result: %s", attackResult));

                // Support spent means its activation must be recorded against server time before
                // the result screen opens.
                if (inBattleSupportSpent) {

                        //get capability
                        final MilitaryTechCapability capability = MilitaryTechManager.getMilitaryTechCapability("In battle instant help");

                        //get server time
                        RemoteService.getInstance().getGeneralServiceApi().getServerTime(new Callback<ServerInfo>() {
                            @Override
                            public void success(ServerInfo serverInfo, Response response) {
                                long serverTime = serverInfo.getServerTime();

                                //record the capability activation with server time
                                MilitaryTechManager.addCapabilityActivationCounter(BattleActionRunner.this,
                                        serverTime, capability);

                                //resume
                                showBattleResult(isSuccess, attackResult, isPirate, pirate, attackAmounts, attackTypeForBackground);
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {

                                //resume
                                showBattleResult(isSuccess, attackResult, isPirate, pirate, attackAmounts, attackTypeForBackground);
                            }
                        });

                        // Prevents a second showBattleResult; the server callback above makes the
                        // only call on this branch.
                        return;
                }

                showBattleResult(isSuccess, attackResult, isPirate, pirate, attackAmounts, attackTypeForBackground);
            }
        };
        BattleAction battleAction = new BattleAction(defesnsePoints, attackPoints, attackerName, attackTypeForBackground, inBattleSupportAvailable, battleActionCallback);
        // Hands the scene to libGDX, which starts rendering it. The battle later reports back
        // through battleActionCallback.
        initialize(battleAction, cfg);
    }

    private void showBattleResult(boolean isSuccess, String attackResult,
                                  boolean isPirate, Pirate pirate, Map<String, Integer> attackAmounts,
                                  String attackTypeForBackground) {
        // All the battle context is re-sent because BattleActivity is started afresh from this
        // Intent.
        Intent intent = new Intent(this, BattleActivity.class);
        intent.putExtra(BattleActivity.IS_PIRATE, isPirate);
        intent.putExtra(BattleActivity.PIRATE, pirate);
        intent.putExtra(BattleActivity.ENEMY_ATTACK_RESULT, attackResult);
        intent.putExtra(ATTACK_AMOUNTS, (Serializable) attackAmounts);
        intent.putExtra(BattleActivity.ENEMY_ATTACK_IS_SUCCESS, isSuccess);
        intent.putExtra(ATTACK_TYPE_BACKGROUND, attackTypeForBackground);
        intent.putExtra(IMPERSONATE_ACTIVE, isImpersonateActive);
        startActivity(intent);
        // finish() removes the battle scene so going back from the result screen does not reopen
        // it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Both buttons stop media playback. Only SURRENDER ends the battle.
        DialogManager.showGeneralDialog(this, getLayoutInflater(), "", getString(R.string.quit_battle_title), getString(R.string.quit_battle_body), true, true, "SURRENDER", "CANCEL", new GeneralDialogCallBack() {
            @Override
            public void onOk() {
                MediaManager.getInstance().stop();
                // Passing false for support spent skips the server-time recording, even if support
                // was used before surrendering.
                battleActionCallback.onFinishBattle(false, "MAJOR_FAILURE", false);
            }

            @Override
            public void onCancel() {
                MediaManager.getInstance().stop();
            }
        }, false);
    }
}
