/*
 * An artillery bubble that flies in a straight line at 800 units per second along a fixed 310°
 * heading. Gravity is off, so its velocity never changes.
 */
package main.java.createix.com.battleactionlib.bubbles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BubbleArtillery extends Bubble {

    private float moveAngle;
    private boolean addGravity = false;
    private float gravitySize;

    public BubbleArtillery(float x, float y, TextureRegion texture, boolean isAvoidBubble){
        super(x, y, texture, isAvoidBubble);
        speed = 800;
        gravitySize = 300;

        moveAngle = 310;
        // Example: cos 310° ≈ 0.643 and sin 310° ≈ -0.766, which give speedX ≈ 514 and speedY ≈
        // -613.
        speedX = (float) (speed * Math.cos(Math.toRadians(moveAngle)));
        speedY = (float) (speed * Math.sin(Math.toRadians(moveAngle)));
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
        this.posX += delta * speedX;
        this.posY += delta * speedY;

        if (addGravity && canDraw){
            speedY -= delta * gravitySize;
        }
    }
}
