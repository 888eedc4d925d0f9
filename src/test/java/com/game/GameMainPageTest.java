/*
 * Checks the main page's shell: which tab and sliding-menu state the app starts in, that each
 * radio button loads its own page class, and how back moves from a sub-page to its root and then
 * finishes the activity. The first test builds the activity itself so it can see the menu both
 * before and after it opens; the others use startApp. GameUserManager's first-login flag and
 * GameConfigs.recommendFirst choose the start tab, so they are set before the app starts.
 */
package com.game;

import static com.game.GameTestSupport.currentPage;
import static com.game.GameTestSupport.idleFor;
import static com.game.GameTestSupport.openTab;
import static com.game.GameTestSupport.pressBack;
import static com.game.GameTestSupport.startApp;
import static com.game.GameTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;

import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.view.GameUpdateNicknameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameMainPageTest {
	private static final String[] RADIOS = { "game_fragment_me_choose", "game_fragment_rans_choose",
			"game_fragment_recommend_choose", "game_fragment_show_choose", "game_fragment_friend_choose" };

	@Before
	public void setUp() throws Exception {
		GameTestSupport.setUp();
	}

	@Test
	public void firstRunOpensTheMenuOnTheMeTabWithTheSignInView() {
		GameMainPage app = Robolectric.buildActivity(GameMainPage.class).setup().get();
		assertFalse(app.getSlidingMenu().isMenuShowing());
		// The menu is closed right after setup and is open only after the main looper has run for
		// 500 ms.
		idleFor(500);
		assertTrue(app.getSlidingMenu().isMenuShowing());
		for (String radio : RADIOS) {
			assertTrue(radio, view(app, radio).isShown());
		}
		assertEquals("me", ((TabHost) view(app, "game_fragment_choose_tab")).getCurrentTabTag());
		// The first child of the current page's content view is the view that page is showing,
		// here the nickname sign-in form.
		View signIn = ((android.view.ViewGroup) currentPage(app).findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(signIn instanceof GameUpdateNicknameView);

		// The pop button toggles the menu: one click closes it, the next opens it again.
		view(app, "game_fragment_btn_pop").performClick();
		assertFalse(app.getSlidingMenu().isMenuShowing());
		view(app, "game_fragment_btn_pop").performClick();
		assertTrue(app.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void laterRunsStartOnTheRankTabOrOnRecommend() throws Exception {
		GameUserManager.setFirstLogin(org.robolectric.RuntimeEnvironment.getApplication(), false);
		assertTrue(currentPage(startApp()) instanceof GameRankPage);

		// A fresh setUp before the second start, with the first-login flag cleared again, so only
		// recommendFirst differs between the two starts.
		GameTestSupport.setUp();
		GameUserManager.setFirstLogin(org.robolectric.RuntimeEnvironment.getApplication(), false);
		GameConfigs.recommendFirst = true;
		assertTrue(currentPage(startApp()) instanceof GameRecommendPage);
	}

	@Test
	public void eachRadioButtonSwitchesToItsTab() {
		GameMainPage app = startApp();
		Class<?>[] pages = { GameMimePage.class, GameRankPage.class, GameRecommendPage.class, GameShowPage.class,
				GameFriendPage.class };
		// Walks the radios from the friend tab back to the me tab; pages[i] matches RADIOS[i] by
		// index.
		for (int i = pages.length - 1; i >= 0; i--) {
			assertEquals(pages[i], openTab(app, RADIOS[i]).getClass());
		}
	}

	@Test
	public void backInASubPageReturnsToItsRootAndBackAtTheRootFinishes() {
		GameMainPage app = startApp();
		GameShowPage page = (GameShowPage) openTab(app, "game_fragment_show_choose");
		idleFor(200);
		// The send button opens a sub-page inside the show tab; the first back returns to the
		// GameShowView root and opens the menu instead of finishing.
		view(page, "game_show_btn_send").performClick();
		pressBack(app);
		assertTrue(app.getSlidingMenu().isMenuShowing());
		assertFalse(app.isFinishing());
		assertTrue(((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)
				instanceof com.game.view.GameShowView);

		idleFor(200);
		// At the root, a second back closes the menu and finishes the activity.
		pressBack(app);
		assertFalse(app.getSlidingMenu().isMenuShowing());
		assertTrue(app.isFinishing());
	}
}
