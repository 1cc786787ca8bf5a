package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.soundeffects.SoundManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sound toggle on the stats bar, and the game's sounds. */
@RunWith(RobolectricTestRunner.class)
public class SoundJobTest {

    /**
     * The toggle turns the background track off and on, and the saloon intro plays again on
     * return.
     */
    @Test
    public void theSoundButtonStopsAndStartsTheBackgroundTrackAndEffectsPlay() throws Exception {
        openMainMenu();
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.barintro)); // the saloon's intro
        assertTrue(backgroundTrack().isPlaying());

        tapSoundButton(); // off
        assertFalse(backgroundTrack().isPlaying());

        // Cleared so the next check sees only plays after sound comes back on.
        shadowOf(soundPool()).clearPlayed();
        tapSoundButton(); // on
        assertTrue(backgroundTrack().isPlaying());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.barintro));

        shootInPractice();
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.gun_pistol_fire));
    }

    @Test
    public void withSoundOffNoEffectPlays() throws Exception {
        openMainMenu();
        tapSoundButton(); // off
        shadowOf(soundPool()).clearPlayed();

        TargetPractice practice = shootInPractice();
        // One round fewer proves the shot was fired, so the missing sound is due to sound being
        // off.
        assertEquals(practice.getMaxAmmo() - 1, practice.getCurrAmmo()); // the shot was fired
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.gun_pistol_fire));
    }

    private static void openMainMenu() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.calvanix.deadoralive", 0).edit()
                .putLong("com.calvanix.deadoralive.slotLaunch", System.currentTimeMillis()).commit(); // no daily spin offer today
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        GameHarness.advance(1);
    }

    /**
     * The stats bar passes its touches on to the menus under it, and the placeholder art of the street's signs and
     * strangers fills the top of the screen: the player drags the street until the button stands clear of them
     * (between two strangers, whose breathing closes and opens the gap, so he waits a breath at each place).
     */
    private static void tapSoundButton() {
        CCMenuItem sound = GameHarness.item("soundToggleCallback");
        // Up to 12 leftward drags, each followed by up to 3 s for the button to stand clear.
        for (int i = 0; i < 12 && !GameHarness.waitFor(() -> GameHarness.pointAlone(sound) != null, 3); i++) {
            GameHarness.drag(250, 200, 100, 200);
        }
        GameHarness.tapMenuItemAlone(sound);
    }

    /** Back along the street to the practice sign, into target practice, and one shot. */
    private static TargetPractice shootInPractice() {
        CCMenuItem practice = GameHarness.item("targetCallback");
        // Drags the other way, up to 12 times, until the sign's centre is on screen.
        for (int i = 0; i < 12 && !onScreen(practice); i++) {
            GameHarness.drag(100, 200, 250, 200);
        }
        GameHarness.tapMenuItem(practice);
        assertTrue(GameHarness.waitForLayer(TargetPractice.class, 5));
        GameHarness.advance(0.5);
        // One tap in the practice scene, one shot; the ammo check in the callers proves it.
        GameHarness.tapAt(160, 100);
        GameHarness.advance(0.5);
        return (TargetPractice) GameHarness.currentLayer();
    }

    private static boolean onScreen(CCMenuItem item) {
        // Only the item's horizontal centre is tested; y is ignored.
        float x = item.convertToWorldSpace(item.getContentSize().width / 2, 0).x;
        return x > 0 && x < CCDirector.sharedDirector().winSize().width;
    }

    private static SoundPool soundPool() throws Exception {
        return (SoundPool) field("mSoundPool").get();
    }

    private static MediaPlayer backgroundTrack() throws Exception {
        return (MediaPlayer) field("mMediaPlayer").get();
    }

    /**
     * Both fields are static AtomicReferences on SoundManager, read with a null receiver. Renaming
     * either one breaks these tests with NoSuchFieldException.
     */
    private static AtomicReference<?> field(String name) throws Exception {
        Field f = SoundManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return (AtomicReference<?>) f.get(null);
    }
}
