/*
 * Binds the users who liked a post to list rows that show a nickname and an avatar. getView reuses
 * rows through a ViewHolder kept as the row's tag and passes each avatar URL to setHeadImage. That
 * method shows a bitmap from the shared GameImageBitmapCache, or else starts a GameImageLoader for
 * the ImageView. The list given to the constructor is read directly, by reference.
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
import com.game.bean.GamePostLike;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * 帖子点赞Adapter类
 * 
 *
 */
public class GamePostDetailLikeAdapter extends BaseAdapter {
	
	
	private LayoutInflater inflater;
	
	private ArrayList<GamePostLike.Data> likes;
	
	/**
	 * Holds only the result of the most recent cache lookup.
	 */
	private Bitmap bitmap;
	
	private GameImageBitmapCache imageCache;
	
	private Context context;
	
	public GamePostDetailLikeAdapter(Context context, ArrayList<GamePostLike.Data> likes) {
		this.inflater = LayoutInflater.from(context);
		this.likes = likes;
		this.context = context;
		this.imageCache = GameImageBitmapCache.getInstance();
	}

	@Override
	public int getCount() {
		return likes.size();
	}
	
	public GamePostLike.Data getLike(int position){
		return likes.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getLike(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids do not stay fixed when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Inflated without a parent, and only when no recycled row is offered; the holder is
			// then attached so reuse skips the view lookups.
			View contentView = inflater.inflate(GameMResource.getIdByName(
					context, "layout", "game_layout_post_detail_like_list_item"), null);
			holder.icon = (ImageView)contentView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_like_icon_head"));
			holder.name = (TextView)contentView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_like_tv_name"));
			contentView.setTag(holder);
			convertView = contentView;
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		GamePostLike.Data like = likes.get(position);
		String name = like.getNickname();
		String imageUrl = like.getAvatar();
		
		holder.name.setText(name);

		// The default head is set first, so a recycled row drops the previous user's avatar before
		// this one is known.
		setHeadImage(holder.icon, imageUrl);
		return convertView;
	}
	
	
	class ViewHolder{
		
		TextView time;
		
		TextView name;
		
		TextView content;
		
		ImageView icon;
	}
	
	
	
    /**
     * 设置图片
     * @param imageView
     * @param imageUrl
     */
    private void setHeadImage(ImageView imageView, String imageUrl){
		
		//先设置默认显示头像
		imageView.setImageResource(
				GameMResource.getIdByName(context, "drawable", "game_default_head"));
		
		// With an empty or null URL the default head stays.
		if(!TextUtils.isEmpty(imageUrl)){
			
			bitmap = imageCache.get(imageUrl);
			if (bitmap == null) {
				// No reference to this loader is kept here; it receives the ImageView and fills it
				// itself.
				GameImageLoader loader = new GameImageLoader(imageView, context, GameConfigs.LOADER_TYPE_AVATAR);
				loader.execute(imageUrl);
				
			}else{
				//如果可以从缓存中获取
				imageView.setImageBitmap(bitmap);
			}
		}
		
	}
	

}
