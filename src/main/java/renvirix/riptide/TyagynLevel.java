/*
 * Maps a numeric level from 1 to 5 to a trident riptide sound and a text label; levels 4 and 5
 * reuse the level-3 sound.
 */
package renvirix.riptide;

import org.bukkit.Sound;

public enum TyagynLevel {
    LEVEL_1(1, Sound.ITEM_TRIDENT_RIPTIDE_1, "I"),
    LEVEL_2(2, Sound.ITEM_TRIDENT_RIPTIDE_2, "II"),
    LEVEL_3(3, Sound.ITEM_TRIDENT_RIPTIDE_3, "III"),
    LEVEL_4(4, Sound.ITEM_TRIDENT_RIPTIDE_3, "IIII"),
    LEVEL_5(5, Sound.ITEM_TRIDENT_RIPTIDE_3, "IIIII");

    private final int level;
    private final Sound sound;
    private final String roman;

    TyagynLevel(int level, Sound sound, String roman) {
        this.level = level;
        this.sound = sound;
        this.roman = roman;
    }
    
    public int getLevel() { return level; }
    public Sound getSound() { return sound; }
    public String getRoman() { return roman; }

    /**
     * An exact level match is returned first; otherwise out-of-range values are clamped, so 0 or
     * -2 give LEVEL_1 and 9 gives LEVEL_5.
     */
    public static TyagynLevel fromLevel(int level) {
        for (TyagynLevel lvl : values()) {
            if (lvl.level == level) return lvl;
        }
        if (level <= 1) return LEVEL_1;
        if (level == 4) return LEVEL_4;
        if (level >= 5) return LEVEL_5;
        return LEVEL_3;
    }
}
