package com.calvanix.outlawsniper.cachedScenes;

import android.app.AlertDialog;
import android.widget.EditText;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.R;

import gameserver.GameServer;

import org.cocos2d.menus.CCMenuItemLabel;
import org.robolectric.shadows.ShadowAlertDialog;

/* The change_name dialog as a player meets it: tap the name on the stats bar, type, press a button. */
final class ChangeNameDialog {

    private ChangeNameDialog() {
    }

    /** A returning player named so, on the main menu. */
    static void launchNamed(String name) throws Exception {
        GameHarness.launchNamed(name);
        if (!GameHarness.waitForLayer(MainMenu.class, 60)) {
            throw new AssertionError("the main menu did not show");
        }
        // the day's free lotto coin is offered first: "No"
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            GameHarness.advance(0.1);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameHarness.advance(0.2);
    }

    /** Taps the name on the stats bar and returns the dialog that opens. */
    static AlertDialog open() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        GameHarness.tap(nameOnStatsBar());
        for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            GameHarness.advance(0.1);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CCMenuItemLabel nameOnStatsBar() {
        return (CCMenuItemLabel) GameHarness.itemWithSelector(GameHarness.currentLayer(), "changeNameButtonPressed");
    }

    static EditText field(AlertDialog dialog) {
        return (EditText) dialog.findViewById(R.id.edttxt_to_field_name);
    }

    /** Types the name and presses change. */
    static void change(AlertDialog dialog, String name) {
        field(dialog).setText(name);
        dialog.findViewById(R.id.btn_change_name).performClick();
        GameHarness.advance(0.2);
    }

    /** The message of the game's answer dialog shown after the dialog, waited for a while. */
    static String answer(AlertDialog dialog) {
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == dialog; i++) {
            GameHarness.advance(0.1);
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == dialog ? null : String.valueOf(org.robolectric.Shadows.shadowOf(latest).getMessage());
    }

    /** Makes a name on the server as another device would. */
    static void takenByAnotherPlayer(String name) throws Exception {
        GameServer server = GameServer.startInProcess();
        try (java.io.InputStream in = new java.net.URL("http://" + server.host + ":" + GameServer.HTTP_PORT + "/multi/createName?name=" + name
                + "&did=other-device").openStream()) {
            in.readAllBytes();
        }
    }
}
