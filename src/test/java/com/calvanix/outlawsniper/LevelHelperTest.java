package com.calvanix.outlawsniper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelHelperTest {

    @Test
    public void levelChangesAtTheXPThreshold() {
        // Level 1's xp_required is the total at which level 2 begins: one XP less still gives
        // level 1.
        long threshold = Levels.getLevelInfo("1").xp_required;
        assertEquals(1, LevelHelper.getLevelFromTotalXP(0).level_num);
        assertEquals(1, LevelHelper.getLevelFromTotalXP(threshold - 1).level_num);
        assertEquals(2, LevelHelper.getLevelFromTotalXP(threshold).level_num);
        assertEquals(2, LevelHelper.getLevelFromTotalXP(threshold + 1).level_num);
    }

    @Test
    public void rewardForAnUnknownLevelFallsBack() {
        // For an unknown level, the reward is that of the second argument's level. If that is
        // unknown too, it is level 1's.
        assertEquals(Levels.getLevelInfo("3").reward_per_win, LevelHelper.getMaxReward("99", "3"));
        assertEquals(Levels.getLevelInfo("1").reward_per_win, LevelHelper.getMaxReward("99", "unknown"));
    }
}
