// Stand-in for the AdMob ad service, which is not part of this project.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
