/*
 * Drives the friend tab end to end: friendTab registers the device's player, has other players
 * follow him through the server and starts the app on that tab. Each test then checks what the
 * friend grid and the paged all-friends list show. Names carry the per-test suffix n, so rows left
 * on the server by earlier tests never match. Rows are opened with performItemClick or the
 * footer's more button, and the profile is recognised by its name view.
 */
package com.game;

import static com.game.GameTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.game.bean.GameFriends;
import com.game.bean.GameUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameFriendPageTest {
	private static final String GRID = "game_friend_gv_friends";
	private static final String LIST = "game_friend_list_lv_friends";
	private String n;
	private GameMainPage app;

	@Before
	public void setUp() throws Exception {
		GameTestSupport.setUp();
		// nanoTime modulo 10000000 keeps at most seven digits, e.g. 123456789012 gives "6789012".
		n = Long.toString(System.nanoTime() % 10000000);
	}

	@Test
	public void followerShowsInGridAndOpensProfile() throws Exception {
		Activity page = friendTab(1);
		// With a single follower the grid holds exactly that player, so the joined row texts are
		// "|f1" + n + "|".
		await(() -> texts(page, GRID).equals("|f1" + n + "|"));
		((AdapterView<?>) view(page, GRID)).performItemClick(null, 0, 0);
		await(() -> ("f1" + n).equals(text(page, "game_friend_detail_tv_name")));
	}

	@Test
	public void allFriendsListPagesOpensProfileAndBackReturnsToGrid() throws Exception {
		Activity page = friendTab(11);
		await(() -> adapterOf(page, GRID) != null);
		view(page, "game_friend_btn_all").performClick();
		await(() -> texts(page, LIST).startsWith("|我的好友：11人|f11" + n + "|"));
		ListAdapter list = adapterOf(page, LIST);
		// The counts imply a first page of ten: one header row, followers f11 down to f2, and the
		// footer make 12.
		assertEquals(12, list.getCount());
		// Row 0 is the header, so row 1 is f11, the newest follower and the only one given an
		// avatar.
		String avatar = ((GameFriends.Data) list.getItem(1)).getAvatar();
		ImageView head = list.getView(1, null, view(page, LIST)).findViewById(id("game_friend_adapter_icon_head"));
		await(() -> GameTestSupport.showsLoaded(head, avatar));
		// Row 11 is the last of the 12 rows, the footer with the more button; the second page adds
		// f1 just before the load-more footer, giving 13.
		list.getView(11, null, null).findViewById(id("game_rank_foot_btn_more")).performClick();
		await(() -> list.getCount() == 13 && texts(page, LIST).contains("|f1" + n + "|加载更多|"));
		((AdapterView<?>) view(page, LIST)).performItemClick(null, 1, 1);
		await(() -> ("f11" + n).equals(text(page, "game_friend_detail_tv_name")));
		// Back must leave the profile and return to the grid, with f11 still first.
		pressBack(app);
		assertNull(view(page, "game_friend_detail_tv_name"));
		await(() -> texts(page, GRID).startsWith("|f11" + n + "|"));
	}

	/** The user signs in, then that many other players follow him, newest last with an avatar; opens the friend tab. */
	private Activity friendTab(int followers) throws Exception {
		GameUser me = register(RuntimeEnvironment.getApplication(), "me" + n, "pwd");
		for (int i = 1; i <= followers; i++) {
			GameUser follower = player("f" + i + n);
			post("account/follow", "sid", follower.getSid(), "uid", me.getUid());
			if (i == followers) {
				setAvatar(follower);
			}
		}
		// app is kept in the field so the tests can press back on the same main page.
		return openTab(app = startApp(), "game_fragment_friend_choose");
	}
}
