package com.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.game.frame.GameMainFragment;
import com.game.server.GameServer;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameCustomPreference;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameUserManager;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the server stand-in, fresh app state, waiting for replies, finding views. */
public final class GameTestSupport {
	private static final String PORT = System.getProperty("http.proxyPort");
	private static GameServer server;
	private static int devices;
	private static boolean started;

	public static GameServer server() {
		return server;
	}

	/** Starts the stand-in once, clears what the app keeps in static fields and preferences, gives a new device. */
	public static void setUp() throws Exception {
		if (server == null && !started) {
			started = true;
			try {
				server = GameServer.start(Integer.getInteger("http.proxyPort"));
			} catch (BindException alreadyRunning) {
				// one started by hand answers instead
			}
		}
		serverBack();
		Context context = RuntimeEnvironment.getApplication();
		GameCustomPreference.init(context, GameUserManager.PREFERENCE_NAME);
		GameCustomPreference.clear();
		GameConfigs.imei = "86000000000" + (++devices) + System.nanoTime() % 10000;
		GameConfigs.macAddress = "02:00:00:00:00:00";
		GameConfigs.gameId = "g1001";
		GameConfigs.gameChannelId = "c01";
		GameConfigs.sdkEnabled = true;
		GameConfigs.recommendFirst = false;
		GameMainFragment.instance = null;
		GameMimePage.instance = null;
		GameImageBitmapCache.getInstance().clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(GameConfigs.imei);
	}

	/** From now the server can't be reached, as when the network drops, until serverBack(). */
	public static void serverDown() {
		System.setProperty("http.proxyPort", "1");
	}

	public static void serverBack() {
		System.setProperty("http.proxyPort", PORT);
	}

	/** Runs the main looper and waits for background replies until done holds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Whether the view shows a bitmap loaded for url rather than a drawable resource such as the
	 * default head. Another load of the same url may replace the cached bitmap, so the two are not
	 * compared.
	 */
	public static boolean showsLoaded(ImageView view, String url) {
		return url != null && GameImageBitmapCache.getInstance().get(url) != null
				&& view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	/** Lets time pass on the main looper (the pages' delayed tasks). */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the program as a user does; 500 ms later the menu is open. */
	public static GameMainPage startApp() {
		GameMainPage app = Robolectric.buildActivity(GameMainPage.class).setup().get();
		idleFor(500);
		return app;
	}

	public static Activity openTab(GameMainPage app, String radioButton) {
		((RadioButton) app.findViewById(id(radioButton))).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return currentPage(app);
	}

	/** The activity of the current tab, the context of its content view. */
	public static Activity currentPage(GameMainPage app) {
		TabHost host = (TabHost) app.findViewById(id("game_fragment_choose_tab"));
		ViewGroup content = (ViewGroup) host.getCurrentView().findViewById(android.R.id.content);
		return (Activity) content.getChildAt(0).getContext();
	}

	/** Back with the focus in the current tab, where TabHost puts it when it shows a tab. */
	public static void pressBack(GameMainPage app) {
		currentPage(app).getWindow().getDecorView().requestFocus();
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.game");
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity page, String name) {
		return (T) page.findViewById(id(name));
	}

	public static String text(Activity page, String id) {
		TextView v = view(page, id);
		return v == null ? null : v.getText().toString();
	}

	public static ListAdapter adapterOf(Activity page, String id) {
		AdapterView<?> v = view(page, id);
		return v == null ? null : (ListAdapter) v.getAdapter();
	}

	/** What a list or grid shows, header, rows and footer, each text followed by "|". */
	public static String texts(Activity page, String id) {
		StringBuilder s = new StringBuilder("|");
		ListAdapter a = adapterOf(page, id);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			collect(a.getView(i, null, (ViewGroup) view(page, id)), s);
		}
		return s.toString();
	}

	private static void collect(View v, StringBuilder s) {
		if (v instanceof TextView) {
			s.append(((TextView) v).getText()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	public static void writePng(File file) throws Exception {
		writePng(file, 8);
	}

	public static void writePng(File file, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Sends a picture with these form fields through the app's uploader and waits for the reply. */
	private static void upload(String url, String[]... params) throws Exception {
		File png = File.createTempFile("upload", ".png");
		writePng(png);
		final int[] reply = new int[1];
		GameHttpMultipartRequest.upload(url, Arrays.asList(params), png.getPath(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				reply[0] = msg.what;
			}
		});
		await(() -> reply[0] != 0);
		png.delete();
	}

	/** The player gets an avatar, as the profile page uploads one. */
	public static void setAvatar(GameUser user) throws Exception {
		upload(GameConfigs.UPDATE_AVATAR_URL, new String[] { "sid", user.getSid() });
	}

	/** The user sends a post, its picture through the app's uploader; returns its tid. */
	public static String sendPost(GameUser user, String text, boolean picture) throws Exception {
		if (picture) {
			upload(GameConfigs.POST_SEND_URL, new String[] { "sid", user.getSid() },
					new String[] { "gid", GameConfigs.gameId }, new String[] { "text", text });
		} else {
			post("post/send", "sid", user.getSid(), "gid", GameConfigs.gameId, "text", text);
		}
		return newestPost(user).getTid();
	}

	public static GamePosts.Data newestPost(GameUser user) throws Exception {
		return new Gson().fromJson(post("post/list", "sid", user.getSid(), "gid", GameConfigs.gameId),
				GamePosts.class).getData().get(0);
	}

	/** Registers this device as a new member through the app's own sign-in. */
	public static GameUser register(Context context, String nickname, String pwd) throws Exception {
		final boolean[] signedIn = new boolean[1];
		GameAuxiliaryUtils.login(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				signedIn[0] = msg.what == GameConfigs.LOGIN_SUCCESS;
			}
		}, nickname, pwd, GameConfigs.LOGIN_WAY_REGISTER, null);
		await(() -> signedIn[0]);
		return GameUserManager.loadUser(context);
	}

	/** Another player on another device, signed up directly at the server. */
	public static GameUser player(String nickname) throws Exception {
		return new Gson().fromJson(post("account/login", "imei", "other-" + nickname, "mac", "m", "gid", GameConfigs.gameId,
				"nickname", nickname, "pwd", "pwd", "is_login", "0"), GameUser.class);
	}

	/** A call to the server as a second client would make it. */
	public static String post(String path, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(GameConfigs.BASE_URL + "/" + path).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		String reply = new String(GameAuxiliaryUtils.readStreamBytes(in), "UTF-8");
		in.close();
		return reply;
	}
}
