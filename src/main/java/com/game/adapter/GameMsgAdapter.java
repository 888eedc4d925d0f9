/*
 * Shows a list of GameMsgs.Data as message rows with an avatar, nickname, relative time, content
 * text and a reply marker. getView inflates the message list item only when no row is recycled and
 * keeps its five child views in a ViewHolder. It then fills the texts, toggles the reply marker
 * from the message direction and finishes with bindIcon, which chooses between the shared bitmap
 * cache and an asynchronous GameImageLoader. The message list is the caller's own instance, so the
 * count and rows follow its contents.
 */
package com.game.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameMsgs;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;

import java.util.ArrayList;

public class GameMsgAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<GameMsgs.Data> msgs;
	private GameImageBitmapCache imageCache;
	/**
	 * Scratch slot for the latest cache lookup in bindIcon; it is overwritten on every call.
	 */
	private Bitmap loadedBitmap;

	@Override
	public Object getItem(int position) {
		return getMsg(position);
	}
	
	public GameMsgAdapter(Context context, ArrayList<GameMsgs.Data> msgs) {
		this.inflater = LayoutInflater.from(context);
		this.msgs = msgs;
		imageCache = GameImageBitmapCache.getInstance();
		this.context = context;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	public GameMsgs.Data getMsg(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and so are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and stored in the holder; reused rows
		// return the holder through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_msg_list_item"), null);
			holder.icon = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_item_icon_head"));
			holder.replyIcon = (ImageView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_item_iv_reply"));
			holder.nameView = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_item_tv_name"));
			holder.timeView = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_item_tv_time"));
			holder.contentView = (TextView) convertView.findViewById(GameMResource.getIdByName(context, "id", "game_msg_item_tv_content"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameMsgs.Data msg = msgs.get(position);
		String name = msg.getNickname();
		// The raw message time is turned into relative text by GameTimeRender before it is shown.
		String time = GameTimeRender.getRelativeTime(msg.getTime());
		String content = msg.getMsg();
		holder.nameView.setText(name);
		holder.timeView.setText(time);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// message's state. Direction 1 hides the reply marker, and any other value, for example 0,
		// shows it.
		if (msg.getDirection() == 1)
			holder.replyIcon.setVisibility(View.GONE);
		else
			holder.replyIcon.setVisibility(View.VISIBLE);
			
		holder.contentView.setText(content);
		// The avatar URL comes straight from the message, so a null or empty value leaves the
		// default head.
		bindIcon(holder.icon, msg.getAvatar());
		return convertView;
	}
	
	private void showMenu(GameMsgs.Data msg, int position) {
		String[] items = {"回复私信", "查看个人资料", "查看对话", "删除与此人的所有私信"};
		new AlertDialog.Builder(context)
             .setTitle("私信功能")
             .setItems(items, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     // The 'which' argument contains the index position of the selected item
                	 switch (which) {
                	 	case 0:
                	 		break;
                	 }
                 }
             })
             .create()
             .show();
	}
	
	/**
	 * Starts from the default head to clear a recycled row's old avatar. It then uses the cached
	 * bitmap for a non-empty URL, or launches a GameImageLoader in avatar mode to fetch it into
	 * this view.
	 */
	private void bindIcon(ImageView view, String avatar) {
		/* set default image */
		view.setImageResource(GameMResource.getIdByName(context, "drawable", "game_default_head"));
		
		String src = avatar;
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

	/**
	 * Caches the row's child views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		TextView nameView;
		TextView timeView;
		TextView contentView;
		ImageView icon;
		ImageView replyIcon;
	}
}
