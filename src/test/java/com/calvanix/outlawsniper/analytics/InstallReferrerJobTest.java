package com.calvanix.outlawsniper.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerJobTest {

    List<Map<String, String>> rewards;
    int before;

    @Before
    public void server() throws Exception {
        rewards = GameServer.startInProcess().inviteRewards;
        before = rewards.size();
    }

    @Test
    public void aFriendsInviteReportsItsCodeOnTheFirstLaunch() {
        install("ic%3Dabc123%26source%3Dsms");
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        waitForReward();
        assertEquals(before + 1, rewards.size());
        assertEquals("abc123", rewards.get(before).get("inviteCode"));
    }

    @Test
    public void aReferrerWithoutAnInviteCodeReportsNoInvite() {
        install("utm_source%3Dadmob%26utm_campaign%3DGlobal");
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        GameHarness.advance(3);
        assertEquals(before, rewards.size());
    }

    @Test
    public void theCodeIsReportedOnlyOnce() {
        install("ic%3Dabc123%26source%3Demail");
        GameHarness.launchNamed("Slim").finish();
        GameHarness.advance(1);
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        waitForReward();
        GameHarness.advance(3);
        assertEquals(before + 1, rewards.size());
    }

    /** The Play store's broadcast after an install from a link. */
    private static void install(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForReward() {
        for (int i = 0; i < 50 && rewards.size() == before; i++) {
            GameHarness.advance(0.1);
        }
    }
}
