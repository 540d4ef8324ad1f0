package main.java.createix.com.battleactionlib.callbacks;

/**
 * Told once when the battle ends. attackResult is the name of an Attack.AttackResult constant
 * (MAJOR_SUCCESS ... MAJOR_FAILURE); inBattleSupportSpent tells whether the support icon was used.
 */
public interface BattleActionCallback {
	void onFinishBattle(boolean isSuccess, String attackResult, boolean inBattleSupportSpent);
}
