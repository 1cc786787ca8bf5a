package com.calvanix.outlawsniper.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportJobTest {

    /** What ACRA posts to its formUri. */
    final List<CrashReportData> reports = new CopyOnWriteArrayList<CrashReportData>();
    List<Map<String, String>> pfails;

    @Before
    public void startWithThePresenceChannelDown() throws Exception {
        ACRA.getErrorReporter().setReportSender(new ReportSender() {
            public void send(CrashReportData report) {
                reports.add(report);
            }
        });
        GameServer server = GameServer.startInProcess();
        server.stopPresence();
        pfails = server.presenceFailures;
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
    }

    @Test
    public void aRefusedPresenceConnectionIsReportedAndErrorsGoToAcra() {
        for (int i = 0; i < 50 && pfails.isEmpty(); i++) {
            GameHarness.advance(0.1);
        }
        assertEquals(1, pfails.size());

        Options.reportError("non fatal: mSoundPool is null");
        waitForReport();
        assertTrue(reports.get(0).getProperty(ReportField.STACK_TRACE).contains("non fatal: mSoundPool is null"));
    }

    @Test
    public void aLogWithoutAnExceptionIsStillReported() {
        Options.reportErrorWithLog(null, "challengePlayerCallback - opponentAssats ===null");
        waitForReport();
        assertTrue(reports.get(0).getProperty(ReportField.STACK_TRACE).contains("challengePlayerCallback - opponentAssats ===null"));
    }

    @Test
    public void aSecondRefusedConnectionIsNotReportedAgain() {
        // the presence pings find the channel silent after 10 s and connect again
        for (int i = 0; i < 300 && connectionAttempts() < 2; i++) {
            GameHarness.advance(0.1);
        }
        assertTrue(connectionAttempts() >= 2);
        GameHarness.advance(1);
        assertEquals(1, pfails.size());
    }

    private static long connectionAttempts() {
        return ShadowLog.getLogsForTag("UDPChannel").stream().filter(l -> l.msg.startsWith("connecting")).count();
    }

    private void waitForReport() {
        for (int i = 0; i < 50 && reports.isEmpty(); i++) {
            GameHarness.advance(0.1);
        }
        assertEquals(1, reports.size());
    }
}
