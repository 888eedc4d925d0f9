/*
 * Turns a list of GamePhotoResult.Data into cells that each show one photo image. getView inflates
 * the photo item layout only when no row is recycled, caches its image view in a ViewHolder and
 * passes the current photo to bindImage. bindImage shows a placeholder, then fills the view from
 * the shared bitmap cache or through an asynchronous GameImageLoader.
 */
package com.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GamePhotoResult;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

public class GamePhotoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<GamePhotoResult.Data> photos;
	private GameImageBitmapCache imageCache;
	private Bitmap loadedBitmap;

	@Override
	public Object getItem(int position) {
		return getPhoto(position);
	}
	
	public GamePhotoAdapter(Context context, ArrayList<GamePhotoResult.Data> photos) {
		this.inflater = LayoutInflater.from(context);
		this.photos = photos;
		imageCache = GameImageBitmapCache.getInstance();
		this.context = context;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	public GamePhotoResult.Data getPhoto(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so ids shift when the photo list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh cell is inflated and its image view stored in the holder; a recycled cell
		// returns its holder through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_photo_item"), null);
			holder.image = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_photo_item_iv_img"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GamePhotoResult.Data photo = photos.get(position);
		bindImage(holder.image, photo);
		
		return convertView;
	}
	
	/**
	 * Bind Icon
	 * @param view image view
	 * @param data data
     */
	private void bindImage(ImageView view, GamePhotoResult.Data data) {
		// The placeholder goes in first, so a recycled cell does not keep showing the previous
		// photo while the new one loads.
		view.setImageResource(GameMResource.getIdByName(context, "drawable", "game_led_default"));
		// The URL from getSimg serves as both the cache key and the loader input; a null or empty
		// URL keeps the placeholder.
		String url = data.getSimg();
		if (!TextUtils.isEmpty(url)) {
			// try to get from cache
			loadedBitmap = imageCache.get(url);
			// A cache miss starts a GameImageLoader in image mode for this view, rather than the
			// avatar mode used for heads in the other adapters.
			if (loadedBitmap == null) {
				// if no cache, use async task
				GameImageLoader loader = new GameImageLoader(view, context, GameConfigs.LOADER_TYPE_IMAGE);
				loader.execute(url);
			} else {
				// if have cache use cache to bind view
				view.setImageBitmap(loadedBitmap);
			}
		}
	}
	
	class ViewHolder {
		TextView label;
		ImageView image;
	}
}
