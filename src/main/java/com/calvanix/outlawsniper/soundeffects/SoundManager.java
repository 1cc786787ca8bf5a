package com.calvanix.outlawsniper.soundeffects;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.calvanix.outlawsniper.MLog;
import com.calvanix.outlawsniper.Options;
import com.calvanix.outlawsniper.R;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 
 * This class provides easy to use control of Android sound effects
 * 
 */
public class SoundManager {

	/**
	 * Created lazily by get(); the constructor is what allocates the static holders below, so
	 * get() must run before initSounds() or any other static method.
	 */
	private static SoundManager singletonObject;

	/** A reference to the SoundPool. */
	private static AtomicReference<SoundPool> mSoundPool;

	/** SoundPool ID Map */
	private static AtomicReference<HashMap> mSoundPoolMap;

	/** Audio Manager instance reference */
	private static AtomicReference<AudioManager> mAudioManager;

	private static AtomicReference<Context> mContext;

	private static AtomicReference<MediaPlayer> mMediaPlayer;

	/**
	 * False means sound is on: playSound and playBGTrack only act while this is false.
	 */
	private static AtomicBoolean sToggle;

	private static Context thisContext;

	/**
	 * Creates a new audio engine.
	 */
	private SoundManager() {

		// Each construction replaces the holders, discarding anything set by an earlier
		// initSounds().
		mSoundPool = new AtomicReference<SoundPool>();
		mSoundPoolMap = new AtomicReference<HashMap>();

		mAudioManager = new AtomicReference<AudioManager>();
		mContext = new AtomicReference<Context>();

		sToggle = new AtomicBoolean();
		sToggle.set(false);

	}

	public static synchronized SoundManager get() {
		if (singletonObject == null) {
			singletonObject = new SoundManager();
		}

		return singletonObject;

	}

	public static void initSounds(Context theContext) {

		mContext.set(theContext);
		// At most 4 effects can sound at once on the music stream.
		mSoundPool.set(new SoundPool(4, AudioManager.STREAM_MUSIC, 0));
		mSoundPoolMap.set(new HashMap());
		mAudioManager.set((AudioManager) mContext.get().getSystemService(
				Context.AUDIO_SERVICE));

		sToggle.set(false);

		thisContext = theContext;

		loadGunmanSounds(theContext);
	}

	/**
	 * Creates the holder at most once, and only after initSounds() has set thisContext. After
	 * destroyBGTrack() the holder stays but holds null.
	 */
	private static AtomicReference<MediaPlayer> getMediaPlayerSingle() {
		if (mMediaPlayer == null && thisContext != null) {
			mMediaPlayer = new AtomicReference<MediaPlayer>();
			MediaPlayer theMediaPlayer;
			theMediaPlayer = MediaPlayer.create(thisContext, R.raw.ambientbg);
			mMediaPlayer.set(theMediaPlayer);
		}

		return mMediaPlayer;
	}

	/**
	 * Prepares the background track and populates this class with the
	 * sound effects.
	 * 
	 * @param theContext
	 *            Application context
	 * 
	 */
	private static void loadGunmanSounds(Context theContext) {

		getMediaPlayerSingle();

		if ((mMediaPlayer != null) && (mMediaPlayer.get() != null)) {
			try {
				mMediaPlayer.get().setLooping(true);
				mMediaPlayer.get().setVolume(50, 50);
			} catch (IllegalArgumentException e) {
				Options.reportError(e);
			}
		}

		addSound(R.raw.gun_loadbullet01, R.raw.gun_loadbullet01);
		addSound(R.raw.gun_loadbullet02, R.raw.gun_loadbullet02);
		addSound(R.raw.gun_loadbullet04, R.raw.gun_loadbullet04);

		addSound(R.raw.gun_pistol_fire, R.raw.gun_pistol_fire);
		addSound(R.raw.gun_shotgun_fire, R.raw.gun_shotgun_fire);
		addSound(R.raw.gun_rifle_fire, R.raw.gun_rifle_fire);

		addSound(R.raw.barintro, R.raw.barintro);
	}

	public static void playBGTrack() {

		if (sToggle == null || sToggle.get() == false) {
			getMediaPlayerSingle();
			// Recreates the player after destroyBGTrack() left the holder empty.
			if ((mMediaPlayer != null) && (mMediaPlayer.get() == null)) {
				MediaPlayer theMediaPlayer;
				theMediaPlayer = MediaPlayer.create(thisContext,
						R.raw.ambientbg);
				mMediaPlayer.set(theMediaPlayer);
			}
			if ((mMediaPlayer != null) && (mMediaPlayer.get() != null)) {
				if (!mMediaPlayer.get().isPlaying()) {
					mMediaPlayer.get().start();
				}
			}
		}
	}

	public static void stopBGTrack() {

		getMediaPlayerSingle();
		if ((mMediaPlayer != null) && (mMediaPlayer.get() != null)) {
			// Rewinding after the pause makes the next playBGTrack() start the track from the
			// beginning; the player itself stays allocated.
			mMediaPlayer.get().pause();
			mMediaPlayer.get().seekTo(0);
		}
	}

	public static void destroyBGTrack() {

		getMediaPlayerSingle();
		if ((mMediaPlayer != null) && (mMediaPlayer.get() != null)) {
			mMediaPlayer.get().stop();
			mMediaPlayer.get().release();
			// Clearing the holder lets playBGTrack() build a fresh player instead of using a
			// released one.
			mMediaPlayer.set(null);
		}
	}

	/*
	 * Sound enable/disable
	 */
	public static void setToggle(boolean bOnOff) {
		sToggle.set(bOnOff);
	}

	/**
	 * Add a new sound effect to the sound engine.
	 * 
	 * @param Index
	 *            The reference ID used in code to play the sound.
	 * @param SoundID
	 *            The resource ID of the sound asset.
	 */
	public static void addSound(int Index, int SoundID) {
		// The map key is the caller's index and the value is the SoundPool sound ID used by
		// play().
		mSoundPoolMap.get().put(Index,
				mSoundPool.get().load(mContext.get(), SoundID, 1));
	}

	/**
	 * Play a sound from the sound engine.
	 * 
	 * @param index
	 *            The reference ID of the sound to be played.
	 */
	public static void playSound(int index, float speed) {
		/* Check if sounds are enabled */
		if (sToggle == null || sToggle.get() == false) {

			if (mAudioManager == null || mAudioManager.get() == null
					|| mSoundPool.get() == null || mSoundPoolMap.get() == null) {

				Options.reportError("non fatal: mSoundPool is null " + index
						+ " mAudioManager " + mAudioManager
						+ " mAudioManager.get()"
						+ String.valueOf(mAudioManager.get())
						+ "  mSoundPool.get()" + String.valueOf(mSoundPool.get())
						+ " mSoundPoolMap.get()"
						+ String.valueOf(mSoundPoolMap.get()));
			} else {
				
				MLog.i("********", "mAudioManager = " + mAudioManager.get().toString());
				
				float streamVolume = mAudioManager.get().getStreamVolume(
						AudioManager.STREAM_MUSIC);
				// Float division gives a 0..1 level, e.g. 7 of 15 gives about 0.47.
				streamVolume = streamVolume
						/ mAudioManager.get().getStreamMaxVolume(
								AudioManager.STREAM_MUSIC);

				Integer soundPoolmapInt = (Integer) mSoundPoolMap.get().get(
						index);
				// An index never passed to addSound() maps to null and is reported rather than
				// played.
				if (soundPoolmapInt != null) {
					mSoundPool.get().play(soundPoolmapInt, streamVolume,
							streamVolume, 1, 0, speed);
				} else {
					Options.reportError("non fatal: mSoundPool is null "
							+ index);
				}
			}
		}
	}

	/**
	 * Plays a sound, with repeats
	 * 
	 * @param index
	 *            A reference to the sound the play.
	 */
	public static void playLoopedSound(int index) {
		float streamVolume = mAudioManager.get().getStreamVolume(
				AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume
				/ mAudioManager.get().getStreamMaxVolume(
						AudioManager.STREAM_MUSIC);
		// Loop -1 repeats until stopped. This ignores sToggle, and an index not added fails on
		// unboxing.
		mSoundPool.get().play((Integer) mSoundPoolMap.get().get(index),
				streamVolume, streamVolume, 1, -1, 1f);
	}

	/**
	 * Stop a sound from playing.
	 * 
	 * @param index
	 *            A reference to the sound to stop playing.
	 */
	public static void stopSound(int index) {
		mSoundPool.get().stop((Integer) mSoundPoolMap.get().get(index));
	}

	/**
	 * Deallocates the resources and instance used for this sound engine.
	 */
	public static void cleanup() {
		mSoundPool.get().release();
		// The holder itself is dropped, so get() must build a new instance before initSounds() is
		// called again.
		mSoundPool = null;
		mSoundPoolMap.get().clear();
		mAudioManager.get().unloadSoundEffects();

		singletonObject = null;
	}
}
