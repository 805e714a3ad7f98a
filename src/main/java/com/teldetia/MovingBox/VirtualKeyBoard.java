package com.teldetia.MovingBox;

public class VirtualKeyBoard {
	
	/**
	 * MovingBox.KeyCallback passes each keycode and action on to the player.
	 */
	public interface KeyCallback	{
		public void onKeyEvent(int keycode, int pressed);
	}
	
}
