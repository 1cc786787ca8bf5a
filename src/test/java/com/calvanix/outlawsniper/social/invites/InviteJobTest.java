/*
 * Tests the invite flow started by the main menu's free-gold button, on a Robolectric phone that
 * reports telephony and has a stub SMS binder service. Before each test, the setup records how
 * many email invites and error reports the in-process game server holds, then launches the game
 * and waits for the main menu. Each test opens the share dialog, fills the recipients (typed or
 * picked through a stub contacts provider) and taps send. It then checks the text recorded by
 * ShadowSmsManager, the server's new email entries and that no error report appeared.
 */
package com.calvanix.outlawsniper.social.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.cachedScenes.MainMenu;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {

    MainActivity activity;
    List<Map<String, String>> emails;
    /**
     * Baseline sizes of the server's lists, taken in setup, so each test asserts only on what it
     * added.
     */
    int emailsBefore;
    /** What ACRA posted to its formUri: nothing more, when the invites go out. */
    List<Map<String, String>> errorReports;
    int errorReportsBefore;

    @BeforeClass
    public static void theRuntimesCrashHandler() {
        // Android's runtime sets one before the application starts; ACRA (AppState.onCreate) hands crashes on to
        // it and, finding none, reports its own NullPointerException again: a new thread each round, without end
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    }

    @Before
    public void aPhoneThatSendsSms() throws Exception {
        // Turns on the telephony feature in the shadow PackageManager before the app starts, so
        // the device reports SMS capability.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // the phone's SMS service, which SmsManager asks for the subscription to send with
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // the one SmsManager outlives a test
        emails = GameServer.startInProcess().emailInvites;
        emailsBefore = emails.size();
        errorReports = GameServer.startInProcess().errorReports;
        errorReportsBefore = errorReports.size();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.calvanix.deadoralive", 0).edit()
                .putLong("com.calvanix.deadoralive.slotLaunch", System.currentTimeMillis()).commit(); // no daily spin offer today
        activity = GameHarness.launchNamed("Slim");
        // The game needs the main menu for the free-gold button; this waits up to 60 seconds for
        // it.
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
    }

    @Test
    public void theFreeGoldButtonOpensTheShareDialogAPickedContactIsTextedTheInviteAndCancelClosesIt() {
        AlertDialog share = openTheShareDialog();
        share.findViewById(R.id.btn_pick_contact).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The provider is registered under the contacts authority before the pick result arrives,
        // so the app's lookup of the chosen contact reaches it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // The result points at contacts/7; the provider answers the phone-number query for id 7
        // with 5551234567, which should land in the recipients field.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("5551234567", toField(share).getText().toString());

        share.findViewById(R.id.btn_send).performClick();
        GameHarness.advance(0.5);

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234567", sms.getDestinationAddress());
        // The referrer parameters ic= and source=sms are appended URL-encoded after the message.
        assertTrue(sms.getText().endsWith("&referrer=ic%3D%26source%3Dsms"));
        // Android 12 and later (targetSdkVersion 35) refuse a PendingIntent that is neither immutable nor mutable
        assertTrue((shadowOf(sms.getSentIntent()).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        // A send to a phone number alone adds no email invite and no error report.
        assertEquals(emailsBefore, emails.size());
        assertEquals(errorReportsBefore, errorReports.size());
        assertFalse(share.isShowing());
        // The share dialog closes and a confirmation alert shows the invitations_sent_ string.
        assertEquals(activity.getString(R.string.invitations_sent_), messageOf(ShadowAlertDialog.getLatestAlertDialog()));

        // The confirmation is dismissed first so that the reopened share dialog is the new latest
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        AlertDialog again = openTheShareDialog();
        again.findViewById(R.id.btn_cancel).performClick();
        assertFalse(again.isShowing());
    }

    @Test
    public void entriesWithAnAtGoByEmailAndTheRestBySms() {
        send("5551234567, pal@example.com");
        // Email invites reach the server asynchronously, so this polls for up to 5 seconds; the
        // SMS to the number is already recorded by then.
        assertTrue(GameHarness.waitFor(() -> emails.size() > emailsBefore, 5));
        assertEquals("5551234567", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(emailsBefore + 1, emails.size());
        assertEquals("pal@example.com", emails.get(emailsBefore).get("emailAddresses"));
        // On the server the email referrer is stored unencoded, unlike the encoded form appended
        // to the SMS.
        assertEquals("ic=&source=email", emails.get(emailsBefore).get("referrer"));
    }

    @Test
    public void theTypedMessageIsTextedAsTyped() {
        AlertDialog share = openTheShareDialog();
        ((EditText) share.findViewById(R.id.edttxt_enter_message)).setText("1+1 is 100% fun");
        toField(share).setText("5551234567");
        share.findViewById(R.id.btn_send).performClick();
        GameHarness.advance(0.5);
        // The + and % in the typed text come through unchanged; only the referrer suffix is
        // encoded.
        assertEquals("1+1 is 100% fun&referrer=ic%3D%26source%3Dsms",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void anEmptyListSendsNothing() {
        send("");
        GameHarness.advance(2);
        // The last-sent record was cleared in setup, so null means this test sent no SMS.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(emailsBefore, emails.size());
    }

    /** A tap on the free-gold button of the main menu; the frame loop then opens the share dialog. */
    private AlertDialog openTheShareDialog() {
        // The dialog that is latest before the tap is remembered, so the wait ignores an older
        // dialog, such as an earlier confirmation, and returns only a new one that is showing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        GameHarness.tapItem(GameHarness.item("startInvite"));
        assertTrue(GameHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void send(String list) {
        AlertDialog share = openTheShareDialog();
        toField(share).setText(list);
        share.findViewById(R.id.btn_send).performClick();
        GameHarness.advance(0.5);
    }

    private static EditText toField(AlertDialog share) {
        return (EditText) share.findViewById(R.id.edttxt_to_field);
    }

    private static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers SmsManager with defaults (subscription 0); Robolectric's ShadowSmsManager records what is sent. */
    public static class SmsService {
        /**
         * ISms extends IInterface, which requires asBinder; the delegating proxy forwards that
         * call here.
         */
        final IBinder binder = new Binder();

        public IBinder asBinder() {
            return binder;
        }
    }

    /** The phone's contacts: contact 7 has the number 5551234567. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection; it gets one row, the number, only for a
            // Phone query whose first argument is 7, and any other query gets an empty cursor.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
                c.addRow(new Object[] { "5551234567" });
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded, so Robolectric's create succeeds.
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
}
