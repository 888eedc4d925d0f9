/*
 * Binds a list of comment records to ListView rows. getView reuses recycled rows through a
 * ViewHolder stored as the row's tag, so the layout and its views are looked up by resource name
 * only when a row is first inflated. Each call then fills the nickname, relative time, text and
 * avatar from the comment at that position. The adapter keeps the caller's list object, so later
 * changes to it show once the caller notifies the adapter.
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
import com.game.bean.GameComment;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;

import java.util.ArrayList;

/**
 * 我的评论Adapter
 */
public class GameCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list is used directly and must not be null, since getCount calls size on it.
	 */
	private ArrayList<GameComment.Data> comments;
	private GameImageBitmapCache imageCache;
	private Context context;

	public GameCommentAdapter(Context context, ArrayList<GameComment.Data> comments) {
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
		this.context = context;
		this.imageCache = GameImageBitmapCache.getInstance();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an id names a slot in the list rather than a
		// particular comment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a row is inflated and its
		// child views are cached in a new holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getIdByName(
					context, "layout", "game_layout_post_detail_list_item"), null);
			holder.icon = (ImageView) convertView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_icon_head"));
			holder.name = (TextView) convertView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_tv_name"));
			holder.time = (TextView) convertView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_tv_time"));
			holder.content = (TextView) convertView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_tv_content"));
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder as the tag, which skips the findViewById
			// lookups.
			holder = (ViewHolder) convertView.getTag();
		}

		GameComment.Data comment = comments.get(position);
		holder.name.setText(comment.getNickname());
		// The updated time is converted to relative text by GameTimeRender before display.
		holder.time.setText(GameTimeRender.getRelativeTime(comment.getUpdated()));
		holder.content.setText(comment.getComment());
		setHeadImage(holder.icon, comment.getAvatar());
		return convertView;
	}

	/**
	 * Caches a row's child views so rebinding a recycled row needs no lookups.
	 */
	class ViewHolder {
		TextView time;
		TextView name;
		TextView content;
		ImageView icon;
	}

	/**
	 * 设置头像
	 */
	private void setHeadImage(ImageView imageView, String imageUrl) {
		// The default head is set first so that a recycled row never keeps the previous row's
		// avatar, whether the URL is empty or a load is still pending.
		imageView.setImageResource(GameMResource.getIdByName(context, "drawable", "game_default_head"));
		if (!TextUtils.isEmpty(imageUrl)) {
			// On a cache hit the bitmap is shown at once; on a miss the view and URL are handed to
			// GameImageLoader with the avatar loader type.
			Bitmap bitmap = imageCache.get(imageUrl);
			if (bitmap == null) {
				new GameImageLoader(imageView, context, GameConfigs.LOADER_TYPE_AVATAR).execute(imageUrl);
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
