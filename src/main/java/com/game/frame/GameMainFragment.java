/*
 * Builds a tabbed page in which a radio group picks one of five activity pages (me, rank,
 * recommend, show and friend) hosted by a TabHost. The two-argument constructor registers this
 * fragment for the sliding menu's open and close events and keeps the LocalActivityManager that
 * the tabs need. onCreateView inflates the root layout and publishes the static instance, and
 * onActivityCreated then runs setupTabs. That method picks the first tab and wires the radio
 * group. After that, each radio choice switches the tab and notifies the open-page listener.
 * Activity results are passed on to a registered listener, and closing the menu finishes the host
 * activity.
 */
package com.game.frame;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.game.GameFriendPage;
import com.game.GameMimePage;
import com.game.GameRankPage;
import com.game.GameRecommendPage;
import com.game.GameShowPage;
import com.game.base.GameMResource;
import com.game.slidingmenu.lib.GameSlidingMenu;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.view.onActivityResultListener;
import com.game.view.onOpenPageListener;

public class GameMainFragment extends Fragment implements GameSlidingMenu.OnClosedListener,
		GameSlidingMenu.OnOpenedListener {

	protected static final String TAG = "MainFragment";

	/**
	 * Each tag also serves as the tab's indicator label when the tab is added.
	 */
	protected static final String TAB_RECOMMEND = "recommand";
	protected static final String TAB_RANK = "rank";
	protected static final String TAB_SHOW = "show";
	protected static final String TAB_FRIEND = "friend";
	protected static final String TAB_ME = "me";

	TabHost tabHost;

	/**
	 * Set on every onCreateView, so it refers to whichever instance most recently created its
	 * view.
	 */
	public static GameMainFragment instance;

	private RelativeLayout rootLayout;
	private RadioGroup radioGroup;

	/**
	 * When set, it receives every onActivityResult call after the superclass has handled it.
	 */
	private onActivityResultListener activityResultListener;

	public void setOnActivityResultListener(
			onActivityResultListener activityResultListener) {
		this.activityResultListener = activityResultListener;
	}

	/**
	 * Called after every tab switch made through the radio group, but not for the initial tab
	 * chosen in setupTabs.
	 */
	onOpenPageListener openPageListener;

	public void setOnOpenPageListener(onOpenPageListener openPageListener) {
		this.openPageListener = openPageListener;
	}

	/**
	 * Null when the no-argument constructor is used, and then setupTabs returns before any tab is
	 * added.
	 */
	private LocalActivityManager activityManager;

	/**
	 * Neither keeps a LocalActivityManager nor registers menu listeners, so a fragment built this
	 * way shows its layout with no tabs.
	 */
	public GameMainFragment() {
	}

	public GameMainFragment(GameSlidingMenu menu,
			LocalActivityManager activityManager) {
		menu.setOnOpenedListener(this);
		menu.setOnClosedListener(this);
		this.activityManager = activityManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		rootLayout = (RelativeLayout) inflater.inflate(GameMResource.getIdentifier(getActivity(), "layout", "game_activity_main"), null);
		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupTabs();
	}

	@SuppressWarnings("deprecation")
	private void setupTabs() {
		// The TabHost is looked up through the activity, while the radio group and buttons are
		// looked up inside rootLayout.
		tabHost = (TabHost) getActivity().findViewById(GameMResource.getIdentifier(getActivity(),"id","game_fragment_choose_tab"));
		if (activityManager == null || tabHost == null)
			return;
		// Setting up with the LocalActivityManager lets tabs whose content is an Intent start
		// those activities inside the host.
		tabHost.setup(activityManager);
		radioGroup = (RadioGroup) rootLayout.findViewById(GameMResource.getIdentifier(getActivity(),"id","game_fragment_main_radio"));
		RadioButton me = (RadioButton) rootLayout.findViewById(GameMResource.getIdentifier(getActivity(), "id", "game_fragment_me_choose"));
		RadioButton rank = (RadioButton) rootLayout.findViewById(GameMResource.getIdentifier(getActivity(), "id", "game_fragment_rans_choose"));
		RadioButton show = (RadioButton) rootLayout.findViewById(GameMResource.getIdentifier(getActivity(), "id", "game_fragment_show_choose"));
		RadioButton friend = (RadioButton) rootLayout.findViewById(GameMResource.getIdentifier(getActivity(), "id", "game_fragment_friend_choose"));
		RadioButton recommend = (RadioButton) rootLayout.findViewById(GameMResource.getIdentifier(getActivity(), "id", "game_fragment_recommend_choose"));
		// Screens taller than 480 get wider spacing: recommend gets 16dp above it, me gets 16dp
		// below it, and every other top and bottom margin is 8dp. A gap between two neighbouring
		// buttons therefore totals 8 + 8 = 16dp.
		if (GameConfigs.screenHeight > 480) {
			RadioGroup.LayoutParams paramsrecommend = (RadioGroup.LayoutParams) recommend.getLayoutParams();
			paramsrecommend.topMargin = GameAuxiliaryUtils.dpToPx(getActivity(), 16.0F);
			paramsrecommend.bottomMargin = GameAuxiliaryUtils.dpToPx(getActivity(), 8.0F);
			RadioGroup.LayoutParams paramsrank = (RadioGroup.LayoutParams) rank.getLayoutParams();
			paramsrank.topMargin = GameAuxiliaryUtils.dpToPx(getActivity(), 8.0F);
			paramsrank.bottomMargin = GameAuxiliaryUtils.dpToPx(getActivity(), 8.0F);
			RadioGroup.LayoutParams paramsshow = (RadioGroup.LayoutParams) show.getLayoutParams();
			paramsshow.topMargin =  GameAuxiliaryUtils.dpToPx(getActivity(), 8.0F);
			paramsshow.bottomMargin =  GameAuxiliaryUtils.dpToPx(getActivity(), 8.0F);
			RadioGroup.LayoutParams paramsfriend = (RadioGroup.LayoutParams) friend.getLayoutParams();
			paramsfriend.topMargin =  GameAuxiliaryUtils.dpToPx(getActivity(), 8.0F);
			paramsfriend.bottomMargin =  GameAuxiliaryUtils.dpToPx(getActivity(), 8.0F);
			RadioGroup.LayoutParams paramsme = (RadioGroup.LayoutParams) me.getLayoutParams();
			paramsme.topMargin =  GameAuxiliaryUtils.dpToPx(getActivity(), 8.0F);
			paramsme.bottomMargin =  GameAuxiliaryUtils.dpToPx(getActivity(), 16.0F);
			// The params objects were changed in place, and setting them again makes each button
			// lay itself out with the new margins.
			me.setLayoutParams(paramsme);
			friend.setLayoutParams(paramsfriend);
			rank.setLayoutParams(paramsrank);
			recommend.setLayoutParams(paramsrecommend);
			show.setLayoutParams(paramsshow);
		}
		// Tabs are added in this order: me, rank, recommend, show, friend. Switching is done by
		// tag, so this order does not decide which tab each radio button opens.
		tabHost.addTab(tabHost.newTabSpec(TAB_ME).setIndicator(TAB_ME)
				.setContent(new Intent(getActivity(), GameMimePage.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_RANK).setIndicator(TAB_RANK)
				.setContent(new Intent(getActivity(), GameRankPage.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_RECOMMEND)
				.setIndicator(TAB_RECOMMEND).setContent(new Intent(getActivity(), GameRecommendPage.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_SHOW).setIndicator(TAB_SHOW)
				.setContent(new Intent(getActivity(), GameShowPage.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_FRIEND).setIndicator(TAB_FRIEND)
				.setContent(new Intent(getActivity(), GameFriendPage.class)));
		// A first login opens me. Otherwise GameConfigs.recommendFirst chooses between recommend
		// and rank, and the radio buttons are checked to match the chosen tab. The change listener
		// is attached only afterwards, so these initial checks do not call openPageListener.
		if (GameUserManager.isFirstLogin(getActivity())) {
			tabHost.setCurrentTabByTag(TAB_ME);
			me.setChecked(true);
			rank.setChecked(false);
		} else {
			me.setChecked(false);
			if(GameConfigs.recommendFirst){
				tabHost.setCurrentTabByTag(TAB_RECOMMEND);
				rank.setChecked(false);
				recommend.setChecked(true);
			}else{
				tabHost.setCurrentTabByTag(TAB_RANK);
				rank.setChecked(true);
				recommend.setChecked(false);
			}
		}
		// Each branch compares checkedId against an id resolved by name at the moment of the
		// change. An id matching none of the five buttons is ignored.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == GameMResource.getIdentifier(getActivity(), "id",
								"game_fragment_recommend_choose")) {
							tabHost.setCurrentTabByTag(TAB_RECOMMEND);
							if (openPageListener != null)
								openPageListener.onOpen();
						} else if (checkedId == GameMResource.getIdentifier(
								getActivity(), "id", "game_fragment_rans_choose")) {
							tabHost.setCurrentTabByTag(TAB_RANK);
							if (openPageListener != null)
								openPageListener.onOpen();
						} else if (checkedId == GameMResource.getIdentifier(
								getActivity(), "id",
								"game_fragment_show_choose")) {
							tabHost.setCurrentTabByTag(TAB_SHOW);
							if (openPageListener != null)
								openPageListener.onOpen();
						} else if (checkedId == GameMResource.getIdentifier(
								getActivity(), "id",
								"game_fragment_friend_choose")) {
							tabHost.setCurrentTabByTag(TAB_FRIEND);
							if (openPageListener != null)
								openPageListener.onOpen();
						} else if (checkedId == GameMResource.getIdentifier(
								getActivity(), "id", "game_fragment_me_choose")) {
							tabHost.setCurrentTabByTag(TAB_ME);
							if (openPageListener != null)
								openPageListener.onOpen();
						}
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (activityResultListener != null)
			activityResultListener
					.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClosed() {
		// Closing the sliding menu ends the whole host activity, not just this fragment.
		getActivity().finish();
	}

	@Override
	public void onOpened() {
	}

}
