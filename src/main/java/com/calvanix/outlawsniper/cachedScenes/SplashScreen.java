/*
 * Shows a full-window splash image with a progress bar and drives app startup as a step counter
 * that a scheduled callback advances once per frame. Each frame runs the block for the current
 * step and then raises the counter; a block that must wait lowers the counter first, so the same
 * step repeats on the next frame. Early steps wait for the mobile network service and hardware.
 * Later steps build asset lists and app state, cache sprite sheets one step per frame, then check
 * network and character data before okToStart hands over to the main menu. A failure shows a
 * no-internet message, clears okToLaunch and moves the counter past every step.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.Levels;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.MobileNetworking.MobileNetworkService;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.character_customization.AssetList;
import com.calvanix.outlawsniper.character_customization.PreBuiltAssetLists;
import com.calvanix.outlawsniper.scenes.PreCachedSprites;
import com.calvanix.outlawsniper.scenes.Tags;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

public class SplashScreen extends CCLayer
{
	protected static final String TAG = null;
	CCProgressTimer progressBar;
	CCSprite progressBarHolder;
	
	/**
	 * Set by the first okToStart call, so its body never runs twice.
	 */
	boolean loadInProgress = false;
	/**
	 * Step that the next frame handles; starts at 1 and is raised by one at the end of every
	 * callback.
	 */
	int currentLoadStep = 1;
	/**
	 * Steps 6 to 81 (currentLoadStep-5 from 1 to 76) each cache sprite sheets; the three counts
	 * below together give the progress denominator 96.
	 */
	int totalSheetsToLoad = 76;
	int startUpFrameOffset = 10;
	int charCaching = 10;
	Handler handler = new Handler();
	int networkWaitSteps = 0;
	/**
	 * Time the current network wait began, or 0 when no wait is running; steps 2 and 3 share it.
	 */
	long networkStartupTime = 0;
	/**
	 * Start of the wait for playable characters (step 87), and below for character assets (step
	 * 88); each wait gives up after 8 seconds.
	 */
	long charLoadWaitTime = 0;
	long playerLoadWaitTime = 0;
	/**
	 * Set on the first callback and used by okToStart to log the total loading time.
	 */
	long loadingStartTime = 0;
	long startTime;
	
	MainActivity activity = (MainActivity)CCDirector.theApp;

	CCSpriteFrameCache cache;
	CCSprite background;

	/**
	 * Cleared by any failure, so okToStart will not open the main menu.
	 */
	boolean okToLaunch;

	CGSize s;

	public SplashScreen ()
	{
		MLog.i("CocosSplash", "initializing CocosSplash");
		okToLaunch = true;
		startTime = System.currentTimeMillis();


		cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		CCTextureCache.sharedTextureCache();
		CCTextureCache.dpiClassification = dm.densityDpi;
        // The splash image is registered by hand as one 480x854 frame and mapped to its own
        // texture, so the sprite lookup below can find it.
        CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage("splashscreen.png");
        cache.addSpriteFramePrecompiled("splashscreen.png", tex, 0.0f, 0.0f, 480, 854, 0, 0, 480, 854, false);
        PreCachedSprites.frames2tex.put("splashscreen.png", "splashscreen.png");

		background = CCSprite.sprite("splashscreen.png", true);
		s = CCDirector.sharedDirector().winSize();
		// Scaled to fill the whole window, then centred below.
		background.setScaleXAsPercentPWidth(1);
		background.setScaleYAsPercentPHeight(1);

		addChild(background, 1, Tags.MamboTag.kTagSplash);
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		MLog.i(TAG, "screen width android = "+String.valueOf(width));
		MLog.i(TAG, "screen width cocos = "+s.toString());
		background.setPosition(s.width / 2, s.height / 2);

		PreCachedSprites.loadMapping();
		
		this.schedule(new UpdateCallback()
		{ 
		 public void update(float d) 
		 	{ 
			 
			 // Runs only on the first frame: reloads the sprite mapping and clears the texture
			 // reload flag.
			 if (loadingStartTime == 0)
			 {
				 loadingStartTime = System.currentTimeMillis();
				 PreCachedSprites.loadMapping();
				 CCDirector.mustReloadTextures.set(false);
			 }
			 // Step 1 builds the progress bar and runs the level setup.
			 if(currentLoadStep == 1)
			 {
				 StatsWrapper.event("Start splash screen");
			     CCSprite xp = CCSprite.sprite("mm_Loadingbar_green.png");

				progressBar = CCProgressTimer.progress(xp.getTexture());
				progressBar.setType(2);
				// Stretches the bar to 75% of window width. The holder then matches that width at
				// twice the bar's height, and the bar takes the holder's vertical scale.
				progressBar.setScaleX(0.75f*s.width / progressBar.getBoundingBox().size.width);
				

				progressBarHolder = CCSprite.sprite("mm_XPbar_white.png");

				progressBarHolder.setPosition(s.width/2, s.height/10);
				progressBarHolder.setScaleX((progressBar.getBoundingBox().size.width / progressBarHolder.getBoundingBox().size.width));
				progressBarHolder.setScaleY(progressBar.getBoundingBox().size.height / progressBarHolder.getBoundingBox().size.height * 2);
				progressBar.setScaleY(progressBarHolder.getScaleY());

				float time = 0.7f;

				CCFadeOut fadeOut = CCFadeOut.action(time);
				CCFadeIn fadeIn = CCFadeIn.action(time);
				CCSequence.actions(fadeOut, fadeIn);
			
				progressBar.setPercentage(0f);
				addChild(progressBarHolder, 10);
				addChild(progressBar, 10);

				progressBar.setPosition(s.width/2, s.height/10);
				Runnable r = new Runnable()
				{ 
				    public void run() 
				    { 
				        
				    } 
				}; 
				handler.post(r); 
				Levels.runAll();
			 }
			 if(currentLoadStep > 1)
			 {
			 // Progress is step/96 of 100, e.g. step 48 shows 50% and step 89 about 92.7%.
			 float s = (float)(currentLoadStep)/(float)(totalSheetsToLoad+startUpFrameOffset+charCaching)*100;

			 progressBar.setPercentage(s);	
			 
			 // Lowering the counter cancels the increment at the end of the callback, so the step
			 // is retried while the service is not running.
			 if(!MobileNetworkService.isMobileServiceStarted()){
				 MLog.d(TAG, "Waiting for MobileNetworkService service to start...");
				 currentLoadStep--;
			 }
		
			 // Step 2 waits up to 10 seconds for network hardware to become possible; the first
			 // failing frame only records the start time.
			 if (currentLoadStep == 2)
			 {
				MobileNetworkService.get().appForeground();
				if (!MobileNetworkService.get().isHardwarePossible())
				{
					if (networkStartupTime == 0)
					{
						networkStartupTime = System.currentTimeMillis();
						currentLoadStep--;
					}
					else if ((System.currentTimeMillis() - networkStartupTime) > 10000)
					{
						StatsWrapper.event("No internet - hardware disabled");
						activity.showNoInternetMessage(activity.getString(R.string.unable_to_reach_the_internet_)+MobileNetworkService.get().networkFailureReason());
						okToLaunch = false;
						// A counter this large matches no later case, so loading stops here.
						currentLoadStep = 99999;
					}
					else
					{
						MLog.i("CocosSplash", "about to do currentLoadstep-- waiting on hardware posible");
						currentLoadStep--;
					}
				}
				else
				{
					// Resets the timer so that step 3 measures its own 15-second wait from zero.
					networkStartupTime = 0;
				}
			 }
			 // Step 3 waits for the hardware to come up and fails once more than 15 seconds have
			 // passed since its first failing frame.
			 if (currentLoadStep == 3)
			 {
				if (!MobileNetworkService.get().isHardwareUp())
				{
					if (networkStartupTime == 0)
					{
						networkStartupTime = System.currentTimeMillis();
						currentLoadStep--;
					}
					else if ((System.currentTimeMillis() - networkStartupTime) > 15000)
					{
						StatsWrapper.event("No internet - hardware enabled but not connected");
						activity.showNoInternetMessage(activity.getString(R.string.unable_to_reach_the_internet_)+MobileNetworkService.get().networkFailureReason());
						okToLaunch = false;
						currentLoadStep = 99999;
					}
					else
					{
						MLog.i("CocosSplash", "about to do currentLoadstep-- waiting on hardware");
						currentLoadStep--;
					}
					
				}
			 }
			 if (currentLoadStep == 4)
			 {
				 MobileNetworkService.get().startNetworkService();
			 }
			if(currentLoadStep == 5)
			 {
				 // Step 5 builds and sorts the asset lists, then initializes app state with the
				 // activity.
				 PreBuiltAssetLists list = new PreBuiltAssetLists();
	             list.runAll(0);
	             AssetList.sortAssets();
			 
	             ((AppState) activity.getApplicationContext()).initializeAll(activity); //load playable chars
			 }
			 if(currentLoadStep > 5)
			 {
			 
			 if(((currentLoadStep-5) <= totalSheetsToLoad))
			 {
				 PreCachedSprites pcs = new PreCachedSprites(cache);
				 // Passes the step minus 10, so steps 6 to 81 pass -4 to 71.
				 pcs.runAll(currentLoadStep-startUpFrameOffset);
			 }
			 else
			 {
				
				 activity.allTexturesLoaded.set(true);
				
				 // After the sheets, the switch value is currentLoadStep-82. Step 83 caches the
				 // store, steps 87 and 88 wait on data, and step 89 finishes; other steps do
				 // nothing.
				 switch(currentLoadStep-5-1-totalSheetsToLoad)
				 {
					case 1:
						activity.cacheStore();
					break;
					case 5:
						// Network loss and the 8-second timeout both move the counter out of
						// range.
						if (!MobileNetworkService.get().isNetworkLive())
						{
							activity.showNoInternetMessage("An internet connection is required. "+MobileNetworkService.get().networkFailureReason());
							okToLaunch = false;
							currentLoadStep = 999999;
						}
						if(!((AppState) activity.getApplicationContext()).isPlayableCharLoaded())
						{
							if (charLoadWaitTime == 0)
							{
								MLog.d("CocosSplash", "refiring backgroundFetchPlayableChars");
								charLoadWaitTime = System.currentTimeMillis();
							}
							if ((System.currentTimeMillis() - charLoadWaitTime) > 8000)
							{
								activity.showNoInternetMessage("An internet connection is required. Timed out.");
								okToLaunch = false;
								currentLoadStep = 999999;
								StatsWrapper.event("No internet - failed to load playable chars");
							}
							// Repeats this step until the playable characters load; once they
							// have, sprites may be cached.
							currentLoadStep--;
						}
						else
						{
							activity.okToCacheSprites = true;
						}
					break;
					case 6:
						if(!((AppState) activity.getApplicationContext()).isCharAssetsLoaded())
						{
							// The character asset fetch starts only on the first waiting frame;
							// later frames just check the 8-second limit.
							if (playerLoadWaitTime == 0)
							{
								MLog.d("CocosSplash", "refiring backgroundFetchCharacterAssets");
								playerLoadWaitTime = System.currentTimeMillis();
								
								((AppState) activity.getApplicationContext()).backgroundFetchCharacterAssets();
							}
							if ((System.currentTimeMillis() - playerLoadWaitTime) > 8000)
							{
								activity.showNoInternetMessage("An internet connection is required. Check your signal strength.");
								okToLaunch = false;
								currentLoadStep = 999999;
								StatsWrapper.event("No internet - failed to load player assets");
							}
							currentLoadStep--;
						}
						else
						{
							activity.cacheMeSprite();
						}
					break;
					case 7:
						activity.checkTapjoyCallbacks();
						// Loading ends here; okToStart opens the main menu only if no failure was
						// recorded.
						okToStart();
					break;
					
				 }
			 }
			 }
			 }
			 currentLoadStep++;
		} 
		});
	}
	
	 @Override
	public void onEnter()
	{
		super.onEnter();
		// Marks the activity busy while the splash is on screen.
		activity.setBusy();
	 }

   @Override
	public void onExit()
	{
		super.onExit();
	}

	public void cleanUp()
	{
		// Drops the splash frame and texture added in the constructor; okToStart calls this last,
		// after the main menu has started.
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrame("splashscreen.png");
	    CCTextureCache._sharedTextureCache.removeTexture("splashscreen.png");
	    background = null;
	}

	public void cleanupSplash()
	{
	}

	public void okToStart()
	{
		
		if(!loadInProgress)
		{
			loadInProgress = true;
			 // With okToLaunch cleared, loadInProgress stays set, so later calls also do nothing.
			 if(okToLaunch)
			 {

				cleanupSplash();
				StatsWrapper.event("Done splash screen");

				long endTime = System.currentTimeMillis();
		
				MLog.d("LOADINGTIMER", "total time "+(endTime-loadingStartTime));
                activity.setCountyCode();
				// The main menu starts before the splash is marked done and its texture is
				// removed.
				activity.startMainMenu();
				activity.app.setSplashDone();
				MainActivity.startCheckingForForcedTextureReload();
				cleanUp();
			 }
		}
	}
}
