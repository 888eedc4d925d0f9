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
import com.game.bean.GameDetailMsgs;
import com.game.bean.GameMsgData;
import com.game.bean.GameUser;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameUserManager;
import com.game.view.onRetrySendMsgListener;

import java.util.ArrayList;

/**
 * Adapter class for message detail view
 * 
 */
public class GameMsgDetailAdapter extends BaseAdapter {
	/**
	 * Android context
	 */
	private Context context;
	/**
	 * Inflate for getting view
	 */
	private LayoutInflater inflater;
	/**
	 * Msgs to be bind
	 */
	private ArrayList<GameMsgData> msgs;
	/**
	 * Msg header
	 */
	private GameDetailMsgs detail;
	/**
	 * Bitmap cache
	 */
	private GameImageBitmapCache imageCache;
	/**
	 * Cached bitmap
	 */
	private Bitmap loadedBitmap;
	/**
	 * Current user
	 */
	private GameUser user;
	/**
	 * Retry sending msg when current sending failed
	 */
	onRetrySendMsgListener retryListener;

	/**
	 * Get item data
	 */
	@Override
	public Object getItem(int position) {
		return getMsg(position);
	}

	/**
	 * set retry listener
	 * @param l retry listener
     */
	public void setRetryListener(onRetrySendMsgListener l) {
		retryListener = l;
	}

	/**
	 * Constructor create for msg detail view
	 * @param context the android context
	 * @param msgs msgs to be bind
	 * @param detail msgs headr
     */
	public GameMsgDetailAdapter(Context context, ArrayList<GameMsgData> msgs, GameDetailMsgs detail) {
		this.inflater = LayoutInflater.from(context);
		this.msgs = msgs;
		// detail must have both user info and contact info, since getView reads one or the other
		// for every row.
		this.detail = detail;
		imageCache = GameImageBitmapCache.getInstance();
		this.context = context;
		user = GameUserManager.loadUser(context); 
	}

	/**
	 * Get item count
     */
	@Override
	public int getCount() {
		return msgs.size();
	}

	/**
	 * Get item data at specified position
     * @param position select position
     * @return data at position
     */
	public GameMsgData getMsg(int position) {
		return msgs.get(position);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// There is no view holder or recycling here. A row is inflated on every call because sent
		// and received messages use different layouts, and convertView may be of the other kind.
		GameMsgData msg = msgs.get(position);
		/* check the msg direction to decide what kind of view we need to create here */
		int direction = msg.getDirection();
		// Direction 0 means sent; every other value gets the received layout.
		final boolean isSend = (direction == 0);
		// Only the sent layout has an error icon, so it stays null for received rows and the retry
		// block below is skipped.
		ImageView errIcon = null;
		if (isSend) {
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_msg_detail_send_list_item"), null);
			errIcon = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_detail_item_icon_error"));
		} else 
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_msg_detail_recive_list_item"), null);

		ImageView icon = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_detail_item_icon_head"));
		TextView nameView = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_detail_item_tv_name"));
		TextView timeView = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_detail_item_tv_time"));
		TextView contentView = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_detail_item_tv_content"));

		String time = GameTimeRender.getRelativeTime(msg.getTime());
		// Name and avatar come from the conversation header, not the message: the user's for sent
		// rows and the contact's for received ones.
		String content = msg.getMsg();
		/* set text name */
		if (isSend)
			nameView.setText(detail.getUserInfo().getNickname());
		else
			nameView.setText(detail.getContactInfo().getNickname());
		
		timeView.setText(time);
		contentView.setText(content);
		/* set head icon bitmap */
		if (isSend)
			bindIcon(icon, detail.getUserInfo().getAvatar());
		else
			bindIcon(icon, detail.getContactInfo().getAvatar());

		if (errIcon != null) {
			/* if not success, show error tag */
			if (msg.getFail()) {
				errIcon.setVisibility(View.VISIBLE);
				errIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The retry callback gets the position captured at bind time. The listener
						// is read at click time and may be unset, and then the click does nothing.
						if (retryListener != null)
							retryListener.onRetry(position);
					}
				});
			} else {
				errIcon.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Bind icon to image view
	 * @param view image view
	 * @param avatar icon url
     */
	private void bindIcon(ImageView view, String avatar) {
		/* set default bitmap for image */
		view.setImageResource(GameMResource.getIdByName(context, "drawable", "game_default_head"));
		
		String src = avatar;
		if (!TextUtils.isEmpty(src)) {
			// A null or empty URL keeps the default head; a cache miss starts a background load,
			// while a hit is set directly.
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
}
