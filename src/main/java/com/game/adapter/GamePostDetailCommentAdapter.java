/*
 * Binds post comments to list rows. getView inflates a row or reuses one, keeping its child views
 * in a ViewHolder stored as the row's tag. It then fills in the nickname, relative time and text,
 * and passes the avatar URL to setHeadImage. setHeadImage shows a cached bitmap when the shared
 * cache has one; otherwise it starts a GameImageLoader and stores it on the ImageView's own tag,
 * so the next bind of that row can cancel it.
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
import com.game.bean.GamePostComment;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;

import java.util.ArrayList;

/**
 * 帖子评论Adapter
 * 
 *
 */
public class GamePostDetailCommentAdapter extends BaseAdapter{
	
	
	private LayoutInflater inflater;
	
	/**
	 * Kept by reference, so changes the caller makes show up after notifyDataSetChanged; getCount
	 * reads its size directly.
	 */
	private ArrayList<GamePostComment.Data> comments;
	
	/**
	 * Scratch slot for the latest cache lookup in setHeadImage; it is only read right after being
	 * set.
	 */
	private Bitmap bitmap;
	
	private GameImageBitmapCache imageCache;
	private Context context;
	
	
	public GamePostDetailCommentAdapter(Context context, ArrayList<GamePostComment.Data> comments) {
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
		this.context = context;
		this.imageCache = GameImageBitmapCache.getInstance();
	}

	@Override
	public int getCount() {
		return comments.size();
	}
	
	public GamePostComment.Data getComment(int position){
		return comments.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when comments are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			// Inflated with no parent, and only when the list offers no row to recycle; later
			// binds of that row read the holder back from the tag instead of calling findViewById
			// again.
			View contentView = inflater.inflate(GameMResource.getIdByName(
					context, "layout", "game_layout_post_detail_list_item"), null);
			holder.icon = (ImageView)contentView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_icon_head"));
			holder.name = (TextView)contentView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_tv_name"));
			holder.time = (TextView)contentView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_tv_time"));
			holder.content = (TextView)contentView.findViewById(
					GameMResource.getIdByName(context, "id", "game_post_detail_item_tv_content"));
			contentView.setTag(holder);
			convertView = contentView;
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		GamePostComment.Data comment = comments.get(position);
		String name = comment.getNickname();
		String imageUrl = comment.getAvatar();
		String time = GameTimeRender.getRelativeTime(comment.getUpdated());
		String content = comment.getComment();
		
		// A comment with a reply target gets a prefix, e.g. target nickname "Li" and text "ok"
		// gives "回复@Li:ok"; otherwise the text is shown as is.
		GamePostComment.Data.To to = comment.getTo();
		if(to != null){
			String toName = to.getNickname();
			holder.content.setText("回复@"+toName+":"+content);
		}else{
			holder.content.setText(content);
		}
		
		holder.name.setText(name);
		holder.time.setText(time);

		// The holder tag sits on the row view, which leaves the icon's own tag free to hold the
		// pending loader.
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
		
		//取消这一行上次未完成的加载,以免复用的行晚到别人的头像
		if (imageView.getTag() instanceof GameImageLoader) {
			((GameImageLoader) imageView.getTag()).cancel(false);
		}
		//先设置默认显示头像
		imageView.setImageResource(
				GameMResource.getIdByName(context, "drawable", "game_default_head"));
		
		// An empty or null URL leaves the default head in place.
		if(!TextUtils.isEmpty(imageUrl)){
			
			bitmap = imageCache.get(imageUrl);
			if (bitmap == null) {
				// Tagging before execute lets a later bind of the same recycled ImageView find and
				// cancel this loader.
				GameImageLoader loader = new GameImageLoader(imageView, context, GameConfigs.LOADER_TYPE_AVATAR);
				imageView.setTag(loader);
				loader.execute(imageUrl);
				
			}else{
				//如果可以从缓存中获取
				imageView.setImageBitmap(bitmap);
			}
		}
		
	}

}
