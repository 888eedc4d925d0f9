/*
 * Feeds a list of GamePost items to a list view, one row per post, built from the user-choose item
 * layout with its text view showing the post's nickname. Rows are reused through a ViewHolder
 * stored in the view's tag, so the layout is inflated and its children looked up only when no
 * convertView is passed in. The adapter keeps the caller's own list, so the count and rows follow
 * whatever that list holds when the view asks.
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
import com.game.bean.GamePost;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

public class GameFavAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<GamePost> posts;
	/**
	 * Shared cache from GameImageBitmapCache.getInstance(); lookups are keyed by the image URL.
	 */
	private GameImageBitmapCache imageCache;
	private Bitmap loadedBitmap;

	@Override
	public Object getItem(int position) {
		return getPost(position);
	}
	
	public GameFavAdapter(Context context, ArrayList<GamePost> posts) {
		this.inflater = LayoutInflater.from(context);
		this.posts = posts;
		imageCache = GameImageBitmapCache.getInstance();
		this.context = context;
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	public GamePost getPost(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when the list is reordered or edited.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available for reuse; the new holder caches the child
		// views so later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_user_choose_item"), null);
			holder.icon = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_adapter_iv_head"));
			holder.name = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_adapter_tv_name"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GamePost post = posts.get(position);
		holder.name.setText(post.getNickname());
		
		return convertView;
	}
	
	/**
	 * Puts the default head drawable in first, so a reused row never keeps another item's picture.
	 * It then shows the cached bitmap for the avatar URL, or starts a GameImageLoader in avatar
	 * mode when the cache has none. A null or empty URL leaves the default.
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
