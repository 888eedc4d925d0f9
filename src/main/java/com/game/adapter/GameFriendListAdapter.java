/*
 * Binds a list of GameFriends.Data to rows of the friend list item layout, each showing a nickname
 * and an avatar. getView reuses rows through a ViewHolder kept in the view tag, sets the nickname,
 * then hands the icon view to bindIcon. bindIcon chooses between the shared bitmap cache and an
 * asynchronous GameImageLoader. The adapter holds the caller's list itself, so the count and rows
 * reflect its current contents.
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
import com.game.bean.GameFriends;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

public class GameFriendListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<GameFriends.Data> friends;
	private GameImageBitmapCache imageCache;
	/**
	 * Holds only the latest cache lookup; each bindIcon call overwrites it before reading it, so
	 * nothing carries over between rows.
	 */
	private Bitmap loadedBitmap;

	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}
	
	public GameFriendListAdapter(Context context, ArrayList<GameFriends.Data> friends) {
		this.inflater = LayoutInflater.from(context);
		this.friends = friends;
		imageCache = GameImageBitmapCache.getInstance();
		this.context = context;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	public GameFriends.Data getFriend(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a fresh row; a recycled row brings its holder
		// back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_friend_list_item"), null);
			holder.icon = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_friend_adapter_icon_head"));
			holder.name = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_friend_adapter_tv_name"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameFriends.Data friend = friends.get(position);
		holder.name.setText(friend.getNickname());
		bindIcon(holder.icon, friend);
		return convertView;
	}
	
	/**
	 * Resets to the default head before loading, because the row may be recycled and still show an
	 * earlier friend's avatar. A non-empty avatar URL is served from the cache when present.
	 * Otherwise it is fetched by a GameImageLoader in avatar mode, which is given the view to
	 * fill.
	 */
	private void bindIcon(ImageView view, GameFriends.Data user) {
		/* set default image */
		view.setImageResource(GameMResource.getIdByName(context, "drawable", "game_default_head"));
		
		String src = user.getAvatar();
		if (!TextUtils.isEmpty(src)) {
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

	class ViewHolder {
		// text view
		TextView name;
		// icon
		ImageView icon;
	}
}
