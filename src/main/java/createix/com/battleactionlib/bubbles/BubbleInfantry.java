/*
 * An infantry bubble that rises while swaying sideways. Its heading starts at a random angle
 * between 60° and 120° and then swings back and forth across that range at 60° per second. Its
 * start x is offset by a random amount of up to 200 either way.
 */
package main.java.createix.com.battleactionlib.bubbles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import main.java.createix.com.battleactionlib.Functions;

public class BubbleInfantry extends Bubble {

    private float direction = 1;
    private boolean randomizePosX = true;
    private float angleMax;
    private float angleMin;
    private float moveAngle;
    private float angleIncrease;
    private boolean randomizeAngle = true;

    public BubbleInfantry(float x, float y, TextureRegion texture, boolean isAvoidBubble){
        super(x, y, texture, isAvoidBubble);
        if (randomizePosX){
            this.posX = x + Functions.randomFloat(-200, 200);
        }

        this.speed = 850;
        this.moveAngle = 90;
        this.angleMax = 120;
        this.angleMin = 60;
        if (randomizeAngle){
            this.moveAngle = Functions.randomFloat(angleMin, angleMax);
        }

        this.angleIncrease = 60;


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

        // The sine is at least about 0.866 from 60° to 120°, so the bubble always climbs at about
        // 736 to 850 units per second.
        this.posY = (float) ((float) posY + (float) speed * delta * Math.sin(Math.toRadians(moveAngle)));

        if (canDraw) {

            moveAngle += angleIncrease * direction * delta;
            if (direction == 1 && moveAngle >= angleMax) {
                moveAngle = angleMax;
                direction = -1;
            } else if (direction == -1 && moveAngle <= angleMin) {
                moveAngle = angleMin;
                direction = 1;

            }

            // Sideways movement uses the angle after this frame's turn, and it stops while the
            // bubble is off screen, so an off-screen bubble moves only vertically.
            this.posX = (float) ((float) posX + delta * (float) speed * Math.cos(Math.toRadians(moveAngle)));
        }
    }
}
