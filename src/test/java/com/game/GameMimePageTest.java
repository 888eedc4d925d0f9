/*
 * Exercises the me tab: signing in and registering from the nickname form, the profile's counters,
 * unread badge and game grid, the avatar crop and upload, and the photo, favourite, comment, like
 * and private-message lists it opens. Each test seeds the server with post(...) calls under its
 * own nicknames, starts the app and drives the views through the view, signIn, send and more
 * helpers. Most checks wait with await because replies arrive later. Checks made right after a
 * click expect a result the form produces itself, such as an input-check toast.
 */
package com.game;

import static com.game.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.game.bean.GamePhotoResult;
import com.game.bean.GameUser;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GameMimePageTest {
	private GameUser me;
	private GameMainPage app;
	private Activity page;
	// 服务器在各测试间共用：昵称各不相同
	private static int n;
	/**
	 * JUnit builds a new instance for each test, so this initializer runs once per test: the first
	 * test gets mime1 and mimeo1, the next mime2 and mimeo2.
	 */
	private final String mine = "mime" + ++n, his = "mimeo" + n;

	@Before
	public void setUp() throws Exception {
		GameTestSupport.setUp();
	}

	@Test
	public void signInErrorsShowToasts() throws Exception {
		player(his);
		page = currentPage(app = startApp());
		signIn("", "pwd", "login");
		// The empty-name toast is checked without waiting, as it comes from the form's own check
		// before any request.
		assertEquals("请输入昵称和密码", ShadowToast.getTextOfLatestToast());
		signIn("mimenobody", "pwd", "login");
		awaitToast("用户名不存在");
		signIn(his, "bad", "login");
		awaitToast("密码错误");
		// After the three failed attempts, no signed-in user has been saved.
		assertNull(GameUserManager.loadUser(page));
	}

	@Test
	public void registerShowsProfile() throws Exception {
		page = currentPage(app = startApp());
		signIn(mine, "pwd", "register");
		await(() -> mine.equals(text(page, "game_me_tv_name")));
		assertEquals("(0)", text(page, "game_me_tv_photo_count"));
		// The unread-count view is hidden for a new account with no messages.
		await(() -> view("game_me_tv_num").getVisibility() == View.GONE);
	}

	@Test
	public void profileShowsCountsMessagesAndGames() throws Exception {
		signUp();
		GameUser other = player(his);
		String myPost = sendPost(me, "mine", true);
		String hisPost = sendPost(other, "his", false);
		post("post/fav", "sid", me.getSid(), "tid", hisPost);
		post("post/comment", "sid", me.getSid(), "tid", hisPost, "comment", "nice");
		post("post/like", "sid", other.getSid(), "tid", myPost);
		post("post/sendmsg", "sid", other.getSid(), "uid", me.getUid(), "text", "hi");
		server().putGame(GameConfigs.gameId, "智商", "http://dl.example/1");
		// Seeded so that each counter reads exactly one: my picture post counts as a photo, plus
		// one favourite and one comment by me, one like on my post and one unread message from the
		// other player.
		showProfile();
		await(() -> "1".equals(text(page, "game_me_tv_num")) && games() == 1);
		for (String c : new String[] { "photo", "fav", "comment", "like" }) {
			assertEquals("(1)", text(page, "game_me_tv_" + c + "_count"));
		}
		// A score for a second game id should make the refresh button show two games instead of
		// one.
		post("integral/upload", "sid", me.getSid(), "gid", "g2002", "integral", "10");
		view("game_me_tv_game_update").performClick();
		await(() -> games() == 2);
	}

	@Test
	public void croppedAvatarIsUploaded() throws Exception {
		signedInProfile();
		File temp = new File("/sdcard/game_sdk/head_temp.png");
		// Without the temp file the crop result has nothing to upload, so the failure toast is
		// expected first.
		temp.delete();
		crop();
		awaitToast("上传头像失败，请重试");
		temp.getParentFile().mkdirs();
		try {
			writePng(temp);
			crop();
			awaitToast("上传头像成功");
		} finally {
			// Removed in finally so later runs start without the file.
			temp.delete();
		}
		// The profile is reopened so the head shows the saved user's new avatar URL.
		showProfile();
		await(() -> GameTestSupport.showsLoaded(view("game_me_icon_game"), GameUserManager.loadUser(page).getAvatar()));
	}

	@Test
	public void photoOpensImagePage() throws Exception {
		signedInProfile();
		sendPost(me, "pic", true);
		view("game_me_layout_photo").performClick();
		await(() -> adapterOf(page, "game_user_photo_gv_photos") != null);
		AdapterView<?> grid = view("game_user_photo_gv_photos");
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(GameImagePage.class.getName(), shown.getComponent().getClassName());
		String photos = post("post/photoList", "sid", me.getSid());
		// The started image page gets the img of the first photo the server lists for me.
		assertEquals(new Gson().fromJson(photos, GamePhotoResult.class).getData().get(0).getImg(), shown.getStringExtra("img"));
	}

	@Test
	public void favouritesListThePosts() throws Exception {
		signedInProfile();
		post("post/fav", "sid", me.getSid(), "tid", sendPost(player(his), "his post", false));
		view("game_me_layout_fav").performClick();
		// Rows are joined with "|", so the header must read exactly one favourite.
		await(() -> texts(page, "game_friend_list_lv_friends").contains("我的收藏：1条|"));
		assertTrue(texts(page, "game_friend_list_lv_friends").contains("his post"));
	}

	@Test
	public void commentsMoreShowsSecondPage() throws Exception {
		signedInProfile();
		String tid = sendPost(player(his), "his", false);
		for (int i = 1; i <= 11; i++) {
			post("post/comment", "sid", me.getSid(), "tid", tid, "comment", "c" + i);
		}
		view("game_me_layout_comment").performClick();
		await(() -> texts(page, "game_commend_list_lv_comments").contains("我的评论：11条|"));
		ListAdapter comments = adapterOf(page, "game_commend_list_lv_comments");
		// The header, ten comments and the more footer make 12; the second page adds the eleventh
		// comment, giving 13.
		assertEquals(12, comments.getCount());
		more("game_commend_list_lv_comments");
		await(() -> comments.getCount() == 13);
		for (int i = 1; i <= 11; i++) {
			assertTrue(texts(page, "game_commend_list_lv_comments").contains("|c" + i + "|"));
		}
	}

	@Test
	public void likesListWhoLiked() throws Exception {
		signedInProfile();
		GameUser other = player(his);
		post("post/like", "sid", other.getSid(), "tid", sendPost(me, "mine", false));
		view("game_me_layout_like").performClick();
		await(() -> texts(page, "game_friend_list_lv_friends").contains("我的赞：1条|" + his + "|"));
	}

	@Test
	public void privateMessagesDialogueSendAndRetry() throws Exception {
		signedInProfile();
		GameUser other = player(his);
		post("post/sendmsg", "sid", other.getSid(), "uid", me.getUid(), "text", "hi");
		view("game_me_layout_msg").performClick();
		await(() -> texts(page, "game_msg_list_lv_msgs").contains("|我的私信摘要：1条|"));
		AdapterView<?> list = view("game_msg_list_lv_msgs");
		// Row 0 is the summary header, so row 1 is the conversation with the other player. Opening
		// it replaces the list view, which is why the test checks that the view instance changed.
		list.performItemClick(null, 1, 1);
		await(() -> view("game_msg_list_lv_msgs") != list && texts(page, "game_msg_list_lv_msgs").contains("|hi|"));
		view("game_msg_list_btn_send").performClick();
		assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
		// 只有一页时点"更多"取回空页，之后照样能发
		View more = adapterOf(page, "game_msg_list_lv_msgs").getView(0, null, null).findViewById(id("game_rank_foot_btn_more"));
		more.performClick();
		await(() -> more.getVisibility() == View.VISIBLE);
		send("hello");
		await(() -> texts(page, "game_msg_list_lv_msgs").contains("|hello|"));
		// Reading the dialogue with the other player's session confirms the message reached the
		// server.
		assertTrue(post("post/pmsgDialogue", "sid", other.getSid(), "uid", me.getUid()).contains("hello"));
		assertNull(errorMark());
		// 连不上服务器：发送框关掉，消息标上错误标记；恢复后点标记重发成功
		serverDown();
		send("lost");
		Dialog lost = ShadowDialog.getLatestDialog();
		await(() -> errorMark() != null && !lost.isShowing());
		serverBack();
		errorMark().performClick();
		await(() -> errorMark() == null);
		assertTrue(post("post/pmsgDialogue", "sid", other.getSid(), "uid", me.getUid()).contains("lost"));
		// 在别处登录同一账号，本机的会话失效：发送失败，点错误标记重发
		post("account/login", "imei", "elsewhere", "mac", "m", "nickname", mine, "pwd", "pwd", "is_login", "1");
		send("again");
		await(() -> errorMark() != null);
		errorMark().performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		// The retry shows a sending dialog. Once it closes the mark is still there, because the
		// session is still invalid.
		assertTrue(sending.isShowing());
		await(() -> !sending.isShowing());
		assertNotNull(errorMark());
		// 联系人已不存在：服务器回错误，错误页留着，不被空列表盖掉
		((GameMimePage) page).onOpenDetailMsg("nobody");
		await(() -> view("game_msg_list_layout_error").getVisibility() == View.VISIBLE);
		// Sleeps and drains the main looper so that any late callback runs before the error layout
		// is checked again.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view("game_msg_list_layout_error").getVisibility());
	}

	private void send(String text) {
		((EditText) view("game_msg_list_et_content")).setText(text);
		view("game_msg_list_btn_send").performClick();
	}

	private View errorMark() {
		// Builds a fresh view for every row and returns the first visible error icon, or null when
		// none shows.
		ListAdapter a = adapterOf(page, "game_msg_list_lv_msgs");
		for (int i = 0; i < a.getCount(); i++) {
			View mark = a.getView(i, null, null).findViewById(id("game_msg_detail_item_icon_error"));
			if (mark != null && mark.getVisibility() == View.VISIBLE) {
				return mark;
			}
		}
		return null;
	}

	/** Registers this device, starts the app and waits for the profile. */
	private void signedInProfile() throws Exception {
		signUp();
		showProfile();
	}

	private void signUp() throws Exception {
		me = register(RuntimeEnvironment.getApplication(), mine, "pwd");
	}

	private void showProfile() throws Exception {
		// The app is restarted each time. The test waits for the name to show, which proves the
		// profile has loaded.
		page = openTab(app = startApp(), "game_fragment_me_choose");
		await(() -> mine.equals(text(page, "game_me_tv_name")));
	}

	private <T extends View> T view(String id) {
		return GameTestSupport.view(page, id);
	}

	/** Taps the head; the system's pick-and-crop starts and comes back done. */
	private void crop() {
		view("game_me_icon_game").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		// The pick-and-crop request goes out with request code 3 as a get-content intent; the same
		// intent is then returned with RESULT_OK.
		assertEquals(3, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, null);
	}

	private void signIn(String name, String pwd, String button) {
		((EditText) view("game_update_nickname_et_name")).setText(name);
		((EditText) view("game_update_nickname_et_pwd")).setText(pwd);
		view("game_update_nickname_btn_" + button).performClick();
	}

	private static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private int games() {
		// Returns zero while the game grid has no adapter yet, so await can poll it before the
		// profile loads.
		return adapterOf(page, "game_me_gridView") == null ? 0 : adapterOf(page, "game_me_gridView").getCount();
	}

	private void more(String id) {
		ListAdapter a = adapterOf(page, id);
		// The last row is the footer that holds the more button.
		a.getView(a.getCount() - 1, null, null).findViewById(id("game_rank_foot_btn_more")).performClick();
	}
}
