// Stand-in for the Mobclix ad service, which is not part of this project.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	/** The ad loaded. */
	void a(MobclixAdView view);

	void a(MobclixAdView view, int errorId);

	boolean b(MobclixAdView view, int errorId);

	String a();

	void a(MobclixAdView view, String url);

	void b(MobclixAdView view);

	String b();
}
