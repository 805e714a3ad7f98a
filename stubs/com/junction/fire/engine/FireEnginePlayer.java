package com.junction.fire.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

/**
 * Stand-in for the Fire Engine player, which is not rebuilt here. It runs no game: it paints the
 * frame one plain colour, reports frame updates, and keeps its state and the last events readable.
 * It never raises onEvent by itself.
 */
public class FireEnginePlayer {
	public interface FirePlayerCallback {
		void onUpdateScreen(int x, int y, int wd, int ht);
		void onEvent(int type);
		void onError(int code);
	}

	public final String gameFile;
	public Bitmap frame;
	public boolean running, paused, destroyed;
	public int[] lastKeyEvent, lastMouseEvent;
	private final FirePlayerCallback mCallback;

	public FireEnginePlayer(Context ctx, String gameFile, Bitmap frame, FirePlayerCallback callback) {
		this.gameFile = gameFile;
		this.frame = frame;
		mCallback = callback;
	}

	public void StartPlayer() {
		if (!new File(gameFile).exists()) {
			mCallback.onError(1);
			return;
		}
		running = true;
		frame.eraseColor(Color.rgb(0, 96, 160));
		update();
	}

	public void PushMouseEvent(int x, int y, int type) {
		lastMouseEvent = new int[] {x, y, type};
		update();
	}

	public void PushKeyEvent(int code, int action) {
		lastKeyEvent = new int[] {code, action};
		update();
	}

	private void update() {
		if (!paused && !destroyed)
			mCallback.onUpdateScreen(0, 0, frame.getWidth(), frame.getHeight());
	}

	public void PausePlayer() {
		paused = true;
	}

	public void ResumePlayer() {
		paused = false;
	}

	public void DestroyPlayer() {
		destroyed = true;
	}

	public void ChangeFrameBmp(Bitmap bmp) {
		frame = bmp;
	}
}
