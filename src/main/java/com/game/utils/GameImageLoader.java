/*
 * Loads a bitmap for one URL off the UI thread and then shows it: doInBackground reads a saved
 * local copy through GameFindImg and falls back to a network fetch, and onPostExecute runs on the
 * UI thread to cache and display the result. The type value picks how GameFindImg locates and
 * stores the image. The view is held weakly, and params[0] must be the URL string.
 */
package com.game.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * 耗时异步加载类
 */
public class GameImageLoader extends AsyncTask {
	private String url;
	// 图片缓存器
	private GameImageBitmapCache cache;
	private Context context;
	private int type;

	/**
	 * A weak reference lets the view be collected while the task is still running.
	 */
	private final WeakReference<View> viewRef;

	public GameImageLoader(final View view, Context context, int type) {
		viewRef = new WeakReference<View>(view);
		this.initialize(context);
		this.type = type;
	}

	private void initialize(Context context) {
		this.cache = GameImageBitmapCache.getInstance();
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		return this.loadBitmap((String) params[0]);
	}

	@Override
	protected void onPostExecute(final Object result) {
		showBitmap((Bitmap) result);
	}

	//--- -------------------------------------------------------------------
	// 业务逻辑处理

	protected Bitmap loadBitmap(String... params) {
		// Stored so showBitmap can use the URL as the cache key after the background work ends.
		this.url = params[0];
		return fetchBitmap(params[0]);
	}

	/**
	 * 获取Bitmap
	 */
	private Bitmap fetchBitmap(String url){
		Bitmap bitmap;
		try {
			//从本地拿数据
			bitmap = new GameFindImg().getLocalBitmap(context, url, this.type);
			if (bitmap == null) {
				//从网络拿数据
				bitmap = new GameFindImg().fetchRemoteBitmap(context, url, this.type);
			}
		} catch (final Exception e) {
			Log.e(this.getClass().getSimpleName(), "fetchDrawable failed", e);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 显示Bitmap
	 */
	protected void showBitmap(Bitmap bitmap){
        // A cancelled task drops its result, so with a live view nothing is cached or shown.
        if(isCancelled()){
			bitmap = null;   
        }   

        if(viewRef != null){   
        	View view = viewRef.get();   

        	if(view != null){   
        		if(bitmap != null) {
        			cache.put(bitmap, url);
        			// Bitmaps for views other than ImageView are cached but not displayed.
        			if(view instanceof ImageView) {
        				((ImageView) view).setImageBitmap(bitmap);
        			}
        		} else {
        			GameAuxiliaryUtils.logDebug("ImageLoader：loader---Null");
        		}
        	} else {
        		cache.put(bitmap, url);
        	}   
        }
	}

}
