/*
 * Shows a button layout looked up by resource name and, once the host activity is created, makes
 * each click on its pop button toggle the sliding menu handed to the constructor.
 */
package com.game.frame;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.base.GameMResource;
import com.game.slidingmenu.lib.GameSlidingMenu;

@SuppressLint("ValidFragment")
public class GameButtonFragment extends Fragment {
	
	GameSlidingMenu menu;
	
	public GameButtonFragment(){
		
	}
	
	public GameButtonFragment(GameSlidingMenu menu){
		this.menu=menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(GameMResource.getIdentifier(getActivity(), "layout",
				"game_layout_button"), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The button is found through the whole activity rather than this fragment's root view, so
		// the first view in the activity with that id gets the listener.
		getActivity().findViewById(GameMResource.getIdentifier(getActivity(), "id",
		"game_fragment_btn_pop")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});
	}
}
