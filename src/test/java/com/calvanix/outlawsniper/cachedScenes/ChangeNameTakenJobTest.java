/*
 * Registers the name Marshal on the in-process server under a different did, then tries to take it
 * from the change-name dialog and expects the refusal message. This device's server record keeps
 * its empty name, and the app keeps Wyatt.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.activities.MainActivity;

import gameserver.GameServer;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* A name another player holds is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNameTakenJobTest {

    @Test
    public void aNameAnotherPlayerHoldsIsRefused() throws Exception {
        ChangeNameDialog.launchNamed("Wyatt");
        MainActivity activity = (MainActivity) CCDirector.theApp;
        // The name is claimed after launch, so it already exists on the server before the dialog
        // opens.
        ChangeNameDialog.takenByAnotherPlayer("Marshal");

        AlertDialog dialog = ChangeNameDialog.open();
        ChangeNameDialog.change(dialog, "Marshal");

        assertEquals("Another outlaw has that name. Choose another name.", ChangeNameDialog.answer(dialog));
        assertEquals("", GameServer.startInProcess().player(GlobalDID.getDeviceId()).name);
        assertEquals("Wyatt", activity.app.getPlayerName());
    }
}
