/*
 * An air bubble that travels left while weaving up and down. Its heading swings between 130° and
 * 230° at 90° per second, and the vertical part of the move is applied only while it is on screen.
 * Its start height is offset by a random amount of up to 200 either way.
 */
package main.java.createix.com.battleactionlib.bubbles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import main.java.createix.com.battleactionlib.Functions;

public class BubbleAir extends Bubble {

    private float direction = -1;
    private boolean randomizePosY = true;
    private float angleMax;
    private float angleMin;
    private float moveAngle;
    private float angleIncrease;
    private boolean leftScreen = false;

    public BubbleAir(float x, float y, TextureRegion texture, boolean isAvoidBubble){
        super(x, y, texture, isAvoidBubble);
        if (randomizePosY){
            this.posY = y + Functions.randomFloat(-200, 200);
        }

        this.speed = 1000;
        this.angleMax = 230;
        this.angleMin = 130;
        this.moveAngle = 230;

        this.angleIncrease = 90;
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
        // The cosine of any angle from 130° to 230° is at most about -0.64, so every frame moves
        // the bubble left at about 643 to 1000 units per second.
        this.posX = (float) ((float) posX + (float) speed * delta * Math.cos(Math.toRadians(moveAngle)));

        if (canDraw) {

            moveAngle += angleIncrease * direction * delta;
            if (direction == 1 && moveAngle >= angleMax) {
                moveAngle = angleMax;
                direction = -1;
            } else if (direction == -1 && moveAngle <= angleMin) {
                moveAngle = angleMin;
                if (!leftScreen) {
                    direction = 1;
                }

            }
            this.posY = (float) ((float) posY + delta * (float) speed * Math.sin(Math.toRadians(moveAngle)));
        }
        else {
            // The sine of 180° is close to zero, so off screen the bubble keeps its height and
            // moves only sideways.
            this.posY = (float) ((float) posY + delta * (float) speed * Math.sin(Math.toRadians(180)));
        }
    }
}
