/*
 * Base for a poppable target whose constructor sizes it for the screen. update runs a fixed
 * sequence each frame: it works out whether the bubble is on screen, moves it and rebuilds its hit
 * circle while active, advances the pop fade once popped, and flags the bubble for removal if it
 * left the screen. Subclasses supply the motion by overriding move, which sees canDraw already set
 * for the frame. startPop plays a sound and freezes movement, and render draws a fading sprite
 * while it pops.
 */
package main.java.createix.com.battleactionlib.bubbles;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;

import main.java.createix.com.battleactionlib.Functions;

public class Bubble {

    // Shared by all bubbles of one battle. Each battle has its own audio, which frees them when the
    // battle ends, so they are loaded again when the audio changes.
    private static Audio audio;
    static Sound popSound;
    static Sound invalidPopSound;
    protected float posX;
    protected float posY;
    protected float speedX;
    protected float speedY;
    private float angle;
    protected float speed;
    private float textureWidth;
    private float textureHeight;
    private float scale;
    private float alpha;
    private Color oldColor;
    private Color currentColor;
    protected boolean canDraw;
    public boolean isPopped;
    private boolean isActive;
    public boolean canBeDestroyed;
    public boolean isAvoidBubble;
    TextureRegion texture;
    public Circle circle;


    public Bubble(float x, float y, TextureRegion texture, boolean isAvoidBubble){
        this.posX = x;
        this.posY = y;
        this.texture = texture;
        this.isAvoidBubble = isAvoidBubble;
        this.scale = 1f;
        this.alpha = 1f;
        this.isActive = true;
        if (audio != Gdx.audio) {
            audio = Gdx.audio;
            popSound = audio.newSound(Gdx.files.internal("data/pop_digital.mp3"));
            invalidPopSound = audio.newSound(Gdx.files.internal("data/pop_invalid.mp3"));
        }

        this.textureWidth = Functions.adjustBubbleWidth(texture.getRegionWidth());
        this.textureHeight = Functions.adjustBubbleHeight(texture.getRegionHeight());
        // The hit circle is centred on the sprite and uses half the drawn width as its radius.
        this.circle = new Circle(posX + textureWidth / 2, posY + textureHeight / 2, textureWidth / 2);

    }

    private void updateCircle(){
        this.circle = new Circle(posX + textureWidth / 2, posY + textureHeight / 2, textureWidth / 2);
    }

    public void render(SpriteBatch batch){
        if (canDraw) {
            if (isPopped) {
                // The batch colour tints every later draw, so it is copied here and restored once
                // this sprite is drawn.
                oldColor = new Color(batch.getColor().r, batch.getColor().g, batch.getColor().b, batch.getColor().a);
                currentColor = new Color(oldColor.r, oldColor.g, oldColor.b, alpha);
                batch.setColor(currentColor);
            }

            batch.draw(texture, posX, posY,
                    textureWidth / 2, textureHeight / 2,
                    textureWidth, textureHeight,
                    scale, scale,
                    angle);
            if (isPopped){
                batch.setColor(oldColor);
            }
        }
    }
    public void update(float delta){

        canDraw = checkDrawable();

        if (isActive){
            move(delta);
            updateCircle();
        }

        if (isPopped){
            popAnimation(delta);
        }

        // A bubble is flagged only if it was visible at the start of the frame and is gone by the
        // end. One that begins off screen is never flagged here and keeps moving until it enters.
        if (canDraw){
            canDraw = checkDrawable();
            if (!canDraw){
                canBeDestroyed = true;
            }
        }
    }

    protected void move(float delta){

    }

    private void popAnimation(float delta){
        // Over the 0.5 s fade the scale grows by 0.25, from 1 to 1.25, while alpha falls from 1 to
        // 0.
        scale += delta * 0.5d;
        float runningTime = 0.5f;

        alpha -= (delta / runningTime);
        if (alpha <= 0){
            canBeDestroyed = true;
        }
    }

    public void startPop(){
        isPopped = true;
        // Clearing isActive stops move and updateCircle, so the bubble fades where it was popped.
        isActive = false;
        if (isAvoidBubble){
            invalidPopSound.play();
        }
        else {
            popSound.play();
        }
    }

    private boolean checkDrawable(){
        // The bubble counts as visible while any part of its unscaled texture box overlaps the
        // screen, so the left edge may go as low as minus the width.
        if ( posX >= - textureWidth && posY >= - textureHeight && posX <= Gdx.graphics.getWidth() && posY <= Gdx.graphics.getHeight()) {
            return true;
        }
        else {
            return false;
        }
    }


}
