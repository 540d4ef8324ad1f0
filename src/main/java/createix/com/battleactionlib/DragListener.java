/*
 * Turns touch drags into a particle trail and bubble pops. The constructor registers the listener
 * as the global input processor, replacing any earlier one. touchDown starts a stroke.
 * touchDragged lays particles along the segment from the previous point to the current one, pops
 * unpopped bubbles under the touch point and, when the support circle exists and is touched, pops
 * all bubbles once and sets BattleScreen.isInBattleSupportUsed. update ages particles and moves
 * finished ones into a reuse pool, while render draws the live ones. setBubbles must be called
 * before the first drag.
 */
package main.java.createix.com.battleactionlib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;

import java.util.ArrayList;
import java.util.List;

import main.java.createix.com.battleactionlib.bubbles.Bubble;

public class DragListener implements InputProcessor {
	/**
	 * Previous and current drag points, with y flipped so the origin is bottom-left like the
	 * drawing coordinates.
	 */
	private float lastY;
	private float lastX;

	private float curX;
	private float curY;

	BattleAction game;
	List<Bubble> bubbles;

	public DragListener(BattleScreen battleScreen) {
		this.battleScreen = battleScreen;
		_particleTexture = new Texture("dragEffect.png");
		particleTexture = new TextureRegion(_particleTexture);
		particles = new ArrayList<DragParticle>();
		trashParticles = new ArrayList<DragParticle>();
		Gdx.input.setInputProcessor(this);

		touchCircle = new Circle(0, 0, 1);
	}

	private float delay = 0;

	public void render(SpriteBatch batch) {
		for (int i = 0; i < particles.size(); i++) {
			particles.get(i).render(batch);
		}
	}

	public void update(float delta) {

		delay -= delta;
		if (delay < 0)
			delay = 0;
		// Finished particles go to trashParticles for reuse; i-- revisits the index that removal
		// shifted.
		for (int i = 0; i < particles.size(); i++) {
			particles.get(i).update(delta);
			if (particles.get(i).canBeDestroyed) {
				trashParticles.add(particles.get(i));
				particles.remove(i);
				i--;
			}
		}
	}

	boolean isTouched = false;
	private boolean isExplodeAllBubbles;
	private final BattleScreen battleScreen;

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// A second touchDown during a stroke ends it without starting a new one.
		if (isTouched) {
			isTouched = false;
			return true;
		}
		isTouched = true;
		lastX = screenX;
		// Screen y grows downward, so it is flipped to match the drawing coordinates.
		lastY = Gdx.graphics.getHeight() - screenY;
		curX = lastX;
		curY = lastY;
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		isTouched = false;
		return false;
	}

	int drag;
	Texture _particleTexture;
	TextureRegion particleTexture;
	List<DragParticle> particles, trashParticles;
	Circle touchCircle;

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (!isTouched)
			return false;
		lastX = curX;
		lastY = curY;

		curX = screenX;
		curY = Gdx.graphics.getHeight() - screenY;
		float angle = Functions.getAngle(lastX, lastY, curX, curY);
		// Truncated to whole pixels; a move under one pixel adds no particles.
		float distance = (int) (Functions.getDistance(lastX, lastY, curX, curY));
		float px = lastX, py = lastY;

		// Lay one particle per pixel along the drag path
		for (int i = 0; i < distance; i++) {
			boolean addNew = true;
			if (particles.size() > 0)
				if (particles.get(particles.size() - 1).posX == px && particles.get(particles.size() - 1).posY == py) {
					addNew = false;
				}
			if (addNew) {
				// Pooled particles are reused before any new ones are allocated.
				if (trashParticles.size() > 0) {
					particles.add(trashParticles.get(0).reCreate(px, py, delay));
					trashParticles.remove(0);
				} else {
					particles.add(new DragParticle(px, py, delay, particleTexture));
				}
			}
			// Steps one unit along the drag direction for the next particle.
			px += Math.cos(angle);
			py += Math.sin(angle);
		}

		// The radius-1 hit circle sits at the current point, offset one pixel, in flipped
		// coordinates.
		touchCircle.x = screenX - 1;
		touchCircle.y = Gdx.graphics.getHeight() - screenY - 1;
		for (int i = 0; i < bubbles.size(); i++) {
			if (!bubbles.get(i).isPopped) {
				if (Intersector.overlaps(touchCircle, bubbles.get(i).circle)) {
					bubbles.get(i).startPop();
				}
				// Checked inside the bubble loop, so it only fires while an unpopped bubble
				// remains; isExplodeAllBubbles limits it to one use.
				if (inBattleSupportCircle != null && Intersector.overlaps(touchCircle, inBattleSupportCircle) && !isExplodeAllBubbles) {
					explodeAllBubbles();
					battleScreen.isInBattleSupportUsed = true;
				}
			}
		}

		return false;
	}

	private void explodeAllBubbles() {
		isExplodeAllBubbles = true;
		for (int i = 0; i < bubbles.size(); i++) {
			bubbles.get(i).startPop();
		}
	}

	public void setBubbles(List<Bubble> bubbles) {
		this.bubbles = bubbles;
	}

	private Circle inBattleSupportCircle;

	private TextureRegion inBattleSupport;

	public void setInBattleSupport(TextureRegion inBattleSupport) {
		this.inBattleSupport = inBattleSupport;
		// Centred on the support icon, with a radius of half its width (64 px).
		inBattleSupportCircle = new Circle(BattleScreen.IN_BATTLE_X + BattleScreen.IN_BATTLE_WIDTH / 2, BattleScreen.IN_BATTLE_Y + BattleScreen.IN_BATTLE_HEIGHT / 2, BattleScreen.IN_BATTLE_WIDTH / 2);
	}

	public void dispose() {
		_particleTexture.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

}
