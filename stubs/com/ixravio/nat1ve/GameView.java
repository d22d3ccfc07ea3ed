// Stand-in for the native game engine's view, which is not part of this project: it shows the
// frame bitmap that GamePlayer draws on.
package com.ixravio.nat1ve;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class GameView extends View {
	final Bitmap frame;

	public GameView(Context context, int width, int height, Bitmap frame, int mode) {
		super(context);
		this.frame = frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(frame, 0, 0, null);
	}
}
