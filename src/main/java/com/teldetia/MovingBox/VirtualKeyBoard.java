package com.teldetia.MovingBox;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The on-screen pad: one button per KeyCode. A press sends (keycode, 1) and a release (keycode, 0)
 * to the KeyCallback.
 */
public class VirtualKeyBoard extends LinearLayout {
	
	/**
	 * MovingBox.KeyCallback passes each keycode and action on to the player.
	 */
	public interface KeyCallback	{
		public void onKeyEvent(int keycode, int pressed);
	}
	
	static final int[] KEYS = {KeyCode.UP, KeyCode.DOWN, KeyCode.LEFT, KeyCode.RIGHT, KeyCode.A, KeyCode.B, KeyCode.C};
	static final String[] NAMES = {"Up", "Down", "Left", "Right", "A", "B", "C"};
	
	public VirtualKeyBoard(Context ctx, final KeyCallback cb) {
		super(ctx);
		for (int i = 0; i < KEYS.length; i++) {
			final int keycode = KEYS[i];
			Button key = new Button(ctx);
			key.setText(NAMES[i]);
			key.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						cb.onKeyEvent(keycode, 1);
					else if (event.getAction() == MotionEvent.ACTION_UP)
						cb.onKeyEvent(keycode, 0);
					// The button handles the touch as well, so it shows its pressed state.
					return false;
				}
			});
			addView(key);
		}
	}
}
