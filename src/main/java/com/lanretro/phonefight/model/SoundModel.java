/*
 * Plays short effects through a shared SoundPool and looping background music through
 * MediaPlayers. Background music changes with gradual volume fades that run as Runnables on a
 * main-looper Handler. Effects must be loaded with loadFX, which needs setContext first. The load
 * runs in an AsyncTask and records the pool id under the asset id that playFx and releaseFX look
 * up. playBg starts a fade-out on every current player, then reuses or creates the player for the
 * requested asset and fades it in. A fade-out that reaches zero releases its player and removes it
 * from the asset map. The fade runnables and setBgVolume all keep the current level in
 * hmVolWithPlayer, which fades take as their starting point.
 */
package com.lanretro.phonefight.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.lanretro.fw.utils.MilLog;

import java.util.Hashtable;

public class SoundModel implements MediaPlayer.OnPreparedListener {
	private static SoundModel instance;
	private Context ctxt;

	// SOUND FXs
	private final Hashtable<String, Integer> hmNativeIdWithAssetId = new Hashtable<String, Integer>();
	/**
	 * Up to 20 streams at once, on the music stream.
	 */
	private final SoundPool soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	private float fxVolume = 1f;
	/**
	 * Posting the loader here starts the AsyncTask from the main thread.
	 */
	private final Handler handlerFx = new Handler(Looper.getMainLooper());

	// SOUND BACKGROUND
	private final Hashtable<String, MediaPlayer> hmPlayersWithAssetId = new Hashtable<String, MediaPlayer>();
	/**
	 * Last volume applied to each player; fades step from it instead of reading it back from the
	 * player.
	 */
	private final Hashtable<MediaPlayer, Float> hmVolWithPlayer = new Hashtable<MediaPlayer, Float>();
	/**
	 * At most one pending fade runnable per player in each direction, kept so it can be cancelled.
	 */
	private final Hashtable<MediaPlayer, FadingIn> hmFadesInWithPlayer = new Hashtable<MediaPlayer, FadingIn>();
	private final Hashtable<MediaPlayer, FadingOut> hmFadesOutWithPlayer = new Hashtable<MediaPlayer, FadingOut>();
	/**
	 * A full fade from 1 to 0 takes 20 steps of 150 ms, about 3 seconds.
	 */
	private float volFadeStep = 0.05f;
	private long volFadeDelay = 150l;
	private float bgVolume = 1f;
	private final Handler handlerBg = new Handler(Looper.getMainLooper());

	private SoundModel() {

	}

	public static SoundModel getInstance() {
		if (instance == null) {
			instance = new SoundModel();
		}
		return instance;
	}

	public void setContext(Context ctx) {
		this.ctxt = ctx;
	}

	// FX
	public void playFx(String assetID, String file) {
		// Does nothing if the sound is unknown, for example while its asynchronous load is still
		// running.
		if (hmNativeIdWithAssetId.containsKey(assetID)) {
			Integer nativeID = hmNativeIdWithAssetId.get(assetID);
			try {
				// Priority 0, no repeat, normal rate.
				soundPool.play(nativeID, fxVolume, fxVolume, 0, 0, 1f);
			} catch (Exception e) {
				MilLog.Error("SoundModel.PlayFX", "Can t play sound!");
				e.printStackTrace();
			}
		}
	}

	public void releaseFX(String assetID) {
		if (hmNativeIdWithAssetId.containsKey(assetID)) {
			synchronized (hmNativeIdWithAssetId) {
				Integer nativeID = hmNativeIdWithAssetId.get(assetID);
				soundPool.unload(nativeID);
				hmNativeIdWithAssetId.remove(assetID);
			}
		}
	}

	public void loadFX(final String assetID, final String file) {
		// Nothing is queued if the asset already has an id or no context has been set.
		if (!hmNativeIdWithAssetId.containsKey(assetID) && ctxt != null) {
			handlerFx.post(new Runnable() {

				@Override
				public void run() {
					new SoundFxLoader().execute(assetID, file);
				}
			});
		}
	}

	// BACKGROUND MUSIC

	public void playBg(final String assetID, final String file) {
		// Starts a fade-out of every player, including the one for this asset if it exists.
		stopBg();
		MediaPlayer mp;
		if (hmPlayersWithAssetId.containsKey(assetID)) {
			mp = hmPlayersWithAssetId.get(assetID);
			// The same music plays on: the fade-out stopBg just began turns into a fade-in.
			_fadeIn(mp);
		} else {
			// A new player starts silent and is prepared asynchronously; onPrepared starts it and
			// fades it in.
			mp = new MediaPlayer();
			try {
				mp.setDataSource(file);
				mp.setLooping(true);
				mp.setVolume(0f, 0f);
				mp.setOnPreparedListener(this);
				mp.prepareAsync();
			} catch (Exception exc) {
				MilLog.Error("SoundModel.playBg",
						"Can t setDataSource! exception = " + exc.getMessage());
				exc.printStackTrace();
				// On failure the player is released and never stored.
				mp.reset();
				mp.release();
				return;
			}
		}
		hmPlayersWithAssetId.put(assetID, mp);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		_fadeIn(mp);
	}

	public void stopBg() {
		for (MediaPlayer mp : hmPlayersWithAssetId.values()) {
			_fadeOut(mp);
		}
	}

	public void setBgVolume(float vol) {
		// Clamped to 0..1; for example, 1.3 becomes 1.
		bgVolume = Math.max(0f, Math.min(1f, vol));
		for (MediaPlayer mp : hmPlayersWithAssetId.values()) {
			// Players mid-fade are skipped; their fades use the new bgVolume as their ceiling.
			if (!hmFadesInWithPlayer.containsKey(mp) && !hmFadesOutWithPlayer.containsKey(mp)) {
				mp.setVolume(bgVolume, bgVolume);
				hmVolWithPlayer.put(mp, bgVolume);
			}
		}
	}

	/**
	 * Reached only when a fade-out hits zero. The asset id is found by identity, because the map
	 * is keyed by asset.
	 */
	private void _endFadeOut(MediaPlayer mp) {
		_cancelFadeOut(mp);

		String assetId = null;
		// Lets find out assetId of this player
		for (String assId : hmPlayersWithAssetId.keySet()) {
			if (hmPlayersWithAssetId.get(assId) == mp) {
				assetId = assId;
				break;
			}
		}

		MilLog.Debug("SoundModel._endFadeOut", "Releasing player for asset '" + assetId + "'");
		hmPlayersWithAssetId.remove(assetId);
		hmVolWithPlayer.remove(mp);
		mp.setOnPreparedListener(null);
		mp.stop();
		mp.reset();
		mp.release();
	}

	private void _endFadeIn(MediaPlayer mp) {
		_cancelFadeIn(mp);
	}

	private void _fadeOut(MediaPlayer mp) {
		// Repeated stops don't stack runnables. Any fade-in is cancelled first, so only one fade
		// changes the volume.
		if (!hmFadesOutWithPlayer.containsKey(mp)) {
			_cancelFadeIn(mp);
			FadingOut run = new FadingOut(mp);
			hmFadesOutWithPlayer.put(mp, run);
			handlerBg.post(run);
		}
	}

	private void _fadeIn(MediaPlayer mp) {
		if (!hmFadesInWithPlayer.containsKey(mp)) {
			// Mirrors _fadeOut: a pending fade-out is dropped, so the player is kept and rises
			// from its current volume.
			_cancelFadeOut(mp);
			FadingIn run = new FadingIn(mp);
			hmFadesInWithPlayer.put(mp, run);
			handlerBg.post(run);
		}
	}

	private void _cancelFadeOut(MediaPlayer mp) {
		if (hmFadesOutWithPlayer.containsKey(mp)) {
			handlerBg.removeCallbacks(hmFadesOutWithPlayer.get(mp));
			hmFadesOutWithPlayer.remove(mp);
		}
	}

	private void _cancelFadeIn(MediaPlayer mp) {
		if (hmFadesInWithPlayer.containsKey(mp)) {
			handlerBg.removeCallbacks(hmFadesInWithPlayer.get(mp));
			hmFadesInWithPlayer.remove(mp);
		}
	}

	// ---
	private class SoundFxLoader extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... args) {
			String assetID = args[0];
			String file = args[1];
			String searched = "/assets/";
			try {
				AssetFileDescriptor afd = ctxt.getAssets().openFd(
						file.substring(file.indexOf(searched) + searched.length()));
				if (null == afd) {
					MilLog.Error("SoundFxLoader.doInBackground",
							"Can t open file descriptor!");
				} else {
					// Priority 1; the id is stored under a lock shared with releaseFX.
					int iNativeID = soundPool.load(afd, 1);
					synchronized (hmNativeIdWithAssetId) {
						hmNativeIdWithAssetId.put(assetID, iNativeID);
					}
					// The pool keeps its own copy of the descriptor.
					afd.close();
				}
			} catch (Exception e) {
				MilLog.Error("SoundFxLoader.doInBackground",
						"Can t open file descriptor! exception = " + e.getMessage());
				e.printStackTrace();
			}

			return null;
		}
	}

	private class FadingOut implements Runnable {

		private final MediaPlayer mp;

		public FadingOut(MediaPlayer mp) {
			this.mp = mp;
		}

		@Override
		public void run() {
			// Starts from the recorded volume, or bgVolume if there is none. Clamping makes it
			// land exactly on 0: 0.12, then about 0.07, then about 0.02, then 0, which calls
			// _endFadeOut.
			float curVol = bgVolume;
			if (hmVolWithPlayer.containsKey(mp)) {
				curVol = hmVolWithPlayer.get(mp);
			}
			curVol -= volFadeStep;
			curVol = Math.min(bgVolume, Math.max(0f, curVol));
			mp.setVolume(curVol, curVol);
			hmVolWithPlayer.put(mp, curVol);
			if (curVol > 0f) {
				handlerBg.postDelayed(this, volFadeDelay);
			} else {
				_endFadeOut(mp);
			}
		}
	}

	private class FadingIn implements Runnable {

		private final MediaPlayer mp;

		public FadingIn(MediaPlayer mp) {
			this.mp = mp;
		}

		@Override
		public void run() {
			// Starts from the recorded volume, or 0 if there is none. Clamping to bgVolume lets
			// the loop end: with bgVolume 0.5, 0.45 becomes 0.5, and the fade stops. With bgVolume
			// 0 it stops after the first step.
			float curVol = 0f;
			if (hmVolWithPlayer.containsKey(mp)) {
				curVol = hmVolWithPlayer.get(mp);
			}
			curVol += volFadeStep;
			curVol = Math.min(bgVolume, Math.max(0f, curVol));
			mp.setVolume(curVol, curVol);
			hmVolWithPlayer.put(mp, curVol);
			if (curVol < bgVolume) {
				handlerBg.postDelayed(this, volFadeDelay);
			} else {
				_endFadeIn(mp);
			}
		}
	}
}
