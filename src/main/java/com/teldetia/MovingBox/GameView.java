/*
 * Shows the game picture: a SurfaceView that owns one off-screen bitmap, hands it out through
 * GetSurfaceBitmap, and copies it onto the surface in Update. Copying only happens between
 * surfaceCreated and surfaceDestroyed, which m_drawable tracks. The static init extracts the
 * package assets once and stores their directory in ASSET_PATH, which is null if extraction
 * failed.
 */
package com.teldetia.MovingBox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class  GameView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder m_holder;
	private boolean m_drawable;
	private int m_width;
	private int m_height;
	private int m_format;
	private Bitmap m_canvasBmp;
	
	/**
	 * Holds the most recently constructed view, so GetSurfaceBitmap returns that view's bitmap.
	 */
	static GameView sInstance;
	static String ASSET_PATH;
	
	public GameView(Context context, int width, int height, Bitmap.Config config ) {
		super(context);
		sInstance = this;
		m_drawable = false;
		m_width = width;
		m_height = height;
		m_format = PixelFormat.RGBA_8888;
		
		m_holder = getHolder();
		m_holder.addCallback( this );
		m_canvasBmp = Bitmap.createBitmap(width, height, config);
	}
	
	static Bitmap GetSurfaceBitmap() {
		return sInstance != null ? sInstance.m_canvasBmp : null;
	}
	
	public boolean Update(int x, int y, int wd, int ht)
	{
		if( m_drawable  == true)
		{
			
			// Rect takes right and bottom edges, so wd and ht act as coordinates; the whole bitmap
			// is drawn at 0,0 and only the locked area is refreshed.
			Rect rect = new Rect( x, y, wd, ht);
			Canvas canvas = m_holder.lockCanvas( rect );
			if(canvas != null)
			{
				canvas.drawBitmap(m_canvasBmp,0F,0F,null);
				m_holder.unlockCanvasAndPost( canvas );
			}
		}
		return false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Update( 0, 0, m_width, m_height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		holder.setFixedSize(m_width, m_height);
		holder.setFormat(m_format);
		m_drawable = true;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		m_drawable = false;
	}
	
    public static void init(Context ctx) {
        AssetExtract extractor = new AssetExtract(ctx);
        
        ApplicationInfo ai = ctx.getApplicationInfo();
        ASSET_PATH = extractor.Extract(ai.sourceDir, ctx.getPackageName());
    }
}
