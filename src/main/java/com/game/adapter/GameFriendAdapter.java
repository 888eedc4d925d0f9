package com.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameFriends;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameImageUtil;

import java.util.ArrayList;

/**
 * Adapter class for friend list
 * 
 */
public class GameFriendAdapter extends BaseAdapter {
	/**
	 * Android context
	 */
	private Context context;
	/**
	 * Inflater for getting view
	 */
	private LayoutInflater inflater;
	/**
	 * Friends to be bind
	 */
	private ArrayList<GameFriends.Data> friends;
	/**
	 * Bitmap cache
	 */
	private GameImageBitmapCache imageCache;
	/**
	 * Cached bitmap
	 */
	private Bitmap loadedBitmap;

	/**
	 * Get item data
	 */
	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}

	/**
	 * Constructor to create friend list adapter
	 * @param context the android context
	 * @param friends friends to be bind
	 */
	public GameFriendAdapter(Context context, ArrayList<GameFriends.Data> friends) {
		this.inflater = LayoutInflater.from(context);
		// Held by reference; changes to the caller's list appear after notifyDataSetChanged.
		this.friends = friends;
		imageCache = GameImageBitmapCache.getInstance();
		this.context = context;
	}

	/**
	 * Get item count
	 */
	@Override
	public int getCount() {
		return friends.size();
	}

	/**
	 * Get friend at specified position
	 * @param position select position
     * @return item at position
     */
	public GameFriends.Data getFriend(int position) {
		return friends.get(position);
	}

	/**
	 * Get item id
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions and are not stable when friends are added or removed.
		return position;
	}

	/**
	 * Get view by custom bind logic
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; later calls reuse the holder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_user_choose_item"), null);
			holder.icon = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_adapter_iv_head"));
			holder.name = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_adapter_tv_name"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameFriends.Data friend = friends.get(position);
		// Text and icon are reset on every call because recycled rows still carry the previous
		// friend's data.
		holder.name.setText(friend.getNickname());
		bindIcon(holder.icon, friend);
		return convertView;
	}
	
	/**
	 * Bind head icon
	 * @param view icon view
	 * @param user user data to be bind
     */
	private void bindIcon(ImageView view, GameFriends.Data user) {
		/* set default image */
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), GameMResource.getIdByName(context, "drawable", "game_default_head"));
		/* scale icon bitmap to 96x96 */
		icon = GameImageUtil.scaleBitmap(icon, 96.0F, 96.0F);
		/* round bitmap corners */
		icon = GameImageUtil.roundCorners(icon, 20.0f);
		/* bind iamge */
		view.setImageBitmap(icon);
		
		// The default head above is decoded from resources, scaled to 96x96 and rounded with
		// radius 20 on every bind, before any lookup, so a reused row shows a placeholder at once.
		String src = user.getAvatar();
		// A null or empty avatar URL keeps the rounded default head and starts no load.
		if (!TextUtils.isEmpty(src)) {
			// A cache hit is set as the cache returns it, with no scaling or rounding here; a miss
			// starts a background load.
			loadedBitmap = imageCache.get(src);
			/* If there is not cache, use asytask to load image from url */
			if (loadedBitmap == null) {
				GameImageLoader imgLoader = new GameImageLoader(view, context, GameConfigs.LOADER_TYPE_AVATAR);
				imgLoader.execute(src);
			} else {
				/* use cache to bind image */
				view.setImageBitmap(loadedBitmap);
			}
		}
	}

	/**
	 * Used to cache item views
	 */
	class ViewHolder {
		// text view
		TextView name;
		/**
		 * Icon image
		 */
		ImageView icon;
	}
}
