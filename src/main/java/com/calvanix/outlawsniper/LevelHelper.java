package com.calvanix.outlawsniper;

public class LevelHelper {

    /** The level whose XP threshold the total has not reached yet, up to the highest level. */
    public static LevelInfo getLevelFromTotalXP(long totalXP) {
        for (int l = 1; l < Levels.MAX_LEVEL; l++) {
            LevelInfo info = Levels.getLevelInfo(String.valueOf(l));
            if (totalXP < info.xp_required) {
                return info;
            }
        }
        return Levels.getLevelInfo(String.valueOf(Levels.MAX_LEVEL));
    }

    /** The coin bounty for beating a player of oppLevel; for a level outside the table, that of myLevel, else of level 1. */
    public static int getMaxReward(String oppLevel, String myLevel) {
        LevelInfo info = Levels.getLevelInfo(oppLevel);
        if (info == null) {
            info = Levels.getLevelInfo(myLevel);
        }
        if (info == null) {
            info = Levels.getLevelInfo("1");
        }
        return info.reward_per_win;
    }
}
