/*
 * Runs a cocos2d shooting layer: a composite background panned by device tilt, a gun sprite with a
 * scope reticle, a row of ammo sprites, and reloading by tilting and then tapping chambers. The
 * constructor loads sprites and overlays. onEnter then steps refreshLoop through steps 0 to 8,
 * which fetches the current gun, rebuilds the gun and scope when the gun changes, builds the ammo
 * row and reload chambers, and schedules updateShared. Accelerometer callbacks filter tilt into
 * viewport_centerX/Y and move the background. gunUpdate reads the filtered z to enter or leave
 * reload mode, and touches zoom the scope, fire and refill chambers through the shared currAmmo,
 * reload and bulletAva.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.util.Log;
import android.view.MotionEvent;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GunInfo;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.coordinate_manipulation.Coord;
import com.calvanix.outlawsniper.coordinate_manipulation.CoordConverter;
import com.calvanix.outlawsniper.exceptions.CustomExceptionList;
import com.calvanix.outlawsniper.scenes.CompositeBackground;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;
import com.calvanix.outlawsniper.soundeffects.SoundManager;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class SharedShooter extends CCLayer
{
    private static final String TAG = "ShootingLayer";

    // member variables
    public CompositeBackground background;
    public String gunType;

    /**
     * Vertical band used only by scaleBulletHole, whose span of 440 (875 - 435) turns the
     * viewport's height into a bullet-hole scale.
     */
    float maxSandMiss = 875f,
            minSandMiss = 435f;

    // used to flag if you can reload
    boolean noReload = false;
    /**
     * Millisecond timestamp of the last touch received while reload is true, written in
     * ccTouchesBegan.
     */
    long lastReload = 0;

    /**
     * Clamp limits for viewport_centerX/Y before the background is moved there;
     * loadRequiredSprites derives them from the background and screen sizes.
     */
    public float topScreenBounds;
    public float rightScreenBounds;
    public float bottomScreenBounds;
    public float leftScreenBounds;

    /**
     * explodingBulletCount and poisonBulletCount are how many special bullets to show; the
     * matching *Added values are countdowns reset from them in reloadBulletCasings and decremented
     * by addBullet. bulletTrans is the slot index while the ammo row is rebuilt.
     */
    int explodingBulletCount = 0,
            explodingBulletsAdded = 0,
            poisonBulletCount = 0,
            poisonBulletsAdded = 0,
            bulletTrans,
            minBulletTrans,
            maxBulletTrans,
            currAmmo,
            maxAmmo,
            bulletsReloaded = 6;

    CCSprite flash,
             bulletFlyingTowardsYou,
             gun,
             gunBack,
             gunCylinder,
             scopeImage1,
             scopeImage2a,
             scopeImage2b,
             scopeImage3a,
             scopeImage3b;

    CCMoveTo bulletFlyingAnimation;
    ArrayList<CCSprite> activeBullets;

    CCNode gunBackWrapper,
            gunCylinderWrapper,
            gunBackWrapper2,
            scopeWrapper;

    CGPoint cylinderPosition,
            gunWrapperPosition;

    /**
     * Resting positions of the four scope hash marks, computed in refreshPerFrame2; scaleWeapon
     * moves the marks back here when the zoom is released.
     */
    CGPoint opScopeImage2a,
            opScopeImage2b,
            opScopeImage3a,
            opScopeImage3b;

    GunInfo currentGun;
    GunInfo.GunType gunTypeEnum;

    int i;
    float x, y, z;

    float kAccelerometerMinStep,
            kAccelerometerNoiseAttenuation;

    double dt;

    /**
     * Half of how much larger the background is than the screen on each axis; tilting from the
     * centre to either end of an accel window scrolls this far.
     */
    float halfMaxScrollDistanceX,
            halfMaxScrollDistanceY;

    long lastUpdateAccel;

    public int screenWidth,
            screenHeight;

    long lastUpdate,
            lastRotation,
            elapsedTime,
            elapsedTimeRotation,
            elapsedTimeBG,
            lastGunShot;

    AppState app;
    long lastAccelUpdate = 0;

    float filterConstant,
            RC;

    ArrayList<CCSpriteFrame> bloodSplats = null;
    CCSprite bloodSplat = null,
            bloodSplat2 = null,
            bloodSplat3 = null,
            bloodSplat4 = null,
            bloodSplat5 = null;
    ArrayList<String> activeSpecialItems = null;

    boolean characterCanMove = false;
    public boolean stopFiring = true;

    CGPoint previousLocation = new CGPoint();
    protected CoordConverter coordConverter;
    public float viewport_centerX = -10;
    public float viewport_centerY = -10;
    public float minX, maxX, minY, maxY;

    /**
     * Tilt windows for the filtered x and z readings. The half ranges are computed once here and
     * are 1.5 for both axes; refreshInversionKeys shifts the z window but keeps its width at 3.0,
     * so 1.5 still matches.
     */
    public float minXAccel = -1.8f, centerXAccel = -0.15f, maxXAccel = 1.2f, halfXAccelRange = 0.5f*(maxXAccel-minXAccel);
    public float minZAccel = 4.5f, centerZAccel = 6.0f, maxZAccel = 7.5f, halfZAccelRange = 0.5f*(maxZAccel-minZAccel);
    /**
     * Z value that starts reload; gunUpdate resets it to maxZAccel, or to minZAccel when invertY
     * is set.
     */
    float zForReload;

    float lastFrameRate = 60;
    float maxFrameJump = 0;
    boolean finshedReloadingCasing = true;
    public long lastBGScroll = 0;
    /**
     * Seconds each background move lasts, recomputed from the frame rate in
     * ccAccelerometerChanged.
     */
    private float duration;

    public boolean invertX, invertY;
    public double maxXOChange = 90, maxYOChange = 45, minXOChange = 0, minYOChange = 0;
    float percentageDiff = 0;

	public boolean BGAnimDone = false;
    /**
     * True while currAmmo is above zero; it gates firing and the scope zoom on touch.
     */
    public boolean bulletAva = true;
    /**
     * Keeps the out-of-bullets prompt from being started twice. reloadCallback clears it when a
     * pass ends, and gunUpdate clears it when ammo returns.
     */
    boolean repeaterRunning = false;
    boolean showingScope = false;

    int ROTTAG = 12345;
    CCSprite outOfBullets = null;
    CGPoint initialBGPos = null;

    public Coord viewport_center = new Coord(900, 900);
    public int worldWidth = 2000;
    public int worldHeight = 200;
    private boolean inPreFightOrHolsterScreen = false;

 
    /**
     * reload is true while the gun is in reload pose; flashFinished is false while a firing
     * animation plays; rifleReloadDone lets only one rifle load animation run at a time.
     */
    boolean reload = false,
            flashFinished,
            rifleReloadDone = true;

    ArrayList<CCSpriteFrame> frames = null,
    		outOfBulletsFrames = null,
    		noBulletFrames = null,
    		coffinFrames = null;

    /**
     * Copied from the current gun. For pistol and shotgun these are chamber positions. For the
     * rifle, index 0 places the wrapper, index 1 is the bullet's rest spot and index 2 is where
     * its load animation ends.
     */
    ArrayList<CGPoint> reloadPoints = null;
    ArrayList<CCNode> bulletWrappers = null;
        
    /**
     * Distance, in the cylinder's or gun back's node space, within which a tap counts as hitting a
     * chamber.
     */
    float bulletRadius = 35;
    
    CCNode backgroundWrapper = null;
    CCSequence repeater = null;
    public ArrayList<CCSprite> bullets = null;

    float horiz_space = 10;
    float vert_space = 3;
    /**
     * Single background move action that ccAccelerometerChanged reuses.
     */
    CCMoveTo moveTo = null;
    ArrayList<CCSprite> shotgunBulletHoles = null; 
    CCSprite bulletHole, bulletHole2, bulletHole3, bulletHole4, bulletHole5;
    ArrayList<CCSprite> bloodBulletHoles = null;
    ArrayList<CCSpriteFrame> bulletHoleSand = null,
    		bulletHoleDuck = null; 

	CGSize s, compositebBackgroundSize; 

	public MainActivity activity = null;
	/**
	 * Screen position of the scope reticle's centre, set in refreshPerFrame2. It is the zero-tilt
	 * point for background scrolling and the position freeze snaps the background to.
	 */
	CGPoint startPos = null;

    /*
    Constructor for shooting basis
    */
    public SharedShooter(boolean isTargetPractice)
    {
    	// loadRequiredSprites must run before the rest, because the bullet holes and blood splats
    	// below are added to background, which that call creates. The gun, scope and ammo row are
    	// not built here; they wait for the refresh steps run from onEnter.
    	activity = (MainActivity) CCDirector.theApp; 
        loadRequiredSprites();

        // bullet hole sprites on the background, hidden until used
        activeSpecialItems = new ArrayList<String>();
        // bulletHole marks a single shot, or the centre pellet of a shotgun blast, and the other
        // four hold the shotgun's spread. All of them sit at z 1 on the background so they scroll
        // with it.
        bulletHole = CCSprite.sprite("dust0.png", true);
        bulletHole2 = CCSprite.sprite("dust0.png", true);
        bulletHole3 = CCSprite.sprite("dust0.png", true);
        bulletHole4 = CCSprite.sprite("dust0.png", true);
        bulletHole5 = CCSprite.sprite("dust0.png", true);

        bulletHole.setVisible(false);
        bulletHole2.setVisible(false);
        bulletHole3.setVisible(false);
        bulletHole4.setVisible(false);
        bulletHole5.setVisible(false);

        shotgunBulletHoles = new ArrayList<CCSprite>();
        shotgunBulletHoles.add(bulletHole2);
        shotgunBulletHoles.add(bulletHole3);
        shotgunBulletHoles.add(bulletHole4);
        shotgunBulletHoles.add(bulletHole5);
        
        background.addChild(bulletHole, 1, Tags.MamboTag.kTagBulletHole);
        background.addChild(bulletHole2, 1);
        background.addChild(bulletHole3, 1);
        background.addChild(bulletHole4, 1);
        background.addChild(bulletHole5, 1);


        // Out-of-bullets prompt, centred on screen at 70% of screen width; it is only added if no
        // child already carries its tag.
        outOfBullets = CCSprite.sprite("tilt-to-reload1.png",true);
	    outOfBullets.setScaleAsPercentPWidth(0.7f);
    	if (getChildByTag(Tags.MamboTag.kTagOutBullets) == null) { addChild(outOfBullets, 1, Tags.MamboTag.kTagOutBullets); }
    	s = CCDirector.sharedDirector().winSize();
    	outOfBullets.setPosition(s.width*0.5f, s.height/2f);

        CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
    	bulletHoleDuck = new ArrayList<CCSpriteFrame>();
        // j runs 1 to 2, so this loads the sparks1 and sparks2 frames, which addBulletHoleHits
        // shows on hits in target practice.
        for (int j = 1; j < 3; j++)
        {
            String fileName = String.format("sparks%s.png", String.valueOf(j));
            CCSpriteFrame frame = cache.getSpriteFrame(fileName);
            bulletHoleDuck.add(frame);
        }
        
    	bulletHoleSand = new ArrayList<CCSpriteFrame>();
        // Loads dust1 to dust3, which addBulletHoleMisses shows on misses.
        for (int j = 1; j < 4; j++)
        {
            String fileName = String.format("dust%s.png", String.valueOf(j));
            CCSpriteFrame frame = cache.getSpriteFrame(fileName);
            bulletHoleSand.add(frame);
        }

        outOfBulletsFrames = new ArrayList<CCSpriteFrame>();
        // Four prompt frames; index 0 is the resting frame that gunUpdate and reloadCallback
        // restore.
        for (int j = 1; j < 5; j++)
        {
            String fileName = String.format("tilt-to-reload%s.png", String.valueOf(j));
            CCSpriteFrame frame = cache.spriteFrameByName(fileName);
            outOfBulletsFrames.add(frame);
        }

        // One pass takes 1.4 s: a 0.3 s pause, four frames at 0.2 s each, another 0.3 s pause,
        // then reloadCallback. That callback clears repeaterRunning, so gunUpdate starts another
        // pass while ammo is still empty.
        CCCallFunc reloadCallback = CCCallFunc.action(this, "reloadCallback");
        CCIntervalAction delay1 = CCIntervalAction.action(0.3f);
        CCIntervalAction delay2 = CCIntervalAction.action(0.3f);
        CCAnimation noBullets = CCAnimation.animation("outOfBullets", 0.2f, outOfBulletsFrames);
        CCAnimate noBulletsAnimation = CCAnimate.action(noBullets, false);
        repeater = CCSequence.actions(delay1, noBulletsAnimation, delay2, reloadCallback);

        // Run once here and then hidden; gunUpdate restarts the sequence and sets the sprite's
        // visibility.
        outOfBullets.runAction(repeater);
        outOfBullets.setVisible(false);

        coffinFrames = new ArrayList<CCSpriteFrame>();
        // Loads coffin02 to coffin06, since j runs 2 to 6.
        for (int j = 2; j < 7; j++)
        {
            String fileName = String.format("coffin0%s.png", String.valueOf(j));
            CCSpriteFrame frame = cache.getSpriteFrame(fileName);
            coffinFrames.add(frame);
        }
        zForReload = maxZAccel;
        

        initStatusBar(isTargetPractice);

        bloodSplats = new ArrayList<CCSpriteFrame>();
        // Loads blood_splat_0 to blood_splat_3; frame 0 is the starting frame for all five splat
        // sprites.
        for (int j = 0; j < 4; j++)
        {
            String fileName = String.format("blood_splat_%s.png", String.valueOf(j));
            CCSpriteFrame frame = cache.getSpriteFrame(fileName);
            bloodSplats.add(frame);
        }
        
        // bloodSplat is the single-shot splat, and the four in bloodBulletHoles follow the
        // shotgun's spread points. All are scaled to 20% of screen width and hidden until a hit.
        bloodSplat =  CCSprite.sprite(bloodSplats.get(0));
        bloodSplat2 =  CCSprite.sprite(bloodSplats.get(0));
        bloodSplat3 =  CCSprite.sprite(bloodSplats.get(0));
        bloodSplat4 =  CCSprite.sprite(bloodSplats.get(0));
        bloodSplat5 =  CCSprite.sprite(bloodSplats.get(0));
        bloodBulletHoles = new ArrayList<CCSprite>();
        bloodBulletHoles.add(bloodSplat2);
        bloodBulletHoles.add(bloodSplat3);
        bloodBulletHoles.add(bloodSplat4);
        bloodBulletHoles.add(bloodSplat5);
        for(CCSprite c : bloodBulletHoles)
        {
	        c.setScaleAsPercentPWidth(0.2f);
	        c.setVisible(false);
	        background.addChild(c, 1);
        }


        bloodSplat.setScaleAsPercentPWidth(0.2f);
        bloodSplat.setVisible(false);
        background.addChild(bloodSplat, 1);

	    // set up blood screen sprite and overlay
	    CCSprite bloodScreen = CCSprite.sprite("get-hit-blood-big.png",true);
	    bloodScreen.setScaleAsPercentPHeight(1f);
	    bloodScreen.setVisible(false);
        addChild(bloodScreen, 1, Tags.MamboTag.kTagBloodScreen);
        
	    // set up explosion screen sprite and overlay
	    CCSprite explosionScreen =   CCSprite.sprite("get-hit-explosion.png",true);
	    explosionScreen.setScaleAsPercentPHeight(1f);
	    explosionScreen.setVisible(false);
        addChild(explosionScreen, 1, Tags.MamboTag.kTagExplosionScreen);

	    // set up poison screen sprite and overlay
	    CCSprite poisonScreen =   CCSprite.sprite("get-hit-poison.png", true);
	    poisonScreen.setScaleAsPercentPHeight(1f);
	    poisonScreen.setVisible(false);
        addChild(poisonScreen, 1, Tags.MamboTag.kTagPoisonScreen);
    }

    /**
     * Runs the full refresh sequence again, which rebuilds the gun and scope only if the current
     * gun changed, then hides the scope and blocks the zoom on touch.
     */
    public void refreshCurrentGun()
    {
        refreshAllLoops();
        Log.i(TAG, "hideScope refreshCurrentGun"); 
        hideScope();
    }


    /**
     * Builds the background and derives the scroll limits. For example, a background 2000 wide on
     * a 1280-wide screen gives rightScreenBounds 1000, leftScreenBounds 280 and
     * halfMaxScrollDistanceX 360, so a start x of 640 plus or minus 360 exactly spans the clamp
     * range.
     */
    public void loadRequiredSprites()
    {
        // ok - create and add nodes...
        backgroundWrapper = CCNode.node();
        background = CompositeBackground.make("shootout");

    	CGSize s = CCDirector.sharedDirector().winSize();
        compositebBackgroundSize = background.getBoundingBox().size;

        rightScreenBounds = compositebBackgroundSize.width*0.5f;
        topScreenBounds = compositebBackgroundSize.height*0.5f;

        leftScreenBounds = -rightScreenBounds + s.width;
        bottomScreenBounds = -topScreenBounds + s.height;

    	halfMaxScrollDistanceX = 0.5f*(compositebBackgroundSize.width - s.width);
    	halfMaxScrollDistanceY = 0.5f*(compositebBackgroundSize.height - s.height);
    	
    	backgroundWrapper.addChild(background);
        addChild(background, 1, Tags.MamboTag.kTagBackground);
        
    }

    /**
     * Order matters: refreshAllLoops sets app in refresh step 1, and refreshInversionKeys reads
     * app right after. The ammo is then refilled to the maxAmmo that step 6 loaded.
     */
    @Override
    public void onEnter()
    {
        super.onEnter();

	    setIsTouchEnabled(true);
        refreshLoopStep = 0;
        removeBloodOverlay();
        refreshAllLoops();
        refreshInversionKeys();
        finshedReloadingCasing = true;
        currAmmo = maxAmmo;
        bulletAva = true;
    }


    /**
     * Maps the stored inversion key to axis flips and windows. Key 0 is normal. Key 1 flips x and
     * moves the x centre to +0.06. Key 2 flips y and shifts the z window up by 0.75 to 5.25–8.25.
     * Any other key does both.
     */
    public void refreshInversionKeys()
    {
        int inversionIndex = app.getInversionKey();
        Log.i(TAG, "inversionIndex : "+inversionIndex);
        invertX = false;
        invertY = false;
        centerXAccel = -0.06f;
        // The defaults are restored first so a new key does not keep shifts left by an earlier
        // key; case 0 repeats them.
        minZAccel = 4.5f; centerZAccel = 6.0f; maxZAccel = 7.5f;

        switch(inversionIndex)
        {
        case 0:
            invertX = false;
            invertY = false;
            centerXAccel = -0.06f;
            minZAccel = 4.5f; centerZAccel = 6.0f; maxZAccel = 7.5f;
        	break;
        case 1:
        	centerXAccel = 0.06f;
            invertX = true;
            invertY = false;
            break;
        case 2:
            minZAccel = 5.25f; centerZAccel = 6.75f; maxZAccel = 8.25f;
            invertX = false;
            invertY = true;
            break;
        default:
            minZAccel = 5.25f; centerZAccel = 6.75f; maxZAccel = 8.25f;
            centerXAccel = 0.06f;
            invertX = true;
            invertY = true;
        	break;
        }
    }

    /**
     * Runs the refresh sequence synchronously in one call. Step 0 does nothing, steps 1 to 7 build
     * state, and step 8 falls to refreshLayerDone, which leaves refreshLoopStep at 9.
     */
    public void refreshAllLoops()
    {
        refreshLoopStep = 0;
        refreshLoop(0);
        refreshLoop(0);
        refreshLoop(0);
        refreshLoop(0);
        refreshLoop(0);
        refreshLoop(0);
        refreshLoop(0);
        refreshLoop(0);
        refreshLoop(0);
    }

    /**
     * Besides showing the reticle, hash marks and gun, this clears stopFiring and noReload, so
     * touches zoom the scope again and tilt can start a reload.
     */
    public void showScope()
    {
    	Log.i(TAG, "showScope");
        CCNode scope = getChildByTag(Tags.MamboTag.kScopeNode);
        scope.setVisible(true);
        scopeWrapper.setVisible(true);
        gun.setVisible(true);
        stopFiring = false;
        noReload = false;
        showingScope = true;
    }

    /**
     * Hides the reticle, hash marks and gun; stopFiring set to true stops ccTouchesBegan from
     * zooming the scope.
     */
    public void hideScope()
    {
    	getChildByTag(Tags.MamboTag.kScopeNode).setVisible(false);
        gun.setVisible(false);
        scopeWrapper.setVisible(false);
        stopFiring = true;
    }

    /**
     * Stops the shooter: reload is blocked, the per-frame update, tilt and touch input are turned
     * off, and the background is snapped back to startPos. That requires refreshPerFrame2 to have
     * run.
     */
    public void freeze()
    {
        noReload = true;
        Log.i(TAG, "hideScope freeze");
        hideScope();
        unschedule("updateShared");
        setIsAccelerometerEnabled(false);
        setIsTouchEnabled(false);
        background.stopAllActions();
        background.setPosition(startPos);
    }

    public void hideWeaponForTut()
    {
        gun.setVisible(false);
        hideScope();
    }

    public void showWeaponForTut()
    {
        gun.setVisible(true);
        showScope();
    }

    /**
     * Blocks input and updates the same way as freeze, but does not reposition the background.
     */
    public void animatedFreeze()
    {
    	noReload = true;
    	Log.i(TAG, "hideScope animatedFreeze");
        hideScope();
        unschedule("updateShared");
        setIsAccelerometerEnabled(false);
        setIsTouchEnabled(false);
        CCScaleTo bgScale = CCScaleTo.action(0.5f, 1.25f);
        background.runAction(bgScale);
        background.stopAllActions();
    }

    /**
     * Schedules updateShared with no interval, so it runs every frame. Only when firingAllowed is
     * set does it show the scope and let the character move.
     */
    public void unFreeze(boolean firingAllowed)
    {
    	BGAnimDone = true;
    	Log.i(TAG, "hideScope unfreeze");
    	schedule("updateShared");
        setIsAccelerometerEnabled(true);
        setIsTouchEnabled(true);
        if (firingAllowed) {
        	showScope();
        	characterCanMove = true;
		}
    }

    /**
     * Refresh step 1 sets app, the screen size s and gunTypeEnum from AppState.currentGun. Step 2
     * and refreshInversionKeys depend on these, so this step must run first.
     */
    public void refreshPerFrame1()
    {
        i = 0;
        app = (AppState) activity.getApplicationContext();
        s = CCDirector.sharedDirector().winSize();
    	flashFinished = true;
        setScale(1.0f);
        app.getCurrentGun();
        gunTypeEnum = AppState.currentGun.gunType;

        bulletHole.setVisible(false);
    }

    /**
     * Next step refreshLoop will run; onEnter and refreshAllLoops reset it to 0.
     */
    int refreshLoopStep;
    float origCharScale;
    
    /**
     * Refresh step 2 rebuilds the gun, its reload pose, the pistol cylinder and the scope, but
     * only when the gun from AppState is a different object from currentGun, since the test
     * compares references.
     */
    public void refreshPerFrame2()
    {
        GunInfo tempCurrentGun = app.getCurrentGun();

        // On first use nothing is removed. When the gun changes, the old gun, gun back and
        // cylinder nodes are removed by tag before new ones are made.
        if (currentGun == null || tempCurrentGun != currentGun)
        {
	        if (currentGun != null)
	        {
				removeChildByTag(Tags.MamboTag.kTagGun, true);
				removeChildByTag(Tags.MamboTag.kTagGunBack, true);
				removeChildByTag(Tags.MamboTag.kTagGunCylinder, true);
	        }

			currentGun = app.getCurrentGun();

            if (getChildByTag(Tags.MamboTag.kScopeNode) != null){
	            removeChildByTag(Tags.MamboTag.kScopeNode, true);
	            removeChild(scopeWrapper, true);
            }

            scopeWrapper = CCNode.node();
            scopeImage1 = CCSprite.sprite(currentGun.gunScopeFilename1, true);
            scopeImage2a = CCSprite.sprite(currentGun.gunScopeFilename3, true);
            scopeImage2a.setScaleAsPercentPHeight(0.0363f);
            scopeImage2b = CCSprite.sprite(currentGun.gunScopeFilename3, true);
            scopeImage2b.setScaleAsPercentPHeight(0.0363f);
            scopeImage3a = CCSprite.sprite(currentGun.gunScopeFilename2, true);
            scopeImage3a.setScaleAsPercentPWidth(0.0604f);
            scopeImage3b = CCSprite.sprite(currentGun.gunScopeFilename2, true);
            scopeImage3b.setScaleAsPercentPWidth(0.0604f);
            
            CGSize horizHashSize = scopeImage3a.getBoundingBox().size;
            CGSize vertHashSize = scopeImage2a.getBoundingBox().size;

	        // Reticle width as a fraction of screen width: 4% for the pistol, 12% for the shotgun,
	        // 18% for the rifle. Any other type keeps the earlier value.
	        switch (currentGun.gunType)
	        {
	        case tPistol:
	            // y : .43f of screen height
	            osScopeImage1a = 0.04f;
	            break;
	        case tShotgun:
	            // y : .43f of screen height
	            osScopeImage1a = 0.12f;
	            break;
	        case tRifle:
	            // y : .43f of screen height
	            osScopeImage1a = 0.18f;
	            break;
	        default:
	            break;
	        }
            scopeImage1.setScaleAsPercentPWidth(osScopeImage1a);

            CGSize scopeImageSize = scopeImage1.getBoundingBox().size;
            // Each hash mark sits just outside the reticle, centred at (0.5w, 0.43h). With a
            // reticle 40 high and a mark 20 high on a 720-high screen, the top mark is at y 309.6
            // + 20 + 10 = 339.6.
            opScopeImage2a = CGPoint.make(s.width * 0.5f, (s.height * 0.43f) + (scopeImageSize.height * 0.5f) + (vertHashSize.height * 0.5f));
            opScopeImage2b = CGPoint.make(s.width * 0.5f, (s.height * 0.43f) - (scopeImageSize.height * 0.5f) - (vertHashSize.height * 0.5f));
            opScopeImage3a = CGPoint.make((s.width * 0.5f) + (scopeImageSize.width * 0.5f) + (horizHashSize.width * 0.5f), s.height * 0.43f);
            opScopeImage3b = CGPoint.make((s.width * 0.5f) - (scopeImageSize.width * 0.5f) - (horizHashSize.width * 0.5f), s.height * 0.43f);

            scopeImage1.setPosition(CGPoint.make(s.width * 0.5f, s.height * 0.43f));
            scopeImage2a.setPosition(opScopeImage2a);
            scopeImage2b.setPosition(opScopeImage2b);
            scopeImage3a.setPosition(opScopeImage3a);
            scopeImage3b.setPosition(opScopeImage3b);

	        scopeImage1.setVisible(false);
            addChild(scopeImage1, 3, Tags.MamboTag.kScopeNode);
            // The reticle's centre becomes the rest point for tilt scrolling and for freeze.
            startPos = scopeImage1.getPosition();
            
            scopeWrapper.addChild(scopeImage2a);
            scopeWrapper.addChild(scopeImage2b);
            scopeWrapper.addChild(scopeImage3a);
            scopeWrapper.addChild(scopeImage3b);
            addChild(scopeWrapper, 4);

            frames = currentGun.frames;
            noBulletFrames = currentGun.noBulletFrames;

            // The gun starts on the first no-bullet frame, which shotDone also restores after each
            // shot.
            gun = CCSprite.sprite(noBulletFrames.get(0));
            CGPoint gunPosition = currentGun.gunNormalPosition;
            gun.setPosition(gunPosition);
            CGPoint gunSR = CGPoint.ccp(currentGun.gunNormalScale, currentGun.gunNormalRotation);
        	// gunNormalScale is used as a target width: dividing it by the content width makes the
        	// sprite that wide, whatever the texture's size. The rotation travels in the y slot of
        	// the same point.
        	gun.setScale(gunSR.x / gun.getContentSize().width);
        	gun.setRotation(gunSR.y);

            addChild(gun, 100, Tags.MamboTag.kTagGun);

            // gunBackWrapper2 holds the reload rotation and gunBackWrapper holds the reload
            // position, so gunUpdate can animate rotation and movement on separate nodes.
            gunBackWrapper2 = CCNode.node();
            gunBackWrapper = CCNode.node();
            gunBackWrapper2.addChild(gunBackWrapper);
            gunBackWrapper.setVisible(false);

            gunBack = CCSprite.sprite(currentGun.backsideImageFilename, true);
            CGPoint gunBackPosition = currentGun.gunFirePosition;

            CGPoint gunBackScaleRotation = CGPoint.ccp(currentGun.gunFireScale, currentGun.gunFireRotation);
        	gunBack.setScale(gunBackScaleRotation.x / gunBack.getContentSize().width);
        	gunBackWrapper2.setRotation(gunBackScaleRotation.y);
            gunBackWrapper.setPosition(gunBackPosition);
            gunWrapperPosition = gunBackWrapper.getPosition();
            addChild(gunBackWrapper, 3, Tags.MamboTag.kTagGunBack);
            gunBackWrapper.addChild(gunBack);
            
            // Only the pistol gets a separate cylinder, shown during reload. The cylinder's
            // resting position is kept for moveCylBack in gunUpdate.
            if (gunTypeEnum == GunInfo.GunType.tPistol)
            {
        	    gunCylinder = CCSprite.sprite(currentGun.cylinderImageFilename, true);
        	    gunCylinderWrapper = CCNode.node();
        	    gunCylinderWrapper.addChild(gunCylinder);
        	    gunCylinderWrapper.setVisible(false);
        	    CGPoint cylinderOffset = currentGun.cylinderStartPosition;
        	    CGPoint cylinderScaleRotation = CGPoint.ccp(currentGun.cylinderStartScale, currentGun.cylinderStartRotation);
        	    gunCylinderWrapper.setPosition(cylinderOffset);
        	    gunCylinder.setScale(cylinderScaleRotation.x);
        	    addChild(gunCylinderWrapper, 2, Tags.MamboTag.kTagGunCylinder);
        	    cylinderPosition = gunCylinderWrapper.getPosition();
            }
            else 
            {
        	    // For shotgun and rifle, gunCylinder refers to the gun back sprite, so chamber
        	    // wrappers and touch conversion in reloadAllBullets and ccTouchesBegan work
        	    // against that sprite.
        	    gunCylinder = gunBack;
            }

            reloadPoints = currentGun.reloadPos;
        }
    }

    public void setInHolsterOrPrefight(boolean f)
    {
    	inPreFightOrHolsterScreen = f; 
    }

    float osScopeImage1a;
    public void refreshPerFrame3() {}

    public void refreshPerFrame4() {}

    public void refreshPerFrame5() {}

    /**
     * Refresh step 6 needs currentGun from step 2 to read max ammo.
     */
    public void refreshPerFrame6() {
    	initBulletSprites();	
    }

    /**
     * Refresh step 7 needs reloadPoints and gunCylinder from step 2.
     */
    public void refreshPerFrame7() {
    	reloadAllBullets();
    }
 
    /**
     * Final refresh step: enables touch and schedules updateShared at a 1/120 s interval.
     */
    public void refreshLayerDone()
    {
    	setIsTouchEnabled(true);
    	schedule("updateShared", 1f/120f);
    }

    /**
     * Runs one refresh step per call and then advances the counter; steps 8 and above all call
     * refreshLayerDone. The dt parameter is ignored.
     */
    public void refreshLoop(float dt)
    {
        switch (refreshLoopStep)
        {
            case 0:
                break;
            case 1:
            	refreshPerFrame1();
                break;
            case 2:
            	refreshPerFrame2();
                break;
            case 3:
            	refreshPerFrame3();
                break;
            case 4:
            	refreshPerFrame4();
                break;
            case 5:
            	refreshPerFrame5();
                break;
            case 6:
            	refreshPerFrame6();
                break;
            case 7:
            	refreshPerFrame7();
                break;
            default:
            	refreshLayerDone();
                break;
        }

        refreshLoopStep++;
    }

    CGSize item_runButton_size;

    /**
     * Builds the saloon-return button at the top-left corner, scaled to 23% of screen width; with
     * tp set it is added but hidden.
     */
    public void initStatusBar(boolean tp)
    {
	    CCSprite salButton = CCSprite.sprite("button-saloon-return.png", true); 
	    CCSprite salButton1 = CCSprite.sprite("button-saloon-return1.png", true);  
        CCMenuItemSprite exitButton = CCMenuItemSprite.item(salButton, salButton1, this, "runAwayButtonClicked");
        s = CCDirector.sharedDirector().winSize();
        exitButton.setScaleAsPercentPWidth(0.23f);
        
        item_runButton_size = exitButton.getBoundingBox().size;

        CCMenu statusBar = CCMenu.menu(exitButton);
        statusBar.setTag(Tags.MamboTag.kShootingLayerTargetPracticeSaloon);
        statusBar.setPosition(CGPoint.ccp(item_runButton_size.width / 2.0f, s.height - item_runButton_size.height / 2.0f));
        if (tp)
        {
            statusBar.setVisible(false);
        }
       	addChild(statusBar, 100, Tags.MamboTag.kStatusBarTarget);
    }

    /**
     * Tick entry point that passes wall-clock milliseconds to gunUpdate.
     */
    public void updateShared(float dt)
    {
        long curTime = System.currentTimeMillis();
        gunUpdate(curTime);
    }

    /**
     * Called every tick. It builds fresh reload-pose actions, then uses the filtered tilt z to
     * move the gun into or out of reload pose. After that it shows or stops the out-of-bullets
     * prompt based on currAmmo.
     */
    public void gunUpdate(long curTime)
    {
        CGPoint origGunBackScaleRotation = CGPoint.ccp(currentGun.gunNormalScale, currentGun.gunNormalRotation);
        CGPoint gunBackPosition = currentGun.gunReloadPosition;
        CGPoint gunBackScaleRotation = CGPoint.ccp(currentGun.gunReloadScale, currentGun.gunReloadRotation);

        CCMoveTo moveCyl = null,
        		 moveCylBack = null;
        CCScaleTo scaleCyl = null,
        		 scaleCylBack = null;

        // The pistol cylinder grows to the end scale while moving, and returns to scale 1.0 at its
        // stored resting position.
        if (gunTypeEnum == GunInfo.GunType.tPistol)
        {
            CGPoint cylAdd = currentGun.cylinderEndPosition;
            scaleCyl = CCScaleTo.action(0.25f, CGPoint.ccp(currentGun.cylinderEndScale, currentGun.cylinderEndRotation).x);
            scaleCylBack = CCScaleTo.action(0.25f, 1.0f);
            moveCyl = CCMoveTo.action(0.25f, cylAdd);
            moveCylBack = CCMoveTo.action(0.25f, cylinderPosition);
        }

        // Scales are target widths divided by the gun sprite's content width, as in
        // refreshPerFrame2.
        CCScaleTo scaleGun = CCScaleTo.action(0.25f, gunBackScaleRotation.x / gun.getContentSize().width);
        CCScaleTo scaleGunDown = CCScaleTo.action(0.25f, origGunBackScaleRotation.x / gun.getContentSize().width);

        CGPoint gunAdd = gunBackPosition;
        CCRotateBy rotateGun = CCRotateBy.action(0.25f, gunBackScaleRotation.y);
        CCMoveTo moveGun = CCMoveTo.action(0.25f, gunAdd);
        CCMoveTo moveGunBack = CCMoveTo.action(0.25f, gunWrapperPosition);
        CCDirector.sharedDirector().winSize();

    	CCCallFunc gunRevCallback = CCCallFunc.action(this, "gunReverseDone");
        CCSequence reverseGun = CCSequence.actions(moveGunBack, gunRevCallback);
        
        // Tilt past the threshold starts reload, and any reading short of it undoes reload.
        // Without inversion, z clamped at maxZAccel 7.5 counts; with invertY, z at or below
        // minZAccel does.
        boolean startReload = false;
        boolean undoReload = false;
        if (invertY) 
        {
        	zForReload = minZAccel;
            if (z <= zForReload) { startReload = true; }
            else  { undoReload = true; }
        }
        else //  not inverted y
        {
        	zForReload = maxZAccel;
            if (z >= zForReload) { startReload = true; }
            else { undoReload = true; }
        }        
        

        // Entering reload needs reload false and noReload false. It snaps the back wrapper to its
        // rest spot, animates it into pose over 0.25 s and hides the scope.
        if (startReload && !reload && !noReload)
        {
            gunBackWrapper.setPosition(gunWrapperPosition);
            gunBackWrapper.setVisible(true);
            gunBack.runAction(scaleGun);
            gunBackWrapper.runAction(moveGun);
            gunBackWrapper2.runAction(rotateGun);
            hideScope();
            
            if (gunTypeEnum == GunInfo.GunType.tPistol)
            {
                gunCylinderWrapper.setVisible(true);
                gunCylinderWrapper.runAction(moveCyl);
                gunCylinder.runAction(scaleCyl);
            }
            
            reload = true;
        }
        else if (undoReload && reload)
        {
            // Leaving reload plays the pose in reverse. gunReverseDone then hides the wrappers and
            // shows the scope again at the end of the move.
            gunBack.runAction(scaleGunDown);
            gunBackWrapper.runAction(reverseGun);
            gunBackWrapper2.runAction(rotateGun.reverse());

            if (gunTypeEnum == GunInfo.GunType.tPistol)
            {
                gunCylinderWrapper.runAction(moveCylBack);
                gunCylinder.runAction(scaleCylBack);
            }

            reload = false;
        }
        
        // While ammo is empty and the gun is not in reload pose, one prompt pass starts per
        // repeaterRunning cycle. Otherwise the prompt is hidden, stopped and reset to its first
        // frame.
        if (!(outOfBullets == null || repeater == null))
        {
            if (currAmmo <= 0 && !reload)
            {
                if (!repeaterRunning)
                    {
                        repeaterRunning = true;
                        outOfBullets.runAction(repeater);
                        
                        // By Java precedence this reads as (popup hidden and tutorial at or past
                        // the reload step) or fueComplete. In every other case the tutorial
                        // advances from the twist step and the prompt stays hidden.
                        if (!Tutorial.popup.getVisible() && Tutorial.popup.currentStep >= Tutorial.TutorialIds.kTargetPracticeReload.ordinal() || activity.fueComplete)
                        {
                        	getChildByTag(Tags.MamboTag.kTagOutBullets).setVisible(true);
                        }
                        else
                        {
                        	Tutorial.nextIf(Tutorial.TutorialIds.kTargetPracticeTwist);
                        	getChildByTag(Tags.MamboTag.kTagOutBullets).setVisible(false);
                        }
                    }
            }
            else
            {
            	getChildByTag(Tags.MamboTag.kTagOutBullets).setVisible(false);
            	if (repeaterRunning)
                {
                    outOfBullets.stopAction(repeater);
                    repeaterRunning = false;
                }
            	outOfBullets.setDisplayFrame(outOfBulletsFrames.get(0));
            }
        }
    }


    /**
     * Keeps a node in place on screen while moving its anchor: the position shifts by the anchor
     * change times the bounding-box size. Moving the anchor from (0.5, 0.5) to (0, 0) on a 100×50
     * box shifts the position by (−50, −25).
     */
    public void changeAnchorPointWithoutChangingPosition(CCNode A, CGPoint newP)
    {
        CGPoint oldP = A.getAnchorPoint();
        CGPoint diff = CGPoint.ccpSub(newP, oldP);
        
        float xo = A.getPosition().x;
        float yo = A.getPosition().y;
        
        float width = A.getBoundingBox().size.width;
        float height = A.getBoundingBox().size.height;
        CGPoint newPos = CGPoint.make( (diff.x*width)+xo, (diff.y*height)+yo); 
        
		A.setAnchorPoint(newP);
		A.setPosition(newPos);
    }

    /**
     * Reads maxAmmo from the current gun, fills the ammo and redraws the row.
     */
    public void initBulletSprites()
    {
        maxAmmo = getMaxAmmo();
        minBulletTrans = 994;
        currAmmo = maxAmmo;
        reloadBulletCasings();
        bulletAva = true;
    }

    public void repositionBulletSprites(boolean inTargetPractice) {}

    /**
     * A reload adds a bullet with the reload sound; otherwise, if any are left, one is removed
     * with the fire sound. The result is clamped and the row is redrawn.
     */
    public void adjustCurrentAmmo()
    {   
        if (reload)
        {
            currAmmo++;
            playReloadSound();
        }
        else if (currAmmo > 0)
        {
            currAmmo--;
            playFireSound();
        }
            
        // For example, with maxAmmo 6 and currAmmo 6 during reload, the count goes to 7 and is
        // clamped back to 6, although the reload sound has already played.
        currAmmo = Math.max(Math.min(currAmmo, maxAmmo), 0);
        
        if (currAmmo > 0)
        {
        	bulletAva = true;
        }
        else
            bulletAva = false;

        reloadBulletCasings();
    }

    /**
     * Rebuilds the ammo row from scratch. Old bullets are removed by tags 0 to maxAmmo − 1, and
     * the special-bullet countdowns are reset so addBullet hands them out again from the first
     * slot.
     */
    public void reloadBulletCasings()
    {
  
    	for (int i=0; i<maxAmmo;i++)
    	{
    		removeChildByTag(i, true);
    	}

        bulletTrans = Tags.MamboTag.kTagBullet0.ordinal();
        explodingBulletsAdded = explodingBulletCount;
        poisonBulletsAdded = poisonBulletCount;
            
        Log.i(TAG, "maxAmmo : "+maxAmmo);

        // bulletTrans is both the loop counter and the slot index that addBullet reads, so it must
        // be advanced here after each add.
        while (bulletTrans <= (maxAmmo - 1))
        {
        	addBullet("bullet.png");
            bulletTrans++;
        }
    }

    /**
     * Creates the ammo sprite for slot bulletTrans: faded if that slot is empty, otherwise
     * possibly swapped for an exploding or poison bullet. Slot maxAmmo − 1 is placed rightmost
     * near the top edge.
     */
    public CCSprite addBullet(String frameName)
    {
        // Keeps the child tag within kTagBullet0's ordinal and maxAmmo − 1, the range
        // reloadBulletCasings removes.
        int tagInBounds = Math.min(maxAmmo - 1, Math.max(bulletTrans, Tags.MamboTag.kTagBullet0.ordinal()));

        CCSprite newBullet = CCSprite.sprite(frameName, true);

        boolean activeSpecialItem = false,
                explodingBullet = false,
                poisonBullet = false;
        // Only the first entry of activeSpecialItems is consulted.
        if (activeSpecialItems.size() > 0)
        {
            activeSpecialItem = true;
        }
            

        // Empty slots are the leftmost ones. With maxAmmo 6 and currAmmo 4, slots 0 and 1 give 6 >
        // 4 and 5 > 4 and are drawn at half opacity, while slot 2 gives 4 > 4, which is false.
        if ((maxAmmo - bulletTrans) > currAmmo) {

        	Log.i(TAG, "bulletTrans : "+bulletTrans+"currAmmo : "+currAmmo);

            newBullet.setOpacity(128);
        }
        else if (activeSpecialItem)
           {
                String item = activeSpecialItems.get(0);

	            if (item != null)
	            {
		            if (item.equalsIgnoreCase("explodingBullets"))
		            {
		                explodingBullet = true;
		            }
		            else if (item.equalsIgnoreCase("poisonBullets"))
		            {
		                poisonBullet = true;
		            }
	            }

                Log.i(TAG, "explodingBulletsAdded!! : "+explodingBulletsAdded);

                   
                boolean specialItemTaken = false;
                // An exploding bullet is used when the item is exploding bullets, or no poison
                // bullets are left to place, and some exploding ones remain.
                if ((explodingBullet || (poisonBulletsAdded == 0)) && (explodingBulletsAdded > 0))
                {
                	specialItemTaken = true;
                	newBullet = CCSprite.sprite("bullet-exploding.png", true);
                	explodingBulletsAdded--;
                	explodingBulletsAdded = Math.max(0, explodingBulletsAdded);
                }
                // A poison bullet is tried when the item is poison bullets, or when no exploding
                // bullets remain and none was taken for this slot; it is placed only if some
                // poison ones remain.
                if (poisonBullet || (explodingBulletsAdded == 0 && !specialItemTaken))
                {
                	Log.i(TAG, "poisonBulletsAdded!! : "+poisonBulletsAdded);

        	        if (poisonBulletsAdded > 0)
        	        {
	                	newBullet = CCSprite.sprite("bullet-poison.png", true);
	                    poisonBulletsAdded--;
	                    poisonBulletsAdded = Math.max(0, poisonBulletsAdded);
        	        }
                }
            }

        CGPoint pos;
        // The rightmost slot is at 57.5% of width in target practice and 92.5% otherwise, at 96%
        // of height.
        if (activity.targetPracticeLaunch)
    	{
        	pos = CGPoint.ccp(s.width*0.575f, s.height*0.96f);
    	}
        else
        {
            pos = CGPoint.ccp(s.width*0.925f, s.height*0.96f);
        }
            
        // Each slot sits 6% of screen width left of the next. On a 1000-wide screen outside target
        // practice, with maxAmmo 6, slot 0 is at 925 − 60 × 5 = 625.
        if (((maxAmmo - 1) - bulletTrans) == 0)
        {
        	newBullet.setPosition(pos);
        }	
        else
        {
        	newBullet.setPosition(pos.x - s.width*0.06f*((maxAmmo - 1) - bulletTrans), pos.y);
        }
        
        newBullet.setScaleAsPercentPWidth(0.035f);
        addChild(newBullet, 10, tagInBounds);

        return newBullet;
    }

    /**
     * Picks the load sound by gun type; other types play nothing.
     */
    public void playReloadSound()
    {
        if (gunTypeEnum == GunInfo.GunType.tPistol)
        {
            SoundManager.playSound(R.raw.gun_loadbullet02, 1);
        }
        else if (gunTypeEnum == GunInfo.GunType.tShotgun)
        {
        	SoundManager.playSound(R.raw.gun_loadbullet04, 1);
        }
        else if (gunTypeEnum == GunInfo.GunType.tRifle)
        {
        	SoundManager.playSound(R.raw.gun_loadbullet01, 1);
        }
    }

    public void playFireSound()
    {
        if (gunTypeEnum == GunInfo.GunType.tPistol)
        {
        	SoundManager.playSound(R.raw.gun_pistol_fire, 1);
        }
        else if (gunTypeEnum == GunInfo.GunType.tShotgun)
        {
        	SoundManager.playSound(R.raw.gun_shotgun_fire, 1);
        }
        else if (gunTypeEnum == GunInfo.GunType.tRifle)
        {
        	SoundManager.playSound(R.raw.gun_rifle_fire, 1);
        }
    }


    public int getMaxAmmo()
    {
        return currentGun.max_ammo;
    }


    public int getCurrAmmo()
    {
        return currAmmo;
    }


    /**
     * Converts the point under the scope into the background's unscaled coordinates. It uses the
     * screen centre for x and the reticle's y, undoes the background offset, then divides by its
     * scale.
     */
    CGPoint getBackgroundOffset()
    {
        CGSize s = CCDirector.sharedDirector().winSize();
        return CGPoint.ccp((-background.getPosition().x + s.width * 0.5f) / background.getScaleX(), (-background.getPosition().y + scopeImage1.getPosition().y) / background.getScaleY());
    }

    double Norm(double x, double y, double z)
    {
        return (Math.sqrt((x * x) + (y * y) + (z * z)));
    }

    /**
     * Returns v limited to the range from min to max inclusive.
     */
    double Clamp(double v, double min, double max)
    {
        if (v > max)
        	return max; 
        else if (v < min)
        	return min; 

        return v;
    }

    /**
     * Low-pass filters the tilt into x and z with an adaptive weight, maps the result to a
     * background position around startPos, clamps it, and moves the background there.
     */
    @Override
    public void ccAccelerometerChanged(float xAccel, float yAccel, float zAccel)
    {
        long curTime = System.currentTimeMillis();

        // Readings closer than 18 ms apart are dropped, which caps the filter at about 55 updates
        // a second.
        if (curTime - lastAccelUpdate > 18)
        {
        	lastAccelUpdate = curTime;
	        double d = filterConstant;
	
	        // Both axes use (1/60) / (1/60 + 0.2) ≈ 0.0769 as the full filter weight.
	        float dtX = 1.0f / 60.0f;  
	        float RCX = 0.2f;  
	        float filterConstantX = dtX / (dtX + RCX);
	        
	        float dtZ = 1.0f / 60.0f;  
	        float RCZ = 0.2f;  
	        float filterConstantZ = dtZ / (dtZ + RCZ);
	        
	        float kAccelerometerMinStepX = 1;  
	        float kAccelerometerMinStepZ = 2.5f;
	        
        	float kAccelerometerNoiseAttenuationX = 7.0f;  
	        float kAccelerometerNoiseAttenuationZ = 7.0f;
	
	        // The weight follows how much the magnitude changed compared with the filtered vector.
	        // For x, a change of 1 or less gives d 0 and a weight of 0.0769 / 7 ≈ 0.011; a change
	        // of 2 or more gives d 1 and the full 0.0769. For z the full weight needs a change of
	        // 5.
	        double dX = Clamp((Math.abs(Norm(x, y, z) - Norm(xAccel, yAccel, zAccel)) / kAccelerometerMinStepX) - 1.0f, 0.0f, 1.0f);
	        double alphaX = (dX * filterConstantX) + ((1.0f - dX) * filterConstantX / kAccelerometerNoiseAttenuationX);
	
	        double dZ = Clamp((Math.abs(Norm(x, y, z) - Norm(xAccel, yAccel, zAccel)) / kAccelerometerMinStepZ) - 1.0f, 0.0f, 1.0f);
	        double alphaZ = (dZ * filterConstantZ) + ((1.0f - dZ) * filterConstantZ / kAccelerometerNoiseAttenuationZ);
	        
	        // With the director at rotation 1 or 3, the device's y axis drives horizontal tilt.
	        if (CCDirector.sharedDirector().getRotation() == 1 || CCDirector.sharedDirector().getRotation() == 3)
	        {
	        	x = (float) ((yAccel * alphaX) + (x * (1.0f - alphaX)));
	            z = (float) ((zAccel * alphaZ) + (z * (1.0f - alphaZ)));
	        }
	        else
	        {   
	        	x = (float) ((xAccel * alphaX) + (x * (1.0f - alphaX)));
	            z = (float) ((zAccel * alphaZ) + (z * (1.0f - alphaZ)));

	        }
	
	        CCDirector.sharedDirector().winSize();
	
	        // clamp the filtered tilt and map it to a scroll offset around the start position
	        x = Math.min(maxXAccel, Math.max(x, minXAccel));
        	z = Math.min(maxZAccel, Math.max(z, minZAccel));
	        
	        // For example, x 0.6 with centre −0.06 gives 0.66 / 1.5 = 0.44. With
	        // halfMaxScrollDistanceX 360, that scrolls 158.4 from startPos.
	        float calculatedXScroll = halfMaxScrollDistanceX * ((x - centerXAccel) / halfXAccelRange);
	        float calculatedYScroll = halfMaxScrollDistanceY * ((z - centerZAccel) / halfZAccelRange);
	
        	if (invertX) calculatedXScroll = -1 * calculatedXScroll;
        	if (invertY) calculatedYScroll = -1 * calculatedYScroll;

	    	// The int cast truncates toward zero before clamping.
	    	viewport_centerX   = (int) (startPos.x + calculatedXScroll);
	    	viewport_centerY = (int) (startPos.y + calculatedYScroll);
	        	
	
	        viewport_centerX = Math.max(Math.min(viewport_centerX, rightScreenBounds), leftScreenBounds);
	        viewport_centerY = Math.max(Math.min(viewport_centerY, topScreenBounds), bottomScreenBounds);

	        // reuse a single move action; its duration grows as the frame rate drops
			if ((curTime - lastBGScroll) >= duration)
	        {
				float frameRate = CCDirector.sharedDirector().frameRateCalc_;
				lastFrameRate = frameRate;
				 
				// At 60 fps the move lasts 0.1 s; at 30 fps, (60 − 30) / 60 = 0.5 makes it 0.15 s.
				float frameRateAdj = (60f - frameRate)/60f;
				duration = 0.1f + 0.1f*frameRateAdj;
				if (moveTo == null)
				{
			    	  moveTo = CCMoveTo.action(1, CGPoint.ccp(viewport_centerX,  viewport_centerY));
			    	  moveTo.setTag(Tags.MamboTag.kTagMoveTo);
				}

				// Stopping first keeps only one move on the background. Resetting elapsed lets the
				// reused action start over toward the new end point.
				background.stopAllActions();
				moveTo.setEndPosition(CGPoint.make(viewport_centerX,  viewport_centerY));
				moveTo.setDuration(duration);
				moveTo.elapsed = 0;
				background.runAction(moveTo);
		        lastBGScroll = curTime;
	        }
        }
    }


    /**
     * Fires only with ammo left, the layer visible, the gun out of reload pose and the layer not
     * in the pre-fight or holster screen. The fire frames play at 0.1 s each, then shotDone resets
     * the gun's frame.
     */
    public void fireGun()
    {
    	long curTime = System.currentTimeMillis();

    	Log.i(TAG, "bulletAva "+bulletAva+"flashFinished "+flashFinished+"reload "+reload+"inPreFightOrHolsterScreen "+inPreFightOrHolsterScreen);
        if (bulletAva && getVisible() && !reload && !inPreFightOrHolsterScreen)
        {
        	CCCallFunc gunCallback = CCCallFunc.action(this, "shotDone");
            flashFinished = false;
            CCAnimation gunFire = CCAnimation.animation("fireGun", 0.1f, frames);
            CCAnimate fireGun = CCAnimate.action(gunFire, false);
            CCSequence gunSequence = CCSequence.actions(fireGun, gunCallback);

	        gun.runAction(gunSequence);
	        // With reload false, this takes one bullet off the count and the row.
	        removeBulletFromCylinder(); 

        }
        else
	        MLog.i(TAG, "couldn't shoot. bulletava?" + bulletAva + ", flashFinished?" + flashFinished + ", reload?" + reload + ", inPrefightOrHolsterScreen?" + inPreFightOrHolsterScreen);
    }


    /**
     * After taking a bullet off the count, this marks where a refill is needed. For the rifle, the
     * one wrapper's highlight and tap hint show when not full. For pistol and shotgun, the first
     * chamber still showing a bullet is emptied and highlighted.
     */
    public void removeBulletFromCylinder()
    {
    	MLog.i(TAG, "gunprob removeBulletFromCylinder") ;
    	adjustCurrentAmmo();

        if (gunTypeEnum == GunInfo.GunType.tRifle)
        {
            CCNode cilinderB = bulletWrappers.get(0);

            CCSprite tapHere = (CCSprite) cilinderB.getChildByTag(Tags.MamboTag.kTagTapHere); 
            CCSprite highlight = (CCSprite) cilinderB.getChildByTag(Tags.MamboTag.kTagBulletHighlight);
            if (currAmmo < maxAmmo) {
            	highlight.setVisible(true);
            	tapHere.setVisible(true);
            }
        }

        if (gunTypeEnum == GunInfo.GunType.tPistol || gunTypeEnum == GunInfo.GunType.tShotgun)
        {
            for (CCNode childSprite : bulletWrappers) 
            {
                CCSprite bulletBack = (CCSprite) childSprite.getChildByTag(Tags.MamboTag.kTagBulletBack);
                if (bulletBack.getVisible())
                {
                    bulletBack.setVisible(false);
                    CCSprite highlight = (CCSprite) childSprite.getChildByTag(Tags.MamboTag.kTagBulletHighlight);
                    CCSprite tapHere = (CCSprite) childSprite.getChildByTag(Tags.MamboTag.kTagTapHere);

                    highlight.setVisible(true);
                    tapHere.setVisible(true);

                    break;
                }
            }
        }
    }


    /**
     * Returns the first reload point within radius of touchPoint, or null. Each point is rotated
     * about (128, 128) by rotation and floored. Its x is then offset by the cylinder wrapper's x
     * minus half the cylinder width; its y is not offset.
     */
    public CGPoint checkForReload(CGPoint touchPoint, float radius, float rotation)
    {
        CGSize cylSize = gunCylinder.getContentSize();
        CGPoint wrapperPos = CGPoint.ccp(gunCylinderWrapper.getPosition().x - cylSize.width*0.5f, gunCylinderWrapper.getPosition().y);

        for (CGPoint point : reloadPoints)
        {
            CGPoint rotatedPoint = CGPoint.ccpRotateByAngle(point, CGPoint.make(128,128), rotation);
            rotatedPoint.x = (float) Math.floor(rotatedPoint.x);
            rotatedPoint.y = (float) Math.floor(rotatedPoint.y);

            CGPoint tempPoint = CGPoint.ccp(rotatedPoint.x + wrapperPos.x , rotatedPoint.y);
            float x = touchPoint.x - tempPoint.x;
            float y = touchPoint.y - tempPoint.y;
            // Squared distances are compared to avoid a square root.
            float xy = (x*x) + (y*y);
            if (xy < (radius * radius))
            {
            	return point;
            }
        }

        return null;
    }

    /**
     * Hides the muzzle flash and returns it to quarter scale.
     */
    public String flashDone()
    {
        flash.setVisible(false);
        flash.setScale(0.25f);
        return null;
    }
   
    /**
     * Runs at the end of the reverse reload move. It hides the reload-pose nodes, shows the scope
     * and clears reload.
     */
    public String gunReverseDone() 
    {
    	gunBackWrapper.setVisible(false);
        if (gunTypeEnum == GunInfo.GunType.tPistol)
        {
            gunCylinderWrapper.setVisible(false);
        }

    	showScope();
    	Log.i(TAG, "gunReverseDone: "+ gun.getVisible());

    	reload = false;
        
    	return null;
    }

    /**
     * Ends a shot animation by restoring the idle no-bullet frame and marking the flash finished.
     */
    public String shotDone()
    {   
    	Log.i(TAG, "shotDone gun.getVisible() : "+gun.getVisible());
        flashFinished = true;
	    gun.setDisplayFrame(noBulletFrames.get(0));
	    Log.i(TAG, "shotDone 1 gun.getVisible() : "+gun.getVisible());

        return null;
    }

    /**
     * Ends one out-of-bullets prompt pass; clearing repeaterRunning lets gunUpdate start the next
     * pass if ammo is still empty.
     */
    public String reloadCallback()
    {
    	outOfBullets.setDisplayFrame(outOfBulletsFrames.get(0));
    	repeaterRunning = false;

        return null;
    }

    /**
     * Marks the background animation as finished.
     */
    public String BGAnimationDone()
    {
    	BGAnimDone = true;
    	return null;
    	
    }


    /**
     * Shows one full-screen overlay, checked in the order explosion, then poison, then blood,
     * centred on screen. After 0.4 s, removeBloodOverlay hides all three overlays.
     */
    public void flashBloodOverlay(boolean explosion, boolean poison)
    {
    	CCSprite screen = null;

    	if (explosion)
    	{
    		screen = (CCSprite) getChildByTag(Tags.MamboTag.kTagExplosionScreen);
    	}
    	else if (poison)
        {
    		screen = (CCSprite) getChildByTag(Tags.MamboTag.kTagPoisonScreen);
        }
    	else
        {
    		screen = (CCSprite) getChildByTag(Tags.MamboTag.kTagBloodScreen);
        }
        screen.setVisible(true);
        CGSize s = CCDirector.sharedDirector().winSize();
        screen.setPosition(s.width * 0.5f, s.height * 0.5f);
        CCCallFunc callback = CCCallFunc.action(this, "removeBloodOverlay");
        CCIntervalAction pause = CCIntervalAction.action(0.4f);
        CCSequence actions = CCSequence.actions(pause, callback);
        screen.runAction(actions);
    }


    public void removeBloodOverlay()
    {
    	getChildByTag(Tags.MamboTag.kTagExplosionScreen).setVisible(false);
    	getChildByTag(Tags.MamboTag.kTagPoisonScreen).setVisible(false);
    	getChildByTag(Tags.MamboTag.kTagBloodScreen).setVisible(false);
    }

    /**
     * Rebuilds the chamber wrappers that take taps during reload. Old wrappers are removed first,
     * then one wrapper is made per reload point. Pistol and shotgun wrappers go on gunCylinder;
     * rifle wrappers go on gunBack.
     */
    public void reloadAllBullets() throws CustomExceptionList.BadSpreadSheetValueException
    {
        if (bulletWrappers != null)
        {
            for (CCNode oldWrapper : bulletWrappers)
            {
                oldWrapper.removeFromParentAndCleanup(true);
            }
        }
        bulletWrappers = new ArrayList<CCNode>(); 
        for (int i = 0; i < reloadPoints.size(); i++)
        {
        	if (gunTypeEnum == GunInfo.GunType.tPistol)
        	{
        		CGPoint bulletPosition = reloadPoints.get(i);

	            CCNode bulletBackWrapper = CCNode.node();
	            CCSprite bulletBack, bulletHL, tapHere;
	            // For pistol and shotgun, a failure to create the bullet-back or highlight sprite
	            // is rethrown as BadSpreadSheetValueException.
	            try {
		            bulletBack = CCSprite.sprite(currentGun.bulletBackFilename, true);
		            bulletHL = CCSprite.sprite(currentGun.reloadHighlight, true);
				}
	            catch (Exception e){
	            	throw new CustomExceptionList.BadSpreadSheetValueException("Error with bullet back filename or reload highlight");
	            }			
	            tapHere = CCSprite.sprite("tap-here.png");
            
	            // Makes each sprite 9.38% of screen width after undoing the parent scales. On a
	            // 1280-wide screen that is 120, so a 60-wide texture in a cylinder at scale 0.5
	            // gets 120 / (60 × 1 × 0.5) = 4.
	            bulletBack.setScale((0.0938f * s.width) / (bulletBack.getContentSize().width *  bulletBackWrapper.getScale() * gunCylinder.getScale()));
	            bulletHL.setScale((0.0938f * s.width) / (bulletHL.getContentSize().width * bulletBackWrapper.getScale() * gunCylinder.getScale()));
	            tapHere.setScale((0.0938f * s.width) / (tapHere.getContentSize().width * bulletBackWrapper.getScale() * gunCylinder.getScale()));
	            
	            // The highlight pulses forever, growing by 1.15 over 0.5 s and shrinking back.
	            CCScaleBy scaleUp = CCScaleBy.action(0.5f, 1.15f);

	            CCSequence scaleUpDown = CCSequence.actions(scaleUp, scaleUp.reverse());
	            CCRepeatForever scaling = CCRepeatForever.action(scaleUpDown);
	            bulletHL.runAction(scaling);
	            
	            gunCylinder.addChild(bulletBackWrapper);

	            bulletBackWrapper.setPosition(bulletPosition);
	            bulletBackWrapper.addChild(bulletHL, 1, Tags.MamboTag.kTagBulletHighlight);
	            bulletBackWrapper.addChild(bulletBack, 1, Tags.MamboTag.kTagBulletBack);
	            bulletBackWrapper.addChild(tapHere, 1, Tags.MamboTag.kTagTapHere);
	            // Wrapper i gets tag −i (0, −1, −2 and so on) within the cylinder.
	            bulletBackWrapper.setTag(-i);

	            bulletWrappers.add(bulletBackWrapper);

	            bulletHL.setVisible(false);
	            tapHere.setVisible(false);
        	}
	        else if (gunTypeEnum == GunInfo.GunType.tShotgun)
	        {
        		CGPoint bulletPosition = reloadPoints.get(i);

	        	CCNode bulletBackWrapper = CCNode.node();
	        	CCSprite bulletBack, bulletHL, tapHere;
	            try {
		            bulletBack = CCSprite.sprite(currentGun.bulletBackFilename, true);
		            bulletHL = CCSprite.sprite(currentGun.reloadHighlight, true);
				}
	            catch (Exception e){
	            	throw new CustomExceptionList.BadSpreadSheetValueException("Error with bullet back filename or reload highlight");
	            }			
	            tapHere = CCSprite.sprite("tap-here.png");

	            // Shotgun chamber sprites are sized as fractions of screen width: 15% for the
	            // bullet and highlight, 12.5% for the tap hint.
	            bulletBack.setScaleAsPercentPWidth(0.15f);
	            bulletHL.setScaleAsPercentPWidth(0.15f);
	            tapHere.setScaleAsPercentPWidth(0.125f);
	            
	            // The pulse factor here is the highlight's own scale times 1.15, not a fixed 1.15.
	            CCScaleBy scaleUp = CCScaleBy.action(0.5f, (bulletHL.getScale()*1.15f));
	
	            CCSequence scaleUpDown = CCSequence.actions(scaleUp, scaleUp.reverse());
	            CCRepeatForever scaling = CCRepeatForever.action(scaleUpDown);
	        	bulletHL.runAction(scaling);
	        	
	        	gunCylinder.addChild(bulletBackWrapper);
	
	            bulletBackWrapper.setPosition(bulletPosition);
	            bulletBackWrapper.addChild(bulletHL, 1, Tags.MamboTag.kTagBulletHighlight);
	            bulletBackWrapper.addChild(bulletBack, 1, Tags.MamboTag.kTagBulletBack);
	            bulletBackWrapper.addChild(tapHere, 1, Tags.MamboTag.kTagTapHere);
	            bulletBackWrapper.setTag(-i);
	
	            bulletWrappers.add(bulletBackWrapper);
	            
	            bulletHL.setVisible(false);
	            tapHere.setVisible(false);
			}
	        else if (gunTypeEnum == GunInfo.GunType.tRifle)
	        {
	        	// The rifle reads reloadPoints 0 and 1 here and 2 in rifleReloadCallback, so the
	        	// rifle's gun data must supply at least three points.
	        	CCSprite bulletBack = CCSprite.sprite(currentGun.bulletBackFilename, true);
	        	CCSprite bulletHL = CCSprite.sprite(currentGun.reloadHighlight, true);
	        	CCSprite tapHere = CCSprite.sprite("tap-here.png");
	        	tapHere.setScale(0.25f);	        	
	        	CCNode bulletBackWrapper = CCNode.node();

	        	bulletBackWrapper.addChild(bulletHL, 1, Tags.MamboTag.kTagBulletHighlight);
	        	bulletBackWrapper.addChild(tapHere, 1, Tags.MamboTag.kTagTapHere);
	        	bulletBackWrapper.addChild(bulletBack, 1, Tags.MamboTag.kTagBulletBack);
	        	bulletBackWrapper.setPosition(reloadPoints.get(0));     
	            gunBack.addChild(bulletBackWrapper, 1);

	            bulletBack.setPosition(reloadPoints.get(1));
	            bulletWrappers.add(bulletBackWrapper);
	            
	            tapHere.setVisible(false);
	            bulletBack.setVisible(false);
	            bulletHL.setVisible(false);
	            
	            CCScaleBy scaleUp = CCScaleBy.action(0.5f, 1.15f);
	            CCSequence scaleUpDown = CCSequence.actions(scaleUp, scaleUp.reverse());
	            CCRepeatForever scaling = CCRepeatForever.action(scaleUpDown);
	        	bulletHL.runAction(scaling);
	        }
        }
    }

    /**
     * Runs 0.25 s after ccTouchesBegan flashes the help title red. It hides the red title and
     * shows the normal one only in target practice.
     */
    public void resetTutColor()
    {
    	CCSprite reloadHelp = (CCSprite) Tutorial.popup.getChildByTag(Tags.MamboTag.kTagHelpTitle);
        CCSprite reloadHelpRed = (CCSprite) Tutorial.popup.getChildByTag(Tags.MamboTag.kTagHelpTitleRed);

        if (activity.targetPracticeLaunch)
    	{
			reloadHelp.setVisible(true);
    	}
        reloadHelpRed.setVisible(false);
    }

    /**
     * Offsets the hole randomly within the reticle. Each random value in [0, 1) above 0.5 is
     * negated, so the factor falls in (−1, −0.5) or [0, 0.5]. With a reticle 100 wide, 0.3 gives
     * +12 and 0.8 gives −32.
     */
    public CGPoint getNonShotgunBulletHole(CGPoint centerScope)
    {
    	float random = ((float) Math.random());
    	float random2 = ((float) Math.random());

        if (random > 0.5)
        {
            random = -1.0f*random;
        }
        if (random2 > 0.5)
        {
            random2 = -1.0f*random2;
        }
        CGSize impactArea = scopeImage1.getBoundingBox().size;

        CGPoint randomOffsetWithinReticle = CGPoint.ccp(impactArea.width*0.4f*random, impactArea.height*0.4f*random2);

        return CGPoint.ccpAdd(centerScope, randomOffsetWithinReticle);
    }

    //Called from ccTouchesBegan and ccTouchesEnded
    public void scaleWeapon(boolean reverse)
    {
    	// Zooms in while a touch is held and back on release. The reticle's scale, the hash marks
    	// and the layer's own scale all animate over 0.35 s.
    	float scale = 1.0f;
    	float scaleBG = 1.0f; 
        CGPoint moveTo2a = CGPoint.zero();
        CGPoint moveTo2b = CGPoint.zero();
        CGPoint moveTo3a = CGPoint.zero();
        CGPoint moveTo3b = CGPoint.zero();

        CGSize horizHashSize = scopeImage3a.getBoundingBox().size;
        CGSize vertHashSize = scopeImage2a.getBoundingBox().size;

        switch (currentGun.gunType)
        {
        case tPistol:
            // y : .43f of screen height
            scaleBG = 1.1f;
            scale = (0.02f * CCDirector.sharedDirector().winSize().width) / scopeImage1.getContentSize().width;
            CGSize scopeImageSize = CGSize.make(scopeImage1.getContentSize().width * scale, scopeImage1.getContentSize().height * scale);
            moveTo2a = CGPoint.make(s.width * 0.5f, (s.height * 0.43f) + (scopeImageSize.height * 0.5f) + (vertHashSize.height * 0.5f));
            moveTo2b = CGPoint.make(s.width * 0.5f, (s.height * 0.43f) - (scopeImageSize.height * 0.5f) - (vertHashSize.height * 0.5f));
            moveTo3a = CGPoint.make((s.width * 0.5f) + (scopeImageSize.width * 0.5f) + (horizHashSize.width * 0.5f), s.height * 0.43f);
            moveTo3b = CGPoint.make((s.width * 0.5f) - (scopeImageSize.width * 0.5f) - (horizHashSize.width * 0.5f), s.height * 0.43f);
            break;
        case tShotgun:
            // y : .43f of screen height
        	scaleBG = 1.0f;
            scale = (osScopeImage1a * CCDirector.sharedDirector().winSize().width) / scopeImage1.getContentSize().width;
            moveTo2a = opScopeImage2a;
            moveTo2b = opScopeImage2b;
            moveTo3a = opScopeImage3a;
            moveTo3b = opScopeImage3b;
            break;
        case tRifle:
            // y : .43f of screen height
        	scaleBG = 2.0f;
            scale = (0.02f * CCDirector.sharedDirector().winSize().width) / scopeImage1.getContentSize().width;
            CGSize scopeImageSize2 = CGSize.make(scopeImage1.getContentSize().width * scale, scopeImage1.getContentSize().height * scale);
            moveTo2a = CGPoint.make(s.width * 0.5f, (s.height * 0.43f) + (scopeImageSize2.height * 0.5f) + (vertHashSize.height * 0.5f));
            moveTo2b = CGPoint.make(s.width * 0.5f, (s.height * 0.43f) - (scopeImageSize2.height * 0.5f) - (vertHashSize.height * 0.5f));
            moveTo3a = CGPoint.make((s.width * 0.5f) + (scopeImageSize2.width * 0.5f) + (horizHashSize.width * 0.5f), s.height * 0.43f);
            moveTo3b = CGPoint.make((s.width * 0.5f) - (scopeImageSize2.width * 0.5f) - (horizHashSize.width * 0.5f), s.height * 0.43f);
            break;
        default:
            break;
        }

        // On release, every gun type returns to the resting reticle width, the stored mark
        // positions and layer scale 1.0.
        if (reverse)
        {
            scale = (osScopeImage1a * CCDirector.sharedDirector().winSize().width) / scopeImage1.getContentSize().width;
            moveTo2a = opScopeImage2a;
            moveTo2b = opScopeImage2b;
            moveTo3a = opScopeImage3a;
            moveTo3b = opScopeImage3b;
        	scaleBG = 1.0f;
        }

        CCScaleTo scale1 = CCScaleTo.action(0.35f, scale);
        CCMoveTo move2a = CCMoveTo.action(0.35f, moveTo2a);
        CCMoveTo move2b = CCMoveTo.action(0.35f, moveTo2b);
        CCMoveTo move3a = CCMoveTo.action(0.35f, moveTo3a);
        CCMoveTo move3b = CCMoveTo.action(0.35f, moveTo3b);
        CCScaleTo bgScalePistol = CCScaleTo.action(0.35f, scaleBG);

        scopeImage1.runAction(scale1);
        scopeImage2a.runAction(move2a);
        scopeImage2b.runAction(move2b);
        scopeImage3a.runAction(move3a);
        scopeImage3b.runAction(move3b);
        this.runAction(bgScalePistol);
    }

    //Touches methods
    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
    	// Without reload, a touch zooms the scope if allowed, flashes the tutorial reload hint red
    	// when the prompt is running, and plays the no-bullet frames. With reload, a tap on an
    	// empty chamber adds one bullet. The method returns true.
    	Log.i(TAG, "ccTouchesBegan sharedShooter");

        if (!reload)
        {
        	Log.i(TAG, "ccTouchesBegan sharedShooter stopFiring :"+stopFiring + "bulletAVA" +bulletAva);

        	if (bulletAva && !stopFiring) {scaleWeapon(false);}
        
            CCAnimation gunFireNoBullets = CCAnimation.animation("fireGunNoBullets", 0.05f, noBulletFrames);
            CCAnimate fireGunNoBullets = CCAnimate.action(gunFireNoBullets, false);
            // Only before the tutorial is complete, in target practice, while the out-of-bullets
            // prompt is running.
            if (!(activity.fueComplete) && repeaterRunning && activity.targetPracticeLaunch)
            {
            	CCSprite reloadHelp = (CCSprite) Tutorial.popup.getChildByTag(Tags.MamboTag.kTagHelpTitle);
                CCSprite reloadHelpRed = (CCSprite) Tutorial.popup.getChildByTag(Tags.MamboTag.kTagHelpTitleRed);

                if (reloadHelp != null && reloadHelpRed != null)
                {
                	reloadHelp.stopAllActions();
                    reloadHelp.setVisible(false);
                    reloadHelpRed.setVisible(true);
                    

                    CCFiniteTimeAction pause = CCFiniteTimeAction.action(0.25f);
                    CCCallFunc resetTutColor = CCCallFunc.action(this, "resetTutColor");
                    CCSequence actions = CCSequence.actions(pause, resetTutColor);
                    reloadHelp.runAction(actions);
                }
            }
            if (bulletAva)
            {
            	gun.runAction(fireGunNoBullets);
            }
        }
        
        long curTime = System.currentTimeMillis();

        if (reload)
        {
            lastReload = curTime;
	        MLog.i(TAG, "reload true");

            for (CCNode child : bulletWrappers) 
            {
            	if(gunTypeEnum == GunInfo.GunType.tRifle)
                {
	    		    // For the rifle, the touch is converted into gunBack space and compared with
	    		    // the wrapper position. A hit starts the load animation and adds a bullet.
	    		    CGPoint tempC = gunBack.convertTouchToNodeSpace(event);
	                if (CGPoint.ccpDistance(tempC, child.getPosition()) < bulletRadius)
	                {
	                	rifleReloadCallback();
                        adjustCurrentAmmo();
	                    return true;
	                }
                }
            	else 
            	{
            		// For pistol and shotgun, the touch is tested in the space of the cylinder, or
            		// of the gun back that stands in for it. Only a chamber whose bullet is hidden
            		// can be refilled, and at most one per touch.
            		CGPoint tempC = gunCylinder.convertTouchToNodeSpace(event);
                   
                    MLog.i(TAG,  "reload touches diff" +CGPoint.ccpDistance(tempC, child.getPosition()));

                    if (CGPoint.ccpDistance(tempC, child.getPosition()) < bulletRadius)
                    {
                        MLog.i(TAG,  "reload trying to place");

                        CCSprite bulletBack = (CCSprite) child.getChildByTag(Tags.MamboTag.kTagBulletBack); 
                        CCSprite hl = (CCSprite) child.getChildByTag(Tags.MamboTag.kTagBulletHighlight);
                        CCSprite tapHere = (CCSprite) child.getChildByTag(Tags.MamboTag.kTagTapHere);
                        if (bulletBack.getVisible())
                        {
                            MLog.i(TAG,  "reload bulletback vis");
                        }
                        else
                        {   
                        	adjustCurrentAmmo(); 
                        	MLog.i(TAG,  "reload bulletback inVis");
                            hl.setVisible(false);
                            tapHere.setVisible(false);
                            bulletBack.setVisible(true);
                        	return true;
                        }
                    }
                    
            	}
            }
        }
        Log.i(TAG, "gun.getVisible() 0: " + gun.getVisible());


        return true;
    }

    /**
     * Restores the gun to its normal width.
     */
    public void expandGun()
    {
    	gun.setScale(currentGun.gunNormalScale / gun.getContentSize().width);
    }

    /**
     * Release fires the gun, then stops the layer's own actions, so an unfinished zoom does not
     * keep running, and starts the zoom back to rest.
     */
    @Override
    public boolean ccTouchesEnded(MotionEvent event)
    {

        Log.i(TAG, "gun.getVisible() 1: " + gun.getVisible());

        fireGun();
        

        Log.i(TAG, "gun.getVisible() 2: " + gun.getVisible());

        stopAllActions();
        scaleWeapon(true);
       
        Log.i(TAG, "gun.getVisible() 3: " + gun.getVisible());

        return true;
    }
    
    /**
     * Clears tutorial state, stops any help-title animation and resumes the background music
     * track.
     */
    public void runAwayButtonClicked(Object sender)
    {
        MLog.i(TAG, "ttRefresh runAway clicked");
         
        Tutorial.checkForTutorialAfterRefresh(false);
    	Tutorial.removeTutorialChildren(); 
        CCSprite reloadHelp = (CCSprite) Tutorial.popup.getChildByTag(Tags.MamboTag.kTagHelpTitle);
        if (reloadHelp != null)
        {
        	reloadHelp.stopAllActions();
        }
        SoundManager.playBGTrack();
    }

    /**
     * Ends the rifle load animation. The bullet is hidden and returned to its rest spot at reload
     * point 1, and the highlight and tap hint clear once ammo is full.
     */
    public String rifleBulletMoved()
    {
        rifleReloadDone = true;

        CCNode wrapperNode = bulletWrappers.get(0);

        CCSprite bulletBack = (CCSprite) wrapperNode.getChildByTag(Tags.MamboTag.kTagBulletBack);

        CCSprite bulletHL = (CCSprite) wrapperNode.getChildByTag(Tags.MamboTag.kTagBulletHighlight);
        CCSprite tapHere = (CCSprite) wrapperNode.getChildByTag(Tags.MamboTag.kTagTapHere);
          
        bulletBack.setVisible(false);
        bulletBack.setPosition(reloadPoints.get(1));
        
         MLog.i(TAG, "current ammo" +currAmmo + "max ammo" + maxAmmo);
         
        if (currAmmo == maxAmmo)
        {
            bulletHL.setVisible(false);
            tapHere.setVisible(false);
        }

        return null;
    }
    
    /**
     * Starts the rifle load animation only when ammo isn't full and no earlier one is still
     * running; the bullet moves to reload point 2 in 0.1 s.
     */
    public void rifleReloadCallback()
    {
        if (currAmmo < maxAmmo && rifleReloadDone)
        {
            rifleReloadDone = false;

            CCNode wrapperNode = bulletWrappers.get(0);
            CCSprite bulletBack = (CCSprite) wrapperNode.getChildByTag(Tags.MamboTag.kTagBulletBack);
            
            bulletBack.setVisible(true);

            CCMoveTo moveBullet = CCMoveTo.action(0.1f, reloadPoints.get(2));

    		CCCallFunc bulletLoadCallback = CCCallFunc.action(this, "rifleBulletMoved");
            CCSequence animateBullet = CCSequence.actions(moveBullet, bulletLoadCallback);
            bulletBack.runAction(animateBullet);
        }
    }

	/**
	 * Scale grows with the viewport's height above 580. For example, a centre y of 800 gives 220 /
	 * 440 = 0.5 and a scale of 0.3 of screen width. Values outside 580 to 1020 give scales outside
	 * 0.2 to 0.4.
	 */
	public void scaleBulletHole(CCSprite hole) 
	{
		float verticalSandRange = maxSandMiss - minSandMiss;
		float distancePerc = ((viewport_centerY - 580f) / verticalSandRange);
		float maxScale = 0.4f;
		float minScale = 0.2f;
		float scaleRange = maxScale - minScale; 
    	hole.setScaleAsPercentPWidth(minScale + (scaleRange * distancePerc));            
	}

    /**
     * Shows dust where a shot missed; nothing happens while reloading. A shotgun uses the centre
     * hole plus four spread holes at points 0 to 3, so points needs at least four entries.
     */
    public void addBulletHoleMisses(CGPoint nonShotgunBulletHole, ArrayList<CGPoint> points)
    {
        Log.i(TAG, "addBulletHoleMisses");

	    if (!reload)
	    {
        	CCCallFunc callbackBH = CCCallFunc.action(this, "setBulletHolesInvis");
            CCAnimation bulletHoleAnim = CCAnimation.animation("sandFlare", 0.05f, bulletHoleSand);
            CCAnimate bulletHoleAnimate = CCAnimate.action(bulletHoleAnim, false);
            CCSequence bulletHoleSeq = CCSequence.actions(bulletHoleAnimate, callbackBH);
            if (gunTypeEnum == GunInfo.GunType.tShotgun) 
            {
            	bulletHole.setVisible(true);
                scaleBulletHole(bulletHole);
            	bulletHole.setPosition(nonShotgunBulletHole);
            	bulletHole.runAction(bulletHoleAnimate);
            	for(CCSprite hole : shotgunBulletHoles)
            	{
                	hole.setVisible(true);
                    scaleBulletHole(hole); 
            		hole.setPosition(points.get(shotgunBulletHoles.indexOf(hole)));
                	// Only the fourth spread hole carries the callback that hides all holes when
                	// its animation ends.
                	if (shotgunBulletHoles.indexOf(hole) == 3)
                	{
                		hole.runAction(bulletHoleSeq);
                	}
                	else
                	{
                		hole.runAction(bulletHoleAnimate);
                	}
                	Log.i(TAG, "shotgun point : "+points.get(shotgunBulletHoles.indexOf(hole)));
            	}
            	
            }
            else
            {  
            	Log.i(TAG, "addBulletHoleMisses not shotgun");
            	bulletHole.setVisible(true);
            	Log.i(TAG, "addBulletHoleMisses bulletHole :" +bulletHole);

		        scaleBulletHole(bulletHole);
            	bulletHole.setPosition(nonShotgunBulletHole);                
                Log.i(TAG,  "bulletHole.getPosition() :"+bulletHole.getPosition());
            	bulletHole.runAction(bulletHoleSeq);
            }
        } 
    }

    /**
     * Shows a hit mark: sparks on the dust sprites in target practice, otherwise blood-splat
     * frames at 0.075 s each. Nothing happens while reloading, and a shotgun needs four spread
     * points as with misses.
     */
    public void addBulletHoleHits(CGPoint nonShotgunBulletHole, ArrayList<CGPoint> points)
    {
        if (!reload)
        {
            	CCCallFunc callbackBH = CCCallFunc.action(this, "setBulletHolesInvis");
                CCAnimation bulletHoleAnim = CCAnimation.animation("sandFlare", 0.025f, bulletHoleDuck);
	            
                CCSprite sprite;
	            ArrayList<CCSprite> sprites;
	            CCAnimation bulletHoleAnim2;

                if (activity.targetPracticeLaunch)
	            {
	            	sprite = bulletHole;
	            	sprites = shotgunBulletHoles;
	            	bulletHoleAnim2 =   CCAnimation.animation("sandFlare",	0.025f, bulletHoleDuck);            	
	            }
	            else
                {
	            	sprite = bloodSplat;
	            	sprites = bloodBulletHoles;
	            	bulletHoleAnim2 =  CCAnimation.animation("bloodSplats", 0.075f, bloodSplats);
	            }
	            
            	CCAnimate bulletHoleAnimate = CCAnimate.action(bulletHoleAnim2, false);
            	CCSequence bulletHoleSeq;  
            	bulletHoleSeq = CCSequence.actions(bulletHoleAnimate, callbackBH);
            	
        		if (gunTypeEnum == GunInfo.GunType.tShotgun) 
        		{
	            	sprite.setVisible(true);
                    scaleBulletHole(sprite);
	            	sprite.setPosition(nonShotgunBulletHole);
	            	sprite.runAction(bulletHoleAnimate);
	            	
	            	for(CCSprite hole : sprites)
	            	{
	                	hole.setVisible(true);
	                    scaleBulletHole(hole);
	            		hole.setPosition(points.get(sprites.indexOf(hole)));
	                	if (sprites.indexOf(hole) == 3)
	                	{
	                		hole.runAction(bulletHoleSeq);
	                	}
	                	else
	                	{
	                		hole.runAction(bulletHoleAnimate);
	                	}
	            	}
	            	
	            }
        		else 
                {
            		// A single hit is raised to z 11 so it draws above other background children;
            		// setBulletHolesInvis puts it back at z 1.
            		background.reorderChild(sprite, 11);
            		sprite.setVisible(true);
		            scaleBulletHole(sprite);
                	sprite.setPosition(nonShotgunBulletHole);            	                	
                	sprite.runAction(bulletHoleSeq);
                }
	        
        }
    }

    /**
     * Hides every hole and splat and returns each to z 1, ready for the next shot.
     */
    public void setBulletHolesInvis()
    {
    	bulletHole.setVisible(false);
    	background.reorderChild(bulletHole, 1);
    	for (CCSprite  hole : shotgunBulletHoles)
        {
    		hole.setVisible(false);
    		background.reorderChild(hole, 1);
        }
    	
    	bloodSplat.setVisible(false);
    	background.reorderChild(bloodSplat, 1);
    	for (CCSprite  hole : bloodBulletHoles)
        {
    		hole.setVisible(false);
    		background.reorderChild(hole, 1);
        }
    	
    }

}
