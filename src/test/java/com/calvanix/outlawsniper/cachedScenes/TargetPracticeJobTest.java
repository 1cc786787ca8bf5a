/*
 * Exercises target practice, opened through the fourth item of the main menu's sign menu. The
 * scope is aimed with fixed GameHarness.tilt values, and shots are taps at (160, 100), each made
 * after a wait that respects the gun's shot interval. The tests fire, reload a slot, reset the
 * ducks, open help and leave; empty the gun and check that a further tap fires no sound and hits
 * nothing; and compare the scope offset for one tilt under the normal and inverted settings. The
 * sound pool is read by reflection from a static field of SoundManager.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;
import com.calvanix.outlawsniper.soundeffects.SoundManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TargetPracticeJobTest {

    /** Phone held up, scope on the lower half of the middle duck (the fourth). */
    private static final float AIM_X = -0.06f, AIM_Z = 6.24f;

    @Test
    public void practiceAimsShootsReloadsResetsHelpsAndReturnsToTheSaloon() throws Exception {
        TargetPractice practice = openPractice();

        GameHarness.tilt(AIM_X, 8, AIM_Z, 6);
        GameHarness.tapAt(160, 100); // a shot
        GameHarness.advance(0.5);
        // One round is used, so current ammo is one below the maximum.
        assertEquals(practice.getMaxAmmo() - 1, practice.getCurrAmmo());
        // A hit hides target4 and shows target4Alt in its place.
        assertFalse(practice.target4.getVisible()); // fallen
        assertTrue(practice.target4Alt.getVisible());
        assertTrue(CGPoint.ccpDistance(practice.bulletHole.getPosition(), CGPoint.make(0, -38)) < 12); // the hole on the duck

        // Without this wait, the second tap could fall within 400 ms of the first and not fire.
        waitForTheGunToBeReady(practice);
        GameHarness.tapAt(160, 100); // a second shot: the placeholder cylinder puts the first slot under the reset button

        // tilt the gun up to reload, tap an empty slot in the cylinder
        GameHarness.tilt(AIM_X, 6, 8, 4);
        // Tilting the phone up sets the reload flag before any slot is tapped.
        assertTrue(practice.reload);
        GameHarness.advance(0.5);
        CGPoint slot = reachableEmptySlot(practice);
        GameHarness.tapAt(slot.x, slot.y);
        // Two shots and one reloaded slot leave the count at one below the maximum again.
        assertEquals(practice.getMaxAmmo() - 1, practice.getCurrAmmo());
        GameHarness.tilt(AIM_X, 8, AIM_Z, 3);

        // Item 0 of the reset menu stands the ducks back up, so target4 shows again; item 1 opens
        // the help in the tutorial popup.
        GameHarness.tapMenuItem(item(practice.getChildByTag(Tags.MamboTag.kTagTargetResetMenu), 0));
        assertTrue(practice.target4.getVisible());

        GameHarness.tapMenuItem(item(practice.getChildByTag(Tags.MamboTag.kTagTargetResetMenu), 1));
        assertNotNull(Tutorial.popup.getChildByTag(Tags.MamboTag.kTagHelpTitle));

        // Item 0 of the status bar menu leaves for the main menu.
        GameHarness.tapMenuItem(item(practice.getChildByTag(Tags.MamboTag.kStatusBarTarget), 0));
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 5));
    }

    @Test
    public void firingWithAnEmptyGunFiresNothingAndHitsNothing() throws Exception {
        TargetPractice practice = openPractice();
        // Fires getMaxAmmo shots, each after the shot interval, to leave the gun empty.
        for (int shot = 0; shot < practice.getMaxAmmo(); shot++) {
            waitForTheGunToBeReady(practice);
            GameHarness.tapAt(160, 100);
        }
        assertEquals(0, practice.getCurrAmmo());
        // The aim goes onto the fourth duck only after the gun is empty. The played list is then
        // cleared, so only the next tap's sounds count.
        GameHarness.tilt(AIM_X, 8, AIM_Z, 6);
        shadowOf(soundPool()).clearPlayed();

        waitForTheGunToBeReady(practice);
        GameHarness.tapAt(160, 100);
        GameHarness.advance(0.5);
        assertEquals(0, practice.getCurrAmmo());
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.gun_pistol_fire));
        assertTrue(practice.target4.getVisible());
        assertTrue(practice.getChildByTag(Tags.MamboTag.kTagOutBullets).getVisible()); // "tilt to reload"
    }

    @Test
    public void theInvertSettingTurnsTheScopeTheOtherWayForTheSameTilt() throws Exception {
        TargetPractice practice = openPractice();
        GameHarness.tapMenuItem(practice.normalBtn);
        // A sideways tilt of 0.6 moves the background away from startPos.x; the normal setting was
        // chosen first so the comparison starts from it.
        GameHarness.tilt(0.6f, 8, AIM_Z, 4);
        float normal = practice.background.getPosition().x;

        GameHarness.tapMenuItem(practice.invertXBtn);
        // Tapping invertXBtn stores inversion key 1 in the application state.
        assertEquals(1, ((AppState) practice.activity.getApplicationContext()).getInversionKey());
        GameHarness.tilt(0.6f, 8, AIM_Z, 4);
        float inverted = practice.background.getPosition().x;

        float centre = practice.startPos.x;
        // The two offsets from the centre must have opposite signs, so their product is negative:
        // for example +20 and -20 give -400.
        assertTrue(normal + " / " + inverted, (normal - centre) * (inverted - centre) < 0);
    }

    private static TargetPractice openPractice() {
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        // the sign menu: quick draw, shops, saloon, practice, rankings
        GameHarness.tapMenuItem((CCMenuItem) ((MainMenu) GameHarness.currentLayer()).qdMenu.getChildren().get(3));
        assertTrue(GameHarness.waitForLayer(TargetPractice.class, 5));
        GameHarness.advance(0.5);
        return (TargetPractice) GameHarness.currentLayer();
    }

    /** A gun fires at most once per 400 ms (of real time). */
    private static void waitForTheGunToBeReady(TargetPractice practice) {
        // Advances in 0.05 s steps, at most 100, until more than 400 ms of real time have passed
        // since lastGunShot; if that is already so, no step is taken.
        for (int i = 0; i < 100 && System.currentTimeMillis() - practice.lastGunShot <= 400; i++) GameHarness.advance(0.05);
    }

    private static CCMenuItem item(CCNode menu, int index) {
        // Relies on the menu's children being in the order that the indexes above use.
        return (CCMenuItem) menu.getChildren().get(index);
    }

    /** Where an empty bullet slot stands on screen, not under a button. */
    private static CGPoint reachableEmptySlot(TargetPractice practice) {
        for (CCNode slot : practice.bulletWrappers) {
            // The slot position is local to its parent, so it is converted to world space before
            // being checked against the screen and tapped.
            CGPoint p = slot.getParent().convertToWorldSpace(slot.getPosition().x, slot.getPosition().y);
            // A slot is empty when its kTagBulletBack child is hidden; it must also lie within 320
            // by 470 points and have no menu item on top of it.
            if (!slot.getChildByTag(Tags.MamboTag.kTagBulletBack).getVisible() && p.x > 0 && p.x < 320 && p.y > 0 && p.y < 470
                    && GameHarness.menuItemAt(p) == null) return p;
        }
        throw new AssertionError("no empty slot to tap");
    }

    private static SoundPool soundPool() throws Exception {
        // mSoundPool is a static AtomicReference, so get(null) reads it without an instance and
        // the inner get returns the pool.
        Field f = SoundManager.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return (SoundPool) ((AtomicReference<?>) f.get(null)).get();
    }
}
