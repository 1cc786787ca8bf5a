/*
 * Drives the running app through the social menu's message screens and checks what reaches the
 * in-process GameServer's message list. Each test taps through the menus, waiting for each layer
 * before the next tap. Helpers seed players and messages on the server, find on-screen rows by the
 * user data attached to each menu item, and read the newest stored message.
 * GameServer.startInProcess returns the server already running in this JVM, so players,
 * friendships and messages pile up across tests. For that reason the checks match on message text
 * and receiver rather than on counts.
 */
package com.calvanix.outlawsniper.social.messaging;

import static com.calvanix.outlawsniper.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;
import com.calvanix.outlawsniper.cachedScenes.SocialMenu;
import com.calvanix.outlawsniper.social.friends.FriendItem;

import java.util.List;
import java.util.Map;

import org.cocos2d.menus.CCMenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServer;

/** Messages between players; a new message to the friend picked, conversations ordered to the second. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    @Test
    public void aConversationIsOpenedAndAReplySent() throws Exception {
        MainActivity activity = launchNamed("Slim");
        // The rival's message is on the server before the social menu is first opened, so the new
        // badge is there on the first visit.
        sendFromRival("Howdy");
        assertTrue(waitForLayer(MainMenu.class, 60));
        tapTab("friends");
        assertTrue(waitForLayer(SocialMenu.class, 5));

        tapItem(newBadge());
        assertTrue(waitForLayer(ConversationLayer.class, 5));
        assertTrue(waitFor(() -> item("conversationButtonPressed") != null, 10));
        tapItem(item("conversationButtonPressed"));
        assertTrue(waitForLayer(MessageLayer.class, 5));
        assertTrue(waitFor(() -> activity.findViewById(R.id.message_textfield) != null, 5));
        ((EditText) activity.findViewById(R.id.message_textfield)).setText("Reach for the sky");
        tapItem(item("sendButtonPressed"));

        assertTrue(waitForLayer(ConversationLayer.class, 5));
        // The confirmation comes back as an alert dialog, which Robolectric's shadow records as
        // the latest one.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5));
        assertEquals("Message Sent!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Polls for this exact text, because the list also holds messages left by earlier tests
        // and a non-null last entry proves nothing on its own.
        assertTrue(waitFor(() -> lastMessage() != null && "Reach for the sky".equals(lastMessage().get("message")), 5));
        // The reply goes to rival21, whose conversation was the one opened.
        assertEquals("rival21", lastMessage().get("receiver"));
    }

    @Test
    public void aNewMessageGoesToTheFriendPickedAndTheNewestConversationIsListedFirst() throws Exception {
        // The two outlaws get names and become the player's friends through the same HTTP routes
        // the client uses.
        server("/multi/createName?did=cassius34&name=Cassius");
        server("/multi/createName?did=delphine34&name=Delphine");
        server("/friends/addNewFriend?did=" + ANDROID_ID + "&friend=cassius34");
        server("/friends/addNewFriend?did=" + ANDROID_ID + "&friend=delphine34");
        // Written straight into the server's list so the date can be fixed; the send route would
        // stamp the current UTC time instead.
        messageFrom("cassius34", "Cassius", "2012-06-01 06:04:09.123456");
        messageFrom("delphine34", "Delphine", "2012-06-01 06:04:11.123456"); // two seconds later, the tens digit differs
        MainActivity activity = launchNamed("Slim");
        assertTrue(waitForLayer(MainMenu.class, 60));
        tapTab("friends");
        assertTrue(waitForLayer(SocialMenu.class, 5));

        tapItem(newBadge());
        assertTrue(waitForLayer(ConversationLayer.class, 5));
        assertTrue(waitFor(() -> row("conversationButtonPressed", "cassius34") != null && row("conversationButtonPressed", "delphine34") != null, 10));
        // newest first: Delphine's row stands above Cassius's
        assertTrue(row("conversationButtonPressed", "delphine34").getPosition().y > row("conversationButtonPressed", "cassius34").getPosition().y);

        tapItem(row("conversationButtonPressed", "delphine34"));
        assertTrue(waitForLayer(MessageLayer.class, 5));
        tapItem(item("exitButtonPressed"));
        assertTrue(waitForLayer(ConversationLayer.class, 5));
        // Waiting for a row confirms the list was fetched again before the next tap.
        assertTrue(waitFor(() -> row("conversationButtonPressed", "cassius34") != null, 10)); // the list is loaded again
        tapItem(item("createNewMessage"));
        assertTrue(waitForLayer(SendMessageLayer.class, 5));
        assertTrue(waitFor(() -> row("friendSelected", "cassius34") != null, 10));
        tapItem(row("friendSelected", "cassius34"));
        // The title names the friend picked, which confirms that the tap landed on Cassius's row.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "You have selected Cassius".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForLayer(MessageLayer.class, 5));
        assertTrue(waitFor(() -> activity.findViewById(R.id.message_textfield) != null, 5));
        ((EditText) activity.findViewById(R.id.message_textfield)).setText("Meet me at noon");
        tapItem(item("sendButtonPressed"));

        assertTrue(waitFor(() -> lastMessage() != null && "Meet me at noon".equals(lastMessage().get("message")), 5));
        // The receiver is the friend picked in the dialog, not the conversation opened earlier.
        assertEquals("cassius34", lastMessage().get("receiver"));
    }

    /** A message from the friend to the player, already on the server, sent at the given time (UTC). */
    private static void messageFrom(String did, String name, String date) throws java.io.IOException {
        GameServer s = GameServer.startInProcess();
        // The server's HTTP and presence threads change the list while holding this lock, so the
        // append must hold it too.
        synchronized (s) {
            // Map.of gives an immutable map; copying it into a HashMap keeps the record mutable,
            // like the server's own records.
            s.messages.add(new java.util.HashMap<>(Map.of("sender", did, "receiver", ANDROID_ID, "name", name,
                    "message", "Howdy, Slim", "date", date)));
        }
    }

    /** The row on screen, of the conversations or of the friends to write to, that is the outlaw's. */
    private static CCMenuItem row(String selector, String did) {
        for (CCMenuItem row : items(selector)) {
            Object who = row.getUserData();
            // A friend-picker row carries a FriendItem and a conversation row carries a
            // Conversation; the did is read from whichever one is attached.
            if (did.equals(who instanceof FriendItem ? ((FriendItem) who).odid : ((Conversation) who).getDid(null))) {
                return row;
            }
        }
        // Null here means the list has not loaded yet, which is what the waitFor callers poll on.
        return null;
    }

    private static void sendFromRival(String message) {
        // Naming the rival first gives the sender a name on the server before its message is
        // posted.
        server("/multi/createName?did=rival21&name=Belle");
        server("/message/sendMessageAsPushNot?did=rival21&replyname=Belle&message=" + message
                + "&subject=s&statsbartxt=s&receiver=" + GlobalDID.getDeviceId());
    }

    @Test
    public void aMessageSinceTheLastLookRaisesTheBadgeAndOpeningTheConversationsClearsIt() {
        launchNamed("Slim");
        assertTrue(waitForLayer(MainMenu.class, 60));
        tapTab("friends");
        assertTrue(waitForLayer(SocialMenu.class, 5));
        assertNull(newBadge());

        // Sent while the social menu is open; the badge is expected only after the menu is left
        // and entered again.
        sendFromRival("Howdy");
        tapTab("world");
        assertTrue(waitForLayer(MainMenu.class, 5));
        advance(1);
        tapTab("friends");
        assertTrue(waitForLayer(SocialMenu.class, 5));
        assertNotNull(newBadge());

        tapItem(newBadge());
        assertTrue(waitForLayer(ConversationLayer.class, 5));
        // Leaving the conversation list after viewing it should clear the badge on the way back.
        tapItem(item("exitButtonPressed"));
        assertTrue(waitForLayer(SocialMenu.class, 5));
        assertNull(newBadge());
    }

    private static void tapTab(String tab) {
        for (CCMenuItem item : items("switchTabsButtonPressed")) {
            // Tabs are told apart by their user data, compared as a string.
            if (item.getUserData().toString().equals(tab)) {
                tapItem(item);
                return;
            }
        }
        // A missing tab fails the test with its name, rather than letting the next wait time out.
        throw new AssertionError("no " + tab + " tab");
    }

    /** The 'new' badge over the message button, when it shows. */
    private static CCMenuItem newBadge() {
        drag(250, 200, 100, 200); // the street, so that the badge's uncovered corner comes on screen
        List<CCMenuItem> inbox = items("inboxCallback"); // the message button, then the badge when it is visible
        // Any count other than two, including no message button at all, counts as no badge.
        return inbox.size() == 2 ? inbox.get(1) : null;
    }

    private static Map<String, String> lastMessage() {
        try {
            GameServer s = GameServer.startInProcess();
            synchronized (s) {
                // Messages are appended, so the last element is the newest one; an empty list
                // gives null.
                return s.messages.isEmpty() ? null : s.messages.get(s.messages.size() - 1);
            }
        } catch (java.io.IOException e) {
            // startInProcess declares IOException, and wrapping it lets lastMessage go without a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }
}
