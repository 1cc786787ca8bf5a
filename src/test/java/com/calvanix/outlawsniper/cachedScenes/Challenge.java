package com.calvanix.outlawsniper.cachedScenes;

import com.calvanix.outlawsniper.GameHarness;
import com.calvanix.outlawsniper.OtherDevice;

import java.util.HashMap;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

/* A player's steps in a duel between this game and another device. */
final class Challenge {

    private Challenge() {
    }

    /** The other device connects, then this game starts as a returning player and shows him in its lineup. */
    static OtherDevice launchWithStranger(String did) throws java.io.IOException {
        OtherDevice other = new OtherDevice(did, "Ringo");
        GameHarness.launchNamed("Slim");
        if (!GameHarness.waitForLayer(MainMenu.class, 60)) throw new AssertionError("no main menu");
        within(20, () -> lineupSprite(did) != null);
        return other;
    }

    /** The other device challenges this game; returns once this game shows the fight. */
    static void challengedBy(OtherDevice other) {
        String me = com.calvanix.outlawsniper.GlobalDID.getDeviceId();
        other.send("MSG_START_CHALLENGE::" + other.did + "::" + me);
        other.opponent = me;
        if (!within(15, () -> GameHarness.currentLayer() instanceof PvPShootout)) throw new AssertionError("no fight");
    }

    static CCNode lineupSprite(String did) {
        MainMenu menu = (MainMenu) GameHarness.currentLayer();
        for (CCNode n : menu.saloonOpponentsMenu.getChildren()) {
            if (n.getUserData() != null && did.equals(((HashMap<?, ?>) n.getUserData()).get("did"))) return n;
        }
        return null;
    }

    /** On the main menu, drags the street along the ground until the stranger stands on screen, then taps him. */
    static void tapStranger(String did) {
        tapStranger(did, null);
    }

    /** The same, with something happening elsewhere while the finger is down. */
    static void tapStranger(String did, Runnable whileDown) {
        CCNode stranger = lineupSprite(did);
        if (stranger == null) throw new AssertionError(did + " is not in the lineup");
        CGSize win = CCDirector.sharedDirector().winSize();
        for (int i = 0; i < 40 && GameHarness.pointInItsMenu((org.cocos2d.menus.CCMenuItem) stranger) == null; i++) {
            GameHarness.drag(win.width * 0.95f, win.height * 0.32f, win.width * 0.05f, win.height * 0.32f);
        }
        // his sprite is placeholder art, wider than the screen, and the town's signs cover him: the tap goes to his menu
        GameHarness.tapInItsMenu((org.cocos2d.menus.CCMenuItem) stranger, whileDown);
    }

    /**
     * Advances the game until the condition holds, for at most the given seconds of real time: the presence
     * channel's pings and its 15 s watch go by the wall clock, which the game's time can fall behind.
     */
    static boolean within(double seconds, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) GameHarness.advance(0.1);
        return condition.getAsBoolean();
    }

    /** In the fight: waits for the DRAW button and taps it. */
    static PvPShootout draw(double seconds) {
        PvPShootout fight = (PvPShootout) GameHarness.currentLayer();
        for (int i = 0; i < seconds * 10 && !fight.drawMenu.getVisible(); i++) GameHarness.advance(0.1);
        if (!fight.drawMenu.getVisible()) throw new AssertionError("no DRAW button");
        GameHarness.tapMenuItem((CCMenuItem) fight.drawMenu.getChildren().get(0));
        return fight;
    }
}
