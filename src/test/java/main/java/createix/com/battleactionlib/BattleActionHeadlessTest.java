package main.java.createix.com.battleactionlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Circle;
import com.brivofen.gota.vo.server.Attack.AttackResult;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import gdxstub.StubGL;
import main.java.createix.com.battleactionlib.bubbles.Bubble;

import org.junit.Test;

/**
 * Runs the battle on libGDX's headless backend with StubGL as renderer, swipes over every bubble
 * in view each frame and checks the single result it reports.
 */
public class BattleActionHeadlessTest {
	private static final int WIDTH = 686;
	private static final int HEIGHT = 1220;

	@Test(timeout = 120000)
	public void swipingBubblesEndsBattleWithAnAttackResult() throws Exception {
		AtomicReference<String> result = new AtomicReference<>();
		AtomicInteger reports = new AtomicInteger();
		CountDownLatch reported = new CountDownLatch(1);
		CountDownLatch disposed = new CountDownLatch(1);
		Map<AttackType, Integer> attackPoints = new HashMap<>();
		attackPoints.put(AttackType.INFANTRY, 200);
		attackPoints.put(AttackType.AIR, 200);

		BattleAction battle = new BattleAction(300, attackPoints, "#1 Enemy (level 3)", "INFANTRY", false,
				(isSuccess, attackResult, inBattleSupportSpent) -> {
					result.set(attackResult);
					reports.incrementAndGet();
					reported.countDown();
				}) {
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
				// Headless reads internal files from the working directory (the project root under
				// Maven); the game's assets are in src/main/assets.
				Files files = Gdx.files;
				Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
						(proxy, method, args) -> method.getName().equals("internal")
								? files.internal("src/main/assets/" + args[0]) : method.invoke(files, args));
				super.create();
			}

			@Override
			public void render() {
				InputProcessor input = Gdx.input.getInputProcessor();
				for (Bubble bubble : screen.attack.getBubbles()) {
					Circle c = bubble.circle;
					if (!bubble.isPopped && !bubble.isAvoidBubble && c.x > 0 && c.x < WIDTH && c.y > 0 && c.y < HEIGHT) {
						int x = (int) c.x;
						int y = HEIGHT - (int) c.y;
						input.touchDown(x - 10, y, 0, 0);
						input.touchDragged(x, y, 0);
						input.touchUp(x, y, 0, 0);
					}
				}
				super.render();
			}

			@Override
			public void dispose() {
				super.dispose();
				disposed.countDown();
			}
		};
		new HeadlessApplication(battle);

		assertTrue("no battle result", reported.await(60, TimeUnit.SECONDS));
		AttackResult.valueOf(result.get());
		assertTrue("battle did not exit", disposed.await(10, TimeUnit.SECONDS));
		assertEquals(1, reports.get());
	}
}
