/*
 * A naval bubble that sails right while bobbing up and down. Its heading starts at 0° and swings
 * between -30° and 30° at 120° per second, taking half a second to cross from one limit to the
 * other. The vertical part of the move is applied only while it is on screen.
 */
package main.java.createix.com.battleactionlib.bubbles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import main.java.createix.com.battleactionlib.Functions;

public class BubbleNaval extends Bubble {

    private float direction = 1;
    private boolean randomizePosY = false;
    private float angleMax;
    private float angleMin;
    private float moveAngle;
    private float angleIncrease;
    private boolean randomizeAngle = false;

    public BubbleNaval(float x, float y, TextureRegion texture, boolean isAvoidBubble){
        super(x, y, texture, isAvoidBubble);
        if (randomizePosY){
            this.posY = y + Functions.randomFloat(-100, 100);
        }

        this.speed = 850;
        this.moveAngle = 0;
        this.angleMax = 30;
        this.angleMin = -30;
        if (randomizeAngle){
            float newAngle = Functions.randomFloat(angleMin, angleMax);
        }

        this.angleIncrease = 120;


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

        // The cosine is at least about 0.866 from -30° to 30°, so the bubble always moves right at
        // about 736 to 850 units per second.
        this.posX = (float) ((float) posX + (float) speed * delta * Math.cos(Math.toRadians(moveAngle)));

        if (canDraw) {

            moveAngle += angleIncrease * direction * delta;
            if (direction == 1 && moveAngle >= angleMax) {
                moveAngle = angleMax;
                direction = -1;
            } else if (direction == -1 && moveAngle <= angleMin) {
                moveAngle = angleMin;
                direction = 1;

            }
            // The sine spans -0.5 to 0.5 here, which gives a vertical speed of up to 425 units per
            // second in either direction.
            this.posY = (float) ((float) posY + delta * (float) speed * Math.sin(Math.toRadians(moveAngle)));

        }
        else {
            // The sine of 180° is close to zero, so off screen the height barely changes.
            this.posY = (float) ((float) posY + delta * (float) speed * Math.sin(Math.toRadians(180)));
        }
    }
}
