package main.java.createix.com.battleactionlib;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.HashMap;
import java.util.Map;

import main.java.createix.com.battleactionlib.callbacks.BattleActionCallback;

/**
 * The libGDX application of the battle. It is built before libGDX is up, so the constructor only
 * keeps its arguments; the BattleScreen is made in create(). The screen reports the result once
 * through the callback and then exits the application.
 */
public class BattleAction implements ApplicationListener {

	private final int defensePoints;
	private final Map<AttackType, Integer> attackUnits = new HashMap<AttackType, Integer>();
	private final String attackerName;
	private final String attackTypeForBackground;
	private final boolean inBattleSupportAvailable;
	private final BattleActionCallback battleActionCallback;

	SpriteBatch batch;
	BattleScreen screen;

	/**
	 * attackPoints comes from an intent extra typed as Map<String, Integer>, but its keys are
	 * AttackType constants at run time; name strings are accepted as well.
	 */
	public BattleAction(int defensePoints, Map<?, Integer> attackPoints, String attackerName, String attackTypeForBackground, Boolean inBattleSupportAvailable, BattleActionCallback battleActionCallback) {
		this.defensePoints = defensePoints;
		for (Map.Entry<?, Integer> entry : attackPoints.entrySet()) {
			Object key = entry.getKey();
			attackUnits.put(key instanceof AttackType ? (AttackType) key : AttackType.valueOf(key.toString()), entry.getValue());
		}
		this.attackerName = attackerName;
		this.attackTypeForBackground = attackTypeForBackground;
		this.inBattleSupportAvailable = inBattleSupportAvailable;
		this.battleActionCallback = battleActionCallback;
	}

	@Override
	public void create() {
		batch = new SpriteBatch();
		screen = new BattleScreen(attackUnits, defensePoints, attackTypeForBackground, attackerName, inBattleSupportAvailable, battleActionCallback);
	}

	@Override
	public void resize(int width, int height) {
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		screen.update(Gdx.graphics.getDeltaTime());
		batch.begin();
		screen.render(batch);
		batch.end();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		screen.dispose();
		batch.dispose();
		// The fonts are static fields of BattleScreen, which does not dispose them itself.
		BattleScreen.font.dispose();
		BattleScreen.fontSmall.dispose();
		BattleScreen.fontLarge.dispose();
	}
}
