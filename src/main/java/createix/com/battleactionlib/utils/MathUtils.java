package main.java.createix.com.battleactionlib.utils;

public class MathUtils {
    /**
     * Returns a random int from min up to max - 1, so getRandom(0, n) is an index into n items.
     */
    public static int getRandom(int min, int max){
        return min + (int) (Math.random() * (max - min));
    }
}
