/*
 * Checks the recommend tab: both the post list and the image ad flow open the matching post's
 * detail page. The other player makes a picture post that gets three likes, a newer picture post
 * and a text-only post. The test expects the liked post first in the list, the newest picture post
 * behind the first ad image, and back to return to the list.
 */
package com.game;

import static com.game.GameTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.TextView;

import com.game.bean.GameUser;
import com.game.widget.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		String liked = sendPost(other, "liked post", true);
		sendPost(other, "newest picture", true);
		sendPost(other, "no picture", false);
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
		await(() -> "newest picture".equals(text(page, "game_post_detail_tv_content")));
		pressBack(app);
		// After back the list is looked up again, and its adapter awaited, before its first row is
		// tapped.
		await(() -> view(page, "game_recommend_lv_posts") != null);

		AdapterView<?> again = view(page, "game_recommend_lv_posts");
		await(() -> again.getAdapter().getCount() > 0);
		again.performItemClick(null, 0, 0);
		await(() -> "liked post".equals(text(page, "game_post_detail_tv_content")));
	}
}
