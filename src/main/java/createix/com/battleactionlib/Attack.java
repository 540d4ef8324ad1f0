package main.java.createix.com.battleactionlib;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import main.java.createix.com.battleactionlib.bubbles.Bubble;
import main.java.createix.com.battleactionlib.bubbles.BubbleAir;
import main.java.createix.com.battleactionlib.bubbles.BubbleArmoured;
import main.java.createix.com.battleactionlib.bubbles.BubbleArtillery;
import main.java.createix.com.battleactionlib.bubbles.BubbleInfantry;
import main.java.createix.com.battleactionlib.bubbles.BubbleNaval;
import main.java.createix.com.battleactionlib.utils.MathUtils;

public class Attack {

    // attack bubbles Textures here
    private Texture _textureAttackAir;
    private Texture _textureAttackArmoured;
    private Texture _textureAttackArtillery;
    private Texture _textureAttackInfantry;
    private Texture _textureAttackNaval;
    private Texture _textureAttackAvoid;

    // attack bubbles TextureRegions here
    private TextureRegion textureAttackAir;
    private TextureRegion textureAttackArmoured;
    private TextureRegion textureAttackArtillery;
    private TextureRegion textureAttackInfantry;
    private TextureRegion textureAttackNaval;
    private TextureRegion textureAttackAvoid;

    public boolean isStarted = false;
    public boolean isFinished = false;

    public int bubbleDestroyed;
    public int avoidBubbleDestroyed;

    public int bubbleNumber = 1;

    List<Bubble> bubbles = new ArrayList<Bubble>();
    List<Bubble> bubblesTrash = new ArrayList<Bubble>();

    // constructor
    public Attack() {
        // Creating a Texture needs the libGDX graphics context, so an Attack can only be built
        // after the application has started.
        setTextures();
    }

    // initialize assets
    private void setTextures() {
        _textureAttackAir = new Texture(Gdx.files.internal("air_128.png"));
        _textureAttackArmoured = new Texture(Gdx.files.internal("armoured_128.png"));
        _textureAttackArtillery = new Texture(Gdx.files.internal("artillery_128.png"));
        _textureAttackInfantry = new Texture(Gdx.files.internal("infantry_128.png"));
        _textureAttackNaval = new Texture(Gdx.files.internal("naval_128.png"));
        _textureAttackAvoid = new Texture(Gdx.files.internal("avoid_128.png"));
        textureAttackAir = new TextureRegion(_textureAttackAir);
        textureAttackArmoured = new TextureRegion(_textureAttackArmoured);
        textureAttackArtillery = new TextureRegion(_textureAttackArtillery);
        textureAttackInfantry = new TextureRegion(_textureAttackInfantry);
        textureAttackNaval = new TextureRegion(_textureAttackNaval);
        textureAttackAvoid = new TextureRegion(_textureAttackAvoid);
    }

    /**
     * Initialize the attack based on the attack set by the player
     * @param attackType the type of the attack can (INFANTRY, NAVAL, AIR, ...)
     * @param bubbleNumber the number of bubbles to pop
     */
    public void startAttack(AttackType attackType, int bubbleNumber){
        // The artillery creator may change this value, so read bubbleNumber after startAttack
        // rather than relying on the argument.
        this.bubbleNumber = bubbleNumber;
        bubbleDestroyed = 0;
        // The live bubble list is not cleared here, only the trash list.
        bubblesTrash.clear();
        // chose the attack type and start creating the bubbles on a stream
        switch (attackType){
            case AIR:
                createAirBubble();
                break;
            case NAVAL:
                createNavalBubbles();
                break;
            case ARTILLERY:
                createArtilleryBubbles();
                break;
            case ARMOURED:
                createArmouredBubbles();
                break;
            case INFANTRY:
                createInfantryBubbles();
                break;
        }
        isStarted = true;
    }

    /**
     * Create the Bubbles keeping in mind the special bubble avoided
     * When creating the bubbles we create also the avoid bubble in a random position
     */
    private void createAirBubble(){
        // adjust the bubble on the scale of the device and according to the desired size
        Functions.adjustHeight(textureAttackAir.getRegionHeight());
        float _incrementPos = Functions.adjustWidth(textureAttackAir.getRegionWidth());
        // Both avoid indexes are drawn independently; when they are equal only one avoid bubble is
        // made.
        int randAvoidAttack = MathUtils.getRandom(0, bubbleNumber);
        int randAvoidAttack2 = MathUtils.getRandom(0, bubbleNumber);
        // one time for bubble we generate the bubble calculating its position
        for (int i = 0; i < bubbleNumber; i++) {
            // start beyond the right edge of the screen, one bubble width apart
            float _xPos = Gdx.graphics.getWidth()
                    + _incrementPos * i;
            // set the start position to the middle of the device
            float _yPos = Gdx.graphics.getHeight() / 2;
            Bubble bubble;
            // generate one or two bubble avoid in a random position in the stream of bubbles
            if(i == randAvoidAttack || i== randAvoidAttack2)
                bubble = new BubbleAir(_xPos, _yPos, textureAttackAvoid, true);
            else
                bubble = new BubbleAir(_xPos, _yPos, textureAttackAir, false);
            bubbles.add(bubble);
        }
    }

    private void createNavalBubbles(){
        // adjust the bubble on the scale of the device and according to the desired size
        float _height = Functions.adjustHeight(textureAttackNaval.getRegionHeight());
        float _incrementPos = Functions.adjustWidth(textureAttackNaval.getRegionWidth());
        int randAvoidAttack = MathUtils.getRandom(0, bubbleNumber);
        int randAvoidAttack2 = MathUtils.getRandom(0, bubbleNumber);
        // one time for bubble we generate the bubble calculating its position
        for (int i = 0; i < bubbleNumber; i++) {
            // start beyond the left edge of the screen, one bubble width apart
            float _xPos = -(_incrementPos + (_incrementPos * i) );
            // initial Y position
            float _yPos = (Gdx.graphics.getHeight() / 2) - (_height / 2);

            Bubble bubble;
            // generate one or two bubble avoid in a random position in the stream of bubbles
            if(i == randAvoidAttack || i== randAvoidAttack2)
                bubble = new BubbleNaval(_xPos, _yPos, textureAttackAvoid, true);
            else
                bubble = new BubbleNaval(_xPos, _yPos, textureAttackNaval, false);
            bubbles.add(bubble);
        }
    }

    private void createInfantryBubbles(){
        // adjust the bubble on the scale of the device and according to the desired size
        float _height = Functions.adjustHeight(textureAttackInfantry.getRegionHeight());
        float _incrementPos = Functions.adjustWidth(textureAttackInfantry.getRegionWidth());
        int randAvoidAttack = MathUtils.getRandom(0, bubbleNumber);
        int randAvoidAttack2 = MathUtils.getRandom(0, bubbleNumber);
        // one time for bubble we generate the bubble calculating its position
        for (int i = 0; i < bubbleNumber; i++) {
            // take the center position of the device and set half the scale of the bubble
            float _xPos = (Gdx.graphics.getWidth() / 2) - (_incrementPos / 2) ;
            // start below the bottom edge of the screen, one bubble height apart
            float _yPos = -( _height + ( _height * i) );
            Bubble bubble;
            // generate one or two bubble avoid in a random position in the stream of bubbles
            if(i == randAvoidAttack || i== randAvoidAttack2)
                bubble = new BubbleInfantry(_xPos, _yPos, textureAttackAvoid, true);
            else
                bubble = new BubbleInfantry(_xPos, _yPos, textureAttackInfantry, false);
            bubbles.add(bubble);
        }
    }

    private void createArmouredBubbles(){
        // take the center position of the device minus half of the space in which we will randomize the bubbles
        float _deviceSpace = Gdx.graphics.getWidth() * 0.8f;
        // The bubbles spread over the middle 80% of the width; with a width of 1000 the band is
        // 800 and x falls in [100, 900), since Math.random is below 1.
        float _xPos = (Gdx.graphics.getWidth() / 2) - (_deviceSpace / 2) ;
        // adjust the bubble on the scale of the device and according to the desired size
        float _yPos = Functions.adjustHeight(textureAttackArmoured.getRegionHeight());
        // _yPos holds the scaled bubble height here; bubbles are spaced half a height apart, so
        // neighbours overlap vertically.
        float _incrementPos = _yPos / 2;
        int randAvoidAttack = MathUtils.getRandom(0, bubbleNumber);
        int randAvoidAttack2 = MathUtils.getRandom(0, bubbleNumber);
        // one time for bubble we generate the bubble calculating its position
        for (int i = 0; i < bubbleNumber; i++) {
            // to add random space to the bubbles we create randomly in a range of the screen
            float _xPos2 = (float)(Math.random() * _deviceSpace) + _xPos;
            // add some space to the first one
            float _yPos2 = -( _yPos + ( _incrementPos * i) );
            Bubble bubble;
            // generate one or two bubble avoid in a random position in the stream of bubbles
            if(i == randAvoidAttack || i== randAvoidAttack2)
                bubble = new BubbleArmoured(_xPos2, _yPos2, textureAttackAvoid, true);
            else
                bubble = new BubbleArmoured(_xPos2, _yPos2, textureAttackArmoured, false);
            bubbles.add(bubble);
        }
    }

    private void createArtilleryBubbles(){
        // enlarge the bubble number when it is not a multiple of four
        if (bubbleNumber % 4 != 0){
            bubbleNumber += (bubbleNumber % 4);
        }
        // init bubble dimension, distance and random bubbles
        float _incrementPos = Functions.adjustWidth(textureAttackArtillery.getRegionWidth());
        float _bubbleHeight = Functions.adjustHeight(textureAttackArtillery.getRegionHeight());
        float _spacingTriangle = 5 * _bubbleHeight;
        int randAvoidAttack = MathUtils.getRandom(0, bubbleNumber / 4);
        int randAvoidAttack2 = MathUtils.getRandom(0, bubbleNumber / 4);
        // create four bubbles at the time, so the loop will be 1/4 of the bubble number
        for (int i = 0; i < bubbleNumber / 4; i++) {
            //angle between edges of adjacent triangles
            int angle = 45;
            // _triangleSide is the offset of the first group from the top left corner
            float _triangleSide = 10;
            // each group is shifted along the 135 degree direction
            float _xStep = (float)(_spacingTriangle * Math.cos(Math.toRadians(angle * 3)));
            float _yStep = (float)(_spacingTriangle * Math.sin(Math.toRadians(angle * 3)));
            // center bubble of the group
            float _xPos = (float)(_triangleSide * Math.cos(Math.toRadians(angle))) + _xStep * i;
            float _yPos = Gdx.graphics.getHeight()
                    + (float)(_triangleSide * Math.sin(Math.toRadians(angle))) + _yStep * i;
            // distance between two bubbles of the group
            float _spacingX = 20 + _incrementPos;
            float _spacingY = 20 + _bubbleHeight;
            // one bubble at 45 degrees from the center, two in a row at 225 degrees
            float _xPos2 = (float)(_spacingX * Math.cos(Math.toRadians(angle))) + _xPos;
            float _yPos2 = (float)(_spacingY * Math.sin(Math.toRadians(angle))) + _yPos;
            float _xPos3 = (float)(_spacingX * Math.cos(Math.toRadians(angle + 180))) + _xPos;
            float _yPos3 = (float)(_spacingY * Math.sin(Math.toRadians(angle + 180))) + _yPos;
            float _xPos4 = (float)(_spacingX * Math.cos(Math.toRadians(angle + 180))) + _xPos3;
            float _yPos4 = (float)(_spacingY * Math.sin(Math.toRadians(angle + 180))) + _yPos3;
            // each random index turns only one bubble of the group into an avoid bubble
            if(i == randAvoidAttack || i== randAvoidAttack2)
                bubbles.add(new BubbleArtillery(_xPos2, _yPos2, textureAttackAvoid, true));
            else
                bubbles.add(new BubbleArtillery(_xPos2, _yPos2, textureAttackArtillery, false));
            // Setting a used index to -1 means it can never match i again, so each random index
            // marks at most one bubble of its group; if both indexes pick the same group, the
            // first bubble uses up both and that group gets a single avoid bubble.
            if(i == randAvoidAttack)
                randAvoidAttack = -1;
            if(i == randAvoidAttack2)
                randAvoidAttack2 = -1;
            if(i == randAvoidAttack || i== randAvoidAttack2)
                bubbles.add(new BubbleArtillery(_xPos, _yPos, textureAttackAvoid, true));
            else
                bubbles.add(new BubbleArtillery(_xPos, _yPos, textureAttackArtillery, false));
            if(i == randAvoidAttack)
                randAvoidAttack = -1;
            if(i == randAvoidAttack2)
                randAvoidAttack2 = -1;
            if(i == randAvoidAttack || i== randAvoidAttack2)
                bubbles.add(new BubbleArtillery(_xPos3, _yPos3, textureAttackAvoid, true));
            else
                bubbles.add(new BubbleArtillery(_xPos3, _yPos3, textureAttackArtillery, false));
            if(i == randAvoidAttack)
                randAvoidAttack = -1;
            if(i == randAvoidAttack2)
                randAvoidAttack2 = -1;
            if(i == randAvoidAttack || i== randAvoidAttack2)
                bubbles.add(new BubbleArtillery(_xPos4, _yPos4, textureAttackAvoid, true));
            else
                bubbles.add(new BubbleArtillery(_xPos4, _yPos4, textureAttackArtillery, false));
            if(i == randAvoidAttack)
                randAvoidAttack = -1;
            if(i == randAvoidAttack2)
                randAvoidAttack2 = -1;
        }
    }

    public void render(SpriteBatch batch) {
        // Bubbles are drawn in list order, so later bubbles are drawn over earlier ones.
        for (int i = 0; i < bubbles.size(); i++) {
            bubbles.get(i).render(batch);
        }
    }

    public void update(float delta) {
        for (int i = 0; i < bubbles.size(); i++) {
            bubbles.get(i).update(delta);

            if (bubbles.get(i).canBeDestroyed){
                bubblesTrash.add(bubbles.get(i));
                // Removing shifts the next bubble into slot i, so i-- keeps it from being skipped;
                // removed bubbles go to bubblesTrash so their popped state is still counted.
                bubbles.remove(i);
                i--;
            }
        }
        checkBubbleDestroyed();
    }

    public void checkBubbleDestroyed(){
        // Counts are rebuilt from scratch on every call, so calling this each frame never counts a
        // bubble twice.
        bubbleDestroyed = 0;
        avoidBubbleDestroyed = 0;
        // count the destroyed bubbles and in particular the avoid bubbles
        for(int i = 0; i < bubblesTrash.size(); i++){
            if (bubblesTrash.get(i).isPopped)
                bubbleDestroyed++;
            if (bubblesTrash.get(i).isPopped && bubblesTrash.get(i).isAvoidBubble)
                avoidBubbleDestroyed++;
        }
        for(int i = 0; i < bubbles.size(); i++){
            if (bubbles.get(i).isPopped)
                bubbleDestroyed++;
            if (bubbles.get(i).isPopped && bubbles.get(i).isAvoidBubble)
                avoidBubbleDestroyed++;
        }
        // The attack is only finished once it has started and every bubble has left the live list.
        if (bubbles.size() == 0 && isStarted){
            isFinished = true;
        }
    }

    // getter
    public List<Bubble> getBubbles() {
        return bubbles;
    }

    // dispose the assets to free memory
    public void dispose(){
        // The TextureRegions share these textures, so they can't be drawn after this call.
        _textureAttackAir.dispose();
        _textureAttackArmoured.dispose();
        _textureAttackArtillery.dispose();
        _textureAttackInfantry.dispose();
        _textureAttackNaval.dispose();
        _textureAttackAvoid.dispose();
    }
}
