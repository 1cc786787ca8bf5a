/*
 * Runs a three-reel slot machine screen. init builds the background, reels, pay lines, shading,
 * labels and the spin and skip buttons, and onEnter reloads the spin count from AppState and hides
 * old winnings. startSpin spends one spin and asks each SlotColumn to spin, keeping the symbol
 * each returns in winners; when no spins are left it offers the purchase screen through an Android
 * dialog. determineWhetherUserWon pays out only when every column reports it has stopped and all
 * three symbols match, and awardWinnings then credits AppState and shows the prize. The spin count
 * is a static field, kept in step with AppState by updateSpinsRemaining.
 */
package com.calvanix.outlawsniper.cachedScenes;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calvanix.outlawsniper.AppState;
import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.R;
import com.calvanix.outlawsniper.activities.MainActivity;
import com.calvanix.outlawsniper.analytics.StatsWrapper;
import com.calvanix.outlawsniper.exceptions.StopDebugException;
import com.calvanix.outlawsniper.minigame.SlotItemList;
import com.calvanix.outlawsniper.minigame.SlotMachineHelperClasses;
import com.calvanix.outlawsniper.scenes.Tags;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class SlotMachine extends CCLayer {
	/**
	 * Replaced by the display size in the constructor before init lays anything out.
	 */
	CGSize s = CCDirector.sharedDirector().winSize();
	SlotMachineHelperClasses.SlotColumn[] columns;
	boolean initComplete = false;
	CCMenu menu = CCMenu.menu();
	/**
	 * One symbol per column, filled by startSpin and compared in determineWhetherUserWon.
	 */
	String[] winners = new String[3];
	CCLabel numWinnings;
	CCLabel numSpinsRemaining;
	MainActivity activity = (MainActivity) CCDirector.theApp;
	AppState app = (AppState)activity.getApplicationContext();
	/**
	 * Static, so shared by every instance; AppState holds the saved value and updateSpinsRemaining
	 * writes it back.
	 */
	public static int spinsRemaining = 0;
	public SlotMachine() {
		s = CCDirector.sharedDirector().displaySize();
		init();
		initComplete = true;
		MLog.i(TAG, "slot machine done");
		// Read after init, so the label built there shows the earlier static value until onEnter
		// reloads and redraws it.
		spinsRemaining = app.getSpinsRemaining();
	}

	public void init()
	{
		final CCSprite background = CCSprite.sprite("in_app_bkgd.png", true);
		background.setScaleXAsPercentPWidth(1);
		background.setScaleYAsPercentPHeight(1);
		background.setPosition(
				s.width * 0.5f,
				s.height * 0.5f);
		addChild(background,0,329);

		// title
		
		CCSprite slots_title_label = CCSprite.sprite("slots-title.png", true);
		slots_title_label.setScaleAsPercentPHeight(.2f);
		slots_title_label.setPositionPWPH(.5f, .875f);
		addChild(slots_title_label,99999999,19043);
		
		// slot columns
		columns = new SlotMachineHelperClasses.SlotColumn[3]; 
		
		SlotMachineHelperClasses.SlotItem[] items = SlotItemList.items;
		for(int i = 0;i<columns.length;i++)
		{
			// Arrays.asList is backed by the array, so this shuffle reorders SlotItemList.items
			// itself before each column is built from it.
			Collections.shuffle(Arrays.asList(items));
			columns[i] = new SlotMachineHelperClasses.SlotColumn(items,i,this);
			// Columns sit at 0.25, 0.5 and 0.75 of the screen width, all vertically centred.
			columns[i].setPositionPWPH(.25f*(i+1), .5f);
			addChild(columns[i],10,490234+i);
			// draw space for line
			final CCSprite line = CCSprite.sprite("pay-line.png", true);
			line.setScaleAsPercentPWidth(.245f);
			line.setScaleYAsPercentPHeight(.05f);
			line.setPositionPWPH(.25f*(i+1),.49f);
			// The pay line and shading use z 239, above the columns at z 10, so they draw over the
			// moving symbols.
			addChild(line,239,4390220+i);
			// draw top slot shading
			CCSprite slotShading = CCSprite.sprite("slot-shading.png",true);
			slotShading.setScaleAsPercentPWidth(.25f);
			slotShading.setPositionPWPH(.25f*(i+1),.69f);
			addChild(slotShading,239,439450220+i);
			// draw bottom slot shading
			slotShading = CCSprite.sprite("slot-shading.png",true);
			slotShading.setScaleAsPercentPWidth(.25f);
			// A flipped copy of the same shading image covers the lower edge, mirroring the top
			// one (0.69) around the centre at 0.31.
			slotShading.setFlipY(true);
			slotShading.setPositionPWPH(.25f*(i+1),.31f);
			addChild(slotShading,239,439455020+i);
		}
		CCLabel returnDaily = CCLabel.makeLabel("Return daily to earn up to 5 free spins", "DroidSerif-Regular.ttf",40);
    	returnDaily = CCLabel.fitLabelToSize(returnDaily, CGSize.make(s.width*0.9f, .1f*s.height));
    	returnDaily.setPositionPWPH(.5f, .73f);
    	returnDaily.setColor(ccColor3B.ccBLACK);
    	addChild(returnDaily,430,4390);


		CCLabel spinsRemainingLabel = CCLabel.makeLabel("Spins remaining:", "DroidSerif-Regular.ttf",
				40);
		spinsRemainingLabel = CCLabel.fitLabelToSize(spinsRemainingLabel, CGSize.make(s.width*.4f, .2f*s.height));
		spinsRemainingLabel.setAnchorPoint(0,0.5f);
		spinsRemainingLabel.setPositionPWPH( .12f,.215f);
		spinsRemainingLabel.setColor(ccColor3B.ccBLACK);
		addChild(spinsRemainingLabel, 430, 434390);

		numSpinsRemaining = CCLabel.makeLabel( String.valueOf(spinsRemaining), "DroidSerif-Bold.ttf",
				50);
		numSpinsRemaining.setPositionPWPH( .565f,.215f);
		numSpinsRemaining.setColor(ccColor3B.ccBLACK);
		addChild(numSpinsRemaining, 4390, 594403);
		
		
		CCLabel winnings = CCLabel.makeLabel( "Winnings: ", "DroidSerif-Regular.ttf",
				spinsRemainingLabel.getFontSize());
		winnings.setPositionPWPH( .12f,.13f);
		winnings.setAnchorPoint(0,0.5f);
		winnings.setColor(ccColor3B.ccBLACK);
		addChild(winnings,430,435690);

		numWinnings = CCLabel.makeLabel( "0", "DroidSerif-Bold.ttf", 50);
		
		numWinnings.setPositionPWPH( .35f, .08f);
		numWinnings.setColor(ccColor3B.ccRED);
		addChild(numWinnings,4390, 59403);
		
				CCMenuItemSprite startButton = CCMenuItemSprite.item(CCSprite.sprite("spin.png",true),
						CCSprite.sprite("spin1.png",true), this, "startSpin");
				startButton.setScaleXAsPercentPWidth(.25f);
				startButton.setScaleYAsPercentPHeight(.15f);
				startButton.setPositionPWPH(.77f, .195f);
		
				CCMenuItemSprite skipButton = CCMenuItemSprite.item(CCSprite.sprite("skip.png",true),
						CCSprite.sprite("skip1.png",true), this, "skipButtonPressed");
				skipButton.setScaleAsPercentPWidth(.25f);
				skipButton.setPositionPWPH(.77f, .06f);
		menu.addChild(startButton, 999999999,4309032);
		menu.addChild(skipButton, 999999999,29053);
		// The menu's very high z keeps the buttons above every other child.
		addChild(menu, 999999999,329890);

	}
	@Override
	public void onEnter()
	{
		super.onEnter();
		this.setIsTouchEnabled(true);
		// load spins remaining
		spinsRemaining = app.getSpinsRemaining();
		updateSpinsRemaining();
		// Hides the previous result so a returning player does not see old winnings.
		clearWinnings();
	}
	public void clearWinnings()
	{
		numWinnings.setString("");
		numWinnings.setVisible(false);
	}
	public void showWinnings(String win)
	{
		numWinnings.setString(win);
		numWinnings.setVisible(true);
	}
	public void updateSpinsRemaining()
	{
		// Every change of the count both redraws the label and saves the count to AppState.
		numSpinsRemaining.setString(String.valueOf(spinsRemaining));
		// also make sure they're saved at this point
		app.setSpinsRemaining(spinsRemaining);
	}
	public void skipButtonPressed(Object sender)
	{
		activity.startLayer(Tags.MamboTag.kTagMainMenuLayer,true);
	}
	public void startSpin(Object sender)
	{
		MLog.i(TAG, "Spin button pressed");
		// Hidden at the start of every press, so the last result disappears even when no spin
		// happens.
		numWinnings.setVisible(false);
		if(spinsRemaining>0)
		{
			// spin my slots
			spinsRemaining--;
			for(int i=0;i<columns.length;i++)
			{
				winners[i] = columns[i].spinColumn();
			}
			updateSpinsRemaining();
		}
		else  // tell him he needs to buy more spins
		{
			activity.setBusy();
			// An AlertDialog must be built on Android's UI thread, so it is posted there rather
			// than created inside this menu callback.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							// Yes opens the in-app purchase layer; No only logs the choice.
							case DialogInterface.BUTTON_POSITIVE:
								StatsWrapper.event("Lotto - wants to buy more spins");
								// start IAP screen
								activity.startLayer(Tags.MamboTag.kTagIAPLayer,true);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								StatsWrapper.event("Lotto - does not want to buy more spins");
								//No button clicked
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.more_lotto_coins_dialog_title);
					builder.setMessage(R.string.more_lotto_coins_dialog_message)
					.setPositiveButton(R.string.yes_, dialogClickListener)
					.setNegativeButton(R.string.no, dialogClickListener).show();
				}

			});
		}
		// Runs on both paths, so after a spin the same count is saved a second time.
		updateSpinsRemaining();
	}
	public void determineWhetherUserWon()
	{
		boolean noMovingSlots = true;
		// Both flags start true, and each check below can only clear them.
		boolean landedOnSameSpot = true;
		for(int i=0;i<columns.length;i++)
		{
			if(!columns[i].isDoneSpinning)
				noMovingSlots = false;
			if(i>0)
			{
				try
				{
					// Each symbol is compared with the one before it, so all three must match,
					// ignoring case; a failed comparison goes to StopDebugException.error and
					// leaves the flag unchanged.
					if( !winners[i].equalsIgnoreCase(winners[i-1]))
						landedOnSameSpot = false;
				}
				catch(Exception e)
				{
					StopDebugException.error("winners aren't set yet",e);
				}
			}
				
		}
		if(noMovingSlots && landedOnSameSpot)
		{
			// the user won!!! look up prize
			SlotMachineHelperClasses.SlotItem[] list = SlotItemList.items;
			for(int i = 0;i<list.length;i++)
			{
				// Maps the winning sprite name to its prize string; if no item matches, the symbol
				// name itself is passed on as the reward.
				if(winners[0].equalsIgnoreCase(list[i].spriteName))
				{
					awardWinnings(list[i].prizeName);
					return;
				}
			}
			awardWinnings(winners[0]);
		}
	}
	public void awardWinnings(String reward)
	{
		// Credits the reward through AppState first, then shows its readable title.
		app.addRewardFromString(reward);
		numWinnings.setString(getRewardTitle(reward));
		numWinnings.setVisible(true);
	}
	public String getRewardTitle(String reward)
	{
		String s;
		// Expects an amount followed by one unit letter: "50g" gives "50 Gold", and any other last
		// letter, e.g. "100c", gives "100 Coins"; an empty string would throw from substring.
		if (reward.substring(reward.length()-1, reward.length()).equalsIgnoreCase("g")) s = "Gold";
		else s = "Coins";
		String rewardAmount = reward.substring(0, reward.length()-1);
		return rewardAmount + " " + s;
	}
}
