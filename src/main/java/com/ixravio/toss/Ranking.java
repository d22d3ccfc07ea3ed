package com.ixravio.toss;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the leaderboard page for the game, user and, when one was given, high score.
 */
public class Ranking extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = MainActivity.mLeaderBoardServer + "?gameid=" + getIntent().getStringExtra("mGameID")
				+ "&userid=" + MainActivity.mUserID;
		String highScore = getIntent().getStringExtra("mThisGameHighScore");
		if (highScore != null) url += "&score=" + highScore;
		WebView webView = new WebView(this);
		webView.loadUrl(url);
		setContentView(webView);
	}
}
