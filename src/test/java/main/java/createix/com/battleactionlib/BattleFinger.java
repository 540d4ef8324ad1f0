package main.java.createix.com.battleactionlib;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Circle;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gdxstub.StubGL;
import main.java.createix.com.battleactionlib.bubbles.Bubble;

/**
 * Plays a battle as a player's finger would: runs it on libGDX's headless backend with StubGL as renderer and each
 * frame swipes over every bubble in view that is not one to avoid.
 */
public class BattleFinger implements ApplicationListener {
	public static final int WIDTH = 686;
	public static final int HEIGHT = 1220;

	private final BattleAction battle;
	private final CountDownLatch disposed = new CountDownLatch(1);

	private BattleFinger(BattleAction battle) {
		this.battle = battle;
	}

	/** Plays the battle until it exits; false if it has not within the time. */
	public static boolean play(BattleAction battle, long seconds) throws InterruptedException {
		BattleFinger finger = new BattleFinger(battle);
		new HeadlessApplication(finger);
		return finger.disposed.await(seconds, TimeUnit.SECONDS);
	}

	@Override
	public void create() {
		Gdx.gl = Gdx.gl20 = StubGL.create();
		// The mocks have a 0x0 screen and forget the input processor.
		Gdx.graphics = new MockGraphics() {
			public int getWidth() { return WIDTH; }
			public int getHeight() { return HEIGHT; }
			public float getDeltaTime() { return 1 / 60f; }
		};
		Gdx.input = new MockInput() {
			InputProcessor processor;
			public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
			public InputProcessor getInputProcessor() { return processor; }
		};
		// Headless reads internal files from the working directory (the project root under Maven); the game's
		// assets are in src/main/assets.
		Files files = Gdx.files;
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
				(proxy, method, args) -> method.getName().equals("internal")
						? files.internal("src/main/assets/" + args[0]) : method.invoke(files, args));
		battle.create();
	}

	@Override
	public void render() {
		InputProcessor input = Gdx.input.getInputProcessor();
		for (Bubble bubble : battle.screen.attack.getBubbles()) {
			Circle c = bubble.circle;
			if (!bubble.isPopped && !bubble.isAvoidBubble && c.x > 0 && c.x < WIDTH && c.y > 0 && c.y < HEIGHT) {
				int x = (int) c.x;
				int y = HEIGHT - (int) c.y;
				input.touchDown(x - 10, y, 0, 0);
				input.touchDragged(x, y, 0);
				input.touchUp(x, y, 0, 0);
			}
		}
		battle.render();
	}

	@Override
	public void resize(int width, int height) {
		battle.resize(width, height);
	}

	@Override
	public void pause() {
		battle.pause();
	}

	@Override
	public void resume() {
		battle.resume();
	}

	@Override
	public void dispose() {
		battle.dispose();
		disposed.countDown();
	}
}
