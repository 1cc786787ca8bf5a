package com.calvanix.outlawsniper.social.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {

    MainActivity activity;
    List<Map<String, String>> emails;

    @Before
    public void openTheShareDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        emails = GameServer.startInProcess().emailInvites;
        activity = GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        // the free-gold button, beside the feedback button
        GameHarness.tap(GameHarness.currentLayer().getChildByTag(Tags.MamboTag.kTagFeedBack).getChildren().get(1));
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            GameHarness.advance(0.1);
        }
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPickedContactIsInvitedBySms() {
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.btn_pick_contact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("5551234567", ((EditText) share.findViewById(R.id.edttxt_to_field)).getText().toString());

        share.findViewById(R.id.btn_send).performClick();
        GameHarness.advance(0.5);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234567", sms.getDestinationAddress());
        assertTrue(sms.getText().contains("&referrer=ic%3D"));
        assertEquals(activity.getString(R.string.invitations_sent_),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(emails.isEmpty());
    }

    @Test
    public void addressesWithAtGoByEmailAndTheRestBySms() {
        send("5551234567, pal@example.com");
        for (int i = 0; i < 50 && emails.isEmpty(); i++) {
            GameHarness.advance(0.1);
        }
        assertEquals("5551234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(1, emails.size());
        assertEquals("pal@example.com", emails.get(0).get("emailAddresses"));
    }

    @Test
    public void anEmptyListSendsNothing() {
        send("");
        GameHarness.advance(2);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(emails.isEmpty());
    }

    /** The device's contacts: contact 7 has the number 5551234567. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
                c.addRow(new Object[] { "5551234567" });
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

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

    private void send(String list) {
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.edttxt_to_field)).setText(list);
        share.findViewById(R.id.btn_send).performClick();
        GameHarness.advance(0.5);
    }
}
