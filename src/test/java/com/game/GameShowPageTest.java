/*
 * Covers the show tab: the newest-first post list and its more footer, writing text and picture
 * posts, the post detail's like, favourite, comment and reply actions, and image download and
 * decoding. setUp creates the other player for every test, while openShow registers the device's
 * player and starts the app on the tab. list() and rows() read the post list and fall back to the
 * detail's comment list once the post list is gone, so the same helpers serve both pages.
 */
package com.game;

import static com.game.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.game.bean.GamePostComment;
import com.game.bean.GameUser;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameFindImg;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameIOUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GameShowPageTest {
	private GameMainPage app;
	private Activity page;
	private GameUser me;
	private GameUser other;
	// the stand-in lives through all tests: names are new in each
	private String myName = "me" + System.nanoTime(), hisName = "he" + System.nanoTime();

	@Before
	public void setUp() throws Exception {
		GameTestSupport.setUp();
		other = player(hisName);
	}

	@Test
	public void listIsNewestFirstWithMore() throws Exception {
		for (int i = 1; i <= 11; i++) {
			sendPost(other, "p" + i, false);
		}
		openShow();
		// The first page shows ten posts, p11 down to p2, plus the more footer: 11 rows and no
		// header. Row 10 is that footer.
		assertEquals(11, list().getCount());
		assertTrue(rows().indexOf("|p11|") < rows().indexOf("|p10|"));
		assertFalse(rows().contains("|p1|"));
		list().getView(10, null, null).findViewById(id("game_rank_foot_btn_more")).performClick();
		await(() -> rows().contains("|p1|"));
	}

	@Test
	public void headOpensWritersProfile() throws Exception {
		sendPost(other, "hello", false);
		openShow();
		list().getView(0, null, null).findViewById(id("game_show_item_iv_head")).performClick();
		await(() -> hisName.equals(text(page, "game_friend_detail_tv_name")));
	}

	@Test
	public void sendTextPost() throws Exception {
		String old = sendPost(other, "old", false);
		openShow();
		view(page, "game_show_btn_send").performClick();
		view(page, "game_post_send_btn_send").performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Sending with no text posts nothing, so the newest post is still the other player's old
		// one.
		assertEquals(old, newestPost(me).getTid());
		((EditText) view(page, "game_post_send_et_text")).setText("first post");
		view(page, "game_post_send_btn_send").performClick();
		// Sending returns to the show list, whose first row is now my nickname as the writer of
		// the new post.
		await(() -> view(page, "game_show_lv_posts") != null && rows().startsWith("|" + myName + "|"));
		assertTrue(rows().indexOf("|first post|") < rows().indexOf("|old|"));
	}

	@Test
	public void picturePostCountsInPhotosAndOpensImage() throws Exception {
		openShow();
		view(page, "game_show_btn_send").performClick();
		view(page, "game_post_send_iv_img").performClick();
		ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The pick intent carries an output Uri. A PNG is written at its path before the result is
		// returned, so the page has an image to load.
		writePng(new java.io.File(out.getPath()));
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, null);
		assertTrue(((ImageView) view(page, "game_post_send_iv_img")).getDrawable() instanceof BitmapDrawable);
		((EditText) view(page, "game_post_send_et_text")).setText("with picture");
		view(page, "game_post_send_btn_send").performClick();
		await(() -> view(page, "game_show_lv_posts") != null && rows().contains("|with picture|"));
		// The server's user info counts the picture post as one photo.
		assertEquals(1, new Gson().fromJson(post("account/userinfo", "sid", me.getSid()), GameUser.class).getPhotoCount());

		openFirstPost();
		await(() -> "with picture".equals(text(page, "game_post_detail_tv_content")));
		view(page, "game_post_detail_iv_img").performClick();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(GameImagePage.class.getName(), shown.getComponent().getClassName());
		// The image page gets the img of my newest post.
		assertEquals(newestPost(me).getImg(), shown.getStringExtra("img"));
	}

	@Test
	public void pictureIsFetchedAgainAfterAFailedDownloadAndDecodedScaledDown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		sendPost(other, "pic", true);
		String img = newestPost(other).getImg();
		// toHttpUrl leaves an https URL unchanged, and md5 gives the standard MD5 hex of "a".
		assertEquals("https://cdn.example/https.png", GameAuxiliaryUtils.toHttpUrl("https://cdn.example/https.png"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", GameAuxiliaryUtils.md5("a"));
		// 断网时取图失败，不留下空文件；网络恢复后同一张图取得到
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cached file for this image, named by the MD5 of its file name, is deleted so the
		// fetch must go over the network.
		new File(GameConfigs.IMAGE_DIR + GameAuxiliaryUtils.md5(GameIOUtil.getFileName(img))).delete();
		serverDown();
		assertNull(new GameFindImg().fetchRemoteBitmap(context, img, 1011));
		serverBack();
		assertNotNull(new GameFindImg().fetchRemoteBitmap(context, img, 1011));
		File big = File.createTempFile("big", ".png");
		writePng(big, 512);
		// Decoding a PNG 512 pixels wide yields a bitmap 128 wide, a quarter of the width.
		assertEquals(128, GameFindImg.decodeFile(context, big.getPath(), 1011).getWidth());
		big.delete();
	}

	@Test
	public void detailLikeFavouriteCommentAndReply() throws Exception {
		setAvatar(other);
		String tid = sendPost(other, "his post", false);
		openShow();
		openFirstPost();
		// The detail first shows zero likes. After my like it shows one, and the liker grid holds
		// my nickname.
		await(() -> "赞(0)".equals(text(page, "game_post_detail_btn_like")));
		assertEquals("his post", text(page, "game_post_detail_tv_content"));
		view(page, "game_post_detail_btn_like").performClick();
		await(() -> "赞(1)".equals(text(page, "game_post_detail_btn_like")) && likers().getCount() == 1);
		assertEquals(myName, ((TextView) likers().getView(0, null, null)
				.findViewById(id("game_post_detail_item_like_tv_name"))).getText().toString());
		view(page, "game_post_detail_btn_fav").performClick();
		await(() -> "收藏(1)".equals(text(page, "game_post_detail_btn_fav")));

		view(page, "game_post_detail_btn_comment").performClick();
		// Commenting with an empty box gives the toast at once, without waiting.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		post("post/comment", "sid", other.getSid(), "tid", tid, "comment", "c1");
		comment("mine");
		await(() -> rows().contains("|c1|") && rows().contains("|mine|"));
		AdapterView<?> comments = view(page, "game_post_detail_lv_comments");
		// 行被复用给另一条评论后，它上次未完成的头像加载不再落到这一行
		String avatar = new Gson().fromJson(post("account/userinfo", "sid", other.getSid()), GameUser.class).getAvatar();
		// The bitmap cache is cleared so the avatar is not already in memory when the rows are
		// built.
		GameImageBitmapCache.getInstance().clear();
		View reused = list().getView(commentBy(hisName), null, comments);
		list().getView(commentBy(myName), reused, comments);
		ImageView fresh = list().getView(commentBy(hisName), null, comments).findViewById(id("game_post_detail_item_icon_head"));
		await(() -> GameTestSupport.showsLoaded(fresh, avatar));
		Drawable head = ((ImageView) reused.findViewById(id("game_post_detail_item_icon_head"))).getDrawable();
		assertEquals(page.getResources().getIdentifier("game_default_head", "drawable", "com.game"),
				shadowOf(head).getCreatedFromResId());
		// Row 1 is the other player's comment, so my next comment becomes a reply addressed to
		// him.
		comments.performItemClick(null, 1, 1);
		comment("r");
		await(() -> rows().contains("|回复@" + hisName + ":r|"));
		GameUser his = new Gson().fromJson(post("account/userinfo", "sid", other.getSid()), GameUser.class);
		// The other player's user info counts the one like his post got.
		assertEquals(1, his.getLikeCount());
	}

	private void openShow() throws Exception {
		me = register(RuntimeEnvironment.getApplication(), myName, "pwd");
		page = openTab(app = startApp(), "game_fragment_show_choose");
		await(() -> view(page, "game_show_lv_posts").getVisibility() == View.VISIBLE);
	}

	private void openFirstPost() {
		AdapterView<?> posts = view(page, "game_show_lv_posts");
		posts.performItemClick(null, 0, 0);
	}

	private void comment(String text) {
		((EditText) view(page, "game_post_detail_et_comment")).setText(text);
		view(page, "game_post_detail_btn_comment").performClick();
	}

	private ListAdapter list() {
		ListAdapter a = adapterOf(page, "game_show_lv_posts");
		// Falls back to the comment list when the post list is gone because a detail page is open.
		return a == null ? adapterOf(page, "game_post_detail_lv_comments") : a;
	}

	private String rows() {
		String rows = texts(page, "game_show_lv_posts");
		// An empty join, "|", from the post list makes it read the comment rows instead.
		return rows.equals("|") ? texts(page, "game_post_detail_lv_comments") : rows;
	}

	private int commentBy(String nickname) {
		// Returns the first comment row written by the nickname, skipping rows that are not
		// comments, or -1 if there is none.
		for (int i = 0; i < list().getCount(); i++) {
			Object item = list().getItem(i);
			if (item instanceof GamePostComment.Data && nickname.equals(((GamePostComment.Data) item).getNickname())) {
				return i;
			}
		}
		return -1;
	}

	private ListAdapter likers() {
		return adapterOf(page, "game_post_detail_gv_likes");
	}
}
