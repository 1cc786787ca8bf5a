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

import java.util.List;
import java.util.Map;

import org.cocos2d.menus.CCMenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServer;

/** Issue 21: messages between players. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobTest {

    @Test
    public void aConversationIsOpenedAndAReplySent() throws Exception {
        MainActivity activity = launchNamed("Slim");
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
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5));
        assertEquals("Message Sent!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(waitFor(() -> lastMessage() != null && "Reach for the sky".equals(lastMessage().get("message")), 5));
        assertEquals("rival21", lastMessage().get("receiver"));
    }

    private static void sendFromRival(String message) {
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

        sendFromRival("Howdy");
        tapTab("world");
        assertTrue(waitForLayer(MainMenu.class, 5));
        advance(1);
        tapTab("friends");
        assertTrue(waitForLayer(SocialMenu.class, 5));
        assertNotNull(newBadge());

        tapItem(newBadge());
        assertTrue(waitForLayer(ConversationLayer.class, 5));
        tapItem(item("exitButtonPressed"));
        assertTrue(waitForLayer(SocialMenu.class, 5));
        assertNull(newBadge());
    }

    private static void tapTab(String tab) {
        for (CCMenuItem item : items("switchTabsButtonPressed")) {
            if (item.getUserData().toString().equals(tab)) {
                tapItem(item);
                return;
            }
        }
        throw new AssertionError("no " + tab + " tab");
    }

    /** The 'new' badge over the message button, when it shows. */
    private static CCMenuItem newBadge() {
        drag(250, 200, 100, 200); // the street, so that the badge's uncovered corner comes on screen
        List<CCMenuItem> inbox = items("inboxCallback"); // the message button, then the badge when it is visible
        return inbox.size() == 2 ? inbox.get(1) : null;
    }

    private static Map<String, String> lastMessage() {
        try {
            GameServer s = GameServer.startInProcess();
            synchronized (s) {
                return s.messages.isEmpty() ? null : s.messages.get(s.messages.size() - 1);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
