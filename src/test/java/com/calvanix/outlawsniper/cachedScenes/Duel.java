package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvanix.outlawsniper.GameHarness;

import java.util.function.BooleanSupplier;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/* A player's part in a quick-draw duel, from the main menu: the steps the job tests share. */
final class Duel {

    private Duel() {
    }

    /** The device is on WiFi (without it the game always picks a bot, without asking the server). */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps quick draw on the main menu; the shootout against the opponent found. */
    static PvPShootout quickDraw() {
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        GameHarness.advance(1);
        GameHarness.tapInItsMenu(GameHarness.item("randomShootoutCallback"));
        assertTrue(GameHarness.waitForLayer(PvPShootout.class, 30));
        return (PvPShootout) GameHarness.currentLayer();
    }

    /** Taps ready on the prefight screen, waits in the holster for the DRAW button and taps it. */
    static void readyAndDraw(PvPShootout pvp) {
        GameHarness.advance(1);
        GameHarness.tapItem(GameHarness.item("startCallback"));
        CCMenuItem draw = null;
        for (int i = 0; i < 300 && draw == null; i++) {
            GameHarness.advance(0.1);
            draw = GameHarness.item("drawButtonCallback");
        }
        assertNotNull("the DRAW button shows", draw);
        GameHarness.tapItem(draw);
    }

    /** Aims at the bot by tilting, fires by touching when the scope is on it, reloads when empty; until the fight ends. */
    static void shootUntilTheFightEnds(PvPShootout pvp, double seconds) {
        shootUntil(pvp, seconds, () -> false);
    }

    /** As shootUntilTheFightEnds, stopping early once the condition holds. */
    static void shootUntil(PvPShootout pvp, double seconds, BooleanSupplier done) {
        String bot = pvp.characters.keySet().iterator().next();
        float tiltX = 0, tiltZ = 6;
        for (int i = 0; i < seconds * 5 && GameHarness.currentLayer() == pvp && !done.getAsBoolean(); i++) {
            if (!pvp.bulletAva) {
                reload(pvp);
                tiltZ = 6;
                continue;
            }
            CGPoint aim = pvp.getBackgroundOffset(), target = pvp.getPlayerOffset(bot);
            tiltX = Math.max(-1.8f, Math.min(1.2f, tiltX - 0.01f * (target.x - aim.x)));
            tiltZ = Math.max(4.5f, Math.min(7.4f, tiltZ - 0.01f * (target.y - aim.y)));
            if (Math.abs(target.x - aim.x) < 10 && Math.abs(target.y - aim.y) < 20
                    && (pvp.currAmmo > 1 || System.currentTimeMillis() - pvp.lastGunShot > 400)) {
                int fired = pvp.shotsFired;
                GameHarness.tapAt(250, 300);
                // the last bullet (fired 0.4 s after the one before, as the fight checks a shot for a hit only then)
                // is fired at the opponent as the others are
                if (pvp.currAmmo == 0) {
                    assertEquals("the fight counts the last bullet", fired + 1, pvp.shotsFired);
                }
            }
            hold(pvp, tiltX, tiltZ, 0.2);
        }
    }

    /** Holds the phone so for a while: the accelerometer's readings (gravity, 9.8 m/s², over the three axes). */
    private static void hold(PvPShootout pvp, float x, float z, double seconds) {
        GameHarness.tilt(x, (float) Math.sqrt(Math.max(0, 96 - x * x - z * z)), z, seconds);
    }

    /** Tilts the phone up to open the cylinder, taps each empty slot, tilts it back. */
    private static void reload(PvPShootout pvp) {
        for (int i = 0; i < 50 && !pvp.reload && GameHarness.currentLayer() == pvp; i++) {
            hold(pvp, 0, 9, 0.2);
        }
        GameHarness.advance(0.5);
        for (CCNode slot : pvp.bulletWrappers) {
            if (GameHarness.currentLayer() != pvp) {
                return; // the last bullet ended the fight: the taps would land on its summary
            }
            CGPoint world = pvp.gunCylinder.convertToWorldSpace(slot.getPosition().x, slot.getPosition().y);
            GameHarness.tapAt(world.x, world.y);
        }
        for (int i = 0; i < 50 && pvp.reload && GameHarness.currentLayer() == pvp; i++) {
            hold(pvp, 0, 6, 0.2);
        }
    }
}
