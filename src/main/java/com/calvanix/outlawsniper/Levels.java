package com.calvanix.outlawsniper;

import java.util.HashMap;

/** The level table, keyed by the level number as a string. */
public class Levels {

    /** the highest level a player reaches (the good-son cheat's level) */
    static final int MAX_LEVEL = 30;
    /** callers also ask for the next level's XP and for bots up to two levels above the player */
    static final int LAST_LEVEL = MAX_LEVEL + 2;

    private static final HashMap<String, LevelInfo> levels = new HashMap<String, LevelInfo>();

    public static synchronized void runAll() {
        for (int l = 1; l <= LAST_LEVEL; l++) {
            LevelInfo info = new LevelInfo();
            info.level_num = l;
            info.xp_required = 25L * l * (l + 1); // 50 more XP for each level: five wins at 10 XP a level
            info.xp_per_win = 10 * l;
            info.reward_per_win = 100 * l;
            info.health = 100 + 20 * (l - 1);
            info.ammoDamage = 10 + 2 * (l - 1);
            info.baseDamage = 16 + 3 * (l - 1); // 16: the starter gun's damage at level 1
            info.preDamage = 2 * l;
            info.sufDamage = l;
            // coins at 10 a gold piece on level 1, and more each level; the gold prices are the store's 30/50/100/200
            info.gun_normal_price = 300 * l;
            info.gun_exceptional_price = 500 * l;
            info.gun_crafted_price = 1000 * l;
            info.gun_rare_price = 2000 * l;
            // the supplies' level-1 prices in PreBuiltAssetLists
            info.small_health_price = 30 * l;
            info.large_health_price = 90 * l;
            info.ammo_pack_price = 120 * l;
            // the gold in the premium packs (IAPItems), as coins
            info.pricePoint1 = 100 * 10 * l;
            info.pricePoint2 = 219 * 10 * l;
            info.pricePoint3 = 649 * 10 * l;
            info.pricePoint4 = 2099 * 10 * l;
            info.pricePoint5 = 2999 * 10 * l;
            info.pricePoint6 = 7998 * 10 * l;
            info.pricePoint7 = 16998 * 10 * l;
            levels.put(String.valueOf(l), info);
        }
    }

    /** null for a level the table does not hold */
    public static synchronized LevelInfo getLevelInfo(String level) {
        if (levels.isEmpty()) {
            runAll();
        }
        return levels.get(level);
    }
}
