/*
 * Drives the MovingBox activity through Robolectric and checks its window setup, the first-run
 * preparation of box_de.dll, and the forwarding of touches and pad keys to the player. It also
 * checks ad window visibility, life-cycle handling and the quit dialog. All tests but one build
 * the activity through start(), so the player is already running when they begin. adWindows and
 * apkAsset supply the ad views and the packaged box.dll bytes that the assertions compare against.
 * The player exposes its running, paused and destroyed flags and the last events it received, so
 * assertions read that state directly.
 */
package com.teldetia.MovingBox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MovingBoxTest {

	/** Starts MovingBox as Android does and lets the first-run preparation finish. */
	static ActivityController<MovingBox> start() throws Exception {
		// setup() takes the activity through create, start and resume. decryptThread stays null
		// when preparation is skipped, as on a later start, which is why it is checked before
		// join.
		ActivityController<MovingBox> controller = Robolectric.buildActivity(MovingBox.class).setup();
		if (controller.get().decryptThread != null)
			controller.get().decryptThread.join();
		// Runs the messages the finished thread posted to the main thread, such as starting the
		// player, before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static List<View> adWindows(MovingBox activity) {
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(MovingBox.WINDOW_SERVICE);
		List<View> ads = new ArrayList<View>();
		// The window manager is reached through the application context, so its view list can
		// still hold windows of earlier activities in the same test. Checking the context and the
		// TYPE_PHONE type keeps the count to this activity's ad windows.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (v.getContext() == activity && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE)
				ads.add(v);
		return ads;
	}

	/**
	 * Decrypt copies bytes unchanged, so both the extracted box.dll and box_de.dll must equal
	 * these packaged bytes.
	 */
	static byte[] apkAsset(MovingBox activity) throws Exception {
		InputStream in = activity.getAssets().open("box.dll");
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	@Test
	public void startSetsUpWindowStageAndExtractsAssets() throws Exception {
		MovingBox activity = start().get();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		int flags = activity.getWindow().getAttributes().flags;
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The surface bitmap must be exactly as large as the full display in both dimensions.
		assertEquals(metrics.widthPixels, GameView.GetSurfaceBitmap().getWidth());
		assertEquals(metrics.heightPixels, GameView.GetSurfaceBitmap().getHeight());

		// Extraction goes to getDir(packageName)/assets, and GameView.ASSET_PATH must name that
		// directory.
		File extracted = new File(activity.getDir(activity.getPackageName(), Context.MODE_PRIVATE), "assets/box.dll");
		assertEquals(extracted.getParent(), GameView.ASSET_PATH);
		assertArrayEquals(apkAsset(activity), Files.readAllBytes(extracted.toPath()));
	}

	@Test
	public void firstRunPreparesGameFileThenStartsPlayer() throws Exception {
		ActivityController<MovingBox> controller = Robolectric.buildActivity(MovingBox.class).setup();
		MovingBox activity = controller.get();
		// DecryptThread may already have posted message 6 while setup ran.
		assertEquals(R.drawable.page_f, shadowOf(activity.backgroundLayout.getBackground()).getCreatedFromResId());
		assertEquals("game init...", shadowOf(activity.mPDlg).getMessage());

		// After the thread ends and its messages run, the test checks five things: box_de.dll
		// matches the packaged asset, the dialog is gone, and the player got that path and runs.
		// Exactly one ad window exists, and the background layout is detached.
		activity.decryptThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		File de = new File(GameView.ASSET_PATH, "box_de.dll");
		assertArrayEquals(apkAsset(activity), Files.readAllBytes(de.toPath()));
		assertFalse(activity.mPDlg.isShowing());
		assertEquals(de.getPath(), activity.mPlayer.gameFile);
		assertTrue(activity.mPlayer.running);
		assertEquals(1, adWindows(activity).size());
		assertNull(activity.backgroundLayout.getParent());
	}

	@Test
	public void laterStartRunsPlayerAtOnce() throws Exception {
		// The first activity completes preparation and is then finished and destroyed, so the
		// second start begins after a completed first run.
		ActivityController<MovingBox> first = start();
		first.get().finish();
		first.pause().stop().destroy();
		MovingBox activity = Robolectric.buildActivity(MovingBox.class).setup().get();
		// A null thread and a null dialog show that preparation was skipped and the player started
		// during setup.
		assertNull(activity.decryptThread);
		assertNull(activity.mPDlg);
		assertTrue(activity.mPlayer.running);
		assertEquals(1, adWindows(activity).size());
	}

	/** A surface holder that hands out a canvas on a bitmap and keeps each dirty rect it locks. */
	static SurfaceHolder recordingHolder(final Bitmap screen, final List<Object> posted) {
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
					if (!method.getName().equals("lockCanvas"))
						return null;
					posted.add(args[0]);
					return new Canvas(screen);
				});
	}

	@Test
	public void framesReachSurfaceOnlyWhileItExists() throws Exception {
		MovingBox activity = start().get();
		Bitmap screen = Bitmap.createBitmap(MovingBox.stageWidth, MovingBox.stageHeight, Bitmap.Config.ARGB_8888);
		List<Object> posted = new ArrayList<Object>();
		SurfaceHolder holder = recordingHolder(screen, posted);
		// The proxy is placed in GameView's private m_holder field by reflection, so frames are
		// drawn onto the recording bitmap.
		Field field = GameView.class.getDeclaredField("m_holder");
		field.setAccessible(true);
		field.set(activity.mGameView, holder);

		// Each PushMouseEvent makes the player report a frame update. Before surfaceCreated,
		// nothing is locked.
		activity.mPlayer.PushMouseEvent(1, 1, 32);
		assertTrue(posted.isEmpty());
		activity.mGameView.surfaceCreated(holder);
		activity.mPlayer.PushMouseEvent(1, 1, 32);
		// The locked rect covers the whole stage, from (0, 0) to stageWidth by stageHeight.
		assertEquals("Rect(0, 0 - " + MovingBox.stageWidth + ", " + MovingBox.stageHeight + ")", posted.get(0).toString());
		// A sample pixel shows that the surface bitmap was actually copied onto the canvas.
		assertEquals(GameView.GetSurfaceBitmap().getPixel(5, 5), screen.getPixel(5, 5));
		activity.mGameView.surfaceDestroyed(holder);
		activity.mPlayer.PushMouseEvent(1, 1, 32);
		// After surfaceDestroyed, the count stays at one, so no further frames are locked.
		assertEquals(1, posted.size());
	}

	static MotionEvent touch(int action) {
		// A single-pointer event at x=30, y=40, with the given action.
		return MotionEvent.obtain(0, 0, action, 30, 40, 0);
	}

	@Test
	public void touchesGoToPlayerAsMouseEvents() throws Exception {
		MovingBox activity = start().get();
		// Down, move and up must reach the player as mouse codes 32, 34 and 33, paired by index
		// with the actions below.
		int[] codes = {32, 34, 33};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < codes.length; i++) {
			assertTrue(activity.dispatchTouchEvent(touch(actions[i])));
			assertArrayEquals(new int[] {30, 40, codes[i]}, activity.mPlayer.lastMouseEvent);
		}
		// Cancel is not consumed, and the last mouse event stays the earlier up at (30, 40).
		assertFalse(activity.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL)));
		assertArrayEquals(new int[] {30, 40, 33}, activity.mPlayer.lastMouseEvent);
	}

	@Test
	public void padButtonsSendKeyCodesToPlayer() throws Exception {
		MovingBox activity = start().get();
		assertEquals(activity.VKB.getParent(), activity.frameLayout);
		// The pad holds one child view for each entry of VirtualKeyBoard.KEYS.
		assertEquals(VirtualKeyBoard.KEYS.length, activity.VKB.getChildCount());
		// Child 3 is the right key. A press sends action 1 and a release sends action 0.
		View right = activity.VKB.getChildAt(3);
		right.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertArrayEquals(new int[] {KeyCode.RIGHT, 1}, activity.mPlayer.lastKeyEvent);
		right.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		assertArrayEquals(new int[] {KeyCode.RIGHT, 0}, activity.mPlayer.lastKeyEvent);
	}

	@Test
	public void adsFollowEngineEventsLifeCycleAndFocus() throws Exception {
		ActivityController<MovingBox> controller = start();
		MovingBox activity = controller.get();
		View ads = adWindows(activity).get(0);
		// Engine event 0 hides the ad window and event 1 shows it. The change is posted to the
		// main looper, which is why idle runs before each check.
		activity.mPlayerCB.onEvent(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, ads.getVisibility());
		activity.mPlayerCB.onEvent(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ads.getVisibility());
		// Pause and resume, and the loss and return of window focus, hide and show the ad window
		// the same way.
		controller.pause();
		assertEquals(View.INVISIBLE, ads.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, ads.getVisibility());
		controller.windowFocusChanged(false);
		assertEquals(View.INVISIBLE, ads.getVisibility());
		controller.windowFocusChanged(true);
		assertEquals(View.VISIBLE, ads.getVisibility());
	}

	@Test
	public void lifeCyclePausesResumesAndDestroysPlayer() throws Exception {
		ActivityController<MovingBox> controller = start();
		MovingBox activity = controller.get();
		controller.pause();
		assertTrue(activity.mPlayer.paused);
		controller.resume();
		assertFalse(activity.mPlayer.paused);
		// Stopping only pauses the player. It is destroyed, and its ad window removed, only on
		// destroy.
		controller.pause().stop();
		assertTrue(activity.mPlayer.paused);
		assertFalse(activity.mPlayer.destroyed);
		controller.destroy();
		assertTrue(activity.mPlayer.destroyed);
		assertEquals(0, adWindows(activity).size());
		// Collects the first word of each logged MobclickAgent call. The expected order is one
		// onError, then onResume and onPause for setup, pause, resume, and pause again before
		// stop.
		String calls = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent"))
			calls += item.msg.split(" ")[0] + " ";
		assertEquals("onError onResume onPause onResume onPause ", calls);
	}

	static AlertDialog pressBack(MovingBox activity) {
		// onKeyDown returns false for Back and opens the confirmation dialog instead of finishing.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure Quit Program?", shadowOf(dialog).getMessage());
		return dialog;
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		ActivityController<MovingBox> controller = start();
		MovingBox activity = controller.get();
		// The negative button keeps the activity, so a later pause neither destroys the player nor
		// removes the ad window.
		pressBack(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		controller.pause();
		assertFalse(activity.mPlayer.destroyed);
		assertEquals(1, adWindows(activity).size());

		controller.resume();
		// The positive button finishes the activity, and the next pause destroys the player and
		// removes the ad window.
		pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		controller.pause();
		assertTrue(activity.mPlayer.destroyed);
		assertEquals(0, adWindows(activity).size());
	}

	@Test
	public void orientationChangeShowsOrHidesWindow() throws Exception {
		ActivityController<MovingBox> controller = start();
		View decor = controller.get().getWindow().getDecorView();
		// Android marks a shown activity visible from the server; Robolectric leaves that out.
		ReflectionHelpers.setField(controller.get(), "mVisibleFromServer", true);
		// Switching to portrait hides the decor view, and switching back to landscape shows it
		// again.
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		assertEquals(View.INVISIBLE, decor.getVisibility());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		assertEquals(View.VISIBLE, decor.getVisibility());
	}
}
