/*
 * An armoured bubble launched straight up. It slows under a gravity equal to its launch speed, so
 * it rises for one second of on-screen time and then falls back.
 */
package main.java.createix.com.battleactionlib.bubbles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import main.java.createix.com.battleactionlib.Functions;

public class BubbleArmoured extends Bubble {

    private float moveAngle;
    private boolean addGravity = true;
    private float gravitySize;
    private boolean randomSpeed = true;

    public BubbleArmoured(float x, float y, TextureRegion texture, boolean isAvoidBubble){
        super(x, y, texture, isAvoidBubble);
        speed = 800;
        if (randomSpeed){
            speed+= Functions.randomFloat(50, 50);
        }
        speedX = 0;
        speedY = speed;
        gravitySize = speedY;
    }

    @Override
    public void render(SpriteBatch batch){
        super.render(batch);

    }

    @Override
    public void update(float delta){
        super.update(delta);

    }

    @Override
    protected void move(float delta){
        super.move(delta);
        this.posY += delta * speedY;

        // Gravity applies only while the bubble is on screen. Off screen its vertical speed stays
        // fixed, so it keeps going in its current direction.
        if (addGravity && canDraw){
            speedY -= delta * gravitySize;
        }
    }
}
