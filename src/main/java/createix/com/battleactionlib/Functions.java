/*
 * Static helpers for the battle code: they scale sizes from the Config reference resolution to the
 * real screen and do angle, distance and random-number math.
 */
package main.java.createix.com.battleactionlib;

import com.badlogic.gdx.Gdx;

public class Functions {
    public static float adjustWidth(float input){
        // Example: a width of 100 on a screen twice Config.WIDTH wide becomes 200.
        return input * Gdx.graphics.getWidth() / Config.WIDTH;
    }
    public static float adjustHeight(float input){
        return input * Gdx.graphics.getHeight() / Config.HEIGHT;
    }
    public static float getAngle(float x1, float y1, float x2, float y2){
        // The result is in radians, between -π and π.
        double x = Math.atan2((y2 - y1), (x2 - x1));
        return (float) x;
    }
    public static float getDistance(float x1, float y1, float x2, float y2){
        return (float) Math.sqrt( Math.pow(x2 - x1,2) + Math.pow(y2 - y1, 2));
    }
    public static float randomFloat (float min, float max){
        // The result lies in [min, max) because Math.random stays below 1.
        return (float) (min + Math.random() * (max - min));
    }
    public static float adjustBubbleWidth(int input){
        return input * Gdx.graphics.getWidth() / Config.WIDTH / 1.2f;
    }
    public static float adjustBubbleHeight(int input){
        return input * Gdx.graphics.getWidth() / Config.WIDTH / 1.2f;
    }


}
