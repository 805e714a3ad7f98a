/*
 * Runs the game full-screen in landscape. onCreate extracts the assets and stacks the GameView and
 * the on-screen pad in one FrameLayout. checkDecrypt then either starts the player at once on an
 * existing decrypted file, or decrypts it on a worker thread behind a progress dialog and finishes
 * in createGameView through myHandler. Touches and pad keys are pushed into the player, which
 * reports back through PlayerCallback. Ads sit in a separate window that follows focus, pause and
 * player events.
 */
package com.teldetia.MovingBox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.junction.fire.engine.FireEnginePlayer;
import com.mobclick.android.MobclickAgent;

import java.io.File;

public class MovingBox extends Activity {

	/**
	 * Screen size in pixels, read in onCreate; the GameView surface and bitmap are fixed to it.
	 */
	public static int stageWidth;
	public static int stageHeight;
	/**
	 * Pixel format of the shared frame bitmap, at 16 bits per pixel; the surface itself is set to
	 * RGBA_8888 in GameView.
	 */
	static final Bitmap.Config COLOR_FORMAT = Bitmap.Config.RGB_565;
	
	GameView mGameView = null;
	FireEnginePlayer mPlayer = null;
	ProgressDialog mPDlg ;
	DecryptThread decryptThread;
	FrameLayout frameLayout;
	FrameLayout backgroundLayout;
	VirtualKeyBoard VKB;

	/**
	 * Created on the main thread, so messages sent from DecryptThread or PlayerCallback are
	 * handled here on that thread. 6 ends decryption, 1 and 0 show and hide the ads, and any other
	 * value is ignored.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {   
        	switch (msg.what) {
        	case 6:
        		createGameView();
        		break;
        	case 1:
				ShowAds();
				break;
			case 0:
				HideAds();
				break;
        	}    
        	super.handleMessage(msg);   
        }
	};
	PlayerCallback mPlayerCB = new PlayerCallback();
	KeyCallback mKeyCB = null;

	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private SensorManager sensorMgr = null;
	private Sensor sensor = null;
	private View adsView = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);	    	
    	
    	MobclickAgent.onError(this);
    	
    	// Must run before checkDecrypt, which builds its paths from GameView.ASSET_PATH.
    	GameView.init(this);
    
    	// Window features have to be requested before setContentView adds content.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        frameLayout = new FrameLayout(this);
    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);  
        stageWidth = metrics.widthPixels;
        stageHeight = metrics.heightPixels;
        // The view takes the full screen size, and its constructor makes it GameView's static
        // instance, whose bitmap CreatePlayer later hands to the player.
        if (mGameView == null) {
			mGameView = new GameView(this, stageWidth, stageHeight, COLOR_FORMAT);
			frameLayout.addView(mGameView);
		}
        mKeyCB = new KeyCallback();
        VKB = new VirtualKeyBoard(this, mKeyCB);
        frameLayout.addView(VKB, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        		FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(frameLayout);
        
        checkDecrypt();
    }
      
    /**
     * Runs on the main thread when DecryptThread posts message 6. It also runs after a failed
     * decryption, because the thread sends the message either way.
     */
    void createGameView() {
        if(mPDlg != null)
        	mPDlg.dismiss();
        
        CreatePlayer(GameView.ASSET_PATH+"/box_de.dll");

		CreateAdsView();
		
		// The background is set only when decryption was needed; removing it uncovers the game
		// view.
		if (backgroundLayout != null) {
			frameLayout.removeView(backgroundLayout);
		}
    }
    
    /**
     * The decrypted file acts as a cache: on a later start it already exists, so the player is
     * created at once with no dialog. Otherwise box.dll goes through Decrypt.decryptFile into
     * box_de.dll on a worker thread.
     */
    void checkDecrypt() {
    	String de_path = GameView.ASSET_PATH + "/box_de.dll";
    	File de_file = new File(de_path);
    	if (de_file.exists() == true) {
    		Log.w(" file exists", de_path);
    		CreatePlayer(de_path);
			CreateAdsView();
    	} else {
    		backgroundLayout = new FrameLayout(this);    		
    		backgroundLayout.setBackgroundResource(R.drawable.page_f);
    		frameLayout.addView(backgroundLayout);
            mPDlg=ProgressDialog.show(this, "", "game init...");
            decryptThread = new DecryptThread(GameView.ASSET_PATH + "/box.dll", de_path);
            decryptThread.start();
    	}

    }
    
    class DecryptThread extends Thread {
    	String in, out;
    	
    	DecryptThread (String _in, String _out) {
    		in = _in;
    		out = _out;
    	}
    	public void run() {
    		//wait for dialog create
    		try {
    			Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
    		
    		try {
				Decrypt.decryptFile(in, out);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		// Sent even if decryption threw, so the dialog is dismissed either way.
    		Message msg = new Message();   
    		msg.what = 6;
    		myHandler.sendMessage(msg);
    	}	
    }
    
    /**
     * Forwards pad input (1 for press, 0 for release) to the player; input that arrives before the
     * player exists is dropped.
     */
    class KeyCallback implements VirtualKeyBoard.KeyCallback {
    	private KeyCallback() {}

		public void onKeyEvent(int keycode, int action) {
			if(mPlayer != null)
				mPlayer.PushKeyEvent(keycode, action);
		}
    }
    
    class PlayerCallback implements FireEnginePlayer.FirePlayerCallback {

		/**
		 * Copies the shared bitmap to the surface for the given region; nothing is shown while the
		 * surface is gone.
		 */
		public void onUpdateScreen(int x, int y, int wd, int ht) {
			if(mGameView != null)
				mGameView.Update(x, y, wd, ht);
		}

		/**
		 * Posting moves the reaction onto the main thread: type 1 shows the ads, 0 hides them, and
		 * 6 would run createGameView.
		 */
		public synchronized void onEvent(int type) {
			Message msg = new Message();   
			msg.what = type;
			myHandler.sendMessage(msg);

		}

		public void onError(int code) {
		}
    }

    /**
     * NO_GRAVITY makes the margins count from the top-left corner, so x and y place the child at
     * that offset with the given size.
     */
    public static FrameLayout.LayoutParams createRelativeLayout(int width, int height, int x, int y) {
    	FrameLayout.LayoutParams r = new FrameLayout.LayoutParams(width, height);
    	r.leftMargin = x;
    	r.topMargin = y;
    	r.gravity = Gravity.NO_GRAVITY;
    	return r;
    }
    
    /**
     * Builds the ad window only while adsView is null, so calls from both checkDecrypt and
     * createGameView add it once.
     */
    public void CreateAdsView() {
        if (adsView == null) {
        	AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
        	RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT,
                                                RelativeLayout.LayoutParams.FILL_PARENT);
        	float density = this.getResources().getDisplayMetrics().density;
            // Ad height is capped at 50 density-independent pixels; for example, a density of 2.0
            // gives 100 pixels.
            int height = (int) (50 * density);
            adWhirlLayout.setMaxHeight( height);
            
            adsView = View.inflate(this, R.layout.adview, null);
			RelativeLayout adview = adsView.findViewById(R.id.AdView);
			adview.setGravity(Gravity.CENTER_HORIZONTAL);
			adview.addView(adWhirlLayout, adWhirlLayoutParams);
	        
	        wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
		    wmParams = new WindowManager.LayoutParams();
		    // The ads live in a separate window above the activity. RemoveAds takes that window
		    // out when the activity finishes or is destroyed.
		    wmParams.type  = WindowManager.LayoutParams.TYPE_PHONE;
		    wmParams.format = PixelFormat.RGBA_8888;
		    wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		    wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    // Not focusable and not touch modal, so key input stays with the activity and touches
		    // outside the ad still reach the game.
		    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | 
		    				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		    					
		    // Half transparent, so the game stays visible under the ad.
		    wmParams.alpha = 0.5f;
		    wmParams.gravity = Gravity.BOTTOM;
		    wm.addView(adsView, wmParams);
        }
	
    }

    void ShowAds() {
    	if (adsView != null) {
			adsView.setVisibility(View.VISIBLE);
    	}
    }
    
    void HideAds() {
    	if (adsView != null) {
    		adsView.setVisibility(View.INVISIBLE);

    	}
    }
    
    void RemoveAds() {
    	if (adsView != null) {
    		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE); 
    		wm.removeView( adsView );     
    		// Clearing the field lets CreateAdsView build a new window later.
    		adsView = null;
    	}
    	
    }
    
    /**
     * Ads hide and the player pauses on every pause; only when the activity is finishing is the
     * player also destroyed and the ad window removed.
     */
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	
    	HideAds();
    	if (mPlayer != null) {
    		mPlayer.PausePlayer();
    	}
    	if(isFinishing()) {
        	if (mPlayer != null) {
        		mPlayer.DestroyPlayer();
        		RemoveAds();
        		
        	}
		}
    }

	/**
	 * The activity window is hidden while the device is in portrait and shown again in landscape.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {   
          this.setVisible(true);   
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {   
			this.setVisible(false);   
		}
	}
	
    /**
     * Destroys the player if one was created and removes the ad window; RemoveAds checks adsView,
     * so the removal done in onPause while finishing is not repeated.
     */
    @Override
    protected void onDestroy() {    		
    	super.onDestroy();
    	   		
    	if (mPlayer != null) {
    		mPlayer.DestroyPlayer();
    		
    	}
    	RemoveAds();
    }
    
    @Override
    public void onStop() {
    	super.onStop();

    	if (mPlayer != null) {
    		mPlayer.PausePlayer();
    	}
    }
    
    @Override
    public void onStart() {
    	super.onStart();

    }
    
    /**
     * A player that exists resumes from the pause done in onPause or onStop.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	
    	ShowAds();
    	
    	if (mPlayer != null) {
    		mPlayer.ResumePlayer();
    	}
    }
    
    /**
     * The path names the decrypted file. A player that already exists keeps running and only gets
     * the current frame bitmap; otherwise a new one is built on that bitmap with mPlayerCB and
     * started.
     */
    void CreatePlayer(String apkPath) {
    	Bitmap surfaceBitmap = GameView.GetSurfaceBitmap();
    	if (mPlayer != null) {
    		mPlayer.ChangeFrameBmp(surfaceBitmap);
    	} else {
    		mPlayer = new FireEnginePlayer(this, apkPath, surfaceBitmap, mPlayerCB);
        	mPlayer.StartPlayer();
    	}
       	
    }
        
    /**
     * Coordinates are truncated to whole pixels. The three handled actions return true even
     * without a player, so they are consumed either way.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	int x = (int)event.getX();
    	int y = (int)event.getY();
    	
    	int action = event.getAction();
    	// 34: pointer moved while pressed, 32: pressed, 33: released
    	if (action == MotionEvent.ACTION_MOVE) {
    		if (null != mPlayer)
    			mPlayer.PushMouseEvent(x, y, 34);
    	} else if (action == MotionEvent.ACTION_DOWN) {
    		if (null != mPlayer)
    			mPlayer.PushMouseEvent(x, y, 32);
    	} else if (action == MotionEvent.ACTION_UP) {
    		if (null != mPlayer)
    			mPlayer.PushMouseEvent(x, y, 33);
    	} else {
    		return super.onTouchEvent(event);
    	}

        return true;
    }
    
    /**
     * Back opens a confirm dialog instead of leaving: Confirm finishes the activity, and Cancel
     * just closes the dialog so the game goes on.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).   
                        setTitle("Message").   
                        setMessage("Are you sure Quit Program?").   
                        setPositiveButton("Confirm", new DialogInterface.     
                        	OnClickListener() {   
                        	public void onClick(DialogInterface dialog, int which) {   
								MovingBox.this.finish();   
			                }   
                        }).   
                        setNegativeButton("Cancel",
                            	new DialogInterface.OnClickListener() {
				                	public void onClick(DialogInterface dialog, int which) {
				
				                	}      
			                }).   
                        create();
                alertDialog.show();
	            return false;
        } else 
        	return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Ads follow window focus, so they hide while a dialog such as the quit prompt has focus and
     * come back afterward.
     */
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus)
        	ShowAds();
		else
        	HideAds();
        super.onWindowFocusChanged(hasFocus);
	}
}
