package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.GlobalDID;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;
import com.calvanix.outlawsniper.scenes.Tutorial.TutorialIds;

import java.lang.reflect.Field;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/*
 * A first launch played through as a new player plays it: Lefty sends him to practice, where the aim and
 * reload help show and close, the ducks are knocked down; back in town the first opponent (a tutorial bot) is beaten,
 * his bounty collected, Lefty's 100 gold bars granted, and Next leads on to the gun shop (kTagBuyNewGun).
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialFirstLaunchJobTest {

    @Test
    public void firstLaunchGoesThroughPracticeAndTheFirstFightToTheBountyAndOnToTheGunShop() throws Exception {
        MainActivity activity = GameHarness.launch();
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        assertBubble("1");
        next();

        // The item is found by its callback name, not by its position in a menu.
        GameHarness.tapItem(GameHarness.item("targetCallback"));
        assertTrue(GameHarness.waitForLayer(TargetPractice.class, 5));
        GameHarness.advance(1);
        TargetPractice practice = (TargetPractice) GameHarness.currentLayer();
        assertBubble("2");
        next();
        // The shooting help is the kTargetPracticeTwist step, shown after the Next of bubble 2.
        assertStep(TutorialIds.kTargetPracticeTwist);
        assertTrue("how to shoot", Tutorial.popup.getChildByTag(Tags.MamboTag.kTagHelpTitle).getVisible());
        next(); // its close button
        assertFalse(Tutorial.popup.getVisible());

        knockDownTheDucks(practice);
        assertBubble("targetsAllDown");
        next();
        // The Next on the all-down bubble takes the player back to town.
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 5));
        GameHarness.advance(1);
        assertBubble("kTargetFirstOpponent");
        next();
        assertStep(TutorialIds.kTargetFirstOpponentArrow);
        MainMenu town = (MainMenu) GameHarness.currentLayer();
        assertTrue("the arrow to the saloon", town.pointer.getVisible());

        tapAnOpponentInTheLineup();
        assertTrue(GameHarness.waitForLayer(PvPShootout.class, 30));
        PvPShootout pvp = (PvPShootout) GameHarness.currentLayer();
        // The first opponent of the tutorial is always a bot.
        assertTrue(pvp.opponet.getIsBot());
        Duel.readyAndDraw(pvp);
        Duel.shootUntilTheFightEnds(pvp, 150);
        assertTrue(GameHarness.waitForLayer(FightSummaryLayer.class, 10));
        // winLoseArgs holds strings, so the win is compared as "true".
        assertEquals("true", activity.winLoseArgs.get("didUserWin"));
        // Gold is read before the reward is collected, so the 100-bar grant can be checked as a
        // difference.
        int gold = activity.app.getPremiumCurrency();
        GameHarness.tapItem(GameHarness.item("rewardButtonPressed"));
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 10));
        GameHarness.advance(1);

        assertBubble("kTagWonBounty");
        assertEquals(gold + 100, activity.app.getPremiumCurrency());
        GameServer server = GameServer.startInProcess();
        // The server's record must reach the same total. It is polled for up to 5 seconds because
        // it arrives later than the local balance.
        assertTrue(GameHarness.waitFor(() -> String.valueOf(gold + 100).equals(server.player(GlobalDID.getDeviceId()).gold), 5));
        next();
        assertStep(TutorialIds.kTagBuyNewGun); // the gun shop comes next; the name entry ends the tutorial
        assertBubble("kTagBuyNewGun");
        assertNull("no name overlay yet", activity.findViewById(R.id.enter_name_textfield));
    }

    private static void assertBubble(String key) {
        // Every line of the bubble text for key must be on screen. Extra labels do not fail the
        // check.
        assertTrue(GameHarness.labels() + " shows " + key, GameHarness.labels().containsAll(MainActivity.getBubbleArray(key)));
    }

    private static void assertStep(TutorialIds step) {
        // currentStep holds the ordinal of the TutorialIds value.
        assertEquals(step.ordinal(), Tutorial.popup.currentStep);
    }

    /** Lefty's Next (or OK, or the help's close) button. */
    private static void next() {
        GameHarness.tapItem(GameHarness.item("nextButtonPressed"));
        GameHarness.advance(0.5);
    }

    /** Aims at each standing duck by tilting and fires when the scope is on it; when the gun is empty, the reload help shows: close it, reload. */
    private static void knockDownTheDucks(TargetPractice practice) {
        CCSprite[] ducks = { practice.target1, practice.target2, practice.target3, practice.target4, practice.target5, practice.target6 };
        float tiltX = 0, tiltZ = 6.24f;
        // At most 600 passes. The loop stops as soon as the tutorial reaches
        // kTargetKnockDownComplete.
        for (int i = 0; i < 600 && Tutorial.popup.currentStep < TutorialIds.kTargetKnockDownComplete.ordinal(); i++) {
            // An empty gun must bring up the reload help, which is closed before reloading.
            if (practice.getCurrAmmo() == 0) {
                assertStep(TutorialIds.kTargetPracticeReload);
                assertTrue("how to reload", Tutorial.popup.getChildByTag(Tags.MamboTag.kTagHelpTitle).getVisible());
                next();
                reload(practice);
                continue;
            }
            CCSprite duck = null;
            // Aims at the first standing duck, in array order.
            for (CCSprite d : ducks) if (duck == null && d.getVisible()) duck = d;
            if (duck == null) {
                // No duck is standing but the step is not reached yet, so time is let pass for the
                // tutorial to move on.
                GameHarness.advance(0.5);
                continue;
            }
            CGPoint aim = practice.getBackgroundOffset();
            // The aim point is the duck's position raised by half its height.
            CGPoint target = CGPoint.make(duck.getPosition().x, duck.getPosition().y + duck.getBoundingBox().size.height / 2);
            // Fires only when the aim is within 4 points on both axes.
            if (Math.abs(target.x - aim.x) < 4 && Math.abs(target.y - aim.y) < 4) {
                for (int k = 0; k < 100 && System.currentTimeMillis() - practice.lastGunShot <= 400; k++) GameHarness.advance(0.05);
                GameHarness.tapAt(160, 100);
                GameHarness.advance(0.5);
            }
            // Steps the tilt against the error at 0.005 per point, clamped to [-3, 3] for x and
            // [3, 9] for z. A target 40 points right of the aim moves tiltX by -0.2.
            tiltX = Math.max(-3f, Math.min(3f, tiltX - 0.005f * (target.x - aim.x)));
            tiltZ = Math.max(3f, Math.min(9f, tiltZ - 0.005f * (target.y - aim.y)));
            GameHarness.tilt(tiltX, 8, tiltZ, 0.3);
        }
        assertStep(TutorialIds.kTargetKnockDownComplete);
    }

    /** Tilts the gun up, taps the empty slots of the cylinder that no button covers, tilts it back. */
    private static void reload(TargetPractice practice) {
        GameHarness.tilt(0, 6, 8, 4);
        GameHarness.advance(0.5);
        for (CCNode slot : practice.bulletWrappers) {
            CGPoint p = slot.getParent().convertToWorldSpace(slot.getPosition().x, slot.getPosition().y);
            // Taps every reachable empty slot, so the gun need not be full afterwards.
            if (!slot.getChildByTag(Tags.MamboTag.kTagBulletBack).getVisible() && GameHarness.menuItemAt(p) == null) GameHarness.tapAt(p.x, p.y);
        }
        assertTrue(practice.getCurrAmmo() > 0);
        // Returns to the pose the aiming loop started from: x 0, z 6.24.
        GameHarness.tilt(0, 8, 6.24f, 3);
    }

    /** Drags the street until a point on screen reaches one of the lineup (the placeholder art makes them cover the screen), taps it. */
    private static void tapAnOpponentInTheLineup() throws Exception {
        CGSize win = CCDirector.sharedDirector().winSize();
        // selector is private in CCMenuItem. It is read by reflection to tell lineup items apart
        // from other menu items by their callback name.
        Field selector = CCMenuItem.class.getDeclaredField("selector");
        selector.setAccessible(true);
        for (int drags = 0; drags < 10; drags++) {
            // Scans the screen on a 10-point grid.
            for (float y = 10; y < win.height; y += 10) {
                for (float x = 10; x < win.width; x += 10) {
                    CCMenuItem at = GameHarness.menuItemAt(CGPoint.make(x, y));
                    if (at != null && "challengePlayerCallback".equals(selector.get(at))) {
                        GameHarness.tapAt(x, y);
                        return;
                    }
                }
            }
            // A right-to-left drag across the middle scrolls the street. The search gives up after
            // 10 drags.
            GameHarness.drag(win.width * 0.95f, win.height * 0.5f, win.width * 0.05f, win.height * 0.5f);
        }
        throw new AssertionError("no opponent of the lineup can be tapped");
    }
}
