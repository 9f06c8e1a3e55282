/*
 * Plays a key-click sound from the app's sounds assets and an optional short vibration, each of
 * which can be switched on or off. init must run first to store the application context; until it
 * does, listing, loading and vibrating do nothing. loadSound loads one mp3 into a single-stream
 * sound pool. playAsync posts a message to a background thread created on first use, and that
 * thread plays the sound and then vibrates.
 */
package com.nl.theme.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 声音和震动反馈类.
 */
public class SoundFeedback {
	private static Context appContext;

	/**
	 * Allows one stream at a time, so a new click stops any click still sounding.
	 */
	private static final SoundPool soundPool = new SoundPool(1,
			AudioManager.STREAM_MUSIC, 0);
	private static String currentSoundName;
	/**
	 * -1 means no sound is loaded; it is also set when opening or loading the asset fails.
	 */
	private static int soundId = -1;
	/**
	 * With a repeat index of -1, the device vibrates once: it waits 1 ms, then buzzes for 20 ms.
	 */
	private static final long[] vibratePattern = { 1, 20 };

	private static boolean soundEnabled = true;
	private static boolean vibrateEnabled = false;

	private static Handler handler = null;

	public static List<String> listSoundFiles() {
		List<String> soundFiles = new ArrayList<String>();
		if (appContext != null) {
			try {
				String[] soundRes = appContext.getAssets().list("sounds");
				for (String res : soundRes) {
					if (res.endsWith(".mp3")) {
						soundFiles.add(res);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return soundFiles;
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Recursively turns off the platform's click sound and haptic feedback on the view and every
	 * descendant.
	 */
	public static void disableFeedback(View v) {
		v.setSoundEffectsEnabled(false);
		v.setHapticFeedbackEnabled(false);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				disableFeedback(g.getChildAt(i));
			}
		}
	}

	public static void loadSound(String name, boolean force) {
		// Skips reloading when the same name is already current, unless force is set.
		if (appContext != null && (force || !name.equals(currentSoundName))) {
			currentSoundName = name;
			AssetManager am = appContext.getAssets();
			try {
				AssetFileDescriptor fd = am.openFd("sounds/" + name);
				soundId = soundPool.load(fd, 0);
				fd.close();
			} catch (Exception e) {
				soundId = -1;
			}
		}
	}

	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public static void playAsync() {
		// Creates the thread on the first call only; later calls reuse its handler.
		if (handler == null) {
			HandlerThread t = new HandlerThread("SoundThread");
			t.start();
			handler = new Handler(t.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					playFeedback();
				}
			};
		}

		// Each call queues one message and the thread handles them in order, so rapid presses each
		// produce one click.
		handler.sendEmptyMessage(0);
	}

	public static void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}

	private static void playFeedback() {
		playSound();
		vibrate();
	}

	private static void playSound() {
		if (soundEnabled) {
			soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	private static void vibrate() {
		if (vibrateEnabled && appContext != null) {
			Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(vibratePattern, -1);
		}
	}
}
