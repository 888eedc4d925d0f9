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
import com.game.bean.Games.Game;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * Adapter for android game layout
 * 
 */
public class GameAdapter extends BaseAdapter {
	/**
	 * Android context
	 */
	private Context context;	
	/**
	 * Inflater for getting view
	 */
	private LayoutInflater inflater;
	/**
	 * games to be bind
	 */
	private ArrayList<Game> games;
	/**
	 * Bitmap cache
	 */
	private GameImageBitmapCache imageCache;
	/**
	 * Cached bitmap
	 */
	private Bitmap loadedBitmap;

	/**
	 * Get item to be bind
	 */
	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..getCount()-1, like getGame.
		return getGame(position);
	}

	/**
	 * Constructor to init things
	 * @param context The android context
	 * @param games games need to be bind
	 */
	public GameAdapter(Context context, ArrayList<Game> games) {
		this.inflater = LayoutInflater.from(context);
		// The list is held by reference, not copied, so the caller edits it in place and then
		// calls notifyDataSetChanged for the rows to follow.
		this.games = games;
		this.context = context;
		imageCache = GameImageBitmapCache.getInstance();
	}

	/**
	 * Get item count
     */
	@Override
	public int getCount() {
		return games.size();
	}

	/**
	 * Get item at selected position
     * @param position select position
	 * @return Game at position
     */
	public Game getGame(int position) {
		return games.get(position);
	}

	/**
	 * Get item id
     */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when the list changes and do not stay with a
		// game.
		return position;
	}

	/**
	 * Get view by custom bind logic
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; the holder kept in the tag
		// saves repeated findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_user_choose_item"), null);
			holder.icon = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_adapter_iv_head"));
			holder.name = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_adapter_tv_name"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Game game = games.get(position);
		// Name and icon are set on every call because a recycled row still shows the previous
		// game.
		holder.name.setText(game.getName());
		bindIcon(holder.icon, game);
		return convertView;
	}
	
	/**
	 * Bind icon
	 * @param view icon view
	 * @param game game to be bind
     */
	private void bindIcon(ImageView view, Game game) {
		/* set default image */
		view.setImageResource(GameMResource.getIdByName(context, "drawable", "game_icon_default"));
		// The default image set above covers a recycled view until a load ends; a null or empty
		// URL keeps it and starts no load.
		String src = game.getIcon();
		if (!TextUtils.isEmpty(src)) {
			// loadedBitmap keeps only the last lookup; null means a cache miss, and a background
			// load then fills this view.
			loadedBitmap = imageCache.get(src);
			/* If there is not cache, use asytask to load image from url */
			if (loadedBitmap == null) {
				GameImageLoader imgLoader = new GameImageLoader(view, context, GameConfigs.LOADER_TYPE_IMAGE);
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
		/**
		 * Text view
		 */
		TextView name;
		/**
		 * Image view
		 */
		ImageView icon;
	}
}
