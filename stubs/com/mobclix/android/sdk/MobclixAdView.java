// Stand-in for the Mobclix ad service, which is not part of this project: a view whose every
// load succeeds, reported later on the main thread.
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends View {
	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();

	public MobclixAdView(Context context) {
		super(context);
	}

	/** Adds a listener. */
	public void a(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	/** Loads an ad. */
	public void d() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (MobclixAdViewListener listener : listeners) listener.a(MobclixAdView.this);
			}
		});
	}
}
