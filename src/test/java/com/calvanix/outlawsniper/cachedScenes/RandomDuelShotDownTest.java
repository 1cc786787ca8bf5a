/*
 * Checks that a duel ends in a loss when the player is shot down. Before launch, a bot difficulty
 * of 15 is written to the game's shared preferences. The player then readies and draws, and the
 * fight summary must show health at or below zero and the reason opp_killed_you.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RandomDuelShotDownTest {

    @Test
    public void healthReachingZeroLoses() {
        // a player who has beaten many bots meets the quickest one
        RuntimeEnvironment.getApplication().getSharedPreferences("com.calvanix.deadoralive", 0).edit()
                .putInt("com.calvanix.deadoralive.botDifficulty", 15).commit();
        Duel.onWifi();
        MainActivity activity = GameHarness.launchNamed("Slim");
        PvPShootout pvp = Duel.quickDraw();
        Duel.readyAndDraw(pvp);

        // The wait allows 60 seconds, against 10 in the run-away test, because the fight must run
        // on until the player's health is gone.
        assertTrue(GameHarness.waitForLayer(FightSummaryLayer.class, 60));
        assertTrue(pvp.getHealth() <= 0);
        assertEquals("false", activity.winLoseArgs.get("didUserWin"));
        assertEquals("opp_killed_you", activity.winLoseArgs.get("reason"));
    }
}
