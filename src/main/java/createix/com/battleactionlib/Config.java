package main.java.createix.com.battleactionlib;

public class Config {
	public static final float HEIGHT = 1220;
	public static final float WIDTH = 686;
	/**
	 * RATIO equals WIDTH / HEIGHT: 686 / 1220 ≈ 0.5623.
	 */
	public static final float RATIO = 0.5622951f;
}
