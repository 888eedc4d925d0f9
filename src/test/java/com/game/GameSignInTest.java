package com.game;

import static com.game.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.game.bean.GameUser;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameCustomPreference;
import com.game.utils.GameIntegralUtils;
import com.game.utils.GameUserManager;
import com.game.view.GameRankView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameSignInTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Integer> messages = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			messages.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		GameTestSupport.setUp();
	}

	private int signIn(String nickname, String pwd, int way) throws Exception {
		messages.clear();
		GameAuxiliaryUtils.login(context, handler, nickname, pwd, way, null);
		await(() -> !messages.isEmpty());
		return messages.get(0);
	}

	@Test
	public void aPageWithNoSavedUserSignsTheDeviceInAsItsOneVisitor() throws Exception {
		GameUserManager.setFirstLogin(context, false);
		GameRankPage page = (GameRankPage) GameTestSupport.currentPage(GameTestSupport.startApp());
		// The sign-in thread sets has_login just before visitor: wait for both.
		await(() -> GameUserManager.isHasLogin(context) && GameUserManager.isVisitor(context));
		GameUser visitor = GameUserManager.loadUser(context);
		assertFalse(GameUserManager.isFirstLogin(context));
		assertTrue(visitor.getNickname().startsWith("游客"));
		assertTrue(((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0) instanceof GameRankView);

		assertEquals(GameConfigs.LOGIN_SUCCESS, signIn("", "", GameConfigs.LOGIN_WAY_VISITOR));
		assertEquals(visitor.getUid(), GameUserManager.loadUser(context).getUid());
		assertNotEquals(visitor.getSid(), GameUserManager.loadUser(context).getSid());
	}

	@Test
	public void registeringTurnsTheVisitorIntoAMemberAndATakenNicknameFails() throws Exception {
		signIn("", "", GameConfigs.LOGIN_WAY_VISITOR);
		String visitorUid = GameUserManager.loadUser(context).getUid();
		String nickname = "玩家" + GameConfigs.imei;

		assertEquals(GameConfigs.LOGIN_SUCCESS, signIn(nickname, "secret", GameConfigs.LOGIN_WAY_REGISTER));
		GameUser member = GameUserManager.loadUser(context);
		assertEquals(visitorUid, member.getUid());
		assertEquals(nickname, member.getNickname());
		assertFalse(GameUserManager.isVisitor(context));

		assertEquals(GameConfigs.LOGIN_FAILED, signIn(nickname, "other", GameConfigs.LOGIN_WAY_REGISTER));
	}

	@Test
	public void loggingInChecksNicknameAndPasswordAndReportsAnUnreachableServer() throws Exception {
		String nickname = "登录" + GameConfigs.imei;
		GameUser member = GameTestSupport.register(context, nickname, "secret");

		assertEquals(GameConfigs.LOGIN_SUCCESS, signIn(nickname, "secret", GameConfigs.LOGIN_WAY_ACCOUNT));
		assertNotEquals(member.getSid(), GameUserManager.loadUser(context).getSid());
		assertEquals(GameConfigs.LOGIN_USER_NAME_ERROR, signIn("无此人" + GameConfigs.imei, "secret", GameConfigs.LOGIN_WAY_ACCOUNT));
		assertEquals(GameConfigs.LOGIN_PWD_ERROR, signIn(nickname, "wrong", GameConfigs.LOGIN_WAY_ACCOUNT));

		GameTestSupport.serverDown();
		assertEquals(GameConfigs.LOGIN_FAILED, signIn(nickname, "secret", GameConfigs.LOGIN_WAY_ACCOUNT));
	}

	@Test
	public void anExpiredSessionSignsInAgainAndTheViewLoads() throws Exception {
		signIn("", "", GameConfigs.LOGIN_WAY_VISITOR);
		GameCustomPreference.putString("sid", "expired");
		GameUserManager.setFirstLogin(context, false);
		GameTestSupport.startApp();
		await(() -> !"expired".equals(GameUserManager.loadUser(context).getSid()));
		assertTrue(GameUserManager.isHasLogin(context));
	}

	@Test
	public void scoresAndWavesUploadForTheSignedInPlayerOnly() throws Exception {
		messages.clear();
		GameIntegralUtils.uploadIntegral(context, 10, handler);
		await(() -> messages.contains(GameConfigs.INTEGRAL_UPLOAD_FAILED));

		signIn("", "", GameConfigs.LOGIN_WAY_VISITOR);
		messages.clear();
		GameIntegralUtils.uploadIntegral(context, 120, handler);
		GameIntegralUtils.uploadWave(context, 7, handler);
		await(() -> messages.size() == 2);
		assertEquals(List.of(GameConfigs.INTEGRAL_UPLOAD_SUCCESS, GameConfigs.INTEGRAL_UPLOAD_SUCCESS), messages);

		context.getSystemService(WifiManager.class).setWifiEnabled(false);
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		messages.clear();
		GameIntegralUtils.uploadIntegral(context, 130, handler);
		await(() -> messages.contains(GameConfigs.INTEGRAL_UPLOAD_NO_NETWORK));
	}
}
