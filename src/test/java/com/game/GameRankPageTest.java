/*
 * Covers the rank tab and the player profiles opened from it: ordering by score or by wave count,
 * following and unfollowing, the profile's game grid, private messages, and the error views shown
 * when a sign-in or list request fails. Scores are seeded either through score(), which posts to
 * the server directly, or through upload(), which goes through the app's own GameIntegralUtils
 * call with a main-looper Handler. rankTab gives the chosen player the top score so his row
 * appears, tapRow finds that row by uid, and profileOf waits until his name shows.
 */
package com.game;

import static com.game.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.game.bean.GameRank;
import com.game.bean.GameUser;
import com.game.utils.GameConfigs;
import com.game.utils.GameCustomPreference;
import com.game.utils.GameIntegralUtils;
import com.game.utils.GameUserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameRankPageTest {
	private static final String LIST = "game_rank_lv_ranks";
	private final Context context = RuntimeEnvironment.getApplication();
	private String n;
	private GameMainPage app;

	@Before
	public void setUp() throws Exception {
		GameTestSupport.setUp();
		n = Long.toString(System.nanoTime() % 10000000);
	}

	@Test
	public void ranksBestFirstAndWavesButtonSwitchesOrder() throws Exception {
		register(context, "me" + n, "pwd");
		// Worked order: scores of a 1000900, me 1000500 and b 1000100 rank a, me, b. Waves of b
		// 509, a 503 and me 501 rank b, a, me after the switch.
		upload(true, 1000500);
		upload(false, 501);
		GameUser a = player("a" + n), b = player("b" + n);
		score(a, "integral", "1000900");
		score(a, "wave", "503");
		score(b, "integral", "1000100");
		score(b, "wave", "509");
		Activity page = openTab(app = startApp(), "game_fragment_rans_choose");
		await(() -> inOrder(ranks(page), "a", "me", "b"));
		assertTrue(ranks(page).contains("|1000900"));
		view(page, "game_rank_btn_wave").performClick();
		await(() -> inOrder(ranks(page), "b", "a", "me") && ranks(page).contains("|生存波数509|"));
	}

	@Test
	public void rowOpensProfileWhichFollowsAndUnfollows() throws Exception {
		GameUser me = register(context, "me" + n, "pwd");
		GameUser other = player("p" + n);
		String tid = sendPost(other, "hello", false);
		post("post/comment", "sid", other.getSid(), "tid", tid, "comment", "mine");
		Activity page = profileOf(other);
		// 看别人的资料不改动本机保存的用户
		assertEquals(me.getUid(), GameUserManager.loadUser(context).getUid());
		assertEquals(me.getNickname(), GameUserManager.loadUser(context).getNickname());
		// The other player commented once on his own text-only post, so comments read one and
		// photos zero.
		assertEquals("(1)", text(page, "game_friend_detail_tv_comment_count"));
		assertEquals("(0)", text(page, "game_friend_detail_tv_photo_count"));
		TextView follow = view(page, "game_friend_detail_btn_follow");
		// The button is green with the follow text before following and blue with the unfollow
		// text after; background reads the drawable's resource name.
		assertEquals("game_btn_green", background(follow));
		follow.performClick();
		await(() -> "取消关注".equals(follow.getText().toString()));
		assertEquals("game_btn_blue", background(follow));
		// After the first click, the server's follower list for the other player holds my uid.
		assertTrue(post("account/followers", "sid", other.getSid()).contains(me.getUid()));
		follow.performClick();
		await(() -> "关注".equals(follow.getText().toString()));
		assertEquals("game_btn_green", background(follow));
		view(page, "game_friend_detail_layout_comment").performClick();
		await(() -> view(page, "game_commend_list_lv_comments") != null
				&& GameTestSupport.texts(page, "game_commend_list_lv_comments").contains("他的评论：1条|"));
	}

	@Test
	public void profileGameOpensDownloadOrToastsNone() throws Exception {
		register(context, "me" + n, "pwd");
		GameUser other = player("p" + n);
		post("integral/upload", "sid", other.getSid(), "gid", "none" + n, "integral", "1");
		server().putGame(GameConfigs.gameId, "排行", "http://dl.example/rank");
		Activity page = profileOf(other);
		await(() -> adapterOf(page, "game_friend_detail_gridView") != null);
		AdapterView<?> games = view(page, "game_friend_detail_gridView");
		// Two games: the configured one from rankTab's score, which has a download URL, and "none"
		// + n, which has none. Row 0 opens the browser on that URL; row 1 only shows a toast.
		assertEquals(2, games.getCount());
		games.performItemClick(null, 0, 0);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://dl.example/rank", browser.getDataString());
		games.performItemClick(null, 1, 1);
		assertEquals("暂无下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privateMessageNeedsTextThenSends() throws Exception {
		register(context, "me" + n, "pwd");
		GameUser other = player("p" + n);
		Activity page = profileOf(other);
		view(page, "game_friend_detail_btn_send").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id("game_edit_dialog_btn_ok_send")).performClick();
		// The empty-text toast is posted through the main looper, so the looper is drained before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(id("game_edit_dialog_et_content"))).setText("hi there");
		dialog.findViewById(id("game_edit_dialog_btn_ok_send")).performClick();
		await(() -> "私信发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The other player's message list on the server holds the sent text.
		assertTrue(post("post/pmsglist", "sid", other.getSid()).contains("hi there"));
		// 连不上服务器：提示发送失败，发送框关掉，资料页还在
		serverDown();
		view(page, "game_friend_detail_btn_send").performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(id("game_edit_dialog_et_content"))).setText("lost");
		again.findViewById(id("game_edit_dialog_btn_ok_send")).performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		await(() -> "私信发送失败".equals(ShadowToast.getTextOfLatestToast()) && !sending.isShowing());
		// The failed send must not replace the profile with its error layout.
		assertEquals(View.GONE, view(page, "game_friend_detail_layout_error").getVisibility());
	}

	@Test
	public void aProfileWhoseSignInFailedSignsInAgainFromItsErrorView() throws Exception {
		// No account is registered on the device in this test.
		GameUser other = player("p" + n);
		Activity page = rankTab(other);
		// 本机的会话没了、服务器又连不上：资料页登录失败，显示错误页；点它重试
		GameCustomPreference.clear();
		serverDown();
		tapRow(page, other);
		await(() -> view(page, "game_friend_detail_layout_error").getVisibility() == View.VISIBLE);
		serverBack();
		view(page, "game_friend_detail_layout_error").performClick();
		await(() -> other.getNickname().equals(text(page, "game_friend_detail_tv_name")));
	}

	@Test
	public void ownRowListsMyCommentsAndFavouritesAndAnUnknownPlayersShowsTheError() throws Exception {
		GameUser me = register(context, "me" + n, "pwd");
		String tid = sendPost(player("p" + n), "hello", false);
		post("post/comment", "sid", me.getSid(), "tid", tid, "comment", "mine");
		post("post/fav", "sid", me.getSid(), "tid", tid);
		// My own row opens my profile, whose lists use first-person headers.
		GameRankPage page = (GameRankPage) profileOf(me);
		view(page, "game_friend_detail_layout_comment").performClick();
		await(() -> view(page, "game_commend_list_lv_comments") != null
				&& GameTestSupport.texts(page, "game_commend_list_lv_comments").contains("|我的评论：1条|"));
		// Back returns from the comment list to the rank list, and my row is tapped again to
		// reopen the profile.
		pressBack(app);
		await(() -> ranks(page).contains("|" + me.getNickname() + "|"));
		tapRow(page, me);
		await(() -> me.getNickname().equals(text(page, "game_friend_detail_tv_name")));
		view(page, "game_friend_detail_layout_fav").performClick();
		await(() -> GameTestSupport.texts(page, "game_friend_list_lv_friends").contains("|我的收藏：1条|"));
		// 服务器不认识这个玩家：错误页留着，不被空列表盖掉
		page.onOpenFav("nobody");
		await(() -> view(page, "game_friend_list_layout_error").getVisibility() == View.VISIBLE);
		// Sleeps and drains the main looper so that late callbacks run before the error layout is
		// checked again.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view(page, "game_friend_list_layout_error").getVisibility());
	}

	@Test
	public void visitorSeesNoFollowOrSendButton() throws Exception {
		Activity page = profileOf(player("p" + n));
		// With no signed-in device player, the profile hides both buttons but keeps their space.
		assertEquals(View.INVISIBLE, view(page, "game_friend_detail_btn_follow").getVisibility());
		assertEquals(View.INVISIBLE, view(page, "game_friend_detail_btn_send").getVisibility());
	}

	/** Gives the player the best score, opens the rank tab and taps his row. */
	private Activity profileOf(GameUser other) throws Exception {
		Activity page = rankTab(other);
		tapRow(page, other);
		await(() -> other.getNickname().equals(text(page, "game_friend_detail_tv_name")));
		return page;
	}

	/** Gives the player the best score and opens the rank tab once his row shows. */
	private Activity rankTab(GameUser other) throws Exception {
		// 90000000 is above every other score these tests upload.
		score(other, "integral", "90000000");
		Activity page = openTab(app = startApp(), "game_fragment_rans_choose");
		await(() -> ranks(page).contains("|" + other.getNickname() + "|"));
		return page;
	}

	private static void tapRow(Activity page, GameUser other) {
		AdapterView<?> list = view(page, LIST);
		// The last row is skipped. Each other row's item is read as RankData and matched by uid,
		// and a match is clicked without stopping the loop.
		for (int i = 0; i < list.getCount() - 1; i++) {
			if (other.getUid().equals(((GameRank.RankData) list.getItemAtPosition(i)).getUid())) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/** The device's player uploads a score or a wave count through the app's own call. */
	private void upload(boolean integral, int value) throws Exception {
		// A one-element array lets the anonymous Handler store the reply code that the await
		// lambda reads.
		final int[] reply = new int[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.what;
			}
		};
		if (integral) {
			GameIntegralUtils.uploadIntegral(context, value, handler);
		} else {
			GameIntegralUtils.uploadWave(context, value, handler);
		}
		await(() -> reply[0] == GameConfigs.INTEGRAL_UPLOAD_SUCCESS);
	}

	private static void score(GameUser user, String key, String value) throws Exception {
		// Uploads for the configured game id; key is either "integral" or "wave".
		post("integral/upload", "sid", user.getSid(), "gid", GameConfigs.gameId, key, value);
	}

	private boolean inOrder(String texts, String... names) {
		// Starting at -1 makes a missing name, whose indexOf is -1, fail at once. Each later name
		// must appear strictly after the one before, e.g. indexes 0, 8, 15 pass.
		int last = -1;
		for (String name : names) {
			int at = texts.indexOf("|" + name + n + "|");
			if (at <= last) {
				return false;
			}
			last = at;
		}
		return true;
	}

	private static String background(View v) {
		// Maps the background back to the resource it was created from and returns that resource's
		// entry name.
		return v.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId());
	}

	private static String ranks(Activity page) {
		return GameTestSupport.texts(page, LIST);
	}
}
