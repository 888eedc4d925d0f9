/*
 * Fills leaderboard rows with rank, nickname, score text and avatar. The mode given to the
 * constructor picks the score text for every row. Mode 0 shows points with GameConfigs.brandName,
 * worded differently when GameConfigs.isTestMode is set; any other mode shows the wave count.
 * Avatars come from the shared bitmap cache when present, otherwise from a new GameImageLoader.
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
import com.game.bean.GameRank;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * 排行榜显示ListView适配器
 * 
 *
 */
public class GameRankAdapter extends BaseAdapter{
	
	private ArrayList<GameRank.RankData> rankList;
	private LayoutInflater inflater;
	private GameImageBitmapCache imageCache;
	private Bitmap bitmap;
	private Context context;
	/**
	 * 0 selects the points text; any other value selects the wave text.
	 */
	private int mode;
	
	public GameRankAdapter(Context context, ArrayList<GameRank.RankData> rankList, int mode) {
		this.rankList = rankList;
		this.inflater = LayoutInflater.from(context);
		this.imageCache = GameImageBitmapCache.getInstance();
		this.context = context;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		
		return rankList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return rankList.get(position);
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
			
			View contentView = inflater.inflate(GameMResource.getIdByName(context, "layout", "game_layout_rank_list_item"), null);
			holder.name = (TextView)contentView.findViewById(GameMResource.getIdByName(context, "id", "game_rank_item_tv_name"));
			holder.icon = (ImageView)contentView.findViewById(GameMResource.getIdByName(context, "id", "game_rank_item_icon_head"));
			holder.num = (TextView)contentView.findViewById(GameMResource.getIdByName(context, "id", "game_rank_item_tv_num"));
			holder.integral = (TextView)contentView.findViewById(GameMResource.getIdByName(context, "id", "game_rank_item_tv_integral"));
			contentView.setTag(holder);
			convertView = contentView;
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		GameRank.RankData rankData = rankList.get(position);
		// Rank is the position plus one, so the list must already be in rank order; position 0
		// shows "1".
		holder.num.setText(""+(position+1));
		holder.name.setText(rankData.getNickname());
		if(mode==0) {
			if(GameConfigs.isTestMode) {
				// In test mode the brand name comes first, e.g. 120 points gives brandName
				// followed by "120 评级S"; otherwise it shows "120 " followed by the brand name.
				holder.integral.setText(GameConfigs.brandName+rankData.getIntegral()+" 评级S");
			}else {
				holder.integral.setText(rankData.getIntegral() + " " +GameConfigs.brandName);
			}
		}else {
			// For example, wave 7 shows "生存波数7".
			holder.integral.setText("生存波数"+rankData.getWave());
		}

		setHeadImage(holder.icon, rankData);
		return convertView;
	}
	
	
	
	class ViewHolder{
		
		TextView num;
		
		TextView name;
		
		TextView integral;
		
		ImageView icon;
	}
	
	
    /**
     * 设置图片
     * @param imageView
     * @param rankData
     */
    private void setHeadImage(ImageView imageView, GameRank.RankData rankData){
		
		//先设置默认显示头像
		imageView.setImageResource(
				GameMResource.getIdByName(context, "drawable", "game_default_head"));

		// The URL is read only after the default head is shown, so an empty avatar keeps the
		// default.
		String iconUrl = rankData.getAvatar();
		
		if(!TextUtils.isEmpty(iconUrl)){
			
			bitmap = imageCache.get(iconUrl);
			if (bitmap == null) {
				// The loader gets the ImageView and fills it when it finishes; nothing here keeps
				// track of it.
				GameImageLoader loader = new GameImageLoader(imageView, context, GameConfigs.LOADER_TYPE_AVATAR);
				loader.execute(iconUrl);
				
			}else{
				//如果可以从缓存中获取
				imageView.setImageBitmap(bitmap);
			}
		}
		
	}

}
