/*
 * Drives the main menu hub. One test registers a player on the in-process server and holds a raw
 * presence socket open for it, so that player joins the menu's lineup. It drags the street until
 * her item is on screen, then reads her level and bounty from her speech bubble and the player's
 * level from the stats bar. Another test checks that, with no such player, the lineup holds at
 * least five items and none of type p. The third switches tabs and follows the back key.
 */
package com.calvanix.outlawsniper.cachedScenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.LevelHelper;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.scenes.Tags;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import gameserver.Player;

@RunWith(RobolectricTestRunner.class)
public class MainMenuJobTest {

    @Test
    public void theHubShowsTheStrangerFromTheServerAndTheStatsBar() throws Exception {
        GameServer server = GameServer.startInProcess();
        Player rosa = server.player("rosa-device");
        rosa.name = "Rosa";
        rosa.level = "7";
        // Try-with-resources keeps the socket open for the whole test. waitFor holds until the
        // server reports the player online, before the game launches.
        try (Socket stranger = new Socket(server.host, GameServer.PRESENCE_PORT)) {
            OutputStream out = stranger.getOutputStream();
            out.write("rosa-device::rosa-device\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            waitFor(rosa::online);

            MainActivity activity = GameHarness.launchNamed("Slim");
            assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
            MainMenu menu = (MainMenu) GameHarness.currentLayer();
            CCNode rosaItem = waitForLineupItem(menu, "Rosa");

            // drag the street until Rosa stands on screen
            float x = worldX(rosaItem);
            float half = rosaItem.getBoundingBox().size.width / 2;
            // The item's left edge starts past the window's right edge, so a drag is needed to
            // bring it into view.
            assertTrue("Rosa off screen before the drag", x - half > CCDirector.sharedDirector().winSize().width);
            // Drags from the item's x, which drag caps at 300, to x 160 at height 150.
            drag(x, 150, 160, 150);
            x = worldX(rosaItem);
            assertTrue("Rosa on screen at " + x, x - half < CCDirector.sharedDirector().winSize().width && x + half > 0);

            CCNode bubble = bubbleNamed(menu, "Rosa");
            assertNotNull(bubble);
            // The expected bounty is what LevelHelper gives for a level-7 target against the
            // player's own level, as a string to match the label text.
            String level = "7", bounty = String.valueOf(LevelHelper.getMaxReward("7", String.valueOf(activity.app.getLevel())));
            assertTrue(labels(bubble).contains(level));
            assertTrue(labels(bubble).contains(bounty));

            StatsBarLayer bar = menu.userstatsbar;
            assertEquals(String.valueOf(activity.app.getLevel()), ((CCLabel) bar.getChildByTag(Tags.MamboTag.kTagLevelNum)).getString());
        }
    }

    @Test
    public void theLineupFallsBackToBotsWhenTheServerHasNoStrangers() {
        GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        MainMenu menu = (MainMenu) GameHarness.currentLayer();
        GameHarness.advance(3);
        List<CCNode> lineup = lineup(menu);
        assertTrue(lineup.size() >= 5);
        for (CCNode item : lineup) {
            assertTrue(userData(item).toString(), !"p".equals(userData(item).get("type")));
        }
    }

    @Test
    public void theTabsSwitchBetweenTheWorldAndTheFriends() {
        MainActivity activity = GameHarness.launchNamed("Slim");
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 60));
        GameHarness.tap(((MainMenu) GameHarness.currentLayer()).userstatsbar.userstatsbar.getChildByTag(Tags.MamboTag.kTagFriendTab));
        assertTrue(GameHarness.waitForLayer(SocialMenu.class, 5));
        GameHarness.tap(((SocialMenu) GameHarness.currentLayer()).userstatsbar.userstatsbar.getChildByTag(Tags.MamboTag.kTagWorldTab));
        assertTrue(GameHarness.waitForLayer(MainMenu.class, 5));

        // back returns to the tab left, and back again leaves the game
        activity.onBackPressed();
        assertTrue(GameHarness.waitForLayer(SocialMenu.class, 5));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> userData(CCNode item) {
        return (HashMap<String, String>) item.getUserData();
    }

    /**
     * Only children whose user data is a HashMap count as lineup items; other nodes in
     * saloonOpponentsMenu are skipped.
     */
    private static List<CCNode> lineup(MainMenu menu) {
        List<CCNode> items = new java.util.ArrayList<CCNode>();
        for (CCNode item : menu.saloonOpponentsMenu.getChildren()) {
            if (item.getUserData() instanceof HashMap) items.add(item);
        }
        return items;
    }

    private static CCNode waitForLineupItem(MainMenu menu, String name) {
        // Polls up to 300 times in 0.1 s steps, 30 s of game time, rescanning the whole lineup
        // each pass because items may be added between frames.
        for (int i = 0; i < 300; i++) {
            for (CCNode item : lineup(menu)) {
                if (name.equals(userData(item).get("name"))) return item;
            }
            GameHarness.advance(0.1);
        }
        throw new AssertionError(name + " never stood in the lineup");
    }

    private static CCNode bubbleNamed(MainMenu menu, String name) {
        for (CCNode node : menu.parallaxScroller.getChildren()) {
            // A bubble is a parallax child whose user data is the string bubble and whose subtree
            // holds a label with the name.
            if ("bubble".equals(node.getUserData()) && labels(node).contains(name)) return node;
        }
        return null;
    }

    /**
     * Collects label strings depth first, the node's own before its children's; getChildren may be
     * null for a leaf.
     */
    private static List<String> labels(CCNode node) {
        List<String> strings = new java.util.ArrayList<String>();
        if (node instanceof CCLabel) strings.add(((CCLabel) node).getString());
        if (node.getChildren() != null) {
            for (CCNode child : node.getChildren()) strings.addAll(labels(child));
        }
        return strings;
    }

    private static float worldX(CCNode node) {
        // The content-size midpoint converted to world space gives the node's centre x on screen.
        return node.convertToWorldSpace(node.getContentSize().width / 2, node.getContentSize().height / 2).x;
    }

    /** A finger dragged across the screen in small steps. */
    private static void drag(float fromX, float y, float toX, float toY) {
        // The start x is capped at 300 so the finger lands on screen; convertToUI turns the GL
        // point into the view coordinates MotionEvent needs.
        CGPoint from = CCDirector.sharedDirector().convertToUI(CGPoint.make(Math.min(fromX, 300), y));
        float dx = toX - Math.min(fromX, 300);
        long down = SystemClock.uptimeMillis();
        // The distance to travel uses the uncapped start, so an item at x 900 still moves the
        // street 740 px toward x 160.
        float distance = fromX - toX;
        touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        float cx = from.x;
        while (distance > 0) {
            // Each event moves at most 100 px; for example, a distance of 250 is covered in steps
            // of 100, 100 and 50.
            float step = Math.min(100, distance);
            cx -= step;
            distance -= step;
            if (cx < 0) { // lift the finger and start again on the right
                touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cx + step, from.y, 0));
                GameHarness.advance(0.05);
                // After lifting the finger, the drag resumes from 300 less this step, so no
                // distance is lost; for example, cx of -40 with a step of 100 resumes at 200.
                cx = 300 - step;
                touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, from.y, 0));
            }
            touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, cx, from.y, 0));
            GameHarness.advance(0.02);
        }
        // A final lift, then half a second of game time before the caller reads positions.
        touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cx, from.y, 0));
        GameHarness.advance(0.5);
    }

    private static void touch(MotionEvent event) {
        CCDirector.sharedDirector().getOpenGLView().dispatchTouchEvent(event);
        // Each event is recycled after dispatch because MotionEvent.obtain takes it from a pool.
        event.recycle();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Polls at most 100 times in 0.05 s steps, 5 s of game time; the final assert rechecks the
        // condition, so a timeout fails here.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) GameHarness.advance(0.05);
        assertTrue(condition.getAsBoolean());
    }
}
