package com.brivofen.gota.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Names shared with the server and with ImageUtils. The military project names are keys of the
 * server's CountryV2.militaryProjectsInfo map and are sent back in upgrade calls, so they must not
 * change.
 */
public final class ArmyConstants {

    // Military projects
    public static final String INTERCONTINENTAL_RADAR = "Intercontinental radar";
    public static final String CYBER_WARFARE_FACILITY = "Cyber warfare facility";
    public static final String UNDERWATER_STEALTH_BASE = "Underwater stealth base";
    public static final String MILITARY_SPACE_STATION = "Military space station";
    public static final String ADVANCED_WAR_ROBOTS_PROGRAM = "Advanced war robots program";
    public static final String STEALTH_RESEARCH_CENTER = "Stealth research center";
    public static final String NAVY_SPECIAL_MATERIALS_LAB = "Navy special materials lab";
    public static final String NAVAL_STEALTH_TECHNOLOGIES_FACILITY = "Naval stealth technologies facility";
    public static final String SPACE_RESEARCH_EXPLORATION_SPACESHIP = "Space research exploration spaceship";
    public static final String UFO_MATERIALS_WEAPONS_FACTORY = "UFO materials weapons factory";

    // World map sites (name and image)
    public static final String ROULLETE = "ROULETTE";
    public static final String WHEEL_OF_FORTUNE = "WHEEL_OF_FORTUNE";

    // War log icons
    public static final String ATTACK_SUCCESS = "ATTACK_SUCCESS";
    public static final String ATTACK_FAILED = "ATTACK_FAILED";

    /**
     * Display labels, keyed by Army.UnitCategory name.
     */
    public static final Map<String, String> textMapping = new HashMap<String, String>() {{
        put("INFANTRY_CORPS", "Infantry corps");
        put("ARTILLERY_CORPS", "Artillery corps");
        put("ARMOURED_CORPS", "Armoured corps");
        put("AIR_FORCE", "Air force");
        put("NAVAL_FORCE", "Naval force");
        put("MISSILE", "Missile");
        put("NONE", "None");
        put("PREMIUM", "Premium");
    }};

    private ArmyConstants() {
    }
}
