/*
 * Mobclix listener that logs ad events and, on a successful load, removes the activity's AdMob
 * view from its layout. activity is read in the load and click callbacks, so it has to be assigned
 * before they fire.
 */
package com.ixravio.toss;

import android.util.Log;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

class MobclixLogListener implements MobclixAdViewListener {

	MainActivity activity;
	 
    @Override
    public void a(MobclixAdView view) {
        Log.d("Mobclix", "onSuccessfulLoad");
        if(activity.admobView!=null)
        activity.layout.removeView(activity.admobView);
    }

    @Override
    public void a(MobclixAdView view, int errorId) {
        Log.d("Mobclix", "ADFail");
    }
    
    @Override  
    public boolean b(MobclixAdView view, int errorId) {  
         Log.d("Mobclix", "onOpenAllocationLoad");
         // Returns true here, unlike the listener inside MainActivity, which returns false.
         return true;  
     }  
    

    @Override
    public String a() {
        return null;
    }

    @Override
    public void a(MobclixAdView view, String url) {
    }

    @Override
    public void b(MobclixAdView view) {
    	 Log.d("Mobclix", "onAdClick:"+(activity.admobView!=null));
    	// action after there is a click
    }

    @Override
    public String b() {
        return "";
    }

}
