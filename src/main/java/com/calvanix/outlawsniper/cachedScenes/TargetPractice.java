/*
 * Runs a shooting-range scene with six duck targets on alternating short and tall posts, plus
 * menus for choosing an aim-inversion mode, resetting the ducks and showing help. The constructor
 * builds every sprite and menu once, and onEnter then only restores visibility, clears the hit
 * flags and reselects the saved inversion button. fireGun tests the bullet point, or the shotgun's
 * extra points, against each duck's outline in list order and flags the first duck hit. It then
 * runs a flip action whose midpoint callback, replaceDummy, swaps in that duck's fallen sprite.
 * When all six ducks are down, fireGun sets an atomic flag that the per-frame tutorialUpdate
 * consumes to advance the tutorial.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.util.Log;

import com.calvanix.cocos2d.convenience_methods.NodePositioning;
import com.calvanix.outlawsniper.GunInfo;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.collision_detection.CocosCollissionDetection;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;
import com.calvanix.outlawsniper.soundeffects.SoundManager;
import com.calvanix.outlawsniper.sprites.DefaultCharacter;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.camera.CCOrbitCamera;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class TargetPractice extends SharedShooter {

    /**
     * Upright duck on the leftmost stand; its Alt partner is the fallen image at the same position
     * one z-level lower, hidden until replaceDummy swaps the two.
     */
    public CCSprite target1;
    public CCSprite target1Alt;

    public CCSprite target2;
    public CCSprite target2Alt;

    public CCSprite target3;
    public CCSprite target3Alt;

    public CCSprite target4;
    public CCSprite target4Alt;

    public CCSprite target5;
    public CCSprite target5Alt;

    public CCSprite target6;
    public CCSprite target6Alt;

    /**
     * Odd-numbered posts use the short image and even-numbered ones the tall image, so they
     * alternate left to right under the two rows of ducks.
     */
    public CCSprite post1;
    public CCSprite post2;
    public CCSprite post3;
    public CCSprite post4;
    public CCSprite post5;
    public CCSprite post6;

    CCAnimation targetAnimation;
    CCAnimate targetFallAction;
    /**
     * Holds the four inversion buttons; each handler unselects every child of this menu before
     * selecting itself, so exactly one appears selected.
     */
    CCMenu inversionMenu = null;
    CCMenuItemSprite normalBtn = null;
    CCMenuItemSprite invertYBtn = null;
    CCMenuItemSprite invertXBtn = null;
    CCMenuItemSprite invertXYBtn = null;
    CCOrbitCamera orbit;
    /**
     * The upright ducks in order 1 to 6; fireGun tests them in this order and stops at the first
     * hit, so on overlap the lower-numbered duck wins.
     */
    ArrayList<CCSprite> collisionItems;
    /**
     * One-shot flags set by fireGun and cleared by replaceDummy once the fallen sprite has been
     * swapped in.
     */
    boolean hitTarget1;
    boolean hitTarget2;
    boolean hitTarget3;
    boolean hitTarget4;
    boolean hitTarget5;
    boolean hitTarget6;
    /**
     * Unlike the hit flags these stay set until onEnter, so together they record which ducks have
     * fallen during this visit to the scene.
     */
    boolean target1down = false;
    boolean target2down = false;
    boolean target3down = false;
    boolean target4down = false;
    boolean target5down = false;
    boolean target6down = false;

    private final static String TAG = "TargetPracticeParallax";

    /**
     * Handoff from fireGun to the scheduled tutorialUpdate: set once when all six ducks are down,
     * and cleared by tutorialUpdate when it acts on it.
     */
    AtomicBoolean tutorialUpdateMessage;
    /**
     * Never cleared in onEnter, so the all-ducks-down tutorial step is raised at most once per
     * instance of the scene.
     */
    boolean targetsKnockedDownTutorialStepShown = false;

    public TargetPractice() {
        super(true);
        // All sprites are created here rather than in onEnter, so re-entering the scene reuses
        // them.
        initSprites();
    }


    /**
     * Called by the reset menu item with that item as sender and by onEnter with null; the sender
     * is not read. Only visibility changes, so the down flags keep their values.
     */
    public void resetTargets(Object sender) {
        target1.setVisible(true);
        target1Alt.setVisible(false);

        target2.setVisible(true);
        target2Alt.setVisible(false);

        target3.setVisible(true);
        target3Alt.setVisible(false);

        target4.setVisible(true);
        target4Alt.setVisible(false);

        target5.setVisible(true);
        target5Alt.setVisible(false);

        target6.setVisible(true);
        target6Alt.setVisible(false);
    }

    public void unselectInversionMenu() {
        // Every child is cast to CCMenuItemSprite, so inversionMenu must only ever contain such
        // items.
        for (CCNode item : inversionMenu.getChildren()) {
            CCMenuItemSprite menuItem = (CCMenuItemSprite) item;
            menuItem.unselected();
        }
    }

    /**
     * The four inversion handlers share one pattern: store key 0 (normal), 1 (invert X), 2 (invert
     * Y) or 3 (invert both), then reselect the sender and call refreshInversionKeys. onEnter
     * relies on this same numbering to pick the button to highlight.
     */
    public void normal(Object sender) {
        app.setInversionKey(0);
        unselectInversionMenu();
        ((CCMenuItemSprite) sender).selected();
        refreshInversionKeys();
    }

    public void invertX(Object sender) {
        app.setInversionKey(1);
        unselectInversionMenu();
        ((CCMenuItemSprite) sender).selected();
        refreshInversionKeys();
    }

    public void invertY(Object sender) {
        app.setInversionKey(2);
        unselectInversionMenu();
        ((CCMenuItemSprite) sender).selected();
        refreshInversionKeys();
    }

    public void invertXY(Object sender) {
        app.setInversionKey(3);
        unselectInversionMenu();
        ((CCMenuItemSprite) sender).selected();
        refreshInversionKeys();
    }


    @Override
    public void onEnter() {
        super.onEnter();
        activity.setBusy();
        repositionBulletSprites(true);
        resetTargets(null);
        // Both children are looked up by tag; the reset menu was added with kTagTargetResetMenu in
        // initSprites.
        getChildByTag(Tags.MamboTag.kTagTargetResetMenu).setVisible(true);
        getChildByTag(Tags.MamboTag.kStatusBarTarget).setVisible(true);

        // Maps the stored key back to its button: 0 to normal, 1 to invert X, 2 to invert Y, and
        // any other value, including 3, to invert both.
        int inversionIndex = app.getInversionKey();

        if (inversionIndex == 0) {
            normalBtn.selected();
        }
        else if (inversionIndex == 1) {
            invertXBtn.selected();
        } else if (inversionIndex == 2) {
            invertYBtn.selected();
        } else {
            invertXYBtn.selected();
        }

        SoundManager.stopBGTrack();

        ((CCMenu) getChildByTag(Tags.MamboTag.kTagTargetResetMenu)).setIsTouchEnabled(true);

        // Makes every duck in the collision list visible, and the six posts as well.
        for (CCSprite sprite : collisionItems) {
            sprite.setVisible(true);
            post1.setVisible(true);
            post2.setVisible(true);
            post3.setVisible(true);
            post4.setVisible(true);
            post5.setVisible(true);
            post6.setVisible(true);
        }

        // Clears both flag sets so a new visit starts with no ducks counted as down.
        hitTarget1 = false;
        hitTarget2 = false;
        hitTarget3 = false;
        hitTarget4 = false;
        hitTarget5 = false;
        hitTarget6 = false;
        target1down = false;
        target2down = false;
        target3down = false;
        target4down = false;
        target5down = false;
        target6down = false;

        // On the target-practice-arrow tutorial step a bullet is taken out of the cylinder as the
        // scene opens.
        if (Tutorial.nextIf(Tutorial.TutorialIds.kTargetPracticeArrow)) {
            removeBulletFromCylinder();
        }

        // The tutorial poller runs every frame (interval 0) only while the first-use experience is
        // incomplete; onExit unschedules it.
        if (!activity.fueComplete) {
            schedule("tutorialUpdate", 0.0f);
        }

        unFreeze(true);
    }

    @Override
    public void onExit() {
        super.onExit();
        unschedule("tutorialUpdate");
    }

    public void initSprites() {

        // Window size in points; every position and scale below is a fraction of it, so the layout
        // adapts to the screen.
        CGSize s = CCDirector.sharedDirector().winSize();

        CCSprite resetButton = CCSprite.sprite("button-reset.png", true);
        resetButton.setTag(Tags.MamboTag.kTagResetButtonSprite);

        CCSprite normal = CCSprite.sprite("control-normal.png", true);
        CCSprite normalSelected = CCSprite.sprite("control-normal1.png", true);
        normalBtn = CCMenuItemSprite.item(normal, normalSelected, this, "normal");
        normalBtn.setScaleAsPercentPWidth(0.21f);
        // The four inversion buttons sit at 75% of the height, centred at 13.8%, 37.9%, 62.1% and
        // 86.3% of the width, about 24% apart, in the order normal, invert Y, invert X, invert
        // both.
        normalBtn.setPosition(s.width * 0.138f, s.height * 0.75f);

        CCSprite invertY = CCSprite.sprite("control-invertY.png", true);
        CCSprite invertYSelected = CCSprite.sprite("control-invertY1.png", true);
        invertYBtn = CCMenuItemSprite.item(invertY, invertYSelected, this, "invertY");
        invertYBtn.setScaleAsPercentPWidth(0.21f);
        invertYBtn.setPosition(s.width * 0.379f, s.height * 0.75f);

        CCSprite invertX = CCSprite.sprite("control-invertX.png", true);
        CCSprite invertXSelected = CCSprite.sprite("control-invertX1.png", true);
        invertXBtn = CCMenuItemSprite.item(invertX, invertXSelected, this, "invertX");
        invertXBtn.setScaleAsPercentPWidth(0.21f);
        invertXBtn.setPosition(s.width * 0.621f, s.height * 0.75f);

        CCSprite invertXY = CCSprite.sprite("control-invertXY.png", true);
        CCSprite invertXYSelected = CCSprite.sprite("control-invertXY1.png", true);
        invertXYBtn = CCMenuItemSprite.item(invertXY, invertXYSelected, this, "invertXY");
        invertXYBtn.setScaleAsPercentPWidth(0.21f);
        invertXYBtn.setPosition(s.width * 0.863f, s.height * 0.75f);

        // The reset button uses the same sprite for its normal and selected images, so it shows no
        // pressed state.
        final CCMenuItemSprite target = CCMenuItemSprite.item(resetButton, resetButton, this, "resetTargets");
        target.setScaleAsPercentPWidth(0.2751f);

        float helpBtnScale = 0.12f;
        CCSprite help = CCSprite.sprite("help.png", true);
        CCSprite helpSelected = CCSprite.sprite("help1.png", true);
        CCMenuItemSprite helpButton = CCMenuItemSprite.item(help, helpSelected, this, "showHelp");
        helpButton.setScaleAsPercentPWidth(helpBtnScale);

        // Taken after scaling, so the measured size is the size on screen.
        CGSize resetBtnSize = target.getBoundingBox().size;

        CCMenu resetMenu = CCMenu.menu(target, helpButton);
        // Places the menu origin half a button in from the top-right corner, so the reset button,
        // at the origin, sits flush in that corner.
        resetMenu.setPosition(s.width - resetBtnSize.width * 0.5f, s.height - resetBtnSize.height * 0.5f);

        // Relative to the menu origin: the help button is centred 1.6 of its own widths to the
        // left of the reset button.
        helpButton.setPosition(-helpButton.getBoundingBox().size.width * 1.6f, 0);

        inversionMenu = CCMenu.menu(normalBtn, invertYBtn, invertXBtn, invertXYBtn);

        addChild(resetMenu, 1, Tags.MamboTag.kTagTargetResetMenu);
        addChild(inversionMenu, 10);

        initTargets();

        tutorialUpdateMessage = new AtomicBoolean(false);
    }

    public void initTargets() {

        MLog.i(TAG, "initTargets");

        post1 = CCSprite.sprite("post-short.png", true);
        post2 = CCSprite.sprite("post-tall.png", true);
        post3 = CCSprite.sprite("post-short.png", true);
        post4 = CCSprite.sprite("post-tall.png", true);
        post5 = CCSprite.sprite("post-short.png", true);
        post6 = CCSprite.sprite("post-tall.png", true);

        final CCSprite[] shortPosts = { post1, post3, post5 };
        final CCSprite[] tallPosts = { post2, post4, post6 };

        final CGSize s = CCDirector.sharedDirector().winSize();

        // Short and tall posts alternate from left to right
        for (int i = 0, n = -shortPosts.length; i < shortPosts.length; i++) {
            // A bottom-centre anchor makes y the post's foot, so posts with different heights and
            // scales stand on their given baselines.
            NodePositioning.changeAnchorPointWithoutChangingPosition(shortPosts[i], CGPoint.ccp(0.5f, 0f));
            shortPosts[i].setScaleAsPercentPHeight(0.102f);
            shortPosts[i].setPosition( (n++) * 0.1497f * s.width, s.height * -0.278f);

            NodePositioning.changeAnchorPointWithoutChangingPosition(tallPosts[i], CGPoint.ccp(0.5f, 0f));
            tallPosts[i].setScaleAsPercentPHeight(0.1538f);
            tallPosts[i].setPosition( (n++) * 0.1497f * s.width, s.height * -0.25f);

            background.addChild(shortPosts[i]);
            background.addChild(tallPosts[i]);
        }

        // After placement the short posts go back to a centre anchor while keeping their on-screen
        // spot; the tall posts get the same bottom-centre anchor again.
        for (int i = 0; i < shortPosts.length; i++) {
            NodePositioning.changeAnchorPointWithoutChangingPosition(tallPosts[i], CGPoint.ccp(0.5f, 0.0f));
            NodePositioning.changeAnchorPointWithoutChangingPosition(shortPosts[i], CGPoint.ccp(0.5f, 0.5f));
        }

        target1 = CCSprite.sprite("duck.png", true);
        target1.setScaleAsPercentPHeight(0.0705f);
        target1Alt = CCSprite.sprite("duck1.png", true);
        target1Alt.setScaleAsPercentPHeight(0.0705f);
        // Bottom-centre anchors on both images let the fallen duck share the upright duck's base
        // point.
        target1Alt.setAnchorPoint(.5f, 0);
        target1Alt.setVisible(false);

        target1.setAnchorPoint(.5f, 0);
        target1.setScaleAsPercentPHeight(0.0705f);
        target1.setUserData("target1");

        target2 = CCSprite.sprite("duck.png", true);
        target2Alt = CCSprite.sprite("duck1.png", true);
        target2Alt.setScaleAsPercentPHeight(0.0705f);
        target2Alt.setVisible(false);
        target2Alt.setAnchorPoint(.5f, 0);

        target2.setAnchorPoint(.5f, 0);
        target2.setScaleAsPercentPHeight(0.0705f);
        target2.setUserData("target2");

        target3 = CCSprite.sprite("duck.png", true);
        target3Alt = CCSprite.sprite("duck1.png", true);
        target3Alt.setScaleAsPercentPHeight(0.0705f);
        target3Alt.setVisible(false);
        target3Alt.setAnchorPoint(.5f, 0);

        target3.setAnchorPoint(.5f, 0);
        target3.setScaleAsPercentPHeight(0.0705f);
        target3.setUserData("target3");

        target4 = CCSprite.sprite("duck.png", true);
        target4Alt = CCSprite.sprite("duck1.png", true);
        target4Alt.setScaleAsPercentPHeight(0.0705f);
        target4Alt.setVisible(false);
        target4Alt.setAnchorPoint(.5f, 0);

        target4.setAnchorPoint(.5f, 0);
        target4.setScaleAsPercentPHeight(0.0705f);
        target4.setUserData("target4");

        target5 = CCSprite.sprite("duck.png", true);
        target5Alt = CCSprite.sprite("duck1.png", true);
        target5Alt.setScaleAsPercentPHeight(0.0705f);
        target5Alt.setVisible(false);
        target5Alt.setAnchorPoint(.5f, 0);

        target5.setAnchorPoint(.5f, 0);
        target5.setScaleAsPercentPHeight(0.0705f);
        target5.setUserData("target5");

        target6 = CCSprite.sprite("duck.png", true);
        target6Alt = CCSprite.sprite("duck1.png", true);
        target6Alt.setScaleAsPercentPHeight(0.0705f);
        target6Alt.setVisible(false);
        target6Alt.setAnchorPoint(.5f, 0);

        target6.setAnchorPoint(.5f, 0);
        target6.setScaleAsPercentPHeight(0.0705f);
        target6.setUserData("target6");

        ArrayList<CCSpriteFrame> spriteFrames = new ArrayList<CCSpriteFrame>();
        collisionItems = new ArrayList<CCSprite>();

        targetAnimation = CCAnimation.animation("fallOver", 0.1f, spriteFrames);
        targetFallAction = CCAnimate.action(targetAnimation);

        // Odd ducks use row one and stand above the short posts (post base -0.278 of the height);
        // even ducks use row two, higher up, above the tall posts (-0.25).
        float rowOne = s.height * -0.183f;
        float rowTwo = s.height * -0.1068f;

        // The x fractions are slots -3 to 2 times 0.1497 (-0.4491 = -3 × 0.1497), so each duck
        // lines up with the post of the same number.
        CGPoint target1Position = CGPoint.make(s.width * -0.44910002f, rowOne);
        CGPoint target2Position = CGPoint.make(s.width * -0.2994f, rowTwo);
        CGPoint target3Position = CGPoint.make(s.width * -0.1497f, rowOne);
        CGPoint target4Position = CGPoint.make(s.width * 0f, rowTwo);
        CGPoint target5Position = CGPoint.make(s.width * 0.1497f, rowOne);
        CGPoint target6Position = CGPoint.make(s.width * 0.2994f, rowTwo);

        target1.setPosition(target1Position);
        target1Alt.setPosition(target1.getPosition());

        target2.setPosition(target2Position);
        target2Alt.setPosition(target2.getPosition());

        target3.setPosition(target3Position);
        target3Alt.setPosition(target3.getPosition());

        target4.setPosition(target4Position);
        target4Alt.setPosition(target4.getPosition());

        target5.setPosition(target5Position);
        target5Alt.setPosition(target5.getPosition());

        target6.setPosition(target6Position);
        target6Alt.setPosition(target6.getPosition());


        // Upright ducks at z 10 draw over their fallen partners at z 9; only the first duck
        // carries the character tag.
        background.addChild(target1, 10, Tags.MamboTag.kTagCharacter);
        background.addChild(target2, 10);
        background.addChild(target3, 10);
        background.addChild(target4, 10);
        background.addChild(target5, 10);
        background.addChild(target6, 10);
        background.addChild(target1Alt, 9);
        background.addChild(target2Alt, 9);
        background.addChild(target3Alt, 9);
        background.addChild(target4Alt, 9);
        background.addChild(target5Alt, 9);
        background.addChild(target6Alt, 9);

        collisionItems.add(target1);
        collisionItems.add(target2);
        collisionItems.add(target3);
        collisionItems.add(target4);
        collisionItems.add(target5);
        collisionItems.add(target6);

        DefaultCharacter.getTargetVertices("stub", target1.getScale());

    }

    /**
     * Returns the centre point used to place a sprite's hit outline, or null when the sprite has
     * no user data; user data other than the six duck names gives the position unchanged.
     */
    private CGPoint getItemOffset(CCSprite item) {
        String itemData = (String) item.getUserData();
        CGPoint cp = null;

        if (itemData != null) {
            // Ducks are anchored at the bottom, so the centre is half the on-screen height up. A
            // duck at (100, -80) that is 40 tall gives (100, -60).
            if (itemData == "target1" || itemData == "target2" || itemData == "target3" || itemData == "target4" || itemData == "target5" || itemData == "target6") {
                // Targets are anchored at their bottom, so shift up to their vertical centre
                float itemHeight = item.getBoundingBox().size.height;

                float y = itemHeight * 0.5f;

                cp = CGPoint.ccp(item.getPosition().x, item.getPosition().y + y);
            } else
                cp = CGPoint.ccp(item.getPosition().x, item.getPosition().y);
        }

        return cp;
    }

    @Override
    public void fireGun() {

        long curTime = System.currentTimeMillis();

        // Shots are throttled: with the last shot at 1000 ms, a press at 1350 is ignored and one
        // at 1401 fires. The timestamp moves only when a shot is accepted, and nothing happens
        // without a bullet available.
        if (curTime - lastGunShot > 400 && bulletAva) {
            super.fireGun();

            lastGunShot = curTime;
            int bodyPart = -1;
            CCSprite collisionObjectHit = null;
            MLog.i(TAG, "collisionItems count" + collisionItems.size());

            CGPoint.zero();
            ArrayList<CGPoint> newShotgunPoints = new ArrayList<CGPoint>();

            // Every bullet point is derived from the current background offset, so hits are tested
            // in the same coordinates as the ducks, which are children of the background.
            CGPoint point1 = getBackgroundOffset();
            final CGPoint nonShotgunBulletHole = getNonShotgunBulletHole(point1);

            // The shotgun adds four more points from separate calls; the single bullet hole is
            // still computed and passed on for the hole drawing.
            if (gunTypeEnum == GunInfo.GunType.tShotgun) {
                newShotgunPoints.add(getNonShotgunBulletHole(point1));
                newShotgunPoints.add(getNonShotgunBulletHole(point1));
                newShotgunPoints.add(getNonShotgunBulletHole(point1));
                newShotgunPoints.add(getNonShotgunBulletHole(point1));
            }

            for (CCSprite collisionObject : collisionItems) {

                // Builds the duck's outline at its current centre and scale, grouped into parts;
                // PointIsInObject returns a part index or -1 for no part.
                ArrayList<ArrayList<CGPoint>> vertexArr = DefaultCharacter.getTargetVerticesCenteredAt(getItemOffset(collisionObject), (String)collisionObject.getUserData(), collisionObject.getScale());

                if (gunTypeEnum == GunInfo.GunType.tShotgun) {
                    // The duck counts as hit as soon as any one of the shotgun points lands inside
                    // its outline.
                    for (final CGPoint pointShot : newShotgunPoints) {
                        bodyPart = CocosCollissionDetection.PointIsInObject(pointShot, vertexArr);

                        if (bodyPart != -1) {
                            break;
                        }
                    }
                    Log.i(TAG, "shotgun points : " + newShotgunPoints);
                } else
                    bodyPart = CocosCollissionDetection.PointIsInObject(nonShotgunBulletHole, vertexArr);

                if (bodyPart != -1) {
                    collisionObjectHit = collisionObject;
                    break;
                }

            }

            final CCCallFunc callback = CCCallFunc.action(this, "replaceDummy");

            // On a miss only the miss holes are drawn and the method returns, so no flags change.
            if (bodyPart == -1) {
                addBulletHoleMisses(nonShotgunBulletHole, newShotgunPoints);
                return;
            }

            if (collisionObjectHit.getUserData() != null) {
                if ((String) collisionObjectHit.getUserData() == "target1") {
                    hitTarget1 = true;
                    target1down = true;
                    MLog.i(TAG, "hit target 1");
                } else if ((String) collisionObjectHit.getUserData() == "target2") {
                    MLog.i(TAG, "hit target 2");
                    hitTarget2 = true;
                    target2down = true;
                } else if ((String) collisionObjectHit.getUserData() == "target3") {
                    MLog.i(TAG, "hit target 3");
                    hitTarget3 = true;
                    target3down = true;
                } else if ((String) collisionObjectHit.getUserData() == "target4") {
                    MLog.i(TAG, "hit target 4");
                    hitTarget4 = true;
                    target4down = true;
                } else if ((String) collisionObjectHit.getUserData() == "target5") {
                    MLog.i(TAG, "hit target 5");
                    hitTarget5 = true;
                    target5down = true;
                } else if ((String) collisionObjectHit.getUserData() == "target6") {
                    hitTarget6 = true;
                    target6down = true;
                }

                // A quarter turn over 0.1 s, then replaceDummy swaps the visible sprites while the
                // duck is turned, then the reversed turn brings it back, now showing the fallen
                // image.
                CCOrbitCamera orbit = CCOrbitCamera.action(0.1f, 1, 0, 0, -90, 90, 0);
                CCSequence sequence = CCSequence.actions(orbit, callback, orbit.reverse());
                collisionObjectHit.runAction(sequence);

                addBulletHoleHits(nonShotgunBulletHole, newShotgunPoints);
                MLog.i(TAG, "which objects were hit: " + String.valueOf(target1down) + String.valueOf(target2down) + String.valueOf(target3down) + String.valueOf(target4down) + String.valueOf(target5down) + String.valueOf(target6down));
                // The all-down check runs only on a hit, and only until the step has been raised
                // once; all six down flags must be set.
                if (!targetsKnockedDownTutorialStepShown) {
                    if (target1down && target2down && target3down && target4down && target5down && target6down) {
                        MLog.i(TAG, "Starting target knock down complete.");
                        targetsKnockedDownTutorialStepShown = true;
                        tutorialUpdateMessage.set(true);
                    }
                }
            }
        }
    }


    /**
     * Runs on the scheduler's thread of updates and acts on the flag at most once per set, then
     * asks the tutorial to move on to its reload step if that step is next.
     */
    public void tutorialUpdate(float dt) {

        if (tutorialUpdateMessage.get()) {
            tutorialUpdateMessage.set(false);
            Tutorial.nextIf(Tutorial.TutorialIds.kTargetPracticeReload);
        }
    }

    @Override
    public void runAwayButtonClicked(Object sender) {

        super.runAwayButtonClicked(sender);

        MLog.i(TAG, "kTargetKnockDownComplete startmm");
        // After the shared handling, returns to the main menu layer.
        activity.startLayer(Tags.MamboTag.kTagMainMenuLayer, true);
    }

    /**
     * Handles one duck per call, the lowest-numbered one with a raised hit flag: clears that flag
     * and shows the fallen image in place of the upright one.
     */
    public void replaceDummy() {
        if (hitTarget1) {
            hitTarget1 = false;
            target1.setVisible(false);
            target1Alt.setVisible(true);

        } else if (hitTarget2) {
            hitTarget2 = false;
            target2.setVisible(false);
            target2Alt.setVisible(true);
        } else if (hitTarget3) {
            hitTarget3 = false;
            target3.setVisible(false);
            target3Alt.setVisible(true);
        } else if (hitTarget4) {
            hitTarget4 = false;
            target4.setVisible(false);
            target4Alt.setVisible(true);
        } else if (hitTarget5) {
            hitTarget5 = false;
            target5.setVisible(false);
            target5Alt.setVisible(true);
        } else if (hitTarget6) {
            hitTarget6 = false;
            target6.setVisible(false);
            target6Alt.setVisible(true);
            MLog.i(TAG,"hit target 6" + String.valueOf(target6.getVisible()));
        }
    }

    public void showHelp(Object sender) {
        MLog.i(TAG, "showHelp");
        // Marks the first help state only when the second is not already set, then shows the aim
        // help either way.
        if (!Tutorial.help2) {
            Tutorial.help1 = true;
        }

        Tutorial.showAimHelp();
    }

}
