/*
 * Hosts the SDK's main screen on top of the sliding-menu base activity. On creation it stores
 * device identifiers and screen metrics in static GameConfigs fields and configures the sliding
 * menu. It then inflates the content frame and puts a GameButtonFragment into it, passing in the
 * sliding menu. Each start opens the menu after a delay. The back key works together with the
 * GameConfigs.sdkEnabled flag that the page activities clear and restore. Activity results are
 * passed on to the main fragment.
 */
package com.game;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;

import com.game.base.GameBaseActivity;
import com.game.base.GameMResource;
import com.game.frame.GameButtonFragment;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;

/**
 * 游戏sdk的主页
 * 
 */
public class GameMainPage extends GameBaseActivity {
	private boolean backPressedOnce = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both run before the layout is set and the fragment transaction is committed, so the
		// static GameConfigs values are already filled when the content fragment is created.
		initDeviceConfig();
		initDisplayConfig();

		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(1);
		setContentView(GameMResource.getIdentifier(getApplication(), "layout",
				"game_content_frame"));
		// The container id is resolved by name through GameMResource, the same way as the layout.
		// The fragment receives the sliding menu so it can drive the menu directly.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						GameMResource.getIdentifier(getApplication(), "id",
								"game_content_frame"),
						new GameButtonFragment(getSlidingMenu())).commit();
	}

	/**
	 * 启动后延迟操作侧滑菜单
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Handler handler = new Handler();
		// Scheduled on every onStart, not only the first one, so returning to this activity
		// reopens the menu 500 ms later.
		handler.postDelayed(new Runnable() {

			public void run() {
				getSlidingMenu().showMenu();
			}
		}, 500);
	}

	/**
	 * 获取手机的宽和高
	 */
	private void initDisplayConfig() {
		final Display d = getWindowManager().getDefaultDisplay();
		// Raw pixel size of the default display, taken from the deprecated getWidth and getHeight
		// calls.
		GameConfigs.screenWidth = d.getWidth();
		GameConfigs.screenHeight = d.getHeight();
		GameConfigs.density = getResources().getDisplayMetrics().density;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		GameConfigs.scaledDensity = metrics.density;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 游戏的的返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First back press, when the menu is showing and sdkEnabled is set, closes it and sets
		// backPressedOnce. Earlier presses that fail the check are consumed and do nothing.
		// backPressedOnce is never reset, so every later back goes to the default handling.
		boolean ret = true;

		// Any key other than back falls through to the default handling and returns its result.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (getSlidingMenu().isMenuShowing() && GameConfigs.sdkEnabled
					&& !backPressedOnce) {
				getSlidingMenu().showContent();
				backPressedOnce = true;
			} else {
				if (backPressedOnce) {
					ret = super.onKeyDown(keyCode, event);
				}
			}

			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the base class has handled the result, it is also passed to the main fragment,
		// which otherwise would not receive it.
		getMainFragment().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取设备信息
	 */
	private void initDeviceConfig() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The IMEI and MAC address are read through helpers that are given the telephony and Wi-Fi
		// managers. The game id and channel id are read from the application context.
		GameConfigs.imei = GameAuxiliaryUtils.getImei(telephonyManager);
		GameConfigs.deviceModel = Build.MODEL;
		GameConfigs.systemVersion = Build.VERSION.RELEASE;
		GameConfigs.macAddress = GameAuxiliaryUtils.getMacAddress(wifiManager);
		GameConfigs.gameId = GameAuxiliaryUtils.getGameId(getApplicationContext());
		GameConfigs.gameChannelId = GameAuxiliaryUtils.getGameChannelId(getApplicationContext());
	}
}
