package com.calvanix.outlawsniper.sprites;

import com.calvanix.outlawsniper.MLog;

import java.util.ArrayList;

import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;

/**
 * 
 * Class containing animation-related operations & animation info.
 *
 */
public class AnimationHelper {

	/** Logcat tag identifier */
	static final String TAG = "AnimationHelper";

	/**
	 * Animation info object
	 *
	 */
	public static class AnimationInfo {

		public String lostMatchPlist; // Animation sprite sheet *.plist
		public String animationFilePrefix;
		public String animationName;
		public int frameNum;

		/**
		 * Private so instances come only from animationInfo().
		 */
		private AnimationInfo(String plist, String aniFileName, String aniName, int frames) {
			lostMatchPlist = plist;
			animationFilePrefix = aniFileName;
			animationName = aniName;
			frameNum = frames;
		}

		public static AnimationInfo animationInfo(String plist, String aniFileName, String aniName, int frames) {
			return new AnimationInfo(plist, aniFileName, aniName, frames);
		}

	}

	public static CCAnimate setupAnimation(AnimationInfo animation) {

		CCAnimate animate;

		/* Load each frame of the animation into an ArrayList */
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		// The sheet must be in the cache before the frame lookups by name below.
		frameCache.addSpriteFrames(animation.lostMatchPlist);

		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		String filename;

		// Frame names run from 00 to frameNum - 1. A frameNum of 0 yields an animation with no
		// frames.
		for (int i = 0; i < animation.frameNum; i++) {
			if (i < 10) {
				// Add 0 to the filename because the first 10 frames contain a 0 before the number
				// i.e. 0 0 should be (00) as in gunman00.png
				// 1 0 should be 10 (gunman10.png)
				// 1 1 should be 11 (gunman11.png)
				filename = animation.animationFilePrefix + "0" + String.valueOf(i) + ".png";
			} else {
				// Past 99 the names simply grow to three digits, e.g. prefix100.png.
				filename = animation.animationFilePrefix + String.valueOf(i) + ".png";
			}

			CCSpriteFrame frame = frameCache.getSpriteFrame(filename);

			frames.add(frame);
		}

		// Each frame shows for 0.08 s, so 12 frames last 0.96 s.
		CCAnimation anim = CCAnimation.animation(animation.animationName, 0.08f, frames);

		MLog.i(TAG, "Running animation: " + animation.animationName);
		animate = CCAnimate.action(anim);
		return animate;
	}
}
