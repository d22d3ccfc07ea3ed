// Stand-in for the AdMob ad service, which is not part of this project.
package com.google.ads;

public interface AdListener {
	/** The ad loaded. */
	void d(Ad ad);

	void a(Ad ad);

	void a(Ad ad, AdRequest.ErrorCode errorCode);

	void c(Ad ad);

	void b(Ad ad);
}
