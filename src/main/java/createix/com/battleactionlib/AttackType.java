package main.java.createix.com.battleactionlib;

/**
 * The five attack streams of the battle. The names are also sent as strings (background choice),
 * so they must stay as they are.
 */
public enum AttackType {
	INFANTRY, ARTILLERY, ARMOURED, AIR, NAVAL
}
