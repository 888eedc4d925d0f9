package com.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.game.base.GameMResource;
import com.game.bean.GameRecommend.Ads;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.view.onOpenPostDetailListener;

import java.util.ArrayList;

/**
 * Adapter for looping ad images
 * 
 */
public class GameImageAdapter extends BaseAdapter {
	/**
	 * Context
	 */
	private Context context;
	/**
	 * Inflater for create views
	 */
	private LayoutInflater inflater;
	/**
	 * ads to be bind
	 */
	private ArrayList<Ads> ads = new ArrayList<Ads>();
	/**
	 * Bitmap cache
	 */
	private GameImageBitmapCache imageCache;
	/**
	 * Cached bitmap
	 */
	private Bitmap loadedBitmap;
	/**
	 * Listener to handle click event when click an item
	 */
	onOpenPostDetailListener postListener;

	/**
	 * Set the openPostDetailListener
	 * @param l onOpenPostDetailListener onOpenPostDetailListener
     */
	public void setPostListener(onOpenPostDetailListener l) {
		postListener = l;
	}

	/**
	 * Constructor that is used to create adapter
	 * @param context android context
	 * @param ads data to be bind
     */
	public GameImageAdapter(Context context, ArrayList<Ads> ads) {
		this.inflater = LayoutInflater.from(context);
		// Replaces the empty initial list with the caller's list by reference.
		this.ads = ads;
		imageCache = GameImageBitmapCache.getInstance();
		this.context = context;
	}

	/**
	 * Get item count
	 */
	@Override
	public int getCount() {
		// The count is Integer.MAX_VALUE so the ad strip scrolls without end; each position is
		// mapped onto a real ad by modulo.
		return Integer.MAX_VALUE;
	}

	/**
	 * Get item
     */
	@Override
	public Object getItem(int position) {
		// Returns the raw position, not an Ads object, because positions run far past the list
		// size.
		return position;
	}

	/**
	 * Get item id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Get view by custom bind logic
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_image_item"), null);
			holder.image = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_image_item_imgView"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With no ads nothing is bound and the view stays as it is. This check also keeps the
		// modulo below from dividing by zero.
		if (ads.size() != 0) {
			/* get the position for the item that need to show */
			final Ads item = ads.get(position % ads.size());
			// Example: with 3 ads, position 7 shows ads.get(1), since 7 % 3 = 1.
			bindImage(holder.image, item);
			
			/* bind click event */
			holder.image.setOnClickListener(new View.OnClickListener() {
				// A new click listener is set on every bind so a recycled view opens the ad it now
				// shows.
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after binding still gets the
					// click; while it is null, clicks do nothing.
					if (postListener != null)
						postListener.onOpenPost(item.getTid());
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Bind Icon
	 * @param view image view
	 * @param ad data
     */
	private void bindImage(ImageView view, Ads ad) {
		view.setImageResource(GameMResource.getIdByName(context, "drawable", "game_led_default"));
		String url = ad.getImg();
		if (!TextUtils.isEmpty(url)) {
			// try to get from cache
			loadedBitmap = imageCache.get(url);
			if (loadedBitmap == null) {
				// if no cache, use async task
				GameImageLoader loader = new GameImageLoader(view, context, GameConfigs.LOADER_TYPE_IMAGE);
				// A cache miss loads in the background; the default image set above shows until
				// then.
				loader.execute(url);
			} else {
				// if have cache use cache to bind view
				view.setImageBitmap(loadedBitmap);
			}
		}
	}

	/**
	 * ViewHolder is used to cache item views
	 */
	class ViewHolder {
		// ImageView
		ImageView image;
	}
}
