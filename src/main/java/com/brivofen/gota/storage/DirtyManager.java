package com.brivofen.gota.storage;

/**
 * Flags that tell a screen its cached server data is stale and must be fetched again. All start
 * false: the caches they guard start empty, so the first visit fetches anyway.
 */
public class DirtyManager {
    public static boolean updateAttackForces;
    public static boolean updateClans;
    public static boolean updateCountryRanks;
    public static boolean updateHq;
    public static boolean updateMyClan;
    public static boolean updateProduction;
    public static boolean updateRanks;
}
