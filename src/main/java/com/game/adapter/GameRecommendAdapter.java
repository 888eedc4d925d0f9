/*
 * Shows recommendation summaries one per row, each as underlined text. Rows are reused through a
 * ViewHolder stored as the row tag. Items are read by position from the list passed to the
 * constructor.
 */
package com.game.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameRecommend;

import java.util.ArrayList;

public class GameRecommendAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private ArrayList<GameRecommend.Content> contents;
	private Context context;
	
	
	public GameRecommendAdapter(Context context, ArrayList<GameRecommend.Content> contents){
		this.contents = contents;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			View view = inflater.inflate(
					GameMResource.getIdByName(context, "layout", "game_layout_recommend_list_item"), null);
			holder.contentView = (TextView)view.findViewById(
					GameMResource.getIdByName(context, "id", "game_recommend_tv_recommend_content"));
			view.setTag(holder);
			convertView = view;
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		GameRecommend.Content content = contents.get(position);
		// The summary is wrapped in an underline tag and parsed as HTML, so any markup inside it
		// is rendered too; e.g. "abc" displays as underlined abc.
		holder.contentView.setText(Html.fromHtml("<u>" +
                content.getSummary() + "</u>"));
		
		return convertView;
	}
	
	class ViewHolder{
		
		TextView contentView;
	}
	
}
