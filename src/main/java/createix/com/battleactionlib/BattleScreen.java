/*
 * Runs one swipe-to-pop battle round: the constructor picks a background for the attack type,
 * loads the panel and support-icon textures, builds the Attack and a DragListener that gets the
 * bubble list, splits the attack units into per-bubble points, and creates the health bar and
 * fonts. The caller drives it each frame with update(delta) and then render(batch). update
 * advances the countdown, score, text bobbing and background shake. It also ends the round once:
 * either by sending a graded result through the callback when the attack finishes, or, when
 * remaining defense points go below zero, by popping every bubble and scheduling a task that
 * reports major success. Remaining defense points are recomputed from the attack's counters on
 * every call.
 */
package main.java.createix.com.battleactionlib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.utils.Timer;

import java.util.Map;

import main.java.createix.com.battleactionlib.bubbles.Bubble;
import main.java.createix.com.battleactionlib.callbacks.BattleActionCallback;

public class BattleScreen {

	public static final float IN_BATTLE_HEIGHT = 128;
	public static final float IN_BATTLE_WIDTH = 128;
	/**
	 * Read from Gdx.graphics when the class loads, so the class must load after graphics exist;
	 * DragListener builds the support hit circle from these same values.
	 */
	public static final float IN_BATTLE_X = Gdx.graphics.getWidth() - 150;
	public static final float IN_BATTLE_Y = Gdx.graphics.getHeight() * 0.85f;

	/**
	 * Each entry's value adds to totalAttackPoints, and every key also starts one attack when the
	 * countdown ends.
	 */
	Map<AttackType, Integer> attackUnits;
	private boolean isFinishSequenceStarted;
	/**
	 * Set by DragListener when the support icon is dragged over, and passed along in every
	 * onFinishBattle call.
	 */
	public boolean isInBattleSupportUsed = false;
	public boolean isInBattleSupportAvailable = false;
	/**
	 * Seconds since the current prompt appeared; "Swipe!" shows at startTimer and the prompt
	 * clears at swipeTime.
	 */
	private float timer;
	private float startTimer = 3;
	private float swipeTime = 5;
	private final int defensePoints;
	/**
	 * Whole percent of spawned bubbles destroyed; it picks both the on-screen praise and the final
	 * grade.
	 */
	private int popPercentage;
	/**
	 * Text bob state: the offset swings between -textMaxMove and +textMaxMove at textMoveSpeed
	 * pixels per second.
	 */
	private float textMoveSpeed = 0;
	private float textMaxMove = 10;
	private float textMoveY = 0;
	private float textMoveDirection = 1;
	/**
	 * Shake limits set by updateScore; updateBackground turns them into random per-frame offsets.
	 */
	private float backgroundMaxRotate = 0;
	private float backgroundRotate = 0;
	private float backgroundScale = 1;
	private float backgroundMaxMove = 0;
	private float backgroundMove = 0;
	private HealthBar healthBar = null;
	private int totalAttackPoints;
	private int singleBubblePoints = 0;
	private int totalBubblePoints = 0;
	/**
	 * Makes sure the result is sent and exit requested only once, whether the round ends through
	 * update or the timer task.
	 */
	private boolean isExitTriggered = false;
	/**
	 * Scheduled with a 1 s delay and 1 s repeat; the first run reports MAJOR_SUCCESS and cancels
	 * itself so it does not fire again.
	 */
	private Timer.Task myTimerTask = new Timer.Task() {
		@Override
		public void run() {
			if (!isExitTriggered) {
				myTimerTask.cancel();
				sendFinalScore(true);
			}
			isExitTriggered = true;
			Gdx.app.exit();

		}
	};

	public static BitmapFont fontSmall;
	public static BitmapFont font;
	public static BitmapFont fontLarge;

	String successText;
	GlyphLayout layout;
	private String starterString;

	Texture _background;
	TextureRegion background;
	private float backgroundWidth, backgroundHeight, backgroundPosX, backgroundPosY;
	Texture _panel;
	TextureRegion panel;

	Texture _inBattleSupport;
	TextureRegion inBattleSupport;

	DragListener listener;

	Attack attack;
	private final String enemyText;
	private final BattleActionCallback battleActionCallback;

	public BattleScreen(Map<AttackType, Integer> attackUnits, int defensePoints, String attackType, String enemyText, boolean isInBattleSupportAvailable, BattleActionCallback battleActionCallback) {
		this.attackUnits = attackUnits;
		this.defensePoints = defensePoints;
		this.enemyText = enemyText;
		this.battleActionCallback = battleActionCallback;
		layout = new GlyphLayout();
		starterString = "Get Ready!";

		// attackType must equal an AttackType constant name, or valueOf throws
		// IllegalArgumentException.
		_background = getTextureBasedOnAttack(attackType);
		background = new TextureRegion(_background);
		backgroundWidth = Functions.adjustWidth(background.getRegionWidth());
		backgroundHeight = Functions.adjustHeight(background.getRegionHeight());
		backgroundPosX = 0;
		backgroundPosY = 0;

		_panel = new Texture("button_top_black.png");
		panel = new TextureRegion(_panel);

		_inBattleSupport = new Texture("icon_war1.png");
		inBattleSupport = new TextureRegion(_inBattleSupport);
		this.isInBattleSupportAvailable = isInBattleSupportAvailable;

		attack = new Attack();

		listener = new DragListener(this);
		// The listener works on the list from attack.getBubbles(), so drag hits pop the bubbles
		// the attack counts.
		listener.setBubbles(attack.getBubbles());

		// The support hit circle is only created here, so when support is unavailable a drag can
		// never trigger it.
		if (isInBattleSupportAvailable) {
			listener.setInBattleSupport(inBattleSupport);
		}

		// Must run before getRemainingDp is used, because singleBubblePoints starts at 0.
		calculatBubblePoints(attackUnits);

		// The bar starts 250 px left of the screen centre and sits at 91% of the screen height.
		float healthX = Gdx.graphics.getWidth() / 2 - 250;
		float healthY = Gdx.graphics.getHeight() * 0.91f;
		healthBar = new HealthBar(healthX, healthY, defensePoints);

		// Fonts are static, so each new screen replaces the fonts every instance shares.
		try {
			createFontSmall();
			createMediumFont();
			createLargeFont();
		} catch (Exception e) {

		}
	}

	private Texture getTextureBasedOnAttack(String attackType) {
		switch (AttackType.valueOf(attackType)) {
			case ARTILLERY:
				return new Texture("artillery_background.jpg");
			case ARMOURED:
				return new Texture("armoured_background.jpg");
			case AIR:
				return new Texture("air_background.jpg");
			case NAVAL:
				return new Texture("naval_background.jpg");
			case INFANTRY:
				return new Texture("infantry_background.jpg");
			default:
				return new Texture("infantry_background.jpg");
		}
	}

	// Each attack type spawns 20 bubbles
	private void calculatBubblePoints(Map<AttackType, Integer> attackUnits) {
		totalAttackPoints = 0;
		int numberOfBubbles = 0;
		for (AttackType attackType : attackUnits.keySet()) {
			totalAttackPoints += attackUnits.get(attackType);
			numberOfBubbles++;
		}

		if (numberOfBubbles != 0) {
			// Ceiling keeps totalBubblePoints at or above the attack total; e.g. units 100 and 30
			// give 130 / (2×20) = 3.25, so 4 points each and 160 in all.
			singleBubblePoints = (int) Math.ceil(totalAttackPoints / (float) (numberOfBubbles * 20));
		} else {
			singleBubblePoints = 0;
		}
		totalBubblePoints = numberOfBubbles * 20 * singleBubblePoints;
	}

	private void restart() {
		timer = 0;
		attack.isStarted = false;
		attack.isFinished = false;
		starterString = "Get Ready!";
	}

	public void update(float delta) {
		// Once defense points are negative, the whole screen runs at half speed during the finish
		// sequence.
		if (getRemainingDp() < 0) {
			delta *= 0.5f;
		}
		listener.update(delta);
		attack.update(delta);

		gameStarterUpdate(delta);

		updateScore();
		updateSuccessText(delta);
		updateBackground();

		// Normal end: the grade depends on health and popPercentage.
		if (attack.isFinished) {
			if (!isExitTriggered) {
				sendFinalScore(false);
				Gdx.app.exit();
			}
			isExitTriggered = true;
		}
		// Defense broken: pop every bubble once, then let the timer task report and exit.
		if (getRemainingDp() < 0 && !isFinishSequenceStarted) {
			isFinishSequenceStarted = true;
			for (int i = 0; i < attack.getBubbles().size(); i++) {
				Bubble _bubble = attack.getBubbles().get(i);
				_bubble.startPop();
			}
			Timer.schedule(myTimerTask, 1f, 1f);

		}
	}

	/**
	 * With health at 0: ≥85% is major, 51–84% medium, and ≤50% minor success. With health left,
	 * the grades invert: ≥85% minor, 51–84% medium, and ≤50% major failure. For example, 50% with
	 * health left gives MAJOR_FAILURE.
	 */
	private void sendFinalScore(boolean isSuccess) {
		if (isSuccess) {
			battleActionCallback.onFinishBattle(true, "MAJOR_SUCCESS", isInBattleSupportUsed);
			return;
		}

		// The health bar value comes from renderHealthBar, so it holds the clamped remaining
		// points from the last rendered frame.
		if (healthBar.getValue() <= 0) {
			if (popPercentage >= 85) {
				battleActionCallback.onFinishBattle(true, "MAJOR_SUCCESS", isInBattleSupportUsed);
			} else if (popPercentage < 85 && popPercentage > 50) {
				battleActionCallback.onFinishBattle(true, "MEDIUM_SUCCESS", isInBattleSupportUsed);
			} else {
				battleActionCallback.onFinishBattle(true, "MINOR_SUCCESS", isInBattleSupportUsed);
			}
		} else {
			if (popPercentage >= 85) {
				battleActionCallback.onFinishBattle(false, "MINOR_FAILURE", isInBattleSupportUsed);
			} else if (popPercentage < 85 && popPercentage > 50) {
				battleActionCallback.onFinishBattle(false, "MEDIUM_FAILURE", isInBattleSupportUsed);
			} else {
				battleActionCallback.onFinishBattle(false, "MAJOR_FAILURE", isInBattleSupportUsed);
			}
		}
	}

	/**
	 * Drawn back to front: the background and panel come first, and the text and support icon go
	 * on top.
	 */
	public void render(SpriteBatch batch) {
		renderBackground(batch);
		renderPanel(batch);
		attack.render(batch);
		listener.render(batch);
		renderSuccessText(batch);
		renderHealthBar(batch);
		renderAttackedColonyText(batch);
		renderDefensePointsText(batch);
		renderStarterText(batch);
		if (isInBattleSupportAvailable) {
			renderInBattleSupport(batch);
		}

	}

	private void renderStarterText(SpriteBatch batch) {
		float sx = Gdx.graphics.getWidth() / 2;
		float sy = Gdx.graphics.getHeight() / 2;
		// The shared font is halved only for this draw and reset to 1 afterwards so other text
		// keeps full size.
		fontLarge.getData().setScale(0.5f, 0.5f);

		layout.setText(fontLarge, starterString);
		float fontStartX = sx - layout.width / 2;

		fontLarge.draw(batch, starterString, fontStartX, sy);
		fontLarge.getData().setScale(1f, 1f);

	}

	private void renderInBattleSupport(SpriteBatch batch) {
		batch.draw(inBattleSupport, IN_BATTLE_X, IN_BATTLE_Y, IN_BATTLE_WIDTH, IN_BATTLE_HEIGHT);
	}

	private void gameStarterUpdate(float delta) {
		// The timer only advances while a start prompt is shown. At startTimer (3 s) one attack
		// is created for every type in attackUnits.
		timer += starterString.isEmpty() ? 0 : delta;
		// createAttack runs for every key on each frame where timer ≥ 3 and attack.isStarted is
		// false.
		if (timer >= startTimer && !attack.isStarted) {
			starterString = "Swipe!";
			for (AttackType attackType : attackUnits.keySet()) {
				createAttack(attackType);
			}
		}
		// Clearing the prompt also stops the timer, because it only advances while starterString
		// is non-empty.
		if (timer >= swipeTime) {
			starterString = "";
			timer = 0;
		}
	}

	private void createAttack(AttackType aType) {
		attack.startAttack(aType, 20);
	}

	private void createRandom() {
		// The truncated random value picks one of five attack types; any other value starts
		// nothing.
		int number = (int) Functions.randomFloat(0, 5);
		switch (number) {
			case 0:
				createAttack(AttackType.AIR);
				break;
			case 1:
				createAttack(AttackType.NAVAL);
				break;
			case 2:
				createAttack(AttackType.INFANTRY);
				break;
			case 3:
				createAttack(AttackType.ARMOURED);
				break;
			case 4:
				createAttack(AttackType.ARTILLERY);
				break;
		}
	}

	private void updateScore() {
		// No bubbles yet means no percentage; returning here avoids dividing by zero.
		if (attack.bubbleNumber == 0)
			return;
		// Integer math truncates; e.g. 7 of 20 destroyed gives 35, which shows "GREAT!".
		popPercentage = (attack.bubbleDestroyed * 100) / attack.bubbleNumber;

		if (popPercentage == 100) {
			successText = "PERFECT!";
			textMoveSpeed = textMaxMove * 30;
			backgroundScale = 1.25f;
			backgroundMaxRotate = 4;
			backgroundMaxMove = 15;
		} else if (popPercentage >= 70) {
			successText = "EXCELLENT!";
			textMoveSpeed = textMaxMove * 20;
			backgroundScale = 1.2f;
			backgroundMaxRotate = 3;
			backgroundMaxMove = 12;
		} else if (popPercentage >= 30) {
			successText = "GREAT!";
			textMoveSpeed = textMaxMove * 15;
			backgroundScale = 1.15f;
			backgroundMaxRotate = 2;
			backgroundMaxMove = 6;
		} else if (popPercentage >= 10) {
			successText = "NICE";
			textMoveSpeed = textMaxMove * 10;
			backgroundScale = 1.1f;
			backgroundMaxRotate = 1;
			backgroundMaxMove = 1;
		} else {
			successText = "";
			textMoveSpeed = 0;
			backgroundScale = 1;
			backgroundMaxRotate = 0;
			backgroundMaxMove = 0;
		}
	}

	private void updateSuccessText(float delta) {
		// At PERFECT, speed is 300 px/s, so the text crosses the 20 px range in about 1/15 s.
		textMoveY += textMoveSpeed * textMoveDirection * delta;
		// Clamps at the limit and reverses; at speed 0 the offset stays where it stopped.
		if (textMoveY * textMoveDirection >= textMaxMove) {
			textMoveY = textMaxMove * textMoveDirection;
			textMoveDirection *= -1;
		}
	}

	private void renderSuccessText(SpriteBatch batch) {
		fontLarge.setColor(Color.WHITE);
		layout.setText(fontLarge, successText);
		float sx = Gdx.graphics.getWidth() / 2;
		sx -= layout.width / 2;
		float sy = Gdx.graphics.getHeight() * (0.65f);
		fontLarge.draw(batch, successText, sx, sy + textMoveY);
	}

	private void updateBackground() {
		// The same random offset moves both axes, so the background jitters diagonally each frame.
		backgroundMove = Functions.randomFloat(-backgroundMaxMove, backgroundMaxMove);
		backgroundRotate = Functions.randomFloat(-backgroundMaxRotate, backgroundMaxRotate);
	}

	private void renderBackground(SpriteBatch batch) {
		// Origin at the region centre makes the scale and rotation pivot around the middle of the
		// background.
		batch.draw(background, backgroundPosX + backgroundMove, backgroundPosY + backgroundMove, backgroundWidth / 2, backgroundHeight / 2, backgroundWidth, backgroundHeight, backgroundScale, backgroundScale, backgroundRotate);
	}

	private void renderPanel(SpriteBatch batch) {
		float srcX = Gdx.graphics.getWidth() / 2 - 400;
		float srcY = Gdx.graphics.getHeight() * 0.83f;
		float width = 800;
		float height = 500;

		batch.draw(panel, srcX, srcY, width, height);
	}

	private void renderHealthBar(SpriteBatch batch) {
		int _damage = getRemainingDp();
		// The display is clamped at 0, while getRemainingDp itself can go negative.
		healthBar.setProgressValue(_damage < 0 ? 0 : _damage);
		healthBar.draw(batch, 1);
	}

	/**
	 * Each destroyed bubble costs singleBubblePoints, and each avoidBubbleDestroyed restores twice
	 * that; e.g. 100 − 20×4 + 3×8 = 44.
	 */
	private int getRemainingDp() {
		return defensePoints - (attack.bubbleDestroyed * singleBubblePoints)
				+ (attack.avoidBubbleDestroyed * (singleBubblePoints * 2));

	}

	private void renderAttackedColonyText(SpriteBatch batch) {
		float sx = Gdx.graphics.getWidth() / 2;
		float sy = Gdx.graphics.getHeight() * (0.98f);
		String _fontString = enemyText;
		font.getData().setScale(0.5f, 0.5f);
		layout.setText(font, _fontString);
		sx -= layout.width / 2;
		font.draw(batch, _fontString, sx, sy);
		font.getData().setScale(1f, 1f);
	}

	private void renderDefensePointsText(SpriteBatch batch) {
		int remaining = getRemainingDp();
		System.out.println("remainingDP:" + remaining);
		System.out.println("attack.avoidBubbleDestroyed:" + attack.avoidBubbleDestroyed);

		float sx = Gdx.graphics.getWidth() / 2;
		float sy = Gdx.graphics.getHeight() * (0.88f);
		String _fontString = "";

		// Clamped so the label never shows negative points, e.g. "0/100 POINTS".
		remaining = remaining < 0 ? 0 : remaining;
		_fontString = remaining + "/" + defensePoints + " POINTS";

		fontSmall.getData().setScale(1f, 1f);
		layout.setText(fontSmall, _fontString);
		sx -= layout.width / 2;
		fontSmall.draw(batch, _fontString, sx, sy);
		fontSmall.getData().setScale(1f, 1f);
	}

	/**
	 * All three fonts come from the same file at sizes 100, 55 and 40; the generator is disposed
	 * once the font has been generated.
	 */
	private void createLargeFont() {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("Gotham-Bold.otf"));
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		parameter.size = 100;
		parameter.spaceY = 0;
		parameter.genMipMaps = true;
		FreeTypeFontGenerator.setMaxTextureSize(2048);
		fontLarge = generator.generateFont(parameter);
		fontLarge.setUseIntegerPositions(false);
		fontLarge.setColor(Color.WHITE);
		generator.dispose();
	}

	private void createMediumFont() {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("Gotham-Bold.otf"));
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		parameter.size = 55;
		parameter.spaceY = 0;
		parameter.genMipMaps = true;
		FreeTypeFontGenerator.setMaxTextureSize(2048);
		font = generator.generateFont(parameter);
		font.setUseIntegerPositions(false);
		font.setColor(Color.WHITE);
		generator.dispose();
	}

	private void createFontSmall() {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("Gotham-Bold.otf"));
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();
		parameter.size = 40;
		parameter.spaceY = 0;
		parameter.genMipMaps = true;
		FreeTypeFontGenerator.setMaxTextureSize(2048);
		fontSmall = generator.generateFont(parameter);
		fontSmall.setUseIntegerPositions(false);
		fontSmall.setColor(Color.WHITE);
		generator.dispose();
	}

	/**
	 * Releases this screen's textures plus those held by the health bar, attack and listener.
	 */
	public void dispose() {
		_background.dispose();
		_panel.dispose();
		_inBattleSupport.dispose();
		healthBar.dispose();
		attack.dispose();
		listener.dispose();
	}
}
