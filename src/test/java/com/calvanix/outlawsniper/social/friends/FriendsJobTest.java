/*
 * Exercises the social hub against the in-process game server and a fake device address book:
 * finding and adding friends, inviting a contact who doesn't play, listing friends and removing
 * them behind a confirmation. Setup creates two outlaws on the server and strips this device of
 * friends earlier tests left behind. It also registers the address book at the contacts authority.
 * Helpers find cocos2d menu items by selector name and user data, and drag the street to bring
 * them into reach. They detect a new dialog by comparing the latest AlertDialog with the one seen
 * before an action. Server state is read directly from the GameServer object while holding its
 * lock.
 */
package com.calvanix.outlawsniper.social.friends;

import static com.calvanix.outlawsniper.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.EditText;

import com.calvanix.outlawsniper.OtherDevice;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;
import com.calvanix.outlawsniper.cachedScenes.SocialMenu;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServer;

/** The social hub, the friends list, finding, adding and removing friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobTest {

    /**
     * Used as the did both in server requests and in the lookups of friends and invites.
     */
    private String me;

    @Before
    public void outlawsAndAnAddressBook() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.calvanix.deadoralive", 0).edit()
                .putLong("com.calvanix.deadoralive.slotLaunch", System.currentTimeMillis()).commit(); // no daily spin offer today
        me = ANDROID_ID; // the did the game finds once launched
        // These two outlaws exist only on the server, with no OtherDevice behind them; the
        // rival20b one is later expected to show as not available.
        server("/multi/createName?did=rival20b&name=Bartley");
        server("/multi/createName?did=rival20d&name=Clemens");
        // friendsOnServer reads this device's player record, so it must already exist when setup
        // runs.
        for (String friend : friendsOnServer()) { // the same game server serves every test of the class
            server("/friends/removeFriend?did=" + me + "&friend=" + friend);
        }
        // the device's address book, with a Clementine who doesn't play
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void friendsAreFoundAddedListedAndRemoved() throws Exception {
        // The object is kept only for the effect of constructing it, which puts an online outlaw
        // on the server.
        new OtherDevice("rival20c", "Barton"); // an outlaw who is online
        MainActivity activity = socialHub();
        // With no action, the first showing dialog is taken; the hub is expected to open the
        // no-friends prompt on its own.
        AlertDialog noFriends = dialogAfter(null);
        assertEquals(activity.getString(R.string.you_haven_t_added_friends_in_outlaw), shadowOf(noFriends).getTitle().toString());
        noFriends.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForLayer(AddFriendLayer.class, 5));

        search(activity, "Clem");
        // The search text is a prefix of both the server outlaw's name and the contact's, so one
        // add button is expected for each.
        assertTrue(waitFor(() -> items("addFriendButtonPressed").size() == 2, 10)); // the outlaw, then the contact
        // L1 is expected as the outlaw's level and N/A as the contact's.
        assertTrue(labels().containsAll(List.of("Clemens", "L1", "Clementine Smith", "N/A")));
        // (with the placeholder art a row's add button is mostly under the next row's: the last row's is added first)
        search(activity, "Bart");
        assertTrue(waitFor(() -> items("addFriendButtonPressed").size() == 2 && labels().contains("Barton"), 10));
        assertTrue(message(dialogAfter(() -> tapMenuItem(addButtonOf("Barton")))).startsWith("Barton is a new"));
        // After an add, the added row is expected to drop its button, leaving one.
        assertTrue(waitFor(() -> items("addFriendButtonPressed").size() == 1, 5));
        assertTrue(message(dialogAfter(() -> tapMenuItem(addButtonOf("Bartley")))).startsWith("Bartley is a new"));
        // Both adds must reach the server; the comparison is on a set, so the order of the adds
        // does not matter.
        assertTrue(waitFor(() -> friendsOnServer().equals(Set.of("rival20b", "rival20c")), 5));

        tapItem(item("exitButtonPressed"));
        assertTrue(waitForLayer(SocialMenu.class, 5));
        // Back on the hub, one challenge entry is expected per friend.
        assertTrue(waitFor(() -> items("challengePlayerCallback").size() == 2, 10));
        assertTrue(labels().containsAll(List.of("Bartley", "Barton")));
        assertEquals(1, labels().stream().filter("Not Available"::equals).count()); // over Bartley, who is away

        // The friends-list button can sit off screen on the street, so it is scrolled into view
        // first.
        tapOnStreet("friendsListCallback");
        assertTrue(waitForLayer(FriendsListLayer.class, 5));
        assertTrue(waitFor(() -> items("challengeFriend").size() == 2, 5));
        tapItem(item("exitButtonPressed"));
        assertTrue(waitForLayer(SocialMenu.class, 5));

        // One red X is expected per friend.
        assertTrue(waitFor(() -> items("removeFriendButtonPressed").size() == 2, 10));
        AlertDialog sure = dialogAfter(() -> tapRedXOver("Bartley"));
        assertEquals("Are you sure you want to remove Bartley from your friends list?", message(sure));
        // Confirming must remove only that friend on the server, and the hub must then drop that
        // friend's challenge entry.
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> friendsOnServer().equals(Set.of("rival20c")), 5));
        assertTrue(waitFor(() -> items("challengePlayerCallback").size() == 1 && !labels().contains("Bartley"), 10));
    }

    @Test
    public void aSearchOfFewerThanFourCharactersIsRefused() {
        MainActivity activity = addFriendLayerFromTheNoFriendsDialog();
        // A three-character search must be refused with this message; two units later, no result
        // rows may exist.
        assertEquals(activity.getString(R.string.searches_must_contain_over_4_characters), message(dialogAfter(() -> search(activity, "Bar"))));
        advance(2);
        assertTrue(items("addFriendButtonPressed").isEmpty());
        leave();
    }

    @Test
    public void aContactWhoIsNotAPlayerIsOfferedAnInviteNotAdded() throws Exception {
        MainActivity activity = addFriendLayerFromTheNoFriendsDialog();
        // The contact matches the prefix as well as the outlaw, and only the contact's button is
        // tapped.
        search(activity, "Clem");
        assertTrue(waitFor(() -> items("addFriendButtonPressed").size() == 2, 10)); // the outlaw Clemens, then the contact
        AlertDialog invite = dialogAfter(() -> tapMenuItem(addButtonOf("Clementine Smith")));
        assertEquals("Clementine is not an Outlaw!", shadowOf(invite).getTitle().toString());
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the invite is expected to record an email invite from this device to the
        // contact's address, with no friend added.
        assertTrue(waitFor(() -> emailInvitesOnServer().contains("clementine@example.com"), 5));
        assertTrue(friendsOnServer().isEmpty());
        leave();
    }

    @Test
    public void removingAsksFirstAndNoRemovesNothing() throws Exception {
        // The friendship is created on the server before launch, so the hub opens with one friend
        // already listed.
        server("/friends/addNewFriend?did=" + me + "&friend=rival20b");
        socialHub();
        assertTrue(waitFor(() -> items("removeFriendButtonPressed").size() == 1, 10));
        AlertDialog sure = dialogAfter(() -> tapRedXOver("Bartley"));
        assertEquals("Are you sure you want to remove Bartley from your friends list?", message(sure));
        // Declining must change nothing: after two units the server still holds the friend and the
        // hub still lists them.
        sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        advance(2);
        assertEquals(Set.of("rival20b"), friendsOnServer());
        assertEquals(1, items("challengePlayerCallback").size());
        assertTrue(labels().contains("Bartley"));
    }

    private static MainActivity socialHub() {
        MainActivity activity = launchNamed("Slim");
        assertTrue(waitForLayer(MainMenu.class, 60));
        // The tab is matched on the user data of the switch-tabs items.
        tapTab("friends");
        assertTrue(waitForLayer(SocialMenu.class, 5));
        return activity;
    }

    /** A player without friends opens the hub and says yes to adding some. */
    private static MainActivity addFriendLayerFromTheNoFriendsDialog() {
        MainActivity activity = socialHub();
        // This helper suits only tests that start without friends, which setup ensures; otherwise
        // no prompt would show and the wait would fail.
        dialogAfter(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitForLayer(AddFriendLayer.class, 5));
        return activity;
    }

    /** Exits the layer, which takes its search field away (the field's flag is kept for the process). */
    private static void leave() {
        tapItem(item("exitButtonPressed"));
        assertTrue(waitForLayer(SocialMenu.class, 5));
    }

    /** Types into the search field the layer shows, and taps search. */
    private static void search(MainActivity activity, String name) {
        // The field is an Android view the layer adds, possibly a few frames after the layer
        // appears, so it is awaited for up to 5 before typing.
        assertTrue(waitFor(() -> activity.findViewById(R.id.friend_name_textfield) != null, 5));
        ((EditText) activity.findViewById(R.id.friend_name_textfield)).setText(name);
        tapItem(item("searchButtonPressed"));
    }

    private static CCMenuItem addButtonOf(String name) {
        // Rows carry the shown name as the add button's user data; the first match wins.
        for (CCMenuItem add : items("addFriendButtonPressed")) {
            if (name.equals(add.getUserData())) {
                return add;
            }
        }
        // A missing row fails the test with the name, rather than a null tap.
        throw new AssertionError("no add button for " + name);
    }

    /** Scrolls the street until the button is on screen, then taps it. */
    private static void tapOnStreet(String selector) {
        float width = CCDirector.sharedDirector().winSize().width;
        // At most four passes, each a drag of 150 pixels toward the item. A pass does nothing once
        // the bottom-edge middle of the item is between 0 and the screen width. An item still
        // beyond reach after four drags is tapped where it stands.
        for (int i = 0; i < 4; i++) {
            float x = item(selector).convertToWorldSpace(item(selector).getContentSize().width / 2, 0).x;
            if (x < 0) {
                drag(100, 200, 250, 200);
            } else if (x > width) {
                drag(250, 200, 100, 200);
            }
        }
        tapItem(item(selector));
    }

    /**
     * The red X over the friend: the street is dragged until it stands above the screen's width, then tapped where
     * it stands. With the placeholder art the friends are drawn thousands of pixels tall, so the X, set above the
     * friend's head, is above the top of the screen: the touch goes to that point in the game's coordinates.
     */
    private static void tapRedXOver(String name) {
        CGSize win = CCDirector.sharedDirector().winSize();
        // Drags right to left across 90% of the width, up to 40 times, while the X's middle lies
        // past 90% of the width. For example, with a width of 480, each drag runs from 456 to 24
        // until the X is at or left of 432.
        for (int i = 0; i < 40 && middle(redXOver(name)).x > win.width * 0.9f; i++) {
            drag(win.width * 0.95f, win.height * 0.3f, win.width * 0.05f, win.height * 0.3f);
        }
        CGPoint p = middle(redXOver(name));
        tapAt(p.x, p.y);
    }

    private static CCMenuItem redXOver(String name) {
        for (CCMenuItem x : items("removeFriendButtonPressed")) {
            // A red X's user data is a map; its "name" entry holds the friend it removes.
            if (name.equals(((Map<?, ?>) x.getUserData()).get("name"))) {
                return x;
            }
        }
        throw new AssertionError("no red X over " + name);
    }

    private static CGPoint middle(CCNode n) {
        // The centre of the node's content box, in world coordinates, is the point a tap must hit.
        return n.convertToWorldSpace(n.getContentSize().width / 2, n.getContentSize().height / 2);
    }

    private static void tapTab(String tab) {
        for (CCMenuItem item : items("switchTabsButtonPressed")) {
            // The user data is compared through toString, so any user-data type whose text equals
            // the tab name matches.
            if (item.getUserData().toString().equals(tab)) {
                tapItem(item);
                return;
            }
        }
        throw new AssertionError("no " + tab + " tab");
    }

    /** The dialog that shows after the action (or the first one, for none). */
    private static AlertDialog dialogAfter(Runnable action) {
        // The dialog is compared by identity; with no action, before stays null, so a dialog
        // already showing satisfies the wait at once.
        AlertDialog before = action == null ? null : ShadowAlertDialog.getLatestAlertDialog();
        if (action != null) {
            action.run();
        }
        // Waits up to 5 for a dialog that is both new and showing.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into the text "null", so assertions compare text
        // instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private List<String> emailInvitesOnServer() {
        try {
            GameServer s = GameServer.startInProcess();
            // The server's lists are read under its monitor, and copied before the lock is
            // released, so later server changes cannot affect the returned value.
            synchronized (s) {
                List<String> to = new java.util.ArrayList<>();
                for (Map<String, String> invite : s.emailInvites) {
                    // Only invites whose did is this device's are kept; each contributes its
                    // emailAddresses entry.
                    if (me.equals(invite.get("did"))) to.add(invite.get("emailAddresses"));
                }
                return to;
            }
        } catch (java.io.IOException e) {
            // The checked IOException is rethrown unchecked so the helper can be called inside
            // waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    private Set<String> friendsOnServer() {
        try {
            GameServer s = GameServer.startInProcess();
            synchronized (s) {
                return new java.util.HashSet<>(s.player(me).friends);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's contacts, as the contacts provider answers the lookups the game makes. */
    public static class AddressBook extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives only as long as this provider.
            db = SQLiteDatabase.create(null);
            // The two tables hold only the columns the lookups below filter on or return: contact
            // rows, and data rows keyed by mimetype.
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
            add("Clementine", "Smith", "clementine@example.com");
            return true;
        }

        /**
         * Inserts one contact row, then two data rows linked to it by contact_id: a structured
         * name and a home email.
         */
        private void add(String first, String last, String email) {
            ContentValues contact = new ContentValues();
            // The first name doubles as the lookup key.
            contact.put("lookup", first);
            contact.put("display_name", first + " " + last);
            long id = db.insert("contacts", null, contact);
            ContentValues name = new ContentValues();
            name.put("contact_id", id);
            name.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.GIVEN_NAME, first);
            name.put(StructuredName.FAMILY_NAME, last);
            db.insert("data", null, name);
            ContentValues mail = new ContentValues();
            mail.put("contact_id", id);
            mail.put("mimetype", Email.CONTENT_ITEM_TYPE);
            mail.put(Email.DATA, email);
            mail.put(Email.TYPE, Email.TYPE_HOME);
            db.insert("data", null, mail);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            // For example, contacts/filter/Clem becomes display_name LIKE 'Clem%', a prefix match
            // on the third path segment.
            if (path.get(0).equals("contacts")) { // contacts/filter/<the start of a name>
                return db.query("contacts", projection, "display_name LIKE ?", new String[] { path.get(2) + "%" }, null, null, sort);
            }
            // A second segment of "phones" restricts the query to phone rows; any other second
            // segment restricts it to email rows. A one-segment path queries every data row with
            // the caller's selection.
            if (path.size() > 1) { // data/phones or data/emails
                String kind = path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE;
                // The caller's selection is wrapped in parentheses so any OR inside it stays under
                // the mimetype filter.
                selection = "mimetype = '" + kind + "' AND (" + selection + ")";
            }
            return db.query("data", projection, selection, args, null, null, sort);
        }

        /**
         * Type, insert, delete and update answer null or 0, so the book stays as onCreate filled
         * it.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
