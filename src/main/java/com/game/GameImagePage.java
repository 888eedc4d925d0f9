/*
 * Shows one image full screen in an untitled, transparent window. A single ImageView first shows a
 * default drawable. It then shows the image named by the "img" extra, taken from the shared bitmap
 * cache or loaded in the background by GameImageLoader. A tap anywhere on the image finishes the
 * activity.
 */
package com.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.game.base.GameMResource;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

/**
 * 图片查看页面
 * 
 */
public class GameImagePage extends Activity {
	private GameImageBitmapCache bitmapCache;
	private Bitmap currentBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it
		// afterwards throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bitmapCache = GameImageBitmapCache.getInstance();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		final ImageView iv = new ImageView(this);
		iv.setLayoutParams(new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(iv);
		iv.setImageResource(GameMResource.getIdentifier(this, "drawable",
				"game_icon_default"));

		// With no extras at all, only the placeholder drawable is shown.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			loadImage(iv, bundle.getString("img"));
		}

		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				GameImagePage.this.finish();
			}
		});
	}

	/**
	 * 下载图片
	 * 
	 * @param imageView
	 *            图片显示控件
	 * @param uri
	 *            图片url
	 */
	private void loadImage(ImageView imageView, String uri) {
		// The placeholder is set again so the view shows it while a background load is running.
		imageView.setImageResource(GameMResource.getIdentifier(this, "drawable",
				"game_icon_default"));
		// A null or empty uri leaves the placeholder in place and starts no load.
		if (!TextUtils.isEmpty(uri)) {
			currentBitmap = bitmapCache.get(uri);
			// 缓存中没有时异步下载
			if (currentBitmap == null) {
				// Cache miss: the uri is handed to GameImageLoader together with the target view,
				// using the image loader type. The placeholder stays visible meanwhile.
				GameImageLoader loader = new GameImageLoader(imageView, this,
						GameConfigs.LOADER_TYPE_IMAGE);
				loader.execute(uri);
			} else {
				imageView.setImageBitmap(currentBitmap);
			}
		}

	}
}
