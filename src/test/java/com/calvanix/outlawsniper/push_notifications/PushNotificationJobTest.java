/*
 * Drives the game's push-notification path end to end under Robolectric. A registration broadcast
 * must reach the in-process game server and the default preferences. A receive broadcast must post
 * a status-bar notification whose tap opens NotificationActivity. Before each test the server is
 * started and the game launched under a name, then the test waits for the main menu.
 * openNotification is shared by most tests: it broadcasts a payload and rebuilds the activity from
 * the tapped notification's intent, after which currency read from AppState is compared before and
 * after Play or a pause.
 */
package com.calvanix.outlawsniper.push_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.NotificationActivity;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gameserver.GameServer;
import gameserver.Player;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationJobTest {

    /**
     * The Robolectric application; tests cast it to AppState to read coins and gold, so the
     * manifest's application class must be AppState.
     */
    Application app = RuntimeEnvironment.getApplication();
    GameServer server;

    @Before
    public void start() throws Exception {
        // The handle is kept so a test can read the player record the server stores for this
        // device.
        server = GameServer.startInProcess();
        GameHarness.launchNamed("Slim");
        // A failed wait fails the setup, so no test runs against a game that never reached the
        // menu.
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
    }

    @Test
    public void registeredPlayerGetsANotificationAndPlayCreditsItsReward() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "rid-42"));
        // The record is looked up by the id the game reports for this device; its pushRegistration
        // stays null until the game's upload arrives.
        Player me = server.player(GlobalDID.getDeviceId());
        // Polls at most 50 steps of 0.1 (5 in all) and stops as soon as the id lands; on a timeout
        // the next assertion fails on null.
        for (int i = 0; i < 50 && me.pushRegistration == null; i++) {
            GameHarness.advance(0.1);
        }
        assertEquals("rid-42", me.pushRegistration);
        // The same id is also expected under the "authentication" key of the default preferences.
        assertEquals("rid-42", PreferenceManager.getDefaultSharedPreferences(app).getString("authentication", null));

        // The balance is captured first so the reward is checked as a difference, whatever earlier
        // launches left.
        long coins = ((AppState) app).getNonPremiumCurrency();
        ActivityController<NotificationActivity> screen = openNotification("2");
        NotificationActivity activity = screen.get();
        assertEquals("Thanks for downloading Outlaw!", text(activity, R.id.nui_txtvw_header));
        assertEquals("We hope you enjoy our game. Don't forget to invite your friends!", text(activity, R.id.nui_txtvw_body));

        // Play is expected to credit exactly 100 coins and to finish the activity.
        activity.findViewById(R.id.nui_btn_play).performClick();
        assertEquals(coins + 100, ((AppState) app).getNonPremiumCurrency());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goldRewardCreditsGoldOnce() {
        AppState state = (AppState) app;
        long coins = state.getNonPremiumCurrency();
        int gold = state.getPremiumCurrency();
        // Coins are checked as unchanged, so this reward must go to gold only.
        NotificationActivity activity = openNotification("4").get();
        activity.findViewById(R.id.nui_btn_play).performClick();
        assertEquals(gold + 2, state.getPremiumCurrency());
        assertEquals(coins, state.getNonPremiumCurrency());
    }

    @Test
    public void aBadCodeDoesNotCrash() {
        // No notification is read here; after the receiver runs and the game advances, passing
        // only means the main menu is still the current layer.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "77"));
        shadowOf(Looper.getMainLooper()).idle();
        GameHarness.advance(0.5);
        assertTrue(GameHarness.currentLayer() instanceof MainMenu);
    }

    @Test
    public void aMessageSayingDidWithoutASenderIsShown() {
        // The body is expected to be exactly the text between the custom_message_ and
        // custom_subject_ markers.
        NotificationActivity activity = openNotification("custom_message_We did it!custom_subject_News").get();
        assertEquals("We did it!", text(activity, R.id.nui_txtvw_body));
    }

    @Test
    public void leavingWithoutPlayClosesTheScreen() {
        AppState state = (AppState) app;
        long coins = state.getNonPremiumCurrency();
        ActivityController<NotificationActivity> screen = openNotification("5");
        // Pausing without Play must finish the activity and leave coins as they were.
        screen.pause();
        assertTrue(screen.get().isFinishing());
        assertEquals(coins, state.getNonPremiumCurrency());
    }

    /** The push arrives, and the player taps its notification in the status bar. */
    private ActivityController<NotificationActivity> openNotification(String payload) {
        // Idling the main looper runs the receiver, so its notification is posted before the
        // manager is read.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The last entry is the newest, so notifications posted earlier in the test are skipped;
        // with none posted, get(-1) throws.
        Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
        // The content PendingIntent's saved intent is what a tap would start; setup() takes the
        // activity through create, start and resume, so its views exist.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(NotificationActivity.class, tapped).setup();
    }

    private static String text(NotificationActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
