// Stand-in for the native game engine, which is not part of this project: init draws the
// package's picture onto the frame; the other calls are only logged.
package com.ixravio.nat1ve;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.UUID;

public class GamePlayer {
	public boolean soundOn;
	private final GameView view;

	public GamePlayer(Activity activity, GameView view) {
		this.view = view;
	}

	public static String getUniqueId() {
		return UUID.randomUUID().toString();
	}

	/** Returns 0 when the package is empty or holds no picture, else 1. */
	public int init(ByteBuffer pics, int length) {
		if (pics == null || length <= 0) return 0;
		Bitmap picture = BitmapFactory.decodeByteArray(pics.array(), 0, length);
		if (picture == null) return 0;
		Log.d("GamePlayer", "init:" + picture.getWidth() + "x" + picture.getHeight());
		new Canvas(view.frame).drawBitmap(picture, (view.frame.getWidth() - picture.getWidth()) / 2,
				(view.frame.getHeight() - picture.getHeight()) / 2, null);
		view.postInvalidate();
		return 1;
	}

	public void pause() {
		Log.d("GamePlayer", "pause");
	}

	public void resume() {
		Log.d("GamePlayer", "resume");
	}

	public void onTouch(int x, int y, int action) {
		Log.d("GamePlayer", "onTouch:" + x + "," + y + "," + action);
	}
}
