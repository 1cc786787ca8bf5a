/*
 * Checks error reporting against an in-process game server whose presence channel is stopped
 * before the game launches. The setup clears the server's report list, keeps its presence-failure
 * list and waits for the main menu. Each test advances game time in 0.1 s steps until a list
 * fills. The tests check that a refused presence connection is recorded once, even after a
 * reconnect, and that errors sent through Options arrive with their message in STACK_TRACE.
 */
package com.calvanix.outlawsniper.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportJobTest {

    GameServer server;
    /** What ACRA's own sender posted to its formUri, the stand-in's /error. */
    List<Map<String, String>> reports;
    /**
     * Presence connection failures recorded by the server; each test expects exactly one.
     */
    List<Map<String, String>> pfails;

    @Before
    public void startWithThePresenceChannelDown() throws Exception {
        server = GameServer.startInProcess();
        server.stopPresence();
        reports = server.errorReports;
        // The list is cleared under the server's lock, the same lock report() takes to read it.
        synchronized (server) {
            reports.clear(); // the same server serves every test of the class
        }
        pfails = server.presenceFailures;
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
    }

    @Test
    public void aRefusedPresenceConnectionIsReportedAndErrorsGoToAcra() {
        for (int i = 0; i < 50 && pfails.isEmpty(); i++) {
            GameHarness.advance(0.1);
        }
        // Exactly one failure is expected, neither zero nor several.
        assertEquals(1, pfails.size());

        Options.reportError("non fatal: mSoundPool is null");
        waitForReport();
        assertTrue(report().get("STACK_TRACE").contains("non fatal: mSoundPool is null"));
    }

    @Test
    public void aLogWithoutAnExceptionIsStillReported() {
        Options.reportErrorWithLog(null, "challengePlayerCallback - opponentAssats ===null");
        waitForReport();
        assertTrue(report().get("STACK_TRACE").contains("challengePlayerCallback - opponentAssats ===null"));
    }

    @Test
    public void aSecondRefusedConnectionIsNotReportedAgain() {
        // the presence pings find the channel silent after 10 s and connect again
        for (int i = 0; i < 300 && connectionAttempts() < 2; i++) {
            GameHarness.advance(0.1);
        }
        assertTrue(connectionAttempts() >= 2);
        // One more second gives a second failure time to appear before the count is checked.
        GameHarness.advance(1);
        assertEquals(1, pfails.size());
    }

    private static long connectionAttempts() {
        // Counts UDPChannel log lines that start with "connecting", one per connection attempt.
        return ShadowLog.getLogsForTag("UDPChannel").stream().filter(l -> l.msg.startsWith("connecting")).count();
    }

    private void waitForReport() {
        // Up to 50 steps of 0.1 s, or five seconds of game time; after that, exactly one report is
        // required.
        for (int i = 0; i < 50 && reports.isEmpty(); i++) {
            GameHarness.advance(0.1);
        }
        assertEquals(1, reports.size());
    }

    private Map<String, String> report() {
        synchronized (server) {
            return reports.get(0);
        }
    }
}
