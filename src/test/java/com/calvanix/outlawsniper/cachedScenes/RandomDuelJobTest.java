/*
 * Plays a full quick-draw duel against a bot over WiFi, with an in-process game server, and checks
 * that the win is paid and recorded exactly once. The player's saved XP is seeded before launch,
 * the fight runs through Duel's helpers, and the result is read from the activity's win/lose
 * arguments. The coins, level and server win count are compared after the reward tap, then again
 * after a back-key press.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.LevelHelper;
import com.calvanix.outlawsniper.activities.MainActivity;

import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class RandomDuelJobTest {

    @Test
    public void quickDrawWithNoOpponentFightsABotWhoseDeathPaysTheBountyOnceAndRaisesTheLevelOnce() throws Exception {
        // a level-1 player 5 XP short of level 2; a win gives 10 XP
        RuntimeEnvironment.getApplication().getSharedPreferences("com.calvanix.deadoralive", 0).edit()
                .putLong("com.calvanix.deadoralive.totalreward", 45).commit();
        Duel.onWifi();
        MainActivity activity = GameHarness.launchNamed("Slim");
        AppState app = activity.app;
        GameServer server = GameServer.startInProcess();
        // The server's win count is read before the fight, so the test checks that it rises by one
        // rather than checking a fixed total.
        int won = server.player(GlobalDID.getDeviceId()).fightsWon;

        PvPShootout pvp = Duel.quickDraw();
        assertTrue("the server found nobody: a bot", pvp.opponet.getIsBot());
        Duel.readyAndDraw(pvp);
        int health = activity.opponentHealth_a.get(activity.tempOppDid);
        // Shooting stops at the first drop below the health read after the draw, so the splat
        // count on the next line reflects exactly one hit.
        Duel.shootUntil(pvp, 60, () -> activity.opponentHealth_a.get(activity.tempOppDid) < health);
        assertEquals("one hit, one pair of blood splats", 2, pvp.groundSplats.stream().filter(CCSprite::getVisible).count());
        Duel.shootUntilTheFightEnds(pvp, 150);

        assertTrue(GameHarness.waitForLayer(FightSummaryLayer.class, 10));
        assertEquals("true", activity.winLoseArgs.get("didUserWin"));
        assertEquals("you_killed_opp", activity.winLoseArgs.get("reason"));
        // The balance is read before the reward button is tapped, so the expected total is this
        // balance plus the bounty for the bot's level.
        long coins = app.getNonPremiumCurrency();
        int bounty = LevelHelper.getMaxReward(String.valueOf(pvp.opponet.getLevel()), "1");
        GameHarness.tapItem(GameHarness.item("rewardButtonPressed"));
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 10));
        GameHarness.advance(2);

        assertEquals(coins + bounty, app.getNonPremiumCurrency());
        // The server keeps coins as a string, so the expected sum is formatted with String.valueOf
        // before comparing.
        assertEquals(String.valueOf(coins + bounty), server.player(GlobalDID.getDeviceId()).coins);
        assertEquals(2, app.getLevel());
        assertEquals("2", server.player(GlobalDID.getDeviceId()).level);
        assertTrue("the level-up popup", ((MainMenu) GameHarness.currentLayer()).showingLevelUp);
        assertEquals("the server logs the win under the player's did", won + 1, server.player(GlobalDID.getDeviceId()).fightsWon);

        // the back key doesn't lead into the finished fight's summary, whose reward would pay again
        activity.onBackPressed();
        GameHarness.advance(2);
        assertTrue(GameHarness.currentLayer() instanceof MainMenu);
        // Both values must be unchanged after the back key: a second payment or a second logged
        // win would show up here.
        assertEquals(coins + bounty, app.getNonPremiumCurrency());
        assertEquals(won + 1, server.player(GlobalDID.getDeviceId()).fightsWon);
    }
}
