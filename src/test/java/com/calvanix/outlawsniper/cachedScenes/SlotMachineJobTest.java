/*
 * Drives the slot-machine mini-game from the daily free-spin offer. A helper seeds the spin count
 * and last-launch time in shared preferences, launches to the main menu, accepts the offer and
 * returns the slot layer. A spin is started by tapping the startSpin item; the columns are then
 * advanced in 0.1 s steps until each reports done, and the landed symbol is found by geometry. The
 * tests check that a spin turns and stops the columns and uses one spin, that with none left the
 * bank offer shows instead, and that a mixed line pays nothing.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.minigame.SlotMachineHelperClasses.SlotColumn;
import com.calvanix.outlawsniper.minigame.SlotMachineHelperClasses.SlotSprite;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SlotMachineJobTest {

    private static final String SPIN = "com.calvanix.deadoralive.spin";
    private static final String SLOT_LAUNCH = "com.calvanix.deadoralive.slotLaunch";
    /**
     * GOLD is read with getInt and COINS with getLong; SharedPreferences throws ClassCastException
     * if a key is read with a getter of another type.
     */
    private static final String GOLD = "com.calvanix.deadoralive.slugs";
    private static final String COINS = "com.calvanix.deadoralive.gold";

    /**
     * Opens the preferences file the game reads, in mode 0 (private), so values committed here are
     * in place before launch.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.calvanix.deadoralive", 0);
    }

    /**
     * The dialog's text is read from the platform's android.R.id.message view, which exists only
     * once the dialog is showing.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A returning player whose last free spin was more than a day ago; Yes on the free-spin offer. */
    private static SlotMachine openByTheDailyFreeSpin(int spinsBefore) {
        // Setting the last launch 25 hours back (25 * 60 * 60 * 1000 = 90,000,000 ms) qualifies
        // the player for the free spin; commit writes synchronously before the launch reads it.
        prefs().edit().putInt(SPIN, spinsBefore)
                .putLong(SLOT_LAUNCH, System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit();
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        // One more second lets the offer appear and the granted spin be saved.
        GameHarness.advance(1);
        // The grant adds one to the seeded count, so 3 stored becomes 4.
        assertEquals(spinsBefore + 1, prefs().getInt(SPIN, -1));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("You've got a free lotto coin! Play the lotto now?", message(offer));
        // Yes on the offer switches to the slot layer, which is then returned as the current
        // layer.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(GameHarness.waitForLayer(SlotMachine.class, 10));
        return (SlotMachine) GameHarness.currentLayer();
    }

    private static void spin(SlotMachine slots) {
        GameHarness.tapVisible(GameHarness.itemWithSelector(slots, "startSpin"));
    }

    private static boolean stopped(SlotMachine slots) {
        // True only once every column has isDoneSpinning set.
        for (SlotColumn column : slots.columns) {
            if (!column.isDoneSpinning) {
                return false;
            }
        }
        return true;
    }

    private static void waitUntilStopped(SlotMachine slots) {
        // At most 300 steps of 0.1 s, so a spin has 30 seconds of game time to stop before the
        // assertion fails.
        for (int i = 0; i < 300 && !stopped(slots); i++) {
            GameHarness.advance(0.1);
        }
        assertTrue("the columns stop", stopped(slots));
    }

    private static SlotSprite symbolAt(SlotColumn column, int index) {
        // A column's first child holds the symbol sprites; the sprite at index 0 serves as a
        // marker whose world y shows whether the strip moved.
        return (SlotSprite) column.getChildren().get(0).getChildren().get(index);
    }

    /** The symbol of the column that stands on its pay line (the column's middle). */
    private static String landedOn(SlotColumn column) {
        // The pay line is taken as the world y of the column's origin.
        float line = column.convertToWorldSpace(0, 0).y;
        String nearest = null;
        float distance = Float.MAX_VALUE;
        for (CCNode n : column.getChildren().get(0).getChildren()) {
            // Distance from each sprite's centre (half its content width and height) to the pay
            // line; the nearest sprite wins.
            float d = Math.abs(n.convertToWorldSpace(n.getContentSize().width / 2, n.getContentSize().height / 2).y - line);
            if (d < distance) {
                distance = d;
                nearest = ((SlotSprite) n).prize.spriteName;
            }
        }
        // Within 2 points means the strip came to rest on a symbol rather than between two.
        assertTrue("a symbol stands on the pay line", distance < 2);
        return nearest;
    }

    @Test
    public void theDailyFreeSpinOpensTheSlotMachineWhoseSpinTurnsTheColumnsAndSkipReturnsToTheMainMenu() {
        // 3 seeded spins plus the free one give 4, as the label shows.
        SlotMachine slots = openByTheDailyFreeSpin(3);
        assertEquals("4", slots.numSpinsRemaining.getString());
        float[] before = new float[3];
        for (int i = 0; i < 3; i++) {
            before[i] = symbolAt(slots.columns[i], 0).convertToWorldSpace(0, 0).y;
        }

        spin(slots);
        GameHarness.advance(0.3);
        for (int i = 0; i < 3; i++) {
            // assertNotEquals with a delta of 1 fails if y moved by 1 point or less, so each of
            // the three columns must have turned.
            assertNotEquals("column " + i + " turns", before[i], symbolAt(slots.columns[i], 0).convertToWorldSpace(0, 0).y, 1f);
        }
        waitUntilStopped(slots);
        for (SlotColumn column : slots.columns) {
            assertNotNull(landedOn(column));
        }
        // The spin uses one of the 4, leaving 3 both in storage and on the label.
        assertEquals(3, prefs().getInt(SPIN, -1));
        assertEquals("3", slots.numSpinsRemaining.getString());

        GameHarness.tapVisible(GameHarness.itemWithSelector(slots, "skipButtonPressed"));
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 10));
    }

    @Test
    public void withNoSpinsLeftTheSpinOffersTheBankrollInsteadOfSpinningAndItsCloseComesBack() {
        // Seeding 0 means the free spin is the only one.
        SlotMachine slots = openByTheDailyFreeSpin(0);
        spin(slots); // the free one
        waitUntilStopped(slots);
        assertEquals(0, prefs().getInt(SPIN, -1));
        float before = symbolAt(slots.columns[0], 0).convertToWorldSpace(0, 0).y;

        // With no spins left, this tap must not move anything: column 0's first symbol stays
        // within 0.01 of its place and the stored count stays 0.
        spin(slots);
        GameHarness.advance(0.5);
        assertTrue(stopped(slots));
        assertEquals(before, symbolAt(slots.columns[0], 0).convertToWorldSpace(0, 0).y, 0.01f);
        assertEquals(0, prefs().getInt(SPIN, -1));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // The text is compared with the app's string resource rather than a literal.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.more_lotto_coins_dialog_message), message(offer));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(GameHarness.waitForLayer(IAPLayer.class, 10));
        assertNotNull("the bank lists the packs", GameHarness.itemWithSelector(GameHarness.currentLayer(), "premCurrButtonPressed"));
        GameHarness.tapVisible(GameHarness.itemWithSelector(GameHarness.currentLayer(), "backButtonPressed"));
        assertTrue(GameHarness.waitForLayer(SlotMachine.class, 10)); // the bank's close returns to the previous layer
    }

    @Test
    public void aSpinWithoutThreeOfAKindPaysNothing() {
        SlotMachine slots = openByTheDailyFreeSpin(3);
        // Up to four spins; the first one that lands on a mixed line is checked and ends the test.
        for (int tries = 0; tries < 4; tries++) {
            int gold = prefs().getInt(GOLD, 0);
            long coins = prefs().getLong(COINS, 0);
            spin(slots);
            waitUntilStopped(slots);
            // Half a second more gives any payout time to be written before the balances are
            // compared.
            GameHarness.advance(0.5);
            String a = landedOn(slots.columns[0]), b = landedOn(slots.columns[1]), c = landedOn(slots.columns[2]);
            // Only a line where the three symbol names are not all equal is checked: neither
            // balance may change, and the winnings label stays hidden.
            if (!(a.equals(b) && b.equals(c))) {
                assertEquals(gold, prefs().getInt(GOLD, 0));
                assertEquals(coins, prefs().getLong(COINS, 0));
                assertFalse(slots.numWinnings.getVisible());
                return;
            }
        }
        // Reached only if all four spins landed three of a kind.
        throw new AssertionError("four spins in a row were three of a kind");
    }
}
