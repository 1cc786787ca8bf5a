package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RandomDuelJobTest {

    @Test
    public void quickDrawWithNoOpponentFightsABotAndTheWinIsPaid() {
        ShadowLog.stream = System.out;
        Duel.onWifi();
        MainActivity activity = GameHarness.launchNamed("Slim");
        PvPShootout pvp = Duel.quickDraw();
        assertTrue(pvp.opponet.getIsBot());
        Duel.readyAndDraw(pvp);
        Duel.shootUntilTheFightEnds(pvp, 120);
        assertTrue(GameHarness.waitForLayer(FightSummaryLayer.class, 10));
        assertEquals("true", activity.winLoseArgs.get("didUserWin"));
        assertEquals("you_killed_opp", activity.winLoseArgs.get("reason"));
    }
}
