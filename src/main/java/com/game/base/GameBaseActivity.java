/*
 * Hosts the main screen inside a sliding-menu activity. onCreate sets up a LocalActivityManager,
 * installs the behind layout and configures the sliding menu's shadow and offset. It then places a
 * GameMainFragment that receives both the menu and the manager. onDestroy tears down the manager's
 * activities before the superclass finishes destroying, and getMainFragment exposes the fragment
 * created in onCreate.
 */
package com.game.base;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.game.frame.GameMainFragment;
import com.game.slidingmenu.lib.GameSlidingFragmentActivity;
import com.game.slidingmenu.lib.GameSlidingMenu;

public class GameBaseActivity extends GameSlidingFragmentActivity{


	/**
	 * Null until onCreate creates it.
	 */
	private GameMainFragment mainFragment;

	private GameSlidingMenu slidingMenu;
	//用于管理主窗口中的Activity
	private LocalActivityManager activityManager;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		

        // Created before the fragment because the fragment's constructor takes it; false turns off
        // single mode, so it can hold several activities.
        activityManager = new LocalActivityManager(this, false);
        //调用 LocalActivityManager 中的 dispatchCreate() 方法
        try {
            // Restores the child activities' state from the saved bundle; creation continues even
            // if this throws.
            activityManager.dispatchCreate(savedInstanceState);
        } catch (Exception e) {

        }


		setBehindContentView(GameMResource.getIdByName(getApplication(),
				"layout", "game_menu_frame"));

        // Read after setBehindContentView, so the menu already has its behind view when it is
        // configured.
        slidingMenu = getSlidingMenu();
		
		slidingMenu.setShadowWidthRes(GameMResource.getIdByName(
				getApplication(),
				"dimen",
				"shadow_width"));
        slidingMenu.setShadowDrawable(GameMResource.getIdByName(
				getApplication(),
				"drawable",
				"game_shadowright"));
       
        
        slidingMenu.setBehindOffsetRes(
        		GameMResource.getIdByName(
        				getApplication(),
        				"dimen",
        				"slidingmenu_offset"));
       
        slidingMenu.setFadeDegree(0.0f);
        
        slidingMenu.setTouchModeAbove(1);
		
        
        //构造Fragment事务：穿插在Activity中显示Fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is assigned here, so getMainFragment returns it at once even though the
        // committed transaction is applied later.
        mainFragment = new GameMainFragment(slidingMenu, activityManager);
        // 填充主窗体
        transaction.replace(
                GameMResource.getIdByName(getApplication(),
                        "id", "menu_frame"),
                mainFragment);
        transaction.commit();

	}

	public GameMainFragment getMainFragment(){
		return mainFragment;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true lets the options menu be shown; no items are added here.
		return true;
	}
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	protected void onDestroy() {
        // Child activities are removed first, then the manager is told whether this activity is
        // finishing, all before the superclass destroy runs.
        if(activityManager != null){
            activityManager.removeAllActivities();
            activityManager.dispatchDestroy(isFinishing());
        }
		super.onDestroy();
	}
}
