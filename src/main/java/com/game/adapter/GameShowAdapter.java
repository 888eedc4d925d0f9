/*
 * Binds post records to list rows that show the author's avatar, name, relative time, text and an
 * optional thumbnail. Rows are recycled through a ViewHolder kept as the view tag. Both images go
 * through bindImage, which shows a default drawable and then either a cached bitmap or a load
 * started by GameImageLoader. When a choose listener is set before rows are bound, tapping an
 * avatar reports that post's uid.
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
import com.game.bean.GamePosts;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.view.onChooseFriendListener;

import java.util.ArrayList;

/**
 * 帖子列表Adapter（游戏秀、收藏）
 */
public class GameShowAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<GamePosts.Data> posts;
	private GameImageBitmapCache imageCache;
	/**
	 * Read only while binding rows, so just rows bound after setOnChooseFriendListener runs get
	 * the avatar click handler.
	 */
	private onChooseFriendListener chooseListener;

	public GameShowAdapter(Context context, ArrayList<GamePosts.Data> posts, int mode) {
		this.inflater = LayoutInflater.from(context);
		this.posts = posts;
		this.context = context;
		imageCache = GameImageBitmapCache.getInstance();
	}

	public void setOnChooseFriendListener(onChooseFriendListener l) {
		chooseListener = l;
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_show_list_item"), null);
			holder.icon = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_show_item_iv_head"));
			holder.name = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_show_item_tv_name"));
			holder.time = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_show_item_tv_time"));
			holder.content = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_show_item_tv_content"));
			holder.image = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_show_item_iv_img"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener captures this row's post; because a recycled row gets a
		// fresh listener on every bind, a tap always reports the post now shown in it.
		final GamePosts.Data post = posts.get(position);
		holder.name.setText(post.getNickname());
		holder.time.setText(GameTimeRender.getRelativeTime(post.getTime()));
		holder.content.setText(post.getText());
		bindImage(holder.icon, post.getAvatar(), "game_default_head", GameConfigs.LOADER_TYPE_AVATAR);
		// 没有图片的帖子不显示图片
		holder.image.setVisibility(TextUtils.isEmpty(post.getSimg()) ? View.GONE : View.VISIBLE);
		// The thumbnail is bound even when hidden; with an empty simg bindImage only sets the
		// default drawable and starts no load.
		bindImage(holder.image, post.getSimg(), "game_icon_default", GameConfigs.LOADER_TYPE_SMALL_IMAGE);
		// With no listener set, no click handler is attached to the avatar.
		if (chooseListener != null) {
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseListener.onChoose(post.getUid());
				}
			});
		}
		return convertView;
	}

	/**
	 * Shows the named default drawable, then a cached bitmap for url if one exists, or else starts
	 * GameImageLoader on the view; an empty url leaves the default in place. The type value is
	 * passed to the loader unchanged.
	 */
	private void bindImage(ImageView view, String url, String defaultName, int type) {
		view.setImageResource(GameMResource.getIdByName(context, "drawable", defaultName));
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = imageCache.get(url);
			if (bitmap == null) {
				new GameImageLoader(view, context, type).execute(url);
			} else {
				view.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Caches the five child views of a row so rebinding skips findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
		TextView content;
		ImageView image;
	}
}
