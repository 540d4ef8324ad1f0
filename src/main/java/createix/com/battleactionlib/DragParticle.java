/*
 * A drag-trail sprite centred on a point. update counts down its delay, then shrinks its scale
 * from 1 to 0 over timeToDestroy seconds and sets canBeDestroyed. The owner calls update and
 * render each frame, and can reuse a finished particle through reCreate.
 */
package main.java.createix.com.battleactionlib;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class DragParticle {
    private float timeToDestroy = 0.2f;
    private float delay = 0;
    public float posX;
    public float posY;
    private float textureWidth;
    private float textureHeight;
    private float scale;
    public boolean canBeDestroyed = false;
    Texture texture;
    TextureRegion dragTexture;

    public DragParticle(float x, float y, float delay, TextureRegion dragTexture){
        this.dragTexture = dragTexture;
        this.textureWidth = Functions.adjustWidth(dragTexture.getRegionWidth());
        this.textureHeight = Functions.adjustHeight(dragTexture.getRegionHeight());
        this.posX = x - textureWidth / 2;
        this.posY = y - textureHeight / 2;
        this.delay = delay;
        this.scale = 1f;
    }

    public DragParticle reCreate(float x, float y, float delay){
        this.posX = x - textureWidth / 2;
        this.posY = y - textureHeight / 2;
        this.delay = delay;
        this.scale = 1f;
        canBeDestroyed = false;
        return this;
    }

    private void setTexture(){
        dragTexture = new TextureRegion(texture);
        this.scale = 1f;
    }

    public void render(SpriteBatch batch){
        // With the origin at half size, the scale shrinks the sprite toward its centre.
        batch.draw(dragTexture, posX , posY,
                textureWidth/2, textureHeight/2,
                textureWidth, textureHeight,
                scale, scale,
                0);
    }

    public void update(float delta){
        delay -= delta;
        // Example: at 0.05 s per frame and a timeToDestroy of 0.2, the scale falls by 0.25 per
        // frame and reaches 0 on the fourth frame after the delay runs out.
        float deltaScale = (delay <= 0 ? delta / timeToDestroy : 0);
        scale -= deltaScale;
        if (scale <= 0){
            scale = 0;
            canBeDestroyed = true;
        }
    }
}
