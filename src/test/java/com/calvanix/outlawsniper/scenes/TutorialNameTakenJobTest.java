/*
 * Claims a name for a different device straight through the server's HTTP createName endpoint,
 * then enters the same name in the tutorial. The bubble must switch to the nameTaken lines while
 * the field stays and the first-time flow stays incomplete.
 */
package com.calvanix.outlawsniper.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.calvanix.outlawsniper.activities.MainActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/* A name another player holds (the server says so) shows nameTaken. */
@RunWith(RobolectricTestRunner.class)
public class TutorialNameTakenJobTest {

    @Test
    public void aNameAnotherPlayerHoldsShowsNameTaken() throws Exception {
        MainActivity activity = NameEntry.relaunchWithTutorialProgress();
        GameServer server = GameServer.startInProcess();
        // Reading the body to the end lets the request finish before the game tries the name;
        // try-with-resources closes the stream.
        try (InputStream in = new URL("http://" + server.host + ":" + GameServer.HTTP_PORT + "/multi/createName?name=Wyatt&did=other-device").openStream()) {
            in.readAllBytes();
        }

        NameEntry.enter(activity, "Wyatt");

        assertEquals(MainActivity.getBubbleArray("nameTaken"), NameEntry.bubble());
        assertNotNull(NameEntry.field(activity));
        assertFalse(activity.fueComplete);
    }
}
