package com.game;

import static com.game.GameTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.widget.ViewFlow;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRecommendPageTest {

	@Before
	public void setUp() throws Exception {
		GameTestSupport.setUp();
	}

	@Test
	public void adsAndListOpenThePosts() throws Exception {
		// the stand-in keeps other tests' posts: new names, and enough likes to come first
		String n = "" + System.nanoTime();
		GameUser other = player("he" + n);
		String liked = sendWithPicture(other, "liked post");
		sendWithPicture(other, "newest picture");
		post("post/send", "sid", other.getSid(), "gid", GameConfigs.gameId, "text", "no picture");
		for (String fan : new String[] { "a", "b", "c" }) {
			post("post/like", "sid", player(fan + n).getSid(), "tid", liked);
		}
		register(RuntimeEnvironment.getApplication(), "me" + n, "pwd");
		GameMainPage app = startApp();
		Activity page = openTab(app, "game_fragment_recommend_choose");
		AdapterView<?> list = view(page, "game_recommend_lv_posts");
		await(() -> list.getAdapter().getCount() > 0);
		assertEquals("liked post", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

		ViewFlow ads = view(page, "game_recommend_viewflow");
		ads.findViewById(id("game_image_item_imgView")).performClick();
		await(() -> "newest picture".equals(content(page)));
		// the hidden tab widget holds the main window's focus here, so back goes to the tab's page itself
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		await(() -> view(page, "game_recommend_lv_posts") != null);

		AdapterView<?> again = view(page, "game_recommend_lv_posts");
		await(() -> again.getAdapter().getCount() > 0);
		again.performItemClick(null, 0, 0);
		await(() -> "liked post".equals(content(page)));
	}

	private static String content(Activity page) {
		TextView v = view(page, "game_post_detail_tv_content");
		return v == null ? null : v.getText().toString();
	}

	private static String sendWithPicture(GameUser user, String text) throws Exception {
		File png = File.createTempFile("post", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[] { "sid", user.getSid() });
		params.add(new String[] { "gid", GameConfigs.gameId });
		params.add(new String[] { "text", text });
		final int[] done = new int[1];
		GameHttpMultipartRequest.upload(GameConfigs.POST_SEND_URL, params, png.getPath(),
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						done[0] = msg.what;
					}
				});
		await(() -> done[0] == 1014);
		return new Gson().fromJson(post("post/list", "sid", user.getSid(), "gid", GameConfigs.gameId),
				GamePosts.class).getData().get(0).getTid();
	}
}
