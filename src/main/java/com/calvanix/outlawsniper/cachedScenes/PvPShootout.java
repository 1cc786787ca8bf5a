/*
 * Runs a cocos2d shootout scene in which the player fires at on-screen opponents, kept in a map
 * keyed by device id, while a bot or a networked player fires back. onEnter resets the shared
 * flags on the activity and settles the opponent's level and reward. It then builds the opponent
 * through createCharacterSprite and schedules updateFight every frame, poison ticks every 5
 * seconds and special-item polling every second. fireGun, poison and potions write integer health
 * into the activity (opponentHealth_a per did, playerHealth_a), and updateFight then brings the
 * progress bars in line, reacts to network flags, triggers opponent fire and ends the match. The
 * end comes through death animations that lead to the shared win/lose layer. OnScreenOpp holds one
 * opponent's nodes, bars, effects and poison state.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.GunInfo;
import com.calvanix.outlawsniper.LevelHelper;
import com.calvanix.outlawsniper.LevelInfo;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetwork;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.MobileNetworking.PresenceChannel;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.botbehaviour.Bot;
import com.calvanix.outlawsniper.botbehaviour.FightTracker;
import com.calvanix.outlawsniper.character_customization.CharacterAssets;
import com.calvanix.outlawsniper.character_customization.CharacterSprite;
import com.calvanix.outlawsniper.collision_detection.CocosCollissionDetection;
import com.calvanix.outlawsniper.netserv3g.NetworkPlayerObject;
import com.calvanix.outlawsniper.netserv3g.Opponet;
import com.calvanix.outlawsniper.scenes.PreCachedSprites;
import com.calvanix.outlawsniper.scenes.Tags;
import com.calvanix.outlawsniper.scenes.Tutorial;
import com.calvanix.outlawsniper.soundeffects.SoundManager;
import com.calvanix.outlawsniper.sprites.DefaultCharacter;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.camera.CCOrbitCamera;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class PvPShootout extends SharedShooter {
	/**
	 * Log tag for every message this scene writes.
	 */
	private static final String TAG = "PvPParallax";
	/**
	 * Overlay shown through _refreshLayer and hidden through _setLayerInvisible;
	 * removeHolsterLayer hiding it is what lets the opponent start firing.
	 */
	HolsterLayer holsterLayer;

	/**
	 * Overlay shown before the fight; removePrefightLayer also turns off touch on it and its two
	 * menus so a hidden menu cannot take taps.
	 */
	PrefightLayer prefightLayer;

	// sprites
	CCSprite backgrounExplosion;
	/**
	 * Effect sprites on the background, used when an exploding or poison shot misses; hits use
	 * each opponent's own explosion and poison sprites instead.
	 */
	CCSprite backgrounPoison;
	/**
	 * Opponents currently on screen, keyed by did; createCharacterSprite clears the map and puts
	 * exactly one entry, and every per-frame loop iterates it.
	 */
	public HashMap<String, OnScreenOpp> characters = new HashMap<String, OnScreenOpp>();
	
	/**
	 * Passed to FightTracker and the win layer's arguments, then reset to "nothing" once the win
	 * layer starts; updateFight and checkOnlineStatus set it before a win.
	 */
	String reasonForWin = "nothing";
	
	CCMoveTo bulletFlyingAnimation;
	// variables
	public CCProgressTimer playerHealthBar;
	CCProgressTimer playerHealthBarDraining;
	CCProgressTimer playerHealthBarFilling;
	public CCProgressTimer playerPoisonedBar;
	public CCSprite playerHealthbar_holder;

	CCMenu specialItems = null;
	CCLabel myNameLabel = null;
	CCLabel myLevelLabel;
	CCLabel oppWeaponLabel;
	CCLabel myWeaponLabel;
	CCLabel rewardLabel;
	CCSprite myLevelCircle = null;
	CCMenu drawMenu = null;
	/**
	 * Draw button images are loaded at field initialisation, so they exist before the constructor
	 * wraps them in drawMenu.
	 */
	CCSprite draw = CCSprite.sprite("button-draw.png", true);
	CCSprite drawSel = CCSprite.sprite("button-draw1.png", true);
	CGSize drawButtonSize = null;
	/**
	 * False while a hit or death reaction animation runs; playerUpdates does not move opponents
	 * until animationDone sets it back to true.
	 */
	boolean characterAnimDone;
	public boolean characterInitalized;

	/**
	 * Placeholder until onEnter reads the app level; initSprites builds the level label from this
	 * value in the constructor, and createCharacterSprite rewrites the label later.
	 */
	int userLevel = -999;
	int yourTotalHits = 0;
	int oppTotalHits = 0;
	Random randomNums;
	/**
	 * onEnter sets this to prefight for each new fight.
	 */
	public ShootoutStages shootoutState;
	CGPoint origCharPos = CGPoint.zero();
	CGPoint bulletOrigPos = CGPoint.zero();
	float shootoutScaleCharacter;
	int maxSpecialItems = 4;
	boolean startOppFiring;
	/**
	 * Background point under which showTombstone places the coffin; it is set on a killing shot in
	 * fireGun and again in updateFight before the death animation runs.
	 */
	CGPoint centerForStone = null;
	CCSprite stone = null;

	public Opponet opponet;
	GunInfo opponentGunInfo = null;
	GunInfo.GunType opponentGunType = null;
	int opponentLevel = 0;
	int maxHealth;

	public Bot.Difficulty botDifficulty = Bot.Difficulty.medium;

	/**
	 * Time of the last opponent shot in milliseconds; updateFight measures the elapsed time since
	 * it against randomFireInterval.
	 */
	long oppLastHit = 0;
	double randomFireInterval = 0;

	/**
	 * difficulty sets a divisor range of difficulty-1 to difficulty+1 (2 to 4), so baseTime 20000
	 * gives fire intervals of 10000, 6666 or 5000 ms.
	 */
	long difficulty = 3;
	long baseTime = 20000;

	boolean explodingBullets = false;
	boolean poisonBullets = false;
	boolean antidote = false;

	/**
	 * Health the player loses on each 5-second updateYourPoison tick; each poison hit received
	 * adds 5 and an antidote sets it back to 0.
	 */
	int yourPoisonDamage = 0;
	/**
	 * Pool of 24 blood sprites on the background, reused two at a time in round robin by
	 * splatterCallback.
	 */
	ArrayList<CCSprite> groundSplats = null;

	boolean firedOnce = false;

	ArrayList<CCSpriteFrame> exploaionFrames = null;
	ArrayList<CCSpriteFrame> poisonFrames = null;

	/**
	 * One shared sprite for every opponent shot; onEnter creates it on first entry with the
	 * current gun's opponent bullet image, and later entries reuse it.
	 */
	CCSprite bulletFlyingTowardsYou = null;
	int splatCount = 0;

	/**
	 * Queue of the player's hits as codes 2 (head), 1 (body) and 0 (limb);
	 * determineWhetherBotFires takes the front entry as the bot's return hit type, where 0 adds
	 * 75% of base damage and 2 subtracts 25%.
	 */
	ArrayList<Integer> yourHits;
	
	CGPoint origDrawPos = null;
	
	/**
	 * Match statistics sent with the win event in goToWinMatchLayer; both result paths reset them
	 * to zero.
	 */
	int shotsFired, shotsHit, specialItemsUsed, oppSpecialItemsUsed;

	/**
	 * Gate for incoming damage: onEnter sets it false and removeHolsterLayer sets it true, so
	 * network shots and bot fire before the draw are ignored.
	 */
	boolean okToBeShot = false;
	CGSize myNameLabelSize = null;

	/**
	 * Damage parts read from the app in onEnter: base damage, a flat bonus on every hit, and
	 * per-ammo and all-shot bonuses for poison and exploding rounds.
	 */
	int baseDamage = 0;
	int specAmmoDamage = 0;
	int baseDamageAll = 0;
	int poisonDamageSpec = 0;
	int poisonDamageAll = 0;
	int explodingDamageSpec = 0;
	int explodingDamageAll = 0;

	CGPoint yourStoreStartPos = null;
	public boolean firstRun = true;
	/**
	 * Set by setNonHolsterPenalty from another path, so it is atomic; removeHolsterLayer consumes
	 * it to lock input for 3 seconds.
	 */
	public AtomicBoolean playerHasNonHolsterPenalty;
	CCSprite deathBlood;
	CCSprite yourStone;

	/**
	 * Builds the permanent nodes once per scene object: layers, splats and bars in initSprites, a
	 * full-screen blood overlay (scaled per axis so it exactly covers the window), the player's
	 * tombstone parked below the screen, and the hidden draw button.
	 */
	public PvPShootout() {
		super(false);
		activity = (MainActivity) CCDirector.theApp;
		initSprites();

		playerHasNonHolsterPenalty = new AtomicBoolean(false);

		deathBlood = CCSprite.sprite("gethit_death.png", true);
		deathBlood.setScaleX(s.width * 1f / deathBlood.getContentSize().width);
		deathBlood.setScaleY(s.height * 1f / deathBlood.getContentSize().height);
		yourStone = CCSprite.sprite("Tombstone_Death.png", true);
		yourStone.setScaleAsPercentPWidth(1f);
		yourStone.setAnchorPoint(.5f, 0);
		// The tombstone starts two of its own heights below the bottom edge; lostMatch slides it
		// up to y = 0.
		yourStoreStartPos = CGPoint.ccp(s.width * .55f, -yourStone.getBoundingBox().size.height
				* 2);
		yourStone.setPosition(yourStoreStartPos);
		addChild(yourStone, 6);
		addChild(deathBlood, 5);
		deathBlood.setPosition(s.width * .5f, s.height * .5f);
		deathBlood.setVisible(false);
		yourStone.setVisible(false);

		CCMenuItemSprite drawButton = CCMenuItemSprite.item(draw, drawSel,
				this, "drawButtonCallback");
		drawButton.setScaleAsPercentPWidth(.38f);
		drawMenu = CCMenu.menu(drawButton);
		drawMenu.setPosition(s.width / 2, s.height / 2);
		drawMenu.setVisible(false);
		addChild(drawMenu, 1000);

		// Kept so the draw button can be returned to its centred spot after being moved.
		origDrawPos = drawMenu.getPosition();
		drawButtonSize = drawButton.getBoundingBox().size;

	}

	/**
	 * Called with a frame delta; while the UDP hole is not established, every call punches again
	 * and sends a hello on the presence channel. onExit unschedules it.
	 */
	public void checkUdpHole(float dt) {
		if (!NetworkPlayerObject.get().udpHoleEstablished.get()) {
			NetworkPlayerObject.get().punchHole();
			PresenceChannel.sendHello();
		}

	}
	
	/**
	 * Resets the scene for a new fight. The order matters: the opponent character must exist
	 * before freeze() and the bar updates, because those walk the characters map, and schedules
	 * are removed before being added so re-entering never runs a selector twice.
	 */
	@Override
	public void onEnter() {

		super.onEnter();
		outOfBullets.setVisible(false);
		Log.i(TAG, "FighStarter onEnter() pvp 1 ");

		myNameLabelSize = CGSize.make(s.width * .3f, s.height * .05f);
		// Clearing both kill flags lets updateFight start each death sequence exactly once in this
		// fight.
		activity.oppKilled.set(false);
		activity.youKilled.set(false);

		activity.setBusy();

		characterInitalized = false;
		characterAnimDone = true;
		characterCanMove = false;
		playerHasNonHolsterPenalty.set(false);
		this.app.showLevelIncrease.set(false);
		activity.oppHealthNetworkCheck.set(false);

		
		// One-shot analytics event for the first fight after the first-user experience; the flag
		// is cleared so it does not repeat.
		if(activity.readyForFirstFightPostFUE) {
			StatsWrapper.event("first_fight_postFUE");
			activity.readyForFirstFightPostFUE = false;
		}
		
		Log.i(TAG, "FighStarter onEnter() pvp 2 ");

		SoundManager.stopBGTrack();
		userLevel = activity.app.getLevel();
		opponet = activity.tempOp;
		opponentLevel = opponet.getLevel();

		// An opponent level of 0 means none was given: the level becomes userLevel plus a value
		// from -4 to +1, and results of 2 or less get +4. For example, userLevel 3 with a roll of
		// 0 gives -1, which becomes 3.
		if ((opponentLevel == 0)) {
			opponentLevel = userLevel
					+ new Random().nextInt(6) - 4;
			if (opponentLevel <= 2) {
				opponentLevel += 4;
			}
			// we need to set the level of the local variable 'opponet'
			opponet.setLevel(opponentLevel);

			// We also need to set the value in AppState
			activity.app.getOpp().setLevel(opponentLevel);

			// Reward is computed from the chosen opponent level and the player's level and stored
			// on the app's opponent.
			int fightReward = LevelHelper.getMaxReward(
					String.valueOf(opponentLevel),
					String.valueOf(this.app.getLevel()));

			activity.app.getOpp().setFightReward(fightReward);
		}
		
		Log.i(TAG, "FighStarter onEnter() pvp 3 ");
		// Second chance at a reward when the opponent already had a level but no reward was
		// stored.
		if(activity.app.getOpp().getReward() == 0l) {
			// The opponent's reward can still be 0 here; compute it as a fallback.
			int fightReward = LevelHelper.getMaxReward(
					String.valueOf(opponentLevel),
					String.valueOf(this.app.getLevel()));

			activity.app.getOpp().setFightReward(fightReward);
		}
		FightTracker.fightStarted(userLevel, opponentLevel, this);
		createCharacterSprite(activity.tempOpponetAssets, activity.tempOppDid,
				opponet.getName(), opponet.getLevel());

		Log.i(TAG, "FighStarter onEnter() pvp 4 ");
		// removeHolsterLayer sets startOppFiring and okToBeShot to true, but both are set back to
		// false further down, so firing stays off until the holster layer is removed again during
		// the fight.
		removePrefightLayer();
		removeHolsterLayer();

		Log.i(TAG, "FighStarter onEnter() pvp 4.5 ");

		freeze();
		
		Log.i(TAG, "FighStarter onEnter() pvp 4.6 ");

		// updateFight runs every frame (interval 0); poison and special-item checks run on slower
		// timers; the antidote flashers are only cleared here and are scheduled again when an
		// antidote is used.
		okToBeShot = false;
		unschedule("updateFight");
		schedule("updateFight", 0f);

		unschedule("updatePoison");
		schedule("updatePoison", 5f);

		unschedule("updateAntidote");

		unschedule("updateYourAntidote");

		unschedule("updateSpecialItems");
		schedule("updateSpecialItems", 1f);
			
		unschedule("updateYourPoison");
		schedule("updateYourPoison", 5f);
		

		Log.i(TAG, "FighStarter onEnter() pvp 4.7 ");

		// Bots may wander a quarter of the background width from their start.
		Bot.maximumOppMoveRange = background.getBoundingBox().size.width * .25f;

		// After the first-user experience, difficulty adapts to the last match result and is
		// saved; during the tutorial the first and second fights use fixed difficulties chosen by
		// kill progress.
		if (activity.fueComplete) {
			botDifficulty = Bot
					.changeDifficultyLevel(activity.wonMatch);
			this.app.setBotDifficulty(botDifficulty.ordinal());
		} else {
			if (Tutorial.initialized()) {
				if (!activity.firstKillComplete) {
					botDifficulty = Bot.Difficulty.firstFight;
				} else if (activity.firstKillComplete
						&& !activity.secondKillComplete) {
					botDifficulty = Bot.Difficulty.secondFight;
				} else {
					MLog.e(TAG,
							"Error tracking kills in PvPParallax.");
				}

			}
		}

		Log.i(TAG, "FighStarter onEnter() pvp 5 ");

		shootoutState = ShootoutStages.prefight;

		startOppFiring = false;

		randomNums = new Random();

		CCDirector.sharedDirector().winSize();

		splatCount = 0;
		
		Log.i(TAG, "FighStarter onEnter() pvp 6 ");
		
		startPrefightlayer();

		repositionBulletSprites(false);
		hideScope();
		
		Log.i(TAG, "FighStarter onEnter() pvp 7 ");

		// The gun info is read from the app's current gun and decides the incoming bullet image.
		AppState app = (AppState) activity.getApplicationContext();

		this.opponentGunInfo = app.getCurrentGun();
		this.opponentGunType = opponentGunInfo.gunType;
		MLog.i(TAG, "opponentGun:" + opponentGunInfo.toString());

		// Created only on first entry, so its image stays tied to the gun seen then.
		if (bulletFlyingTowardsYou == null) {
			bulletFlyingTowardsYou = CCSprite.sprite(
					opponentGunInfo.opponentBullet, true);
			background.addChild(bulletFlyingTowardsYou, 2,
					Tags.MamboTag.kTagBullet);
			bulletFlyingTowardsYou.setScaleAsPercentPWidth(.1286f);
		}
		bulletFlyingTowardsYou.setVisible(false);

		Log.i(TAG, "pvp onenter");
		
		// Bars are refilled to 100%; the activity health is then set from the level table, which
		// makes maxHealth the starting absolute health.
		playerHealthBar.setPercentage(100);
		playerHealthBarFilling.setPercentage(100f);
		playerHealthBarDraining.setPercentage(100f);
		activity.playerHealth_a.set((int) playerHealthBar.getPercentage());

		int level = app.getLevel();
		String levelString = String.valueOf(level);
		LevelInfo levelInf = Levels.getLevelInfo(levelString);
		this.maxHealth = levelInf.health;
		activity.playerHealth_a.set(maxHealth);

		Log.i(TAG, "newHealth 0:" + maxHealth);
		CCLabel healthLabel = (CCLabel) this
				.getChildByTag(Tags.MamboTag.kTagYourHealthLabel);
		// Health label reads "current / max", for example "100 / 100".
		healthLabel.setString(activity.playerHealth_a.get() + " / "
				+ maxHealth);

		playerPoisonedBar.setVisible(false);
		playerHealthBar.setVisible(true);
		playerHealthBarDraining.setVisible(true);

		playerHealthbar_holder.removeChildByTag(
				Tags.MamboTag.kTagYourDamageLabel, true);

		// A fresh hit queue per fight, so bot return fire does not use hits from an earlier match.
		yourHits = new ArrayList<Integer>();

		MLog.i(TAG,
				"--background w = "
						+ String.valueOf(background.getBoundingBox().size.width)
						+ ", h = "
						+ String.valueOf(background.getBoundingBox().size.height));

		yourTotalHits = 0;

		for (CCSprite sprite : groundSplats) {
			sprite.setVisible(false);
		}

		deathBlood.setVisible(false);
		yourStone.setVisible(false);

		stone.setVisible(false);
		// Reports a one-time action completion once both tutorial kills are done, then clears the
		// flag so it is not sent again.
		if (Tutorial.okToFireTJEvents
				&& activity.firstKillComplete
				&& activity.secondKillComplete) {
			Tutorial.okToFireTJEvents = false;
			TapjoyConnect.getTapjoyConnectInstance().actionComplete(
					"YOUR_TAPJOY_ACTION_ID");
		}
		
		StatsWrapper.event("Start fight - both chal and rand");
		
		// The player starts each fight unpoisoned, with the poisoned and antidote labels hidden
		// when they exist.
		yourPoisonDamage = 0;
		if (getChildByTag(Tags.MamboTag.kTagYourPoisonedLabel) != null)
			getChildByTag(Tags.MamboTag.kTagYourPoisonedLabel).setVisible(
					false);

		if (getChildByTag(Tags.MamboTag.kTagYourAntidoteLabel) != null)
			getChildByTag(Tags.MamboTag.kTagYourAntidoteLabel).setVisible(
					false);


		this.maxHealth = levelInf.health;

		// The level's ammo damage becomes the extra damage for each special round, added by
		// fireGun on poison or exploding hits.
		int ammo = levelInf.ammoDamage;
		this.specAmmoDamage = ammo;

		this.baseDamage = app.getBaseDamage();
		
		this.baseDamageAll = app.getAddBaseDamage();
		this.poisonDamageSpec = app.getAddPoisonSpec();
		this.explodingDamageSpec = app.getAddExplodingSpec();
		this.poisonDamageAll = app.getAddPoisonAll();
		this.explodingDamageAll = app.getAddExplodingAll();
		
	}

	/**
	 * Touch is turned back on because a non-holster penalty may have turned it off; network
	 * polling selectors are stopped so they do not fire after the scene leaves.
	 */
	@Override
	public void onExit() {

		this.isTouchEnabled_ = true;
		super.onExit();
		this.unschedule("checkOnlineStatus");
		this.unschedule("checkUdpHole");
		this.unschedule("pingOpp");

	}

	/**
	 * Builds nodes that live across fights. The effect frames are looked up by name in the shared
	 * sprite frame cache, so those frames must already be loaded there; both frame lists are
	 * reused by every OnScreenOpp's animations.
	 */
	public void initSprites() {

		holsterLayer = new HolsterLayer();
		prefightLayer = new PrefightLayer();
		addChild(prefightLayer, 100, Tags.MamboTag.kTagPreFightLayer);
		addChild(holsterLayer, 101, Tags.MamboTag.kTagHolsterLayer);

		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();

		exploaionFrames = new ArrayList<CCSpriteFrame>();

		// Frames 0 to 2 form the explosion animation; the poison cloud below uses the same
		// three-frame layout.
		for (int i = 0; i < 3; i++) {
			String name = String.format("explosion_%s.png", String.valueOf(i));
			CCSpriteFrame spriteFrame = cache.getSpriteFrame(name);
			exploaionFrames.add(spriteFrame);
		}

		backgrounExplosion = CCSprite.sprite(exploaionFrames.get(0));
		backgrounExplosion.setScaleAsPercentPHeight(.2f);
		poisonFrames = new ArrayList<CCSpriteFrame>();

		for (int i = 0; i < 3; i++) {
			String name = String.format("poison_cloud_%s.png", String.valueOf(i));
			CCSpriteFrame spriteFrame = cache.getSpriteFrame(name);
			poisonFrames.add(spriteFrame);
		}
		backgrounPoison = CCSprite.sprite(poisonFrames.get(0));
		backgrounPoison.setScaleAsPercentPHeight(.2f);

		stone = CCSprite.sprite("coffin01.png", true);
		stone.setScaleAsPercentPHeight(.4f);

		// 24 blood sprites alternating two images; they start hidden at z 0 on the background and
		// are shown and moved by splatterCallback.
		groundSplats = new ArrayList<CCSprite>();
		CCSprite groundSplat = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat2 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat3 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat4 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat5 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat6 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat7 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat8 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat9 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat10 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat11 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat12 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat13 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat14 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat15 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat16 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat17 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat18 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat19 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat20 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat21 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat22 = CCSprite.sprite("blood_splat_ground_2.png",
				true);
		CCSprite groundSplat23 = CCSprite.sprite("blood_splat_ground_1.png",
				true);
		CCSprite groundSplat24 = CCSprite.sprite("blood_splat_ground_2.png",
				true);

		groundSplats.add(groundSplat);
		groundSplats.add(groundSplat2);
		groundSplats.add(groundSplat3);
		groundSplats.add(groundSplat4);
		groundSplats.add(groundSplat5);
		groundSplats.add(groundSplat6);
		groundSplats.add(groundSplat7);
		groundSplats.add(groundSplat8);
		groundSplats.add(groundSplat9);
		groundSplats.add(groundSplat10);
		groundSplats.add(groundSplat11);
		groundSplats.add(groundSplat12);
		groundSplats.add(groundSplat13);
		groundSplats.add(groundSplat14);
		groundSplats.add(groundSplat15);
		groundSplats.add(groundSplat16);
		groundSplats.add(groundSplat17);
		groundSplats.add(groundSplat18);
		groundSplats.add(groundSplat19);
		groundSplats.add(groundSplat20);
		groundSplats.add(groundSplat21);
		groundSplats.add(groundSplat22);
		groundSplats.add(groundSplat23);
		groundSplats.add(groundSplat24);
		for (CCSprite splat : groundSplats) {
			splat.setScaleAsPercentPWidth(.15f);
			background.addChild(splat, 0);
			splat.setVisible(false);
		}

		// The coffin is anchored at its bottom centre so showTombstone can set its base just under
		// the kill point.
		background.addChild(stone, 5);
		stone.setVisible(false);
		stone.setAnchorPoint(.5f, 0);

		initHealthBar();

		myLevelCircle = CCSprite.sprite("opponent_level_circle.png", true);

		myLevelCircle.setPosition(s.width * .07f, s.height * .95f);
		myLevelCircle.setScaleAsPercentPWidth(.1f);

		// The level text is fitted into 85% of the circle's scaled width in both directions so it
		// stays inside the circle.
		CGSize myLevelLabelSize = CGSize.make(myLevelCircle.getBoundingBox().size.width
				* .85f,
				myLevelCircle.getBoundingBox().size.width * .85f);

		myLevelLabel = CCLabel.makeLabel("" + userLevel,
				CGSize.make(0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt",
				22);

		myLevelLabel = CCLabel.fitLabelToSize(myLevelLabel, myLevelLabelSize);

		myLevelLabel.setColor(ccColor3B.ccBLACK);
		myLevelLabel.setPosition(myLevelCircle.getContentSize().width * .5f,
				myLevelCircle.getContentSize().height * .5f);
		myLevelCircle.addChild(myLevelLabel);

		addChild(myLevelCircle, 100);
	}

	/**
	 * Replaces whatever opponent was on screen with one built from the given sprite. setCharacter
	 * must run first because it creates the wrapper that setName, setLevel and
	 * initOpponentHealthBar add their children to, and did must be assigned before resetAll, which
	 * does nothing while did is null.
	 */
	public void createCharacterSprite(CharacterSprite ns, String did,
			String oppName, int oppLevel) {

		// Only one opponent exists at a time: the map is emptied and the previous wrapper removed
		// from the background by tag.
		characters.clear();
		if (background.getChildByTag(Tags.MamboTag.kTagCharacterWrapper) != null) {
			background.removeChildByTag(Tags.MamboTag.kTagCharacterWrapper, true);
		}

		shootoutScaleCharacter = .2f;

		OnScreenOpp newCharacter = new OnScreenOpp();

		newCharacter.setCharacter(ns);

		MLog.i(TAG, "opponetAssets CharacterSprite" + ns);

		s = CCDirector.sharedDirector().winSize();

		String myName = app.getPlayerName();
		// The player's name label is built once and fitted to myNameLabelSize, which onEnter sets
		// before calling here; later calls only change the text.
		if (this.getChildByTag(Tags.MamboTag.kTagMyNameLabel) == null) {
			myNameLabel = CCLabel.makeLabel(myName, "DroidSerif-Regular.ttf",
					48);
			myNameLabel = CCLabel.fitLabelToSize(myNameLabel,
					myNameLabelSize);
			myNameLabel.setColor(ccColor3B.ccYELLOW);
			this.addChild(myNameLabel, 100, Tags.MamboTag.kTagMyNameLabel);
			myNameLabel.setAnchorPoint(0, .5f);
			myNameLabel.setPosition(s.width * .15f, s.height * .97f);
		} else {
			myNameLabel.setString(myName);
		}

		myLevelLabel.setString("" + userLevel);

		newCharacter.setName(oppName);

		String oLevel = Integer.toString(oppLevel);

		newCharacter.setLevel(oLevel);

		newCharacter.character.setVisible(true);

		// Also removes any wrapper-tagged child placed on this layer itself, in addition to the
		// background copy removed above.
		if (getChildByTag(Tags.MamboTag.kTagCharacterWrapper) != null) {
			this.removeChildByTag(Tags.MamboTag.kTagCharacterWrapper, true);
		}

		// Wrapper home position relative to the background; freeze and setBgPositionAndVisibility
		// return the opponent here.
		this.origCharPos = CGPoint.make(0,
				-s.height * .15f);
		newCharacter.characterWrapper.setPosition(origCharPos);

		backgrounExplosion.setVisible(false);
		background.addChild(backgrounExplosion, 0);
		backgrounPoison.setVisible(false);
		background.addChild(backgrounPoison, 0);

		// Lets playerUpdates start moving the opponent once the wrapper exists.
		this.characterInitalized = true;

		newCharacter.initOpponentHealthBar();
		newCharacter.did = did;
		newCharacter.resetAll();
		characters.put(did, newCharacter);
		// Prepares vertices under the same did that fireGun later passes to getVerticesCenteredAt
		// for hit testing.
		DefaultCharacter.getVertices(did);
	}
	
	/**
	 * Plays the kill sequence: opponent fire stops, the scene freezes with animation and the
	 * opponent's bars hide. The character spins a full turn twice (0.15 s each), falls back 90
	 * degrees over 0.2 s, and then showTombstone is called.
	 */
	public void runOpponentDeathAnim(OnScreenOpp selectedCharacter) {
		Log.i(TAG,"runOpponentDeathAnim");
		startOppFiring = false;

		animatedFreeze();
		selectedCharacter.opponentHealthBar.setVisible(false);
		selectedCharacter.opponetHealthbar_holder.setVisible(false);

		CCCallFunc showTombstone = CCCallFunc.action(this,
				"showTombstone");

		CCOrbitCamera orbitDeath = CCOrbitCamera.action(.15f, 1, 0, 0, -360,
				0, 0);

		CCOrbitCamera fallBackDeath = CCOrbitCamera.action(.2f, 1, 0, 0, -90,
				90, 0);

		// Clearing this keeps playerUpdates from moving the opponent during the death spin.
		characterAnimDone = false;
		selectedCharacter.character.stopAllActions();
		selectedCharacter.characterWrapper.stopAllActions();
		CCSequence sequence = CCSequence.actions(orbitDeath,
				orbitDeath, fallBackDeath, showTombstone);

		selectedCharacter.character.runAction(sequence);
	}

	/**
	 * Drops the coffin under centerForStone, lowered by 42.5% of its height, plays the coffin
	 * frames at 0.12 s each, waits 1.5 s and opens the win layer. centerForStone must be set
	 * first; fireGun and updateFight set it before the death animation runs.
	 */
	public void showTombstone() {
		Log.i(TAG, "showTombstone");
		this.characterCanMove = false;
		CGSize stoneSize = stone.getBoundingBox().size;

		stone.setPosition(centerForStone.x, centerForStone.y
				- (stoneSize.height * .425f));
		CCAnimate coffinAnimation = CCAnimate.action(
				CCAnimation.animation("coffin",
						.12f, coffinFrames), false);
		CCIntervalAction pause = CCIntervalAction.action(1.5f);

		CCCallFunc callback = CCCallFunc.action(this,
				"goToWinMatchLayer");

		CCSequence sequence = CCSequence.actions(coffinAnimation,
				pause, callback);
		stone.runAction(sequence);
		
		// Each opponent's level circle and name slide to a quarter of their height over 1 s. The
		// character is hidden and its orbit camera reset by zero-length actions, so the next fight
		// starts upright.
		Set<String> allOpps = characters.keySet();
		for (String oppId : allOpps) {
			OnScreenOpp character = characters.get(oppId);
			
			CCSprite levelCircle = (CCSprite)character.characterWrapper.getChildByTag(
					Tags.MamboTag.kTagOppLevelCircle);
			CCLabel oppNamage = (CCLabel)character.characterWrapper.getChildByTag(
					Tags.MamboTag.kTagOppNameLabel);

			CCMoveTo moveCircle = CCMoveTo.action(1f, CGPoint.make(levelCircle.getPosition().x, levelCircle.getPosition().y*.25f));
			CCMoveTo moveName = CCMoveTo.action(1f, CGPoint.make(oppNamage.getPosition().x, oppNamage.getPosition().y*.25f));

			levelCircle.runAction(moveCircle);
			oppNamage.runAction(moveName);
			
			character.character.setVisible(false);

			CCOrbitCamera orbitReset = CCOrbitCamera.action(0, 1, 0, 0, 0, 0, 0);
			CCOrbitCamera fallReset = CCOrbitCamera.action(0, 1, 0, 0, 0,
					90, 0);
			CCSequence charSequence = CCSequence.actions(orbitReset,
					fallReset);
			character.character.runAction(charSequence);
		}
		stone.setVisible(true);
	}



	/**
	 * Reads the clock once so all opponents in this frame are timed against the same value.
	 */
	public void updateScene() {
		long curTime = System.currentTimeMillis();
		playerUpdates(curTime);
	}

	/**
	 * Moves opponents only when no reaction animation is running, the character exists and
	 * movement is allowed. Each opponent waits duration seconds between moves; Bot returns
	 * [seconds, x distance], and a duration over 100 is a stop signal that turns off movement for
	 * all opponents and returns.
	 */
	public void playerUpdates(long curTime) {

		if (characterAnimDone && characterInitalized && characterCanMove) {
			Set<String> keySet = characters.keySet();
			for (String oppId : keySet) {
				OnScreenOpp selectedCharacter = characters.get(oppId);
				if ((curTime - selectedCharacter.lastUpdatePlayer) >= (selectedCharacter.duration * 1000)) {

					float[] moveArr = Bot
							.getNextMoveDistanceForOpponent_GivenDifficultyAndStartingPosition(
									this.botDifficulty,
									selectedCharacter.initialPos,
									selectedCharacter.characterWrapper.getPosition());

					float dur = moveArr[0];
					float moveDis = moveArr[1];

					if (dur > 100f) {
						this.characterCanMove = false;
						return;
					} else {
						selectedCharacter.duration = dur;

						// The move is horizontal only, and initialPos keeps the running offset
						// that Bot uses to keep the opponent in range.
						CGPoint newPosition = CGPoint.ccp(
								selectedCharacter.characterWrapper.getPosition().x
										+ moveDis,
								selectedCharacter.characterWrapper.getPosition().y);
						MLog.d("NEWPOST", "New pos " + newPosition + " : " + selectedCharacter.character.getPosition());

						// origDuration is the length of the move itself; the check below stops the
						// wobble when it ends.
						selectedCharacter.origDuration = 
								selectedCharacter.duration;

						selectedCharacter.moveOpponent =
								CCMoveTo.action(
										selectedCharacter.duration,
										newPosition);

						selectedCharacter.initialPos += moveDis;

						selectedCharacter.lastUpdatePlayer = curTime;
						selectedCharacter.moveOpponent.stop();

						selectedCharacter.characterWrapper
								.runAction(selectedCharacter.moveOpponent);
						// Adds 0 to 2 s of idle time after the move. For example, dur 1.5 with
						// rand 0.4 moves for 1.5 s, stops wobbling at 1.5 s, and moves again at
						// 2.3 s.
						float rand = (float) (Math.random());
						
						selectedCharacter.duration += 2f * rand;
						
						// Restarts the repeating wobble from zero rotation so it plays while the
						// opponent walks.
						if (selectedCharacter.repeater != null) {
							selectedCharacter.character.setRotation(0);
							selectedCharacter.character.stopAllActions();
							selectedCharacter.character.runAction(selectedCharacter.repeater);
						}
					}
				}

				if ((curTime - selectedCharacter.lastUpdatePlayer) >= (selectedCharacter.origDuration * 1000)) {
					selectedCharacter.character.stopAllActions();
					selectedCharacter.character.setRotation(0);
				}
			}
		}
	}

	/**
	 * Linear scale from a y position: scale = (0.7166666 + yPos) × -4.98047 + 3.01051. For
	 * example, yPos = -0.5 gives 0.2166666 × -4.98047 + 3.01051 ≈ 1.93.
	 */
	public float getScaleGivenYPos(float yPos) {

		float slope = -4.98047f;
		float intercept = 3.01051f;
		float startingPos = .7166666f;
		float scale = (startingPos + yPos) * slope + intercept;
		MLog.i(TAG, "new scale = " + String.valueOf(scale));
		return scale;
	}

	/**
	 * Returns the opponent's body centre in background coordinates, which is the wrapper position
	 * raised by half the character height because the character is anchored at its bottom. The did
	 * must be a key in characters.
	 */
	public CGPoint getPlayerOffset(String did) {
		OnScreenOpp oppCharacter = characters.get(did);
		return oppCharacter.characterWrapper != null ? CGPoint.ccp(
				oppCharacter.characterWrapper.getPosition().x, oppCharacter.characterWrapper
						.getPosition().y + oppCharacter.halfOpponentHeight)
				: CGPoint.zero();
	}

	/**
	 * Target of the reaction sequences' CCCallFunc; returns null only to match that call form, and
	 * re-enables opponent movement.
	 */
	public String animationDone() {

		characterAnimDone = true;

		return null;
	}

	/**
	 * Resolves one trigger pull. bulletAva is read before super.fireGun, which can spend the
	 * bullet, so hadBullet records whether this pull had ammo. A shot counts only if more than 400
	 * ms passed since the last counted shot, there was a bullet and firing is not stopped.
	 */
	@Override
	public void fireGun() {
		boolean hadBullet = bulletAva;
		super.fireGun();

		long curTime = System.currentTimeMillis();

		if (curTime - lastGunShot > 400 && hadBullet && !stopFiring) {
			shotsFired++;
			lastGunShot = curTime;
			poisonBullets = false;
			explodingBullets = false;

			// Only the front active special item decides the ammo type; the count drops and is
			// floored at 0, and addExplodingBullet or addPoisonBullet drops the item once its
			// count is used up.
			if (activeSpecialItems.size() > 0) {
				String activeSpecial = activeSpecialItems.get(0);
				if (activeSpecial != null
						&& activeSpecial.equalsIgnoreCase("poisonBullets")) {
					poisonBullets = true;
					explodingBullets = false;

					poisonBulletCount--;
					poisonBulletCount = Math.max(0, poisonBulletCount);
				} else if (activeSpecial != null
						&& activeSpecial.equalsIgnoreCase("explodingBullets")) {
					explodingBullets = true;
					poisonBullets = false;

					explodingBulletCount--;
					explodingBulletCount = Math.max(0,
							explodingBulletCount);
				}
			}

			StatsWrapper.event("Shootout - fire gun", this.gunTypeEnum.name());
			int bodyPart = -1;

			Set<String> allCharacters = characters.keySet();
			for (String oppDid : allCharacters) {
				OnScreenOpp selectedCharacter = characters.get(oppDid);
				
				try {

					// Each opponent's collision polygons are centred on its body centre; point1 is
					// the aim point in background space and point2 one bullet hole scattered
					// around it.
					ArrayList<ArrayList<CGPoint>> al = DefaultCharacter
							.getVerticesCenteredAt(getPlayerOffset(oppDid),
									oppDid);

					ArrayList<CGPoint> points = new ArrayList<CGPoint>();

					CGPoint point1 = getBackgroundOffset();

					CGPoint point2 = getNonShotgunBulletHole(point1);

					// A shotgun adds four more scattered holes and hits if any of them lands; the
					// first hit stops the search. Other guns test only point2, and points stays
					// empty.
					if (gunTypeEnum == GunInfo.GunType.tShotgun) {
						points.add(getNonShotgunBulletHole(point1));
						points.add(getNonShotgunBulletHole(point1));
						points.add(getNonShotgunBulletHole(point1));
						points.add(getNonShotgunBulletHole(point1));
					}

					if (gunTypeEnum == GunInfo.GunType.tShotgun) {
						for (CGPoint pointShot : points) {
							bodyPart = CocosCollissionDetection
									.PointIsInObject(pointShot, al);
							if (bodyPart != -1)
								break;
						}

					} else {
						bodyPart = CocosCollissionDetection
								.PointIsInObject(point2, al);
					}

					CCCallFunc callback = CCCallFunc.action(this,
							"animationDone");

					CCIntervalAction pause = CCIntervalAction
							.action(.075f);

					boolean miss = true;

					// bodyPart -1 is a miss. A hit is counted only when bloodSplat exists, and a
					// hit cancels the opponent's current walk timing so it moves again at once.
					if (bodyPart == -1) {
						addBulletHoleMisses(point2, points);
					} else if (bloodSplat != null) {

						shotsHit++;
						miss = false;

						selectedCharacter.duration = 0;
						selectedCharacter.origDuration = 0;

						yourTotalHits++;

						// Base damage varies by up to half of itself. For example, with base 20
						// and random 0.7, rangeDiff = 7 and damage = 27; with random 0.2,
						// rangeDiff = 2 and damage = 18.
						double random = Math.random();
						int rangeDiff = (int) ((baseDamage * .5f) * random);
						float damage = 0;

						Log.i(TAG, "baseDamage: " + baseDamage);

						if (random >= .5) {
							damage = (baseDamage + rangeDiff);
						} else {
							damage = (baseDamage - rangeDiff);
						}

						// A head hit adds 75% of base (27 becomes 42 with base 20) and queues 2
						// for bot return fire.
						if (bodyPart == BodyPart.head.ordinal()) {
							damage += (baseDamage * .75f);

							yourHits.add(2);

							// If this hit empties the bar, the reaction animation is skipped and
							// the stone position recorded; updateFight then starts the death
							// animation.
							if (selectedCharacter.opponentHealthBar
									.getPercentage() - damage <= 0) {
								this.centerForStone = getBackgroundOffset();
							} else {
								characterAnimDone = false;

								// A 90-degree nod and back, delayed 0.075 s, ending in
								// animationDone, which lets the opponent move again.
								CCOrbitCamera orbit = CCOrbitCamera.action(.15f, 1, 0, 0, -90, 90, 0);

								CCSequence sequence = CCSequence.actions(pause,
										orbit, orbit.reverse(), callback);
								selectedCharacter.character
										.runAction(sequence);
								
								lastGunShot = curTime;
							}


						} else if (bodyPart == BodyPart.body.ordinal()) {

							yourHits.add(1);

							if (selectedCharacter.opponentHealthBar
									.getPercentage() - damage <= 0) {
								this.centerForStone = getBackgroundOffset();
							} else {
								characterAnimDone = false;

								// A body hit gives a 0.3 s half turn, then a zero-length orbit
								// snaps the character back.
								CCOrbitCamera orbit = CCOrbitCamera.action(.3f, 1, 0, 0, -180,
										0, 0);
								CCOrbitCamera orbitBack = CCOrbitCamera
										.action(0f, 1, 0, 0, 0, 0, 0);

								CCSequence sequence = CCSequence.actions(pause,
										orbit, orbitBack, callback);
								selectedCharacter.character
										.runAction(sequence);

								lastGunShot = curTime;
							}

						
						} else if (bodyPart == BodyPart.limb.ordinal()) {

							// A limb hit subtracts 25% of base and makes the character tilt away
							// from the shot side and hop 10 units.
							damage -= (baseDamage * .25f);

							yourHits.add(0);

							if (selectedCharacter.opponentHealthBar
									.getPercentage() - damage <= 0) {
								this.centerForStone = getBackgroundOffset();
							} else {

								characterAnimDone = false;

								selectedCharacter.character
										.stopAction(selectedCharacter.rotateOpponent);

								float rotation = getPlayerOffset(oppDid).x > getBackgroundOffset().x ? -10
										: 10;
								CCRotateBy rotate = CCRotateBy.action(.05f,
										rotation);

								CCMoveBy jump = CCMoveBy.action(.1f,
										CGPoint.ccp(0, 10));

								CCSequence sequence = CCSequence.actions(pause,
										rotate, jump, jump.reverse(),
										rotate.reverse(), callback);
								selectedCharacter.character
										.runAction(sequence);

								lastGunShot = curTime;
							}
						}
						// Overwritten with the wrapper position on every hit, so the coffin
						// follows the opponent's current place.
						this.centerForStone = selectedCharacter.characterWrapper.getPosition();

						// The flat all-shot bonus is added after the body-part adjustment.
						damage += baseDamageAll;
								
						String specialItem = null;
						// Poison rounds add ammo damage plus the poison bonus to the opponent's
						// per-tick poison and run one tick at once; the all-shot poison bonus adds
						// to the per-tick poison on every hit.
						if (poisonBullets) {
							Log.i(TAG, "explodingBullets damage: " + damage);
							selectedCharacter.poisonDamage += (specAmmoDamage + this.poisonDamageSpec);
							updatePoison(0);
							specialItem = "poison";
							
						}
						
						selectedCharacter.poisonDamage += poisonDamageAll;
						
						// Exploding rounds add ammo damage plus the exploding bonus to this hit;
						// the all-shot exploding bonus always adds.
						if (explodingBullets) {
							damage += (specAmmoDamage + this.explodingDamageSpec);
							Log.i(TAG, " base: " + damage + " specAmmoDamage: " + specAmmoDamage + " explodingDamageSpec: " + explodingDamageSpec);
							specialItem = "explosion";
						}
						
						damage += explodingDamageAll;

						addBulletHoleHits(point2, points);
						selectedCharacter.splatterCallback();

						// Damage goes into the activity's integer health (cast down); the bar
						// itself catches up in subOpponetHealth on the next frame.
						int newHealth = (int) (activity.opponentHealth_a.get(selectedCharacter.did)
								- damage);
						activity.opponentHealth_a.put(selectedCharacter.did, new Integer(
								newHealth));

						
						FightTracker.hitOpponent(damage);
						addHitPointLabel(damage, true, false, false, selectedCharacter);
						Log.i(TAG, "damage 2 !*" + damage);

						// For a human opponent the shot is sent with the bar percentage from
						// before this hit, since the bar has not been updated yet; specialItem may
						// be null.
						if (!opponet.getIsBot()) {
							PresenceChannel.sendSpecialItem(specialItem);
							PresenceChannel.sendShot((int) damage, (int) selectedCharacter.opponentHealthBar.getPercentage());
						}
					}

					// Effects play on both hits and misses whenever the round type is active or an
					// all-shot bonus exists; miss picks the background effect sprite.
					if (explodingBullets || this.explodingDamageAll > 0) {
						selectedCharacter.addExplodingBullet(point2, miss);
					}
					if (poisonBullets || this.poisonDamageAll > 0) {
						selectedCharacter.addPoisonBullet(point2, miss);
					}
				} catch (RuntimeException e) {
					Options.reportError(e);
					Options.reportError("runtime error with currnet layer "
							+ activity.currentLayer);
				}
			}
		}

	}

	/**
	 * Jolts the background through four offsets of 0.1 s each, then calls BGAnimationDone. An
	 * offset stays zero unless its bounds test passes, so a shake never needs a bounded move. Any
	 * tagged MoveTo already on the background is stopped first so the two do not fight.
	 */
	public void shakeViewPort() {

		/*
		 * (3/4W, -H); (-3/4W, 1/2H); (1/2W, -1/2H); (-1/2W, H);
		 */

		this.BGAnimDone = false;

		CCCallFunc callback = CCCallFunc.action(this,
				"BGAnimationDone");

		if (background.getAction(Tags.MamboTag.kTagMoveTo) != null) {
			background.getAction(Tags.MamboTag.kTagMoveTo).stop();
		}

		CGPoint[] shakePositions = new CGPoint[4];
		for (int i = 0; i < shakePositions.length; i++) {
			shakePositions[i] = CGPoint.zero();
		}

		CGSize bgSize = background.getBoundingBox().size;
		CGPoint bgPosition = background.getPosition();

		// Offsets are fractions of the background size, for example 0.75 and 0.5 of its width.
		float largeXMove = bgSize.width * .75f;
		float smallXMove = bgSize.width * .5f;
		float largeYMove = bgSize.height;
		float smallYMove = bgSize.height * .5f;

		if (bgPosition.x + largeXMove <= rightScreenBounds
				&& bgPosition.y + largeYMove <= topScreenBounds) {
			shakePositions[0] = CGPoint.ccp(largeXMove, -largeYMove);
		}

		if (bgPosition.x - largeXMove >= leftScreenBounds
				&& bgPosition.y - largeYMove >= bottomScreenBounds) {
			shakePositions[1] = CGPoint.ccp(-largeXMove, smallYMove);
		}

		if (bgPosition.x + smallXMove <= leftScreenBounds
				&& bgPosition.y - smallYMove >= bottomScreenBounds) {
			shakePositions[2] = CGPoint.ccp(smallXMove, -smallYMove);
		}

		if (bgPosition.x - smallXMove >= rightScreenBounds
				&& bgPosition.y + smallYMove <= topScreenBounds) {
			shakePositions[3] = CGPoint.ccp(-smallXMove, largeYMove);
		}

		CCMoveBy moveBackground1 = CCMoveBy.action(.1f, shakePositions[0]);
		CCMoveBy moveBackground2 = CCMoveBy.action(.1f, shakePositions[1]);
		CCMoveBy moveBackground3 = CCMoveBy.action(.1f, shakePositions[2]);
		CCMoveBy moveBackground4 = CCMoveBy.action(.1f, shakePositions[3]);

		// The sequence runs once for each opponent whose wrapper has a position; with the single
		// opponent from createCharacterSprite that is one run.
		Set<String> keySet = characters.keySet();
		for (String oppId : keySet) {
			OnScreenOpp selectedCharacter = characters.get(oppId);
			if (selectedCharacter.characterWrapper == null
					|| selectedCharacter.characterWrapper.getPosition() == null) {
				MLog.e(TAG, "Character wrapper is null!");
			} else {
				convertToWorldSpace(selectedCharacter.characterWrapper.getPosition().x,
						selectedCharacter.characterWrapper.getPosition().y);
				convertToWindowSpace(selectedCharacter.characterWrapper.getPosition());

				CCSequence sequence = CCSequence.actions(moveBackground1,
						moveBackground2, moveBackground3, moveBackground4,
						callback);
				background.runAction(sequence);
			}
		}

	}

	/**
	 * Builds the player's bar set at 30% width and 93% height, each scaled to 38.5% of the screen
	 * width. Z order is holder 8, draining and filling 9, health 10, poisoned 11, so the poisoned
	 * bar covers the health bar when shown.
	 */
	public void initHealthBar() {

		CGPoint healthBarPos = CGPoint.ccp(
				s.width * .3f,
				s.height * .93f);

		CCSprite phbDraining = CCSprite.sprite("health-draining.png");
		playerHealthBarDraining = CCProgressTimer
				.progress(phbDraining.getTexture());
		// bar-type progress timer
		playerHealthBarDraining.setType(2);
		playerHealthBarDraining.setScaleAsPercentPWidth(.385f);
		playerHealthBarDraining.setPosition(healthBarPos);
		playerHealthBarDraining.setPercentage(100);
		playerHealthBarDraining.setVisible(false);

		CCSprite phbFilling = CCSprite.sprite("health-filling.png");
		playerHealthBarFilling = CCProgressTimer.progress(phbFilling
				.getTexture());
		playerHealthBarFilling.setType(2);
		playerHealthBarFilling.setScaleAsPercentPWidth(.385f);
		playerHealthBarFilling.setPosition(healthBarPos);
		playerHealthBarFilling.setPercentage(100);
		playerHealthBarFilling.setVisible(false);

		playerHealthbar_holder = CCSprite.sprite("health-bar.png", true);

		playerHealthbar_holder.setPosition(healthBarPos);
		playerHealthbar_holder.setScaleAsPercentPWidth(.385f);

		CCSprite phB = CCSprite.sprite("health.png");
		playerHealthBar = CCProgressTimer.progress(phB.getTexture());

		playerHealthBar.setType(2);

		playerHealthBar.setScaleAsPercentPWidth(.385f);
		playerHealthBar.setPercentage(100);

		playerHealthBar.setPosition(healthBarPos);

		CGSize holderSize = playerHealthbar_holder.getBoundingBox().size;
		CGPoint holderPosition = playerHealthbar_holder.getPosition();

		
		// The poisoned, health and antidote labels share one spot on the holder; the flash methods
		// keep only one of them visible at a time.
		CCLabel poisonedLabel = CCLabel.makeLabel("POISONED",
				"DroidSerif-Regular.ttf", 34);
		poisonedLabel = CCLabel.fitLabelToSize(poisonedLabel,
				CGSize.make(holderSize.width, holderSize.height));
		poisonedLabel.setColor(ccColor3B.ccWHITE);
		poisonedLabel.setVisible(false);
		poisonedLabel.setPosition(holderPosition.x, holderPosition.y);
		addChild(poisonedLabel, 100,
				Tags.MamboTag.kTagYourPoisonedLabel);

		
		
		CCLabel healthLabel = CCLabel.makeLabel("healthLabel",
				"DroidSerif-Regular.ttf", 34);
		healthLabel = CCLabel.fitLabelToSize(healthLabel,
				CGSize.make(holderSize.width, holderSize.height));
		healthLabel.setColor(ccColor3B.ccWHITE);
		healthLabel.setPosition(holderPosition.x, holderPosition.y);
		addChild(healthLabel, 100, Tags.MamboTag.kTagYourHealthLabel);

		
		
		CCLabel antidoteLabel = CCLabel.makeLabel("ANTIDOTE",
				"DroidSerif-Regular.ttf", 34);
		antidoteLabel = CCLabel.fitLabelToSize(antidoteLabel,
				CGSize.make(holderSize.width, holderSize.height));
		antidoteLabel.setColor(ccColor3B.ccWHITE);
		antidoteLabel.setVisible(false);
		antidoteLabel.setPosition(holderPosition.x, holderPosition.y);
		addChild(antidoteLabel, 100,
				Tags.MamboTag.kTagYourAntidoteLabel);

		
		
		CCSprite ppb = CCSprite.sprite("poisoned.png");
		this.playerPoisonedBar = CCProgressTimer.progress(ppb.getTexture());

		playerPoisonedBar.setType(2);

		playerPoisonedBar.setScaleAsPercentPWidth(.385f);
		playerPoisonedBar.setPercentage(100);
		playerPoisonedBar.setVisible(false);
		playerPoisonedBar.setPosition(healthBarPos);

		this.addChild(playerHealthbar_holder, 8,
				Tags.MamboTag.kPlayerTagHealthBarHolder);
		addChild(playerHealthBarDraining, 9);
		addChild(playerHealthBarFilling, 9);
		addChild(playerHealthBar, 10,
				Tags.MamboTag.kTagPlayerHealthBar);
		addChild(playerPoisonedBar, 11);

	}

	/**
	 * Returns the bar percentage (0–100), not the absolute health in playerHealth_a.
	 */
	public float getHealth() {
		return playerHealthBar.getPercentage();
	}

	/**
	 * Shows feedback for damage the caller has already taken off playerHealth_a: the stats
	 * tracker, a hit label, a 450 ms vibration and a shake unless reloading, and the blood
	 * overlay. A received "poison" item adds 5 to per-tick poison and applies one tick at once.
	 */
	public void wasHit(float hp) {

		boolean explosion = false, poison = false;
		int i = (int) this.getHealth();
		FightTracker.wasHit(hp);

		Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

		addHitPointLabel(hp, false, false, false, null);

		if (!reload) {
			v.vibrate(450);
			shakeViewPort();
		}
		Log.i(TAG, "activity.specialItemReceived : " + activity.specialItemReceived);
		// specialItemReceived is only read here; updateSpecialItems clears the antidote and health
		// items.
		if (activity.specialItemReceived != null) {

				if (activity.specialItemReceived.toString().equalsIgnoreCase(
						"explosion")) {
					explosion = true;
				} else if (activity.specialItemReceived.toString()
						.equalsIgnoreCase("poison")) {
					poison = true;
					yourPoisonDamage += 5;
					updateYourPoison(0);
				}
		}
		flashBloodOverlay(explosion, poison);
	}

	/**
	 * Polled every second. It applies an item the opponent used to the opponent named by
	 * specialItemReceivedFromDid and clears only the three names it handles. An antidote clears
	 * that opponent's poison and shows the health bar again; potions add a flat 50 or 25 to stored
	 * health and animate the bar up.
	 */
	public void updateSpecialItems(float d) {

		if (activity.specialItemReceived != null) {

			oppSpecialItemsUsed++;
			String did = activity.specialItemReceivedFromDid.get();
			OnScreenOpp selectedCharacter = characters.get(did);
			
			if (selectedCharacter != null) {

				if (activity.specialItemReceived.toString().equalsIgnoreCase(
						"antidote")) {

					selectedCharacter.poisonDamage = 0;
					selectedCharacter.opponetHealthbar_holder.stopAllActions();
					selectedCharacter.opponentHealthBarDraining.setPercentage(selectedCharacter.opponentHealthBar.getPercentage());
					selectedCharacter.opponentHealthBar.setVisible(true);
					selectedCharacter.opponentPoisonedBar.setVisible(false);
					selectedCharacter.updateAntidote(0);
					
					this.schedule("updateAntidote", 5f);
					activity.specialItemReceived.set(null);
				} else if (activity.specialItemReceived.toString()
						.equalsIgnoreCase("health-major.png")) {

					Log.i(TAG, "updateSpecialItems health-major.png");
					int newHealth = activity.opponentHealth_a.get(selectedCharacter.did) + 50;
					activity.opponentHealth_a.put(selectedCharacter.did, new Integer(newHealth));
					this.addOpponetHealth(selectedCharacter);
					activity.specialItemReceived.set(null);
				} else if (activity.specialItemReceived.toString()
						.equalsIgnoreCase("health-minor.png")) {
					int newHealth = activity.opponentHealth_a.get(selectedCharacter.did) + 25;
					activity.opponentHealth_a.put(selectedCharacter.did, new Integer(newHealth));
					this.addOpponetHealth(selectedCharacter);
					activity.specialItemReceived.set(null);
				}
			}
		}
	}

	/**
	 * Player death: opponent fire stops, the blood overlay shows and the tombstone rises to y = 0
	 * over 1.5 s. A second move to the same point holds it 0.7 s before goToLoseMatch. The reason
	 * rides on the stone's user data because CCCallFuncN passes only the node.
	 */
	public void lostMatch(String reasonForLoss) {
		startOppFiring = false;

		animatedFreeze();

		deathBlood.setVisible(true);
		yourStone.setVisible(true);
		CCMoveTo moveTo1 = CCMoveTo.action(1.5f, CGPoint.make(
				yourStone.getPosition().x, 0));

		CCMoveTo moveTo2 = CCMoveTo.action(.7f, CGPoint.make(
				yourStone.getPosition().x, 0));

		CCCallFuncN callback = CCCallFuncN.action(this,
				"goToLoseMatch");

		CCSequence sequence = CCSequence.actions(moveTo1, moveTo2, callback);

		yourStone.setUserData(reasonForLoss);

		yourStone.runAction(sequence);

	}

	/**
	 * A win reached without the death sequence, such as a forfeit or network win, goes straight to
	 * the result layer.
	 */
	public void wonMatch() {

		Log.i(TAG, "wonMatch");
		goToWinMatchLayer();
	}

	/**
	 * Flips the whole layer 90 degrees over 0.7 s, then loses; the reason is stored on this
	 * layer's user data for goToLoseMatch.
	 */
	public void justLostAnimation(String reasonForLoss) {

		this.setAnchorPoint(.5f, 0);
		CCCallFuncN callback = CCCallFuncN.action(this,
				"goToLoseMatch");

		CCOrbitCamera orbit = CCOrbitCamera.action(.7f, 1, 0, 0, -90, 90, 0);

		CCSequence sequence = CCSequence.actions(orbit, callback);

		this.setUserData(reasonForLoss);
		this.runAction(sequence);
	}

	/**
	 * The sender must be the node whose user data holds the reason string.
	 */
	public void goToLoseMatch(Object sender) {
		CCNode node = (CCNode) sender;


		if (!activity.fueComplete)
			Tutorial.decrementIf(Tutorial.TutorialIds.kTagGunDownArrow);


		String reasonForLoss = (String) node.getUserData();
		this.goToLoseMatchLayer(reasonForLoss);

	}

	/**
	 * Ends a lost match: stats are cleared without being reported, the result is marked as a loss
	 * for the next difficulty choice, and the shared result layer opens with didUserWin false.
	 */
	public void goToLoseMatchLayer(String reasonForLoss) {

		shotsFired = shotsHit = specialItemsUsed = oppSpecialItemsUsed = 0;
		SoundManager.playBGTrack();

		activity.wonMatch = false;

		FightTracker.fightEnded(reasonForLoss);

		activity.winLoseArgs = new HashMap<String, String>();
		activity.winLoseArgs.put("didUserWin", Boolean.FALSE.toString());
		activity.winLoseArgs.put("reason", reasonForLoss);
		activity.startLayer(Tags.MamboTag.kTagSharedLoseMatchLayer, true);

	}

	/**
	 * Ends a won match: reports the match stats, clears them, marks the win and opens the same
	 * shared result layer with didUserWin true.
	 */
	public void goToWinMatchLayer() {

		String level = String.valueOf(app.getLevel());
		StatsWrapper.event(
		        "match_info(wins)",
		        "level", level,
		        "shotsFired", String.valueOf(shotsFired),
		        "shotsHit", String.valueOf(shotsHit),
		        "specialItemsUsed", String.valueOf(specialItemsUsed),
		        "oppSpecialItemsUsed", String.valueOf(oppSpecialItemsUsed));

		
		shotsFired = shotsHit = specialItemsUsed = oppSpecialItemsUsed = 0;
		SoundManager.playBGTrack();
		
		
		activity.wonMatch = true;

		// Tutorial flags step on each win: the first win sets wonFirstTutMatch, and the next
		// clears it and sets wonSecondTutMatch.
		if (!Tutorial.wonFirstTutMatch) {
			Tutorial.wonFirstTutMatch = true;
		} else {
			Tutorial.wonFirstTutMatch = false;
			Tutorial.wonSecondTutMatch = true;
		}

		FightTracker.fightEnded(reasonForWin);

		activity.winLoseArgs = new HashMap<String, String>();
		activity.winLoseArgs.put("didUserWin", Boolean.TRUE.toString());
		activity.winLoseArgs.put("reason", reasonForWin);
		reasonForWin = "nothing";
		activity.startLayer(Tags.MamboTag.kTagSharedLoseMatchLayer, true);

	}

	/**
	 * Per-frame hub. Order: move opponents, bring bars in line with stored health, handle a
	 * network health check, bad-game abort, remote loss or win, an incoming shot, opponent fire,
	 * then death checks. The death checks come after damage so a killing hit ends the match in the
	 * same frame.
	 */
	public void updateFight(float dt) {

		updateScene();

		Set<String> keySet = characters.keySet();
		Iterator<String> keyIterator = keySet.iterator();
	
		while (keyIterator.hasNext()) {
			String did = keyIterator.next();
			OnScreenOpp selectedCharacter = characters.get(did);
			subOpponetHealth(selectedCharacter);
			// Records the did of the opponent just processed on the app.
			app.setOpponentDid_TEMP(did);
		}
		subHealth();

		// A health sync is only checked for the opponent did; a sync from any other did is
		// answered as a bad game.
		if (activity.oppHealthNetworkCheck.get()) {
			activity.oppHealthNetworkCheck.set(false);
			MobileNetworkService.get().oppHealthFromSync.get();
			String odidFromSync = MobileNetworkService.get().oppDidFromSync
					.get();
			if (opponet != null && opponet.getDid() != null) {
				if (odidFromSync.equals(opponet.getDid())) {
					int existingHealth = (int) this.getHealth();
				} else {
					MLog.d("dfsd", "sdfds");
					PresenceChannel.respondBadGame(
							odidFromSync);
				}
			}
		}

		// An abort during the tutorial is left pending; after it, the player returns to the main
		// menu with a message and the fight is logged as ended with no winner.
		if (this.activity.badGameAbort.get() && this.activity.fueComplete) {
			activity.badGameAbort.set(false);
			activity
					.startLayer(Tags.MamboTag.kTagMainMenuLayer, true);

			ArrayList<String> message = new ArrayList<String>();
			message.add(activity.getString(R.string.uh_oh_));
			message.add(" ");
			message.add(activity
					.getString(R.string.the_sherrif_came_through_town));
			message.add(activity.getString(R.string.and_broke_up_the_fight_));
			Tutorial.popup.showNonTutorialMessage(message);

			activity.mobileNetwork.logFightEnd("NO_ONE",
					Calendar.getInstance().getTime(), "bad_game_abort");

		}

		if (this.activity.lostGame.get()) {
			this.activity.lostGame.set(false);
			activity.youKilled.set(true);
			lostMatch("opp_killed_you");
		}

		if (this.activity.wonGame.get() || activity.oppntForfeitedGame.get()) {

			if (activity.oppntForfeitedGame.get() == true) {
				activity.showDialogMessage(activity
						.getString(R.string.your_opponent_ran_away_));
			}

			this.activity.wonGame.set(false);
			this.activity.oppntForfeitedGame.set(false);
			wonMatch();
		}

		if (this.activity.updateOppentAvatar.get()) {
			activity.updateOppentAvatar.set(false);

		}

		// A shot received over the network takes lastShotHp off playerHealth_a only after the
		// draw; earlier shots are dropped, although the flag is cleared either way.
		if (this.activity.playerShot.get()) {
			this.activity.playerShot.set(false);

			// Ignore shots that arrive before this match has started
			// (okToBeShot is reset to false on enter).
			if (okToBeShot) {
				int hp = this.activity.lastShotHp.get();

				int newHealth = this.activity.playerHealth_a.get() - hp;
				this.activity.playerHealth_a.set(newHealth);
				wasHit(hp);
			}

		}

		// Bots deal damage locally on a timer; for human opponents only the incoming bullet is
		// shown here, since their damage arrives through playerShot.
		if (this.startOppFiring && this.opponet != null) {
			if (this.playerHealthBar != null) {

				long curTime = System.currentTimeMillis();

				long elapsedTime = curTime - oppLastHit;

				boolean oppIsBot = this.opponet.getIsBot();

				if (oppIsBot) {
					determineWhetherBotFires(elapsedTime);
				} else {
					determineWhetherWeShowUserMiss(elapsedTime);
				}
			}
		}

		// oppKilled is set before the death animation, so it starts once even though the bar stays
		// at 0 on later frames.
		if (!this.activity.oppKilled.get()) {
			Set<String> keySet2 = characters.keySet();
			keyIterator = keySet2.iterator();
			while (keyIterator.hasNext()) {
				String did = keyIterator.next();
				OnScreenOpp selectedCharacter = characters.get(did);
				if (selectedCharacter.opponentHealthBar.getPercentage() <= 0) {
					this.activity.oppKilled.set(true);
					this.centerForStone = this.getBackgroundOffset();
					reasonForWin = "you_killed_opp";
					this.runOpponentDeathAnim(selectedCharacter);
				}
			}
		}

		
		// youKilled likewise makes lostMatch run once; lostGame is cleared so the network branch
		// above does not run it again.
		if (!this.activity.youKilled.get() && playerHealthBar.getPercentage() <= 0) {
			this.activity.youKilled.set(true);
			this.activity.lostGame.set(false);
			lostMatch("opp_killed_you");
		}

	}

	/**
	 * For a human opponent, shows an incoming bullet from a random opponent after half the fire
	 * interval and draws a new interval of 5000 to 10000 ms, so a bullet appears every 2.5 to 5 s.
	 * characters must not be empty, because nextInt(0) throws.
	 */
	public void determineWhetherWeShowUserMiss(long elapsedTime) {

		// Determines whether we show the opponents shot coming for us..if
		// so...does the player move out of the way. If not, we take damage!

		if (elapsedTime > (this.randomFireInterval * .5)
				&& !this.opponet.getIsBot()) {

			long min = this.difficulty - 1;
			long max = this.difficulty + 1;

			int rand = (int) min + (int) (Math.random() * ((max - min) + 1));

			double rand2 = Math.min(Math.max(rand, 1), 10);

			this.randomFireInterval = this.baseTime / rand2;

			Set<String> keySet = characters.keySet();
			int i = 0;
			int randomNum = new Random().nextInt((keySet.size()) );
			for (String oppId : keySet) {
				if(i == randomNum) {
					OnScreenOpp selectedCharacter = characters.get(oppId);
					selectedCharacter.opponentShotAtYou();
					break;
				}
				i++;
			}

			this.oppLastHit = System.currentTimeMillis();

		}

	}

	/**
	 * Bot return fire once the draw is done and the interval has passed: a random opponent shows a
	 * shot, then damage is dealt. The hit type is the oldest queued player hit, or else random
	 * with 10% type 0, 80% type 1 and 10% type 2. Damage uses the same ±half-base spread as
	 * fireGun.
	 */
	public void determineWhetherBotFires(long elapsedTime) {
		// Determines whether we show the opponents shot coming for us..if so...does the player move out of the way. If not, we take damage!
		if (okToBeShot && (elapsedTime > this.randomFireInterval)) {

			Set<String> keySet = characters.keySet();
			int i = 0;
			int randomNumF = new Random().nextInt((keySet.size()) );
			for (String oppId : keySet) {
				if (i == randomNumF) {
					OnScreenOpp selectedCharacter = characters.get(oppId);
					selectedCharacter.opponentShotAtYou();
					break;
				}
				i++;
			}
			
			this.oppLastHit = System.currentTimeMillis();
			firedOnce = false;

			int hitType;

			if (this.yourHits.size() > 0) {
				hitType = this.yourHits.get(0);
				this.yourHits.remove(0);
			} else {
				double randomNum = Math.random();
				if (randomNum < .1)
					hitType = 0;
				else if (randomNum < .90f)
					hitType = 1;
				else
					hitType = 2;
			}

			double random = Math.random();
			int rangeDiff = (int) ((baseDamage * .5f) * random);
			float damage = 0;

			if (random >= .5) {
				damage = (baseDamage + rangeDiff);
			} else {
				damage = (baseDamage - rangeDiff);
			}

			if (hitType == 0) {
				// headshot
				damage += (baseDamage * .75f);
			} else if (hitType == 1) { // chest
			} else if (hitType == 2) { // stomach
				damage -= (baseDamage * .25f);
			}

			Log.i(TAG, "damage = " + String.valueOf(damage));

			// The activity health drops at once; subHealth moves the bar on the next frame.
			int newHealth = (int)(activity.playerHealth_a.get() - damage);
			activity.playerHealth_a.set(newHealth);
			wasHit(damage);

			this.oppTotalHits++;

			// The next bot interval comes from Bot for the current difficulty instead of the
			// baseTime formula.
			this.calcRandomFireInterval();

		}
	}

	public void calcRandomFireInterval() {

		this.randomFireInterval = Bot
				.getFireInterval_inMilliseconds(botDifficulty);

	}

	/**
	 * The draw moment: hides the holster overlay, allows opponent fire and incoming damage, and
	 * starts the fire timer. A pending non-holster penalty turns off tilt and touch for 3 s, after
	 * which removePenalty turns them back on.
	 */
	public void removeHolsterLayer() {

		holsterLayer._setLayerInvisible();
		startOppFiring = true;

		if (playerHasNonHolsterPenalty.get()) {

			this.setIsAccelerometerEnabled(false);
			this.setIsTouchEnabled(false);

			CCCallFunc removePenalty = CCCallFunc.action(this,
					"removePenalty");
			CCIntervalAction interval = CCIntervalAction.action(3);
			this.runAction(CCSequence.actions(interval, removePenalty));

			playerHasNonHolsterPenalty.set(false);
		}

		long curTime = System.currentTimeMillis();

		long min = this.difficulty - 1;
		long max = this.difficulty + 1;

		// min 2, max 4 gives rand 2, 3 or 4, so the interval is 10000, 6666 or 5000 ms (cast to
		// long).
		int rand = (int) min + (int) (Math.random() * ((max - min) + 1));

		double rand2 = Math.min(Math.max(rand, 1), 10);

		this.randomFireInterval = (long) (this.baseTime / rand2);

		this.oppLastHit = curTime;
		okToBeShot = true;
	}

	public void setNonHolsterPenalty() {
		this.playerHasNonHolsterPenalty.set(true);
	}

	/**
	 * Ends the penalty and also marks the background animation done so later shakes and moves can
	 * run.
	 */
	public void removePenalty() {
		this.setIsAccelerometerEnabled(true);
		this.setIsTouchEnabled(true);
		playerHasNonHolsterPenalty.set(false);
		this.BGAnimDone = true;
	}

	public void addHolsterLayer() {
		holsterLayer._refreshLayer();
	}

	public void removePrefightLayer() {
		prefightLayer._setLayerInvisible();

		prefightLayer.setIsTouchEnabled(false);
		prefightLayer.itemMenu.setIsTouchEnabled(false);
		prefightLayer.weaponMenu.setIsTouchEnabled(false);
	}

	public void startPrefightlayer() {

		Log.i(TAG, "FighStarter startPrefightlayer() 1 ");
		prefightLayer._refreshLayer();
		Log.i(TAG, "FighStarter startPrefightlayer() 2 ");
	}

	/**
	 * Shows or hides both status bar nodes; either may be missing.
	 */
	public void setRunButtonVisibility(boolean visible) {

		CCNode run_button = getChildByTag(Tags.MamboTag.kStatusBar);
		CCNode run_button2 = getChildByTag(Tags.MamboTag.kShootingLayerStatusBar);
		if (run_button != null) {
			run_button.setVisible(visible);
		}
		if (run_button2 != null) {
			run_button2.setVisible(visible);
		}
	}

	/**
	 * On freezing, each opponent goes back to its home position, movement stops and online-status
	 * polling stops.
	 */
	@Override
	public void freeze() {
		super.freeze();
		for (String oppId : characters.keySet()) {
			OnScreenOpp selectedCharacter = characters.get(oppId);
			selectedCharacter.characterWrapper.setPosition(this.origCharPos);
			
		}
		characterCanMove = false;
		this.unschedule("checkOnlineStatus");
	}

	@Override
	public void unFreeze(boolean firingAllowed) {
		super.unFreeze(firingAllowed);
		// Only a human opponent needs online-status polling, once a second.
		if (!this.opponet.getIsBot()) {
			this.schedule("checkOnlineStatus", 1);
		}

		
	}

	/**
	 * Draw button: hide it, leave holster/prefight mode and unfreeze with firing allowed.
	 */
	public void drawButtonCallback(Object sender) {
		drawMenu.setVisible(false);
		setInHolsterOrPrefight(false);
		unFreeze(true);
	}

	/**
	 * Switches framing between prefight (opponent 28% of screen height, background at (0.5w,
	 * 0.775h), bars hidden) and shootout (normal scale, home position, background raised by the
	 * character height, bars shown). Nothing happens until the gun exists.
	 */
	public void setBgPositionAndVisibility(boolean prefight) {

		if (gun != null) {
			gun.setVisible(false);

			Set<String> keySet3 = characters.keySet();
			for (String oppId : keySet3) {
				OnScreenOpp selectedCharacter = characters.get(oppId);
				CGSize characterSize = selectedCharacter.character.getBoundingBox().size;
				CCNode runMenu = this.getChildByTag(Tags.MamboTag.kStatusBarTarget);
				if (runMenu != null) {
					runMenu.setVisible(false);
				}
				if (prefight) {

					selectedCharacter.character.setScaleAsPercentPHeight(.28f);
					selectedCharacter.characterWrapper.setPosition(CGPoint.make(0.0,
							-0.21 * s.height));
					background.setPosition(s.width * .5f, s.height * .775f);
					playerHealthBar.setVisible(false);
					playerHealthBarDraining.setVisible(false);
					playerHealthBarFilling.setVisible(false);

					playerHealthbar_holder.setVisible(false);

					drawMenu.setVisible(false);
				} else {
					myLevelCircle.setVisible(true);
					myNameLabel.setVisible(true);

					selectedCharacter.character.setScaleAsPercentPHeight(this.shootoutScaleCharacter);
					selectedCharacter.characterWrapper.setPosition(this.origCharPos);
					background.setPosition(this.startPos.x, this.startPos.y
							+ (characterSize.height));
					playerHealthBar.setVisible(true);
					playerHealthBarDraining.setVisible(true);

					playerHealthbar_holder.setVisible(true);
				}
			}
			addSpecialItems();
		}
	}
	
	/**
	 * Rebuilds the special item column from the app's loadout on every call. A slot gets a live
	 * button only if the item is owned and not over-used; "empty", unowned or over-used entries
	 * get an inert empty slot. An over-used entry, with more active than owned, is also removed
	 * from the app at that index.
	 */
	public void addSpecialItems() {

		this.removeChildByTag(Tags.MamboTag.kTagSpecialItemsMenu, true);
		specialItems = CCMenu.menu();

		ArrayList<String> userSpecialItems = app.getSpecialItems();

		Log.i(TAG, "userSpecialItems: " + userSpecialItems);

		int specialItemsSize = 0;
		for (String frameName : userSpecialItems) {
			CCMenuItemSprite specialItem;
			String baseName = null;
			Hashtable<String, String> d = new Hashtable<String, String>();

			if (!frameName.equalsIgnoreCase("empty")) {

				CharacterAssets assets = this.app.getCharacterAssets();

				CharacterAssets.Asset a = assets.getAsset(CharacterAssets.AssetType.tItem);
				String fullFrameName = frameName + ".png";
				int ownedQ = a
						.returnOwnedQuantityGivenFrameName(fullFrameName);
				int activeQ = a.returnActiveQuantityGivenFrameName(frameName);

				Log.i(TAG, "activeQ! :" + activeQ + "ownedQ:" + ownedQ);
				boolean removing = false;
				if (activeQ > ownedQ) {

					removing = true;
					Log.i(TAG,
							"removeSpecialItem: " + specialItemsSize);
					app.removeSpecialItem(specialItemsSize);
				}

				Log.i(TAG, "activeQ! 2 :" + activeQ + "ownedQ:" + ownedQ);

				if (ownedQ > 0 && !removing) {
					baseName = frameName;
				}
			}
			if (baseName == null) {
				baseName = "emply-slot";
				CCSprite emptySlot = CCSprite.sprite(baseName + ".png", true);
				specialItem = CCMenuItemSprite.item(emptySlot, emptySlot);
			} else {

				CCSprite normalSprite = CCSprite.sprite(baseName + ".png", true);
				CCSprite selSprite = CCSprite.sprite(baseName + ".png", true);
				CCSprite disabledSprite = CCSprite.sprite(
						baseName + "-used.png", true);
				specialItem = CCMenuItemSprite.item(normalSprite, selSprite,
						disabledSprite, this, "runSpecialItem");
			}
			Log.i(TAG, "specialItem d" + d);
			// The user data carries the image base name and slot index so runSpecialItem knows
			// which slot was tapped.
			d.put("frameName", baseName);
			d.put("specialItemsSize", String.valueOf(specialItemsSize));
			specialItem.setUserData(d);

			specialItem.setScaleAsPercentPWidth(.2f);
			if (i == 0) {
				CGSize size = specialItem.getBoundingBox().size;
			}
			// Slots stack upward: slot n sits at (0.06 + 0.11n) of screen height, so slot 2 is at
			// 0.28.
			specialItem.setPosition(0, s.height
					* (.06f + (.11f * specialItemsSize)));
			specialItems.addChild(specialItem);
			Log.i(TAG, "frameName: " + frameName + "specialItemsSize: "
					+ specialItemsSize);
			specialItemsSize++;
		}

		this.addChild(specialItems, 10, Tags.MamboTag.kTagSpecialItemsMenu);
		specialItems.setPosition(s.width * .115f, 0);
		
		// Keeps the prefight item menu in step when the column is rebuilt during prefight.
		if (prefightLayer.getVisible()) 
			prefightLayer.fillItemsMenuWithAvailableItems();
	}

	/**
	 * Floating number for a hit or heal: positive damage shows "-N" and negative shows "+N" of the
	 * rounded absolute value (-50 gives "+50"). Colour is green for poison, blue for heals and red
	 * for damage. selectedCharacter is required when hitOpponent is true.
	 */
	public void addHitPointLabel(float damage, boolean hitOpponent,
			boolean poisoned, boolean exploded, OnScreenOpp selectedCharacter) {

		boolean health = false; 
		if (damage > 0) {
			health = true;
		}
		int damageR = Math.round(Math.abs(damage));
		Log.i(TAG, "damageR : " + damageR);
		CCLabel hitLabel;
		if (health) {
			hitLabel = CCLabel.makeLabel("-" + String.valueOf(damageR),
					"DroidSerif-Regular.ttf", 100f);
		} else {
			hitLabel = CCLabel.makeLabel("+" + String.valueOf(damageR),
					"DroidSerif-Regular.ttf", 100f);
		}
		CGSize labelSize;

		// Two wrapper nodes let the move, the scale and the fade run on separate nodes at once, so
		// no action replaces another.
		CCNode hitLabelWrapper1 = CCNode.node();
		CCNode hitLabelWrapper2 = CCNode.node();

		hitLabelWrapper1.addChild(hitLabelWrapper2);
		hitLabelWrapper2.addChild(hitLabel);

		CCMoveBy moveBy;
		CCScaleTo scaleTo;
		CCFadeOut fadeOut;

		// Opponent labels drift up and right from the character's top corner; any earlier label on
		// that opponent is removed by tag, so only one shows.
		if (hitOpponent) {


			moveBy = CCMoveBy.action(
					2f,
					CGPoint.make(s.width * .25, s.height * .15));

			scaleTo = CCScaleTo.action(1f, 1);
			fadeOut = CCFadeOut.action(2f);
			selectedCharacter.characterWrapper.removeChildByTag(
					Tags.MamboTag.kTagOppDamageLabel, true);

			CGSize charSize = selectedCharacter.character.getBoundingBox().size;

			labelSize = CGSize.make(s.width, s.height * .5f);
			hitLabel.setPosition(charSize.width, charSize.height);

			selectedCharacter.characterWrapper.addChild(hitLabelWrapper1, 100,
					Tags.MamboTag.kTagOppDamageLabel);
		} else {

			// Player labels drift down and right from under the health bar holder, again replacing
			// any earlier one.
			moveBy = CCMoveBy
					.action(2f, CGPoint.make(s.width * .25, -s.height * .15));
			scaleTo = CCScaleTo.action(1f, 1);
			fadeOut = CCFadeOut.action(2f);

			playerHealthbar_holder.removeChildByTag(
					Tags.MamboTag.kTagYourDamageLabel, true);

			CGSize barSize = playerHealthbar_holder.getBoundingBox().size;
			labelSize = CGSize.make(s.width, s.height * .5f);
			hitLabel.setPosition(barSize.width * .5f, -barSize.height);

			playerHealthbar_holder.addChild(hitLabelWrapper1, 100,
					Tags.MamboTag.kTagYourDamageLabel);
		}

		if (poisoned) {
			hitLabel.setColor(ccColor3B.ccGREEN); 
		} else {
			if (damage < 0) {
				hitLabel.setColor(ccColor3B.ccBLUE); 
			} else {
				hitLabel.setColor(ccColor3B.ccRED); 
			}
		}

		hitLabelWrapper1.runAction(moveBy);
		hitLabelWrapper2.runAction(scaleTo);
		hitLabel.runAction(fadeOut);
		CCLabel.fitLabelToSize(hitLabel, labelSize);

	}

	/**
	 * During prefight, tapping a slot removes that item from the loadout and rebuilds the column.
	 * In a fight it consumes the item: the use is recorded to the network, the button is disabled,
	 * and the effect is applied by image name.
	 */
	public void runSpecialItem(Object sender) {
		CCMenuItemSprite specialItem = (CCMenuItemSprite) sender;
		Hashtable userData = (Hashtable) specialItem.getUserData();

		String frameName = (String) userData.get("frameName");

		final String indexTouched = (String) userData.get("specialItemsSize");

		if (prefightLayer.getVisible()) {
			// editing special items via prefightlayer...just remove them from the app! don't add!

			Log.i(TAG, "indexTouched: " + indexTouched);

			app.removeSpecialItem(Integer.valueOf(indexTouched));

			addSpecialItems();
		} else {
			
			if(activity.readyForFirstConsumablePostFUE) {
				StatsWrapper.event("first_consumable_postFUE");
				activity.readyForFirstConsumablePostFUE = false;
			}
			
			if (!activity.fueComplete) {
				StatsWrapper.event("consumable_in_FUE");
			}
			
			frameName += ".png";
			CharacterAssets.AssetType t = CharacterAssets
					.getAssetTypeFromString("tItem");
			app.getCharacterAssets().getAsset(t)
					.addPurchasedItemIndexAndSaveToNetwork(frameName,
							true, true);

			specialItem.setIsEnabled(false);
			String specialItem_s = null;

			if (activeSpecialItems.contains(specialItem_s)) {
				int index = activeSpecialItems.indexOf(specialItem_s);
				activeSpecialItems.remove(index);
			}

			// Potions heal a share of the player's max health. For example, maxHealth 120 with a
			// major potion heals 60, shows "+60" in blue and tells the opponent.
			if (frameName.equalsIgnoreCase("health-major.png")) {
				int newHealth = (int) (activity.playerHealth_a.get() + this.maxHealth*.5f);
				activity.playerHealth_a.set(newHealth);
				this.addHealth();
				addHitPointLabel(-this.maxHealth*.5f, false, false, false, null);
				PresenceChannel.sendSpecialItem(frameName);
			} else if (frameName.equalsIgnoreCase("health-minor.png")) {
				int newHealth = (int) (activity.playerHealth_a.get() + this.maxHealth*.25f);
				activity.playerHealth_a.set(newHealth);
				this.addHealth();
				addHitPointLabel(-this.maxHealth*.25f, false, false, false, null);
				PresenceChannel.sendSpecialItem(frameName);
			} else {
				// Ammo items add rounds and go to the front of the active list, so fireGun uses
				// them on the very next shots.
				if (frameName.equalsIgnoreCase("exploding-bullets.png")) {
					specialItem_s = "explodingBullets";
					explodingBulletCount += 6;
					activeSpecialItems.add(0, specialItem_s);
					reloadBulletCasings();
				} else if (frameName.equalsIgnoreCase("poison-bullets.png")) {
					specialItem_s = "poisonBullets";
					poisonBulletCount += 3;
					activeSpecialItems.add(0, specialItem_s);
					reloadBulletCasings();
				} else if (frameName.equalsIgnoreCase("antidote.png")) {

					yourPoisonDamage = 0;
					this.updateYourAntidote(0);
					this.schedule("updateYourAntidote", 5f);
					playerHealthBar.setVisible(true);
					playerPoisonedBar.setVisible(false);
					PresenceChannel.sendSpecialItem("antidote");
				}

			}

			this.specialItemsUsed++;
			
			StatsWrapper.event("Special Item Used", "item", frameName);

		}

	}
	
	/**
	 * Running away tells the network and ends as a loss with "you_ran_away".
	 */
	@Override
	public void runAwayButtonClicked(Object sender) {
		super.runAwayButtonClicked(sender);
		MLog.i(TAG, "kTargetKnockDownComplete pvpLoaded");
		MobileNetwork.get().msgPlayerRanAway();
		this.goToLoseMatchLayer("you_ran_away");
	}

	/**
	 * Checked in order once a second during a human match: a server message ends as a loss, losing
	 * the local connection ends as a loss, and an offline opponent ends as a win.
	 */
	public void checkOnlineStatus(float dt) {

		if (activity.globalMessage.get() != null) {

			activity.showDialogMessage(activity.globalMessage.get());
			activity.globalMessage.set(null);
			this.goToLoseMatchLayer("server_error");

		} else if (!MobileNetworkService.get().isOnline()) {
			activity.showDialogMessage(activity
					.getString(R.string.oh_no_you_ve_lost_your_internet_connection_));
			StatsWrapper.event("Lost internet");
			goToLoseMatchLayer("you_lost_internet");
		} else if (!PresenceChannel.isOppOnline()) {
			activity.showDialogMessage(activity
					.getString(R.string.your_opponent_ran_away_));
			
			StatsWrapper.event("Opp lost internet", "time", String.valueOf(PresenceChannel.getTimeSinceOpp()));
			reasonForWin = "opp_lost_internet";
			this.goToWinMatchLayer();
		}

	}

	/**
	 * While the player is unpoisoned, switches the health label display to the antidote label:
	 * five toggles 0.5 s apart, so from a hidden start the antidote label ends up shown.
	 */
	public void updateYourAntidote(float dt) {

		if (yourPoisonDamage <= 0) {
			CCLabel healthL = (CCLabel) getChildByTag(Tags.MamboTag.kTagYourHealthLabel);
			healthL.setVisible(false);
			playerHealthbar_holder.stopAllActions();

			CCLabel poisonL = (CCLabel) getChildByTag(Tags.MamboTag.kTagYourPoisonedLabel);

			if (poisonL != null)
				poisonL.setVisible(false);

			CCCallFunc flashPoisonL = CCCallFunc.action(this,
					"flashYourAntidoteL");
			CCIntervalAction pause = CCIntervalAction.action(.5f);
			CCSequence poisonSeq = CCSequence.actions(flashPoisonL, pause,
					flashPoisonL, pause, flashPoisonL, pause, flashPoisonL,
					pause, flashPoisonL);

			playerHealthbar_holder.runAction(poisonSeq);
		}

	}

	/**
	 * Toggles the antidote label and shows the health label exactly when the antidote label is
	 * hidden; both labels must exist.
	 */
	public void flashYourAntidoteL() {

		Log.i(TAG, "flashAntidoteL");

		CCLabel antidoteL = (CCLabel) getChildByTag(Tags.MamboTag.kTagYourAntidoteLabel);

		if (antidoteL != null)
			antidoteL.setVisible(!antidoteL.getVisible());

		CCLabel healthL = (CCLabel) getChildByTag(Tags.MamboTag.kTagYourHealthLabel);
		healthL.setVisible(antidoteL.getVisible() ? false : true);

	}

	/**
	 * Shows an opponent heal: the filling bar jumps to the new stored percentage (75 of 150 is
	 * 50%) and flashes six times over about 1.5 s. Then the health and poisoned bars are set to
	 * that value and both overlay bars are hidden; the callbacks run on the OnScreenOpp.
	 */
	public void addOpponetHealth(OnScreenOpp selectedCharacter) {

		CCCallFunc flashOppHealthFilling = CCCallFunc.action(selectedCharacter,
				"flashOppHealthFilling");
		CCCallFunc oppHealthPotionCallback = CCCallFunc.action(selectedCharacter,
				"oppHealthPotionCallback");
		CCCallFunc finishHealthDelta = CCCallFunc.action(selectedCharacter,
				"finishHealthDelta");
		CCIntervalAction pause = CCIntervalAction.action(.25f);
		CCSequence sequence = CCSequence.actions(pause, flashOppHealthFilling,
				pause, flashOppHealthFilling, pause, flashOppHealthFilling,
				pause, flashOppHealthFilling, pause, flashOppHealthFilling,
				pause, flashOppHealthFilling, oppHealthPotionCallback,
				finishHealthDelta);

		selectedCharacter.opponentHealthBarFilling.setVisible(true);
		selectedCharacter.opponentHealthBarDraining.setVisible(false);

		selectedCharacter.opponentHealthBarFilling.setPercentage(
				Math.max(0, activity.opponentHealth_a.get(selectedCharacter.did) * 1.00f / selectedCharacter.maxHealth * 100f));

		selectedCharacter.opponetHealthbar_holder.stopAllActions();
		selectedCharacter.opponetHealthbar_holder.runAction(sequence);
	}

	
	/**
	 * Sets an opponent's health and poisoned bars from stored health, floored at 0.
	 */
	public void oppHealthPotionCallback(OnScreenOpp selectedCharacter) {

		final Integer newHealth = activity.opponentHealth_a.get(selectedCharacter.did);
		selectedCharacter.opponentPoisonedBar.setPercentage(Math.max(0,
				newHealth * 1.00f / selectedCharacter.maxHealth * 100f));
		selectedCharacter.opponentHealthBar.setPercentage(Math.max(0,
				newHealth * 1.00f / selectedCharacter.maxHealth * 100f));

	}

	/**
	 * Called every frame for each opponent and acts only when the bar is above the stored health.
	 * The draining bar keeps the old percentage and the health bar jumps down, for example from 80
	 * to 60 for 90 of 150. The draining bar then flashes, shrinks to match and hides; the next
	 * frames do nothing until health drops again.
	 */
	public void subOpponetHealth(OnScreenOpp selectedCharacter) {

		float goalPercentage = (activity.opponentHealth_a.get(selectedCharacter.did) * 1.00f / selectedCharacter.maxHealth * 100f);

		if (!(selectedCharacter.opponentHealthBar.getPercentage() <= goalPercentage)) {

			CCCallFunc flashOppHealthDraining = CCCallFunc.action(selectedCharacter,
					"flashOppHealthDraining");
			CCCallFunc scaleOppHealthDraining = CCCallFunc.action(selectedCharacter,
					"scaleOppHealthDraining");
			CCCallFunc finishHealthDelta = CCCallFunc.action(selectedCharacter,
					"finishHealthDelta");
			CCIntervalAction pause = CCIntervalAction.action(.25f);
			CCSequence sequence = CCSequence.actions(pause,
					flashOppHealthDraining, pause, flashOppHealthDraining,
					pause, flashOppHealthDraining, pause, flashOppHealthDraining,
					pause, flashOppHealthDraining, pause, flashOppHealthDraining,
					scaleOppHealthDraining, finishHealthDelta);

			selectedCharacter.opponentHealthBarFilling.setVisible(false);
			selectedCharacter.opponentHealthBarDraining.setVisible(true);

			selectedCharacter.opponentHealthBarDraining.setPercentage(Math.max(
					0, selectedCharacter.opponentHealthBar.getPercentage()));

			// The health bar jumps to the new value; the draining bar shows the difference.
			selectedCharacter.opponentHealthBar.setPercentage(Math.max(0,
					activity.opponentHealth_a.get(selectedCharacter.did) * 1.00f / selectedCharacter.maxHealth * 100f));
			
			Log.i(TAG, "activity.opponentHealth_a.get() : "
					+ activity.opponentHealth_a.get(selectedCharacter.did) * 1.00f / selectedCharacter.maxHealth);
			Log.i(TAG,
					"activity.opponentHealth_a.get()/maxOppHealth*100) : "
							+ (activity.opponentHealth_a.get(selectedCharacter.did) * 1.00f / selectedCharacter.maxHealth * 100));

			selectedCharacter.opponentPoisonedBar.setPercentage(Math.max(
					0, activity.opponentHealth_a.get(selectedCharacter.did) * 1.00f / selectedCharacter.maxHealth * 100));

			if (!(selectedCharacter.characterWrapper == null)) {

				CCLabel oppHealthLabel = (CCLabel) selectedCharacter.characterWrapper
						.getChildByTag(Tags.MamboTag.kTagOppHealthLabel);

				oppHealthLabel.setString(String
						.valueOf(activity.opponentHealth_a
								.get(selectedCharacter.did))
						+ " / "
						+ selectedCharacter.maxHealth);

			}

			selectedCharacter.opponetHealthbar_holder.stopAllActions();
			selectedCharacter.opponetHealthbar_holder.runAction(sequence);

		}
	}

	/**
	 * Player heal display, like addOpponetHealth but with no hide step; after an even number of
	 * toggles the filling bar ends up visible under the health bar.
	 */
	public void addHealth() {

		CCCallFunc flashHealthFilling = CCCallFunc.action(this,
				"flashHealthFilling");
		CCCallFunc healthPotionCallback = CCCallFunc.action(this,
				"healthPotionCallback");

		CCIntervalAction pause = CCIntervalAction.action(.25f);
		CCSequence sequence = CCSequence.actions(pause, flashHealthFilling,
				pause, flashHealthFilling, pause, flashHealthFilling, pause,
				flashHealthFilling, pause, flashHealthFilling, pause,
				flashHealthFilling, healthPotionCallback);

		playerHealthBarFilling.setVisible(true);
		playerHealthBarDraining.setVisible(false);

		playerHealthBarFilling.setPercentage(Math.max(0,
				activity.playerHealth_a.get() * 1.00f / maxHealth * 100f));

		CCLabel healthLabel = (CCLabel) this
				.getChildByTag(Tags.MamboTag.kTagYourHealthLabel);
		healthLabel.setString(activity.playerHealth_a.get() + " / "
				+ maxHealth);

		playerHealthbar_holder.stopAllActions();
		playerHealthbar_holder.runAction(sequence);
	}

	public void flashHealthFilling() {

		playerHealthBarFilling.setVisible(!playerHealthBarFilling.getVisible());
	}

	public void healthPotionCallback() {

		final Integer newHealth = activity.playerHealth_a.get();
		playerPoisonedBar.setPercentage(Math.max(0, newHealth * 1.00f / maxHealth * 100f));
		playerHealthBar.setPercentage(Math.max(0, newHealth * 1.00f / maxHealth * 100f));

	}

	/**
	 * Player counterpart of subOpponetHealth, run every frame from updateFight. Only drops are
	 * animated here, and the health label is updated to the new absolute value.
	 */
	private void subHealth() {

		float goalPercentage = (activity.playerHealth_a.get() * 1.00f / maxHealth * 100f);

		if (!(playerHealthBar.getPercentage() <= goalPercentage)) {

			CCCallFunc flashHealthDraining = CCCallFunc.action(this,
					"flashHealthDraining");
			CCCallFunc scaleHealthDraining = CCCallFunc.action(this,
					"scaleHealthDraining");
			CCIntervalAction pause = CCIntervalAction.action(.25f);

			CCSequence sequence = CCSequence.actions(pause,
					flashHealthDraining, pause, flashHealthDraining, pause,
					flashHealthDraining, pause, flashHealthDraining, pause,
					flashHealthDraining, pause, flashHealthDraining,
					scaleHealthDraining);

			playerHealthBarFilling.setVisible(false);
			playerHealthBarDraining.setVisible(true);
			playerHealthBarDraining.setPercentage(Math.max(0,
					playerHealthBar.getPercentage()));
			playerHealthBar.setPercentage(Math.max(0,
					activity.playerHealth_a.get() * 1.00f / maxHealth * 100f));
			playerPoisonedBar.setPercentage(Math.max(0,
					activity.playerHealth_a.get() * 1.00f / maxHealth * 100f));

			CCLabel healthLabel = (CCLabel) this
					.getChildByTag(Tags.MamboTag.kTagYourHealthLabel);
			healthLabel.setString(activity.playerHealth_a.get() + " / "
					+ maxHealth);

			playerHealthbar_holder.stopAllActions();
			playerHealthbar_holder.runAction(sequence);
		}
	}

	public void flashHealthDraining() {
		playerHealthBarDraining
				.setVisible(!playerHealthBarDraining.getVisible());
	}

	/**
	 * Shrinks the draining bar to stored health, so after the flashes it lines up under the health
	 * bar.
	 */
	public void scaleHealthDraining() {
		
		final Integer health = activity.playerHealth_a.get();
		float scale = health * 1.00f;
		playerHealthBarDraining.setPercentage(Math.max(0,
				1f * scale / maxHealth * 100f));
	}

	/**
	 * Poison tick, every 5 s and at once on a poison hit. Each poisoned opponent loses
	 * poisonDamage from stored health, shows the poisoned bar instead of the health bar, flashes
	 * its POISONED label and gets a green label. The loop stops at the first opponent whose poison
	 * is zero.
	 */
	public void updatePoison(float dt) {

		for (String did : this.characters.keySet()) {
			OnScreenOpp selectedCharacter = this.characters.get(did);

			if (selectedCharacter.poisonDamage <= 0)
				break;

			CCLabel healthL = (CCLabel) selectedCharacter.characterWrapper
					.getChildByTag(Tags.MamboTag.kTagOppHealthLabel);
			healthL.setVisible(false);

			int newHealth = (activity.opponentHealth_a.get(selectedCharacter.did)
					- selectedCharacter.poisonDamage);
			Log.i(TAG, "newHealth 3:" + newHealth);

			activity.opponentHealth_a.put(selectedCharacter.did, new Integer(newHealth));

			selectedCharacter.opponentPoisonedBar
					.setPercentage((newHealth * 1f / selectedCharacter.maxHealth * 100f));

			selectedCharacter.opponentPoisonedBar.setVisible(true);
			selectedCharacter.opponentHealthBar.setVisible(false);

			selectedCharacter.opponetHealthbar_holder.stopAllActions();

			CCLabel antidoteL = (CCLabel) selectedCharacter.characterWrapper
					.getChildByTag(Tags.MamboTag.kTagAntidoteLabel);

			if (antidoteL != null)
				antidoteL.setVisible(false);

			CCCallFunc flashPoisonL = CCCallFunc.action(selectedCharacter,
					"flashPoisonL");
			CCIntervalAction pause = CCIntervalAction.action(.5f);
			CCSequence poisonSeq = CCSequence.actions(flashPoisonL, pause,
					flashPoisonL, pause, flashPoisonL, pause, flashPoisonL,
					pause, flashPoisonL);

			addHitPointLabel(selectedCharacter.poisonDamage, true, true, false, selectedCharacter); // poison!
			selectedCharacter.opponetHealthbar_holder.runAction(poisonSeq);
		}

	}

	/**
	 * Player poison tick every 5 s: health drops by yourPoisonDamage, the poisoned bar replaces
	 * the health bar, and the POISONED label flashes; an antidote setting the damage to 0 ends it.
	 */
	public void updateYourPoison(float dt) {

		if (yourPoisonDamage > 0) {
			CCLabel healthL = (CCLabel) getChildByTag(Tags.MamboTag.kTagYourHealthLabel);
			healthL.setVisible(false);

			int newHealth = activity.playerHealth_a.get() - yourPoisonDamage;
			activity.playerHealth_a.set(newHealth);

			playerPoisonedBar.setPercentage((newHealth * 1f / maxHealth * 100f));

			playerPoisonedBar.setVisible(true);
			playerHealthBar.setVisible(false);

			playerHealthbar_holder.stopAllActions();

			CCCallFunc flashPoisonL = CCCallFunc.action(this,
					"flashYourPoisonL");
			CCIntervalAction pause = CCIntervalAction.action(.5f);
			CCSequence poisonSeq = CCSequence.actions(flashPoisonL, pause,
					flashPoisonL, pause, flashPoisonL, pause, flashPoisonL,
					pause, flashPoisonL);

			playerHealthbar_holder.runAction(poisonSeq);
		}
	}

	/**
	 * Toggles the POISONED label and shows the health label whenever it is hidden; both labels
	 * must exist.
	 */
	public void flashYourPoisonL() {
		CCLabel poisonL = (CCLabel) getChildByTag(Tags.MamboTag.kTagYourPoisonedLabel);
		if (poisonL != null)
			poisonL.setVisible(!poisonL.getVisible());

		CCLabel healthL = (CCLabel) getChildByTag(Tags.MamboTag.kTagYourHealthLabel);
		healthL.setVisible(poisonL.getVisible() ? false : true);
	}

	/**
	 * Shows the opponent name and level labels, which setName and setLevel create hidden.
	 */
	public void displayAllOppStats() {
		Set<String> keySet = characters.keySet();
		for (String oppId : keySet) {
			OnScreenOpp selectedCharacter = characters.get(oppId);
			selectedCharacter.oppNameLabel.setVisible(true);
			selectedCharacter.levelLabel.setVisible(true);
		}

	}

	// Inner Classes
	public class OnScreenOpp {

		/**
		 * One opponent; the wrapper is a child of the background holding the character, labels,
		 * bars and effects, so they all move with the opponent.
		 */
		public CCNode characterWrapper;
		public CCNode character;
		CCSprite opponent_flash;
		CCProgressTimer opponentHealthBar;
		CCProgressTimer opponentHealthBarDraining;
		CCProgressTimer opponentHealthBarFilling;
		CCProgressTimer opponentPoisonedBar;
		CCSprite opponetHealthbar_holder;
		CCLabel oppNameLabel;
		CCLabel levelLabel;
		/**
		 * Running horizontal offset from home, passed to Bot so wandering stays within range.
		 */
		float initialPos;
		/**
		 * Seconds between moves (move length plus up to 2 s idle); origDuration is the move length
		 * alone.
		 */
		float duration;
		float origDuration;
		long lastUpdatePlayer;
		/**
		 * Endless wobble built in setCharacter and restarted for each move.
		 */
		CCRepeatForever repeater;
		CCMoveTo moveOpponent;
		CCMoveTo rotateOpponent;
		/**
		 * Set from the level table in setLevel and used as the divisor for every opponent
		 * percentage.
		 */
		public int maxHealth;
		CGPoint initialPosition;
		CCSequence explosionSeq;
		CCSequence poisonSequence;
		/**
		 * Health taken from this opponent on each poison tick; fireGun raises it and an antidote
		 * from the opponent sets it to 0.
		 */
		int poisonDamage;
		CCSequence splatterSeq;
		CCAnimate bloodSplatterAnimation;

		public float halfOpponentWidth;
		public float halfOpponentHeight;
		CCSprite explosion;
		CCSprite poison;
		public String did;

		public OnScreenOpp() {
			repeater = null;
			opponent_flash = null;
			moveOpponent = null;
			rotateOpponent = null;
			initialPosition = null;
			explosionSeq = null;
			poisonSequence = null;

			poisonDamage = 0;
			splatterSeq = null;
			bloodSplatterAnimation = null;

		}

		/**
		 * Removes this opponent's damage label and hides poisoned and antidote labels when the
		 * wrapper has children with those tags.
		 */
		public void clearLabels() {
			if (characterWrapper.getChildByTag(Tags.MamboTag.kTagOppDamageLabel) != null) {
				characterWrapper.removeChildByTag(Tags.MamboTag.kTagOppDamageLabel,
						true);
			}

			if (characterWrapper.getChildByTag(Tags.MamboTag.kTagYourPoisonedLabel) != null)
				characterWrapper
						.getChildByTag(Tags.MamboTag.kTagYourPoisonedLabel)
						.setVisible(false);

			if (characterWrapper.getChildByTag(Tags.MamboTag.kTagYourAntidoteLabel) != null)
				characterWrapper
						.getChildByTag(Tags.MamboTag.kTagYourAntidoteLabel)
						.setVisible(false);

		}

		/**
		 * Name label fitted to myNameLabelSize, which onEnter sets first; it stays hidden until
		 * displayAllOppStats.
		 */
		public void setName(String oppName) {
			oppNameLabel = CCLabel.makeLabel(oppName,
					"DroidSerif-Regular.ttf", 48);
			oppNameLabel = CCLabel.fitLabelToSize(oppNameLabel,
					myNameLabelSize);
			oppNameLabel.setVisible(false);

			characterWrapper.addChild(oppNameLabel, 100,
					Tags.MamboTag.kTagOppNameLabel);
			oppNameLabel.setAnchorPoint(0, 0);
			oppNameLabel
					.setPosition(-.13f * s.width, s.height * .3f);

			oppNameLabel.setColor(ccColor3B.ccYELLOW); 
		}

		/**
		 * Adds the level badge above the opponent and sets maxHealth from the level table, so the
		 * level string must exist in Levels.
		 */
		public void setLevel(String level) {
			CCSprite oppLevelCircle = CCSprite.sprite(
					"opponent_level_circle.png", true);

			CGSize levelLabelSize = CGSize.make(
					oppLevelCircle.getContentSize().width * .85f,
					oppLevelCircle.getContentSize().width * .85f);

			levelLabel = CCLabel.makeLabel(level, CGSize.make(
					0, 0), CCLabel.TextAlignment.CENTER, "Marker Felt", 22);
			levelLabel = CCLabel.fitLabelToSize(levelLabel, levelLabelSize);

			levelLabel.setColor(ccColor3B.ccBLACK); 
			levelLabel.setPosition(oppLevelCircle.getContentSize().width * .5f,
					oppLevelCircle.getContentSize().height * .5f);

			oppLevelCircle.addChild(levelLabel);

			oppLevelCircle.setPosition(
					-s.width * .19f, s.height * .3f);
			
			oppLevelCircle.setScaleAsPercentPWidth(.088f);

			characterWrapper.addChild(oppLevelCircle, 100,
					Tags.MamboTag.kTagOppLevelCircle);

			String levelString = String.valueOf(level);
			LevelInfo levelInf = Levels.getLevelInfo(levelString);
			maxHealth = levelInf.health;
		}

		/**
		 * Creates the wrapper, adds it to the background under the wrapper tag that
		 * createCharacterSprite removes by, and scales the character. Half sizes are read after
		 * scaling and feed getPlayerOffset, which places the hit area.
		 */
		public void setCharacter(CharacterSprite ns) {
			characterWrapper = CCNode.node();
			character = ns;
			characterWrapper.addChild(character, 1);
			background.addChild(characterWrapper, 1, Tags.MamboTag.kTagCharacterWrapper);

			character.setScaleAsPercentPHeight(shootoutScaleCharacter);
			character.getBoundingBox();
			halfOpponentHeight = character.getBoundingBox().size.height * .5f;
			halfOpponentWidth = character.getBoundingBox().size.width * .5f;
			character.setAnchorPoint(.5f, 0);

			CCMoveTo bounce = CCMoveBy.action(.075f, CGPoint.ccp(
					character.getPosition().x, character.getPosition().y + s.height * .01f));
			CCRotateTo rotate = CCRotateTo.action(.05f, 1.5f);

			CCMoveTo bounceR = CCMoveTo.action(.075f, CGPoint.ccp(
					character.getPosition().x, character.getPosition().y - s.height * .01f));

			CCRotateTo rotateR = CCRotateTo.action(.05f, -1.5f);

			CCRotateTo rotate0 = CCRotateTo.action(.05f, 0);

			// Wobble loop: tilt 1.5°, bounce up 1% of screen height, level, bounce down, tilt
			// -1.5°, repeat.
			CCSequence sequence = CCSequence.actions(rotate, bounce,
					rotate0, bounceR, rotateR);
			repeater = CCRepeatForever.action(sequence);

			opponent_flash = CCSprite.sprite("opponent_flash.png", true);
			opponent_flash.setVisible(false);
			characterWrapper.addChild(opponent_flash, 5);
			CGSize charSize = character.getBoundingBox().size;
			opponent_flash.setPosition(-charSize.width * .15f, charSize.height
					* .6f);

			explosion = CCSprite.sprite(exploaionFrames.get(0));
			explosion.setScaleAsPercentPHeight(.2f);

			poison = CCSprite.sprite(poisonFrames.get(0));
			poison.setScaleAsPercentPHeight(.2f);
			
			characterWrapper.addChild(explosion, 3);
			characterWrapper.addChild(poison, 3);
			explosion.setVisible(false);
			poison.setVisible(false);

			// The explosion and poison sequences both end in explosionCallback, which hides all
			// four effect sprites; each sequence object is run on the local or the background
			// sprite.
			CCCallFunc explosionCallback = CCCallFunc
					.action(this, "explosionCallback");
			CCAnimate explosionSplatterSplatterAnimation = CCAnimate.action(
					CCAnimation.animation("explosion", .075f,
							exploaionFrames), false);
			this.explosionSeq = CCSequence.actions(
					explosionSplatterSplatterAnimation, explosionCallback);

			CCAnimate poisonSplatterSplatterAnimation = CCAnimate.action(
					CCAnimation.animation("poison", .075f,
							poisonFrames), false);
			this.poisonSequence = CCSequence.actions(
					poisonSplatterSplatterAnimation, explosionCallback);
		}

		/**
		 * Opponent version of updateYourAntidote: when unpoisoned, hides the health and poisoned
		 * labels and flashes the antidote label five times.
		 */
		public void updateAntidote(float dt) {
			if (poisonDamage <= 0) {
				CCLabel healthL = (CCLabel) characterWrapper
						.getChildByTag(Tags.MamboTag.kTagOppHealthLabel);
				healthL.setVisible(false);
				opponetHealthbar_holder.stopAllActions();

				CCLabel poisonL = (CCLabel) characterWrapper
						.getChildByTag(Tags.MamboTag.kTagPoisonedLabel);

				if (poisonL != null)
					poisonL.setVisible(false);

				CCCallFunc flashPoisonL = CCCallFunc.action(this,
						"flashAntidoteL");
				CCIntervalAction pause = CCIntervalAction.action(.5f);
				CCSequence poisonSeq = CCSequence.actions(flashPoisonL, pause,
						flashPoisonL, pause, flashPoisonL, pause,
						flashPoisonL, pause, flashPoisonL);

				opponetHealthbar_holder.runAction(poisonSeq);
			}

		}

		/**
		 * Toggles the antidote label and shows the health label whenever it is hidden; both must
		 * be on the wrapper.
		 */
		public void flashAntidoteL() {
			Log.i(TAG, "flashAntidoteL");

			CCLabel antidoteL = (CCLabel) characterWrapper
					.getChildByTag(Tags.MamboTag.kTagAntidoteLabel);

			if (antidoteL != null)
				antidoteL.setVisible(!antidoteL.getVisible());

			CCLabel healthL = (CCLabel) characterWrapper
					.getChildByTag(Tags.MamboTag.kTagOppHealthLabel);
			healthL.setVisible(antidoteL.getVisible() ? false : true);
		}

		/**
		 * Shows the poison damage label and hides the POISONED label, which must exist.
		 */
		public void poisonReduceHealth() {
			addHitPointLabel(poisonDamage, true, true, false, this); // poison!
			CCLabel poisonL = (CCLabel) characterWrapper
					.getChildByTag(Tags.MamboTag.kTagPoisonedLabel);
			poisonL.setVisible(false);

		}

		/**
		 * Shows two pooled blood splats under this opponent per hit; the index wraps to 0 when
		 * fewer than splatCount + 1 sprites exist. With 24 sprites and steps of 2, the twelfth hit
		 * leaves splatCount at 24 and the next call starts again at 0. Returns null for use as a
		 * call target.
		 */
		public String splatterCallback() {
			
			double rand = Math.random(); 
			float halfCharHeight = character.getBoundingBox().size.height * .65f;
			float charWidth = character.getBoundingBox().size.width * .5f;
			if (groundSplats.size() < (splatCount + 1)) {
				splatCount = 0;
			}
			
			CCSprite groundSplat = groundSplats.get(splatCount);
			CCSprite groundSplat2 = groundSplats.get(splatCount + 1);
	
			
			groundSplat.setVisible(true);
			groundSplat2.setVisible(true);
			
			// y = (1 + r) × -h × 0.25 - h with h = 65% of the character height; for h = 130 and r
			// = 0.5 that gives -178.75. The second splat is offset right by (1 + r) × half the
			// width.
			groundSplat.setPosition(
					characterWrapper.getPosition().x,
					(float) ((1 + rand) * -halfCharHeight * .25) - halfCharHeight);
			groundSplat2.setPosition((float) ((1 + rand)
					* charWidth)
					+ characterWrapper.getPosition().x,
					(float) ((1 + rand) * -halfCharHeight * .25)
							- halfCharHeight);
			splatCount += 2;
			return null;
		}

		/**
		 * Builds this opponent's bar set above the character at (0, 0.28h) in wrapper space,
		 * scaled to 32% of screen width. Z order is holder 49, draining and filling 50, health 51,
		 * flag 52, poisoned 53.
		 */
		public void initOpponentHealthBar() {

			CGPoint healthBarPos = CGPoint.ccp(0,
					s.height * .28f);

			opponetHealthbar_holder = CCSprite.sprite("health-bar.png", true);
			opponetHealthbar_holder.setPosition(healthBarPos);
			opponetHealthbar_holder.setScaleAsPercentPWidth(.32f);
			CCSprite ohp = CCSprite.sprite("poisoned.png");
			opponentPoisonedBar = CCProgressTimer.progress(ohp.getTexture());
			opponentPoisonedBar.setType(2);
			opponentPoisonedBar.setScaleAsPercentPWidth(.32f);
			opponentPoisonedBar.setPercentage(100);
			opponentPoisonedBar.setVisible(false);

			CGSize holderSize = opponetHealthbar_holder.getBoundingBox().size;
			CGPoint holderPosition = opponetHealthbar_holder.getPosition();

			
			CCLabel poisonedLabel = CCLabel.makeLabel("POISONED",
					"DroidSerif-Regular.ttf", 34);
			poisonedLabel = CCLabel.fitLabelToSize(poisonedLabel,
					CGSize.make(holderSize.width, holderSize.height));
			poisonedLabel.setColor(ccColor3B.ccWHITE);
			poisonedLabel.setVisible(false);
			poisonedLabel.setPosition(holderPosition.x, holderPosition.y);
			characterWrapper.addChild(poisonedLabel, 100,
					Tags.MamboTag.kTagPoisonedLabel);

			
			
			CCLabel oppHealthLabel = CCLabel.makeLabel("oppHealth",
					"DroidSerif-Regular.ttf", 34);
			oppHealthLabel = CCLabel.fitLabelToSize(oppHealthLabel,
					CGSize.make(holderSize.width, holderSize.height));
			oppHealthLabel.setColor(ccColor3B.ccWHITE);
			oppHealthLabel.setPosition(holderPosition.x, holderPosition.y);
			characterWrapper.addChild(oppHealthLabel, 100,
					Tags.MamboTag.kTagOppHealthLabel);
			
			CCLabel antidoteLabel = CCLabel.makeLabel("ANTIDOTE",
					"DroidSerif-Regular.ttf", 34);
			antidoteLabel = CCLabel.fitLabelToSize(antidoteLabel,
					CGSize.make(holderSize.width, holderSize.height));
			antidoteLabel.setColor(ccColor3B.ccWHITE);
			antidoteLabel.setVisible(false);
			antidoteLabel.setPosition(holderPosition.x, holderPosition.y);
			characterWrapper.addChild(antidoteLabel, 100,
					Tags.MamboTag.kTagAntidoteLabel);

			Log.i(TAG, "poisonL : " + poisonedLabel.getFontSize());
			
			CCSprite ohb = CCSprite.sprite("health.png");
			opponentHealthBar = CCProgressTimer.progress(ohb.getTexture());
			opponentHealthBar.setType(2);
			opponentHealthBar.setScaleAsPercentPWidth(.32f);
			opponentHealthBar.setPercentage(100);
		
			CCSprite ohbd = CCSprite.sprite("health-draining.png");
			opponentHealthBarDraining = CCProgressTimer.progress(ohbd
					.getTexture());
			opponentHealthBarDraining.setType(2);
			opponentHealthBarDraining.setScaleAsPercentPWidth(.32f);
			opponentHealthBarDraining.setPercentage(100);

			CCSprite ohbf = CCSprite.sprite("health-filling.png");
			opponentHealthBarFilling = CCProgressTimer.progress(ohbf
					.getTexture());
			opponentHealthBarFilling.setType(2);
			opponentHealthBarFilling.setScaleAsPercentPWidth(.32f);
			opponentHealthBarFilling.setPercentage(100);
			opponentHealthBarFilling.setVisible(false);
			
			opponentHealthBarDraining.setPosition(healthBarPos);
			opponentHealthBarFilling.setPosition(healthBarPos);
			opponentHealthBar.setPosition(healthBarPos);

			CCSprite oppFlag;
			String country = opponet.getCountry();
			// A country flag is shown only when a matching image is in the precached frame map.
			if (country != null) {
				if (PreCachedSprites.frames2tex.containsKey(country + ".png")) {
					oppFlag = CCSprite.sprite(
							country + ".png", true);
					oppFlag.setPosition(
							opponentHealthBar.getContentSize().width / 2f,
							s.height * .28f);
					characterWrapper.addChild(oppFlag, 52);
				}
			}

			opponentPoisonedBar.setPosition(healthBarPos);
			
			characterWrapper.addChild(opponetHealthbar_holder, 49);
			characterWrapper.addChild(opponentHealthBarDraining,
					50);
			characterWrapper.addChild(opponentHealthBarFilling, 50);
			characterWrapper.addChild(opponentHealthBar, 51,
					Tags.MamboTag.kOpponetHealthBar);
			characterWrapper.addChild(opponentPoisonedBar, 53);
		}
		
		/**
		 * Prepares a fresh opponent; nothing happens until did is set. The activity health map is
		 * created if missing, and this opponent's entry is set to its maxHealth.
		 */
		public void resetAll() {
			if(did != null) {
				this.opponentHealthBar.setPercentage(100);
				if(activity.opponentHealth_a == null) activity.opponentHealth_a = new ConcurrentHashMap<String, Integer>();
				Integer tempHealth = activity.opponentHealth_a.get(this.did);
				if(tempHealth == null)
					tempHealth = new Integer(100);
				Integer tempHealth2 =  (int)opponentHealthBar.getPercentage();
				activity.opponentHealth_a.put(did, tempHealth2);
								
				this.opponentHealthBarFilling.setPercentage(100);
				this.opponentHealthBarDraining.setPercentage(100);

				this.opponentPoisonedBar.setVisible(false);

				this.opponentHealthBar.setVisible(true);
				this.opponentHealthBarDraining.setVisible(true);
				
				initialPosition = CGPoint.make(0, 0);
				initialPos = 0;
				poisonDamage = 0;
				this.opponentHealthBar.setPercentage(100);

				int newHealth = maxHealth;

				Log.i(TAG, "newHealth 0:" + newHealth);

				activity.opponentHealth_a.put(this.did, new Integer(newHealth));

				// The player's health label is a child of the outer layer, so this lookup finds it
				// through the outer scene.
				CCLabel healthLabel = (CCLabel) getChildByTag(Tags.MamboTag.kTagYourHealthLabel);
				healthLabel.setString(activity.playerHealth_a.get() + " / "
						+ maxHealth);
				CCLabel oppHealthLabel = (CCLabel) characterWrapper
						.getChildByTag(Tags.MamboTag.kTagOppHealthLabel);
				oppHealthLabel.setString(String
						.valueOf(activity.opponentHealth_a.get(this.did))
						+ " / " + maxHealth);

				// maxHealth here is the opponent's field; onEnter later sets playerHealth_a again
				// from the player's own level.
				activity.playerHealth_a.set(maxHealth);

				this.opponentHealthBarFilling.setPercentage(100);
				this.opponentHealthBarDraining.setPercentage(100);

				this.opponentPoisonedBar.setVisible(false);

				this.opponentHealthBar.setVisible(true);
				this.opponentHealthBarDraining.setVisible(true);

			}

		}

		/**
		 * Shows one incoming shot: the shared bullet starts left of the opponent's mid-height and
		 * is scaled up over 0.08 s. It flies 0.2 s either past the left edge (rotated 90°) or down
		 * and right (rotated -15°), chosen 50/50, and removeBullet then hides it and the muzzle
		 * flash.
		 */
		public void opponentShotAtYou() {

			if (character != null) {
				bulletFlyingTowardsYou.setScale(.25f);
				CGSize charSize = character.getBoundingBox().size;

				CGPoint bgOffset = getBackgroundOffset();
				
				bulletOrigPos = CGPoint.ccp(characterWrapper.getPosition().x - charSize.width
						* .25f,
						characterWrapper.getPosition().y + charSize.height
								* .5f);

				bulletFlyingTowardsYou.setPosition(bulletOrigPos);

				CGSize s = CCDirector.sharedDirector().winSize();

				// flys out from left, opponent
				double rand = (int) (Math.random() * 2.0) + 1;
				CGPoint distance = CGPoint.zero();
				if (rand == 1) {
					distance = CGPoint.ccp(bgOffset.x - s.width * 1.25f,
							bgOffset.y + (s.height * .05f));
					bulletFlyingTowardsYou.setRotation(90f);

				} else {
					distance = CGPoint.ccp(bgOffset.x + s.width * .25f,
							bgOffset.y - (s.height * .75f));
					bulletFlyingTowardsYou.setRotation(-15f);

				}

				opponent_flash.setVisible(true);
				bulletFlyingTowardsYou.setVisible(true);

				CCCallFunc callback = CCCallFunc.action(this,
						"removeBullet");

				bulletFlyingAnimation = CCMoveTo.action(.2f, distance);
				CCScaleTo scaleBullet = CCScaleTo.action(.08f, 1);

				CCSequence seq = CCSequence.actions(bulletFlyingAnimation,
						callback);

				bulletFlyingTowardsYou.runAction(scaleBullet);

				bulletFlyingTowardsYou.runAction(seq);

			}

		}

		/**
		 * Call target that hides the bullet and muzzle flash after the flight.
		 */
		public String removeBullet() {
			bulletFlyingTowardsYou.setVisible(false);
			opponent_flash.setVisible(false);
			return null;
		}

		public void flashOppHealthFilling() {

			this.opponentHealthBarFilling
					.setVisible(!this.opponentHealthBarFilling.getVisible());
		}

		/**
		 * Called by the heal sequence to move the health and poisoned bars to the stored value,
		 * floored at 0.
		 */
		public void oppHealthPotionCallback() {

			final Integer newHealth = activity.opponentHealth_a.get(this.did);
			this.opponentPoisonedBar.setPercentage(Math.max(0,
					newHealth * 1.00f / maxHealth * 100f));
			this.opponentHealthBar.setPercentage(Math.max(0,
					newHealth * 1.00f / maxHealth * 100f));

		}

		/**
		 * Hides every explosion and poison effect sprite, whichever one played.
		 */
		public void explosionCallback() {
			explosion.setVisible(false);
			backgrounExplosion.setVisible(false);
			poison.setVisible(false);
			backgrounPoison.setVisible(false);
		}

		public void flashOppHealthDraining() {
			this.opponentHealthBarDraining
					.setVisible(!this.opponentHealthBarDraining.getVisible());
		}

		/**
		 * Shrinks the draining bar to stored health so it lines up after the flashes.
		 */
		public void scaleOppHealthDraining() {
			
			final Integer health = activity.opponentHealth_a.get(this.did);
			float scale = health * 1.00f;
			this.opponentHealthBarDraining.setPercentage(Math.max(0,
					1f * scale / maxHealth * 100f));

		}

		/**
		 * Last step of a health change: both overlay bars hide, leaving the health bar alone.
		 */
		public void finishHealthDelta() {
			this.opponentHealthBarDraining.setVisible(false);
			this.opponentHealthBarFilling.setVisible(false);
		}

		/**
		 * Plays the explosion on the background at the hole for a miss, or on this opponent's
		 * sprite at the hole converted to wrapper space for a hit. When exploding rounds are
		 * active and used up, the front active item is dropped; for example, with 6 rounds it
		 * drops on the sixth shot.
		 */
		public void addExplodingBullet(CGPoint bulletHole, boolean miss) {

			if (miss) {
				backgrounExplosion.setVisible(true);
				backgrounExplosion.setPosition(bulletHole);
				Log.i(TAG, "background explosion position" + bulletHole);
				backgrounExplosion.runAction(explosionSeq);
			} else {
				explosion.setVisible(true);
				explosion.runAction(explosionSeq);
				explosion.setPosition(CGPoint.ccpSub(bulletHole, characterWrapper.getPosition()));
			}
			if (explodingBullets && (explodingBulletCount <= 0)
					&& (activeSpecialItems.size() > 0)) {
				activeSpecialItems.remove(0);
				explodingBullets = false;

			}
			Log.i(TAG, "explodingBullets count: " + explodingBulletCount);

		}

		/**
		 * Poison counterpart of addExplodingBullet, using the poison cloud and the poison round
		 * count.
		 */
		public void addPoisonBullet(CGPoint bulletHole, boolean miss) {

			Log.i(TAG, "addPoisonBullet");
			if (miss) {
				backgrounPoison.setVisible(true);
				backgrounPoison.setPosition(bulletHole);
				Log.i(TAG, "background poison position" + bulletHole);
				backgrounPoison.runAction(poisonSequence);

			} else {
				poison.setVisible(true);
				poison.runAction(poisonSequence);
				poison.setPosition(CGPoint.ccpSub(bulletHole, characterWrapper.getPosition()));
			}
			if (poisonBullets && (poisonBulletCount <= 0)
					&& (activeSpecialItems.size() > 0)) {
				activeSpecialItems.remove(0);
				poisonBullets = false;
			}

		}

		/**
		 * Toggles the POISONED label and shows the health label whenever it is hidden; both must
		 * be on the wrapper.
		 */
		public void flashPoisonL() {

			CCLabel poisonL = (CCLabel) characterWrapper
					.getChildByTag(Tags.MamboTag.kTagPoisonedLabel);

			if (poisonL != null)
				poisonL.setVisible(!poisonL.getVisible());

			CCLabel healthL = (CCLabel) characterWrapper
					.getChildByTag(Tags.MamboTag.kTagOppHealthLabel);

			healthL.setVisible(poisonL.getVisible() ? false : true);
		}

	}

	/**
	 * fireGun compares the collision index with these ordinals, so they must follow the order of a
	 * character's vertex lists: head 0, body 1, limb 2.
	 */
	enum BodyPart {
		head, body, limb
	}

	/**
	 * Fight phases; onEnter sets prefight for each new fight.
	 */
	public enum ShootoutStages {
		prefight, holster_wait, holstered_waiting_for_opp, opp_holstered_wait_player, both_holster, shootout

	};
}
