/*
 * Robolectric tests for MainActivity that build it, drive its lifecycle, touches, back key,
 * options menu, ad views, update check and high-score message, then read the results from the
 * newest "GamePlayer" log entry, the next started intent, the latest dialog or toast, and the
 * process-kill flag. The prefs helper must run before buildActivity, because the stored values are
 * read while the activity starts. Work that the activity posts to the main looper counts only
 * after idle runs it. The update-check test answers the activity's HTTP request from a local
 * server reached through proxy system properties.
 */
package com.ixravio.toss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.ixravio.nat1ve.GameView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Takes the last entry for the tag, so each assertion sees only the most recent player call;
	 * it throws if nothing was logged yet.
	 */
	private static String lastPlayerLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GamePlayer");
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * Runs every task queued on the main looper, such as ad-load reports and the work that follows
	 * a dialog click, so its effects exist before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes to the same preferences file the activity reads. A Boolean is stored as a boolean and
	 * any other value is cast to String, so a value of another type throws ClassCastException;
	 * commit writes before buildActivity runs.
	 */
	private static void prefs(String key, Object value) {
		android.content.SharedPreferences.Editor editor =
				RuntimeEnvironment.getApplication().getSharedPreferences("com.ixravio.toss", Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else editor.putString(key, (String) value);
		editor.commit();
	}

	/**
	 * Sends only a key-down event, and the newest dialog afterwards is the one that key opened.
	 */
	private static AlertDialog pressBack(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startShowsTheGameAndTakesTheSoundSetting() {
		prefs("sound", false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertFalse(activity.isFinishing());
		assertTrue(activity.layout.getChildAt(0) instanceof GameView);
		assertSame(activity.layout, activity.mobclixAdView.getParent());
		// The log line is written only when init decodes the picture, so a 64x64 entry shows the
		// game picture loaded.
		assertTrue(ShadowLog.getLogsForTag("GamePlayer").stream().anyMatch(l -> l.msg.equals("init:64x64")));
		assertFalse(MainActivity.mPlayer.soundOn);
		assertNotNull(MainActivity.mUserID);
	}

	@Test
	public void touchesReachThePlayer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE};
		for (int i = 0; i < 3; i++) {
			long now = SystemClock.uptimeMillis();
			// The expected third field is the MotionEvent action plus 32: DOWN (0) gives 32, UP
			// (1) gives 33, MOVE (2) gives 34.
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10 + i, 200, 0));
			assertEquals("onTouch:" + (10 + i) + ",200," + (32 + i), lastPlayerLog());
		}
	}

	@Test
	public void pauseAndResumeReachThePlayer() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause();
		assertEquals("pause", lastPlayerLog());
		controller.resume();
		assertEquals("resume", lastPlayerLog());
	}

	@Test
	public void backAsksToSubmitTheScore() {
		prefs("highScore", "120");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		AlertDialog dialog = pressBack(activity);
		assertEquals("   Submit Score?  ", shadowOf(dialog).getTitle());
		assertEquals("pause", lastPlayerLog());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("resume", lastPlayerLog());

		// Paused while the dialog is up: closing it leaves the player paused.
		dialog = pressBack(activity);
		controller.pause();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("pause", lastPlayerLog());
		controller.resume();

		// The positive button opens Ranking, passing the game id and the stored score "120".
		pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent ranking = shadowOf(activity).getNextStartedActivity();
		assertEquals(Ranking.class.getName(), ranking.getComponent().getClassName());
		assertEquals("com.ixravio.toss", ranking.getStringExtra("mGameID"));
		assertEquals("120", ranking.getStringExtra("mThisGameHighScore"));

		// Checked as false first, so the kill seen afterwards comes from the neutral button.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		pressBack(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void optionsMenuMailsOpensRankingAndExits() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The PopupMenu serves only to supply a real Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());

		shadowOf(activity).clickMenuItem(R.id.item_langlishleader);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertEquals(activity.getString(R.string.feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(activity).clickMenuItem(R.id.item_ranking_s);
		assertEquals(Ranking.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.item_exit);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void rankingLoadsTheLeaderboardWithTheScoreWhenOneIsStored() {
		String base = "http://ranking.example/clock?gameid=com.ixravio.toss&userid=";
		// The first pass stores no score, so its URL has no score parameter; the second stores
		// "120" and expects "&score=120" at the end.
		for (String highScore : new String[] {null, "120"}) {
			if (highScore != null) prefs("highScore", highScore);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			activity.openRanking();
			Ranking ranking = Robolectric.buildActivity(Ranking.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			// Ranking sets a bare WebView as its content view, so it is the first child of the
			// content frame.
			WebView webView = (WebView) ((android.view.ViewGroup) ranking.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(base + MainActivity.mUserID + (highScore == null ? "" : "&score=120"),
					shadowOf(webView).getLastLoadedUrl());
		}
	}

	@Test
	public void updateCheckOffersTheUpdateOnlyForFlag2() throws Exception {
		// A one-element array lets the handler lambda read the answer that each loop pass sets.
		final String[] answer = new String[1];
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game-api.php", exchange -> {
			byte[] body = answer[0].getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// With these proxy properties, the activity's plain HTTP request goes to this server,
		// which answers the path /game-api.php whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			// Only the exact line "3 com.example.game" should bring up a dialog; flag 1, an extra
			// trailing word and a non-numeric flag must not.
			for (String line : new String[] {"1 com.example.game", "3 com.example.game now", "x com.example.game",
					"3 com.example.game"}) {
				answer[0] = line + "\n";
				MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
				// The check runs on a thread named DoJob; joining it and then idling ensures both
				// the response and any dialog it posts are handled.
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.getName().equals("DoJob")) thread.join();
				}
				idle();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (!line.equals("3 com.example.game")) {
					assertNull(line, dialog);
					continue;
				}
				assertEquals("Update Available", shadowOf(dialog).getTitle());
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
				Intent market = shadowOf(activity).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, market.getAction());
				assertEquals("market://search?q=pname:com.example.game", market.getDataString());
			}
		} finally {
			// The properties are cleared even when an assertion fails, so later tests do not go
			// through the stopped server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	/**
	 * Checks that the ad view which was kept sits in the activity layout and that hideAd and
	 * showAd, after the main looper runs, set it to INVISIBLE and VISIBLE.
	 */
	private static void assertShowAndHideReach(MainActivity activity, View winner) {
		assertSame(activity.layout, winner.getParent());
		activity.hideAd();
		idle();
		assertEquals(View.INVISIBLE, winner.getVisibility());
		activity.showAd();
		idle();
		assertEquals(View.VISIBLE, winner.getVisibility());
	}

	@Test
	public void smallScreenKeepsMobclix() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(activity.admobView);
		assertEquals(MainActivity.AD_TYPE.AD_TYPE_MOBCLIX, activity.adType);
		assertShowAndHideReach(activity, activity.mobclixAdView);
	}

	@Test
	@Config(qualifiers = "w1000dp-h1600dp")
	public void largeScreenKeepsAdmob() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(activity.mobclixAdView);
		assertEquals(MainActivity.AD_TYPE.AD_TYPE_ADMOB, activity.adType);
		assertShowAndHideReach(activity, activity.admobView);
	}

	@Test
	public void newHighScoreShowsAToast() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Sending msgHighScore to the activity's handler is all it takes to produce the toast.
		activity.handler.sendEmptyMessage(activity.msgHighScore);
		idle();
		assertEquals("New highest score!You can submit score to leaderboard!", ShadowToast.getTextOfLatestToast());
	}
}
