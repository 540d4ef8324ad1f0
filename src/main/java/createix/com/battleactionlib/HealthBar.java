package main.java.createix.com.battleactionlib;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The defence bar at the top: a dark track with a red fill whose width follows value / maxValue.
 * It starts full. Draw it between batch.begin() and batch.end().
 */
public class HealthBar {
	private static final float WIDTH = 500;
	private static final float HEIGHT = 30;

	private final float x;
	private final float y;
	private final int maxValue;
	private int value;
	private final Texture track;
	private final Texture fill;

	public HealthBar(float x, float y, int maxValue) {
		this.x = x;
		this.y = y;
		this.maxValue = maxValue;
		this.value = maxValue;
		track = createTexture(Color.DARK_GRAY);
		fill = createTexture(Color.RED);
	}

	private Texture createTexture(Color color) {
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(color);
		pixmap.fill();
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return texture;
	}

	public void setProgressValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		Color color = batch.getColor();
		float alpha = color.a;
		batch.setColor(color.r, color.g, color.b, alpha * parentAlpha);
		batch.draw(track, x, y, WIDTH, HEIGHT);
		if (maxValue > 0) {
			// Points given back by avoid bubbles can lift the value above maxValue.
			batch.draw(fill, x, y, WIDTH * Math.min(value, maxValue) / maxValue, HEIGHT);
		}
		batch.setColor(color.r, color.g, color.b, alpha);
	}

	public void dispose() {
		track.dispose();
		fill.dispose();
	}
}
