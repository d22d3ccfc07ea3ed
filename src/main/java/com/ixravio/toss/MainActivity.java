/*
 * Hosts a native game in a full-screen view, feeds it an asset package and touch input, checks for
 * app updates in the background and runs two competing banner ads. onCreate builds the view, the
 * player and both ads; onStart loads the package once and initializes the player; onPause and
 * onResume pause and resume it. Background threads and ad callbacks never touch views directly:
 * they post codes to handler, which runs on the main thread. handler then shows dialogs and
 * toasts, toggles ad visibility and removes the losing ad. The ad fields and adType are shared by
 * onCreate, the ad callbacks and handler.
 */
package com.ixravio.toss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.ixravio.nat1ve.GamePlayer;
import com.ixravio.nat1ve.GameView;
import com.mobclick.android.MobclickAgent;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class MainActivity extends Activity {
	
	public static String mLeaderBoardServer="http://ranking.example/clock";
	
	private GameView gameView ;
	
	private int screenWidth,screenHeight;
	
	public  static GamePlayer mPlayer=null;
	
	private int playerStatus;
	
    private Menu menu;
    
    public static String mUserID;
	public String pendingText=null;
	AbsoluteLayout layout;
	AdView admobView;
	boolean paused=false;
	
	ByteBuffer picsBuffer=null;
	byte[] picsBytes =null;
	  
	/**
	 * Message codes switched on in handler; each must stay distinct.
	 */
	public final  int msgHighScore=0x10001;
	public final  int msgShowAd=0x10002;
	public final  int msgHideAd=0x10003;
	public final  int msgReserved=0x10004;
	public final  int msgUpdateAvailable =0x10005;
	public final  int msgMobclixLoaded =0x10006;
	public final  int msgAdmobLoaded=0x10007;
	
	/**
	 * Stays NONE until a load message picks a winner, and show or hide requests do nothing while
	 * it is NONE.
	 */
	AD_TYPE adType=AD_TYPE.AD_TYPE_NONE;
	public  MobclixMMABannerXLAdView mobclixAdView;
	
	/**
	 * Must run on the main thread, so fetchUpdateInfo reaches it through msgUpdateAvailable.
	 */
	final void showUpdateDialog(final String packageName) {
		 new AlertDialog.Builder(this)
         .setTitle("Update Available")
         .setMessage("New version available,do you want to update?")
        
         .setPositiveButton("Update", new DialogInterface.OnClickListener() {
       	  public void onClick(DialogInterface dialog, int whichButton) {
       		
       		// Any exception from building or starting the store intent is swallowed, so the dialog
       		// just closes.
       		try {
                
           		Uri uri=Uri.parse("market://search?q=pname:"+packageName);
           		Intent intent=new Intent(Intent.ACTION_VIEW,uri);
           		
           		startActivity(intent);
           	} catch (Exception e) {
           		
           	}
       	  }
         })
         .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
       	  public void onClick(DialogInterface dialog, int whichButton) {
       		 
       		  
       	  }
       	})
         .show();
	}

	/**
	 * Blocking network call, run only from the DoJob thread in startJobThread. Only the first
	 * response line is read.
	 */
	final void fetchUpdateInfo( String mGameID) {
		 if(mGameID==null)return;
			try {
				URL url = new URL("http://games.example/game-api.php?action=geturl&extra=studio&gameid="+mGameID);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setDoInput(true);
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("accept", "*/*");

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				try {
					String line = reader.readLine();

					if (line == null)
					 return;
					
					// response line: "<flags> <package name>"
					String[] fields = line.split(" ");
					// Needs exactly two fields: "3 com.a.b" posts arg1 3 and obj "com.a.b", while
					// a line with one or three fields posts nothing.
					if (fields.length == 2) {	
						// A non-numeric flag throws here; the inner catch logs it and the finally
						// still disconnects.
						int type = Integer.parseInt(fields[0]);						
						Message message = handler.obtainMessage(msgUpdateAvailable, type, 0,fields[1]) ;					
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					conn.disconnect();
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
	}
	/**
	 * Exceptions are swallowed so that an ad SDK failure cannot abort onCreate.
	 */
	private void initMobclixAd() {
		try {
			mobclixAdView =new MobclixMMABannerXLAdView(this);
			mobclixAdView.setBackgroundColor(0xFFFFFF);			
			mobclixAdView.a( new MobclixAdViewListener() {

			    @Override
			    public void a(MobclixAdView view) {
			        Log.d("Mobclix", "onSuccessfulLoad");
			        // Lets handler decide on the main thread whether this ad replaces the AdMob
			        // banner.
			        handler.sendEmptyMessage(msgMobclixLoaded);
			    }

			    @Override
			    public void a(MobclixAdView view, int errorId) {
			        Log.d("Mobclix", "ADFail");
			    }
			    
			    @Override  
			    public boolean b(MobclixAdView view, int errorId) {  
			         Log.d("Mobclix", "onOpenAllocationLoad");
			         return false;  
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
			    	 Log.d("Mobclix", "onAdClick:"+(admobView!=null));
			    	// action after there is a click
			    }

			    @Override
			    public String b() {
			        return "";
			    }

			});
			layout.addView(mobclixAdView);
			mobclixAdView.d();
		} catch (Exception e) {
		
		}
		
	}
private void initAdmobAd() {
	if(this.isLargeScreen()){
		// Large screens get the larger IAB banner size.
		admobView = new AdView(this, AdSize.IAB_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	}else{
		admobView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
	}
	
	layout.addView(admobView);
	AdRequest request = new AdRequest();
	
	admobView.a(request);
	admobView.a(
	 new AdListener() {
 	@Override
 	public void d(Ad arg0) {
 		  // On a large screen, handler uses this to drop the Mobclix banner.
 		  handler.sendEmptyMessage(msgAdmobLoaded);
 	}
 	@Override
 	public void a(Ad arg0) {
 	}
 	@Override
 	public void a(Ad arg0, AdRequest.ErrorCode errorCode) {
 	}
 	@Override
 	public void c(Ad arg0) {
 	}
 	@Override
 	public void b(Ad arg0) {
 	}
 	});
	
}


/**
 * True if either dimension is at least 1000 pixels, so both 800x1280 and 1280x800 count as large.
 */
final boolean isLargeScreen(){
	return (screenWidth>=1000 || screenHeight>=1000);
}
    private void startJobThread() {
	new Thread(null, new Runnable() {
	    public void run() {
		try {
				    
		MainActivity.this.fetchUpdateInfo("penguintoss") ;			
		
		
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}, "DoJob").start();

    }
    
    public void showAd(){
		handler.sendEmptyMessage(msgShowAd);
	}
	public void hideAd(){
		handler.sendEmptyMessage(msgHideAd);
	}
   /**
    * Reads the whole asset raw/pics.pkg into picsBuffer through its backing array picsBytes. It
    * returns the byte count, or 0 after calling finish() when the asset is missing or short-read.
    */
   int  loadPicsPackage(){
	   int readCount = 0;
	   AssetManager mgr=getAssets();
	   String[] files = null;
	   
	   try {
		    files = mgr.list("raw");
		} catch (IOException e) {
			
		}
	   
	   // The listing is only logged.
	   Log.d("Fils",files.length+"::"+files);
	   InputStream stream=null;
	   try {
		  stream= mgr.open("raw/pics.pkg");
		} catch (IOException e) {
			
		}
	   if(stream!=null){
		   try {
			// The buffer is sized from available(), so one read must return exactly that many
			// bytes. For example, 50000 available and 50000 read keeps the data, while 49000 read
			// discards it.
			readCount = stream.available();
			picsBuffer = ByteBuffer.allocate(readCount);
		    	
			picsBytes= picsBuffer.array();
   	        int read= stream.read(picsBytes) ;
   	        if(read!=readCount){
   	        	Log.d("READ", "read:"+read);
   	        	picsBuffer=null;
   	        	picsBytes=null;
   	        }
		} catch (Exception e) {
			picsBuffer=null;
			 picsBytes=null;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	     
	   }else{
		 picsBuffer=null;
		 picsBytes=null;
		 
	   }
	   
	   
	   
	   // Both failure paths leave picsBytes null, so the activity closes and 0 is returned.
	   if(picsBytes==null){
		 finish();
		 readCount=0;
	   }
	   
	return readCount;
   }
   /**
    * Passes the package name as the game ID and the saved highScore string, which is null when
    * none is stored.
    */
   public void openRanking() {
		try {
			Intent intent = new Intent();
			String highScoreString = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).getString("highScore",null);
			intent.setClass(this, Ranking.class);
			intent.putExtra("mGameID", this.getPackageName());
			intent.putExtra("mThisGameHighScore", highScoreString);
			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
   /**
    * Created as a field on the UI thread, so every message is handled on the main thread.
    */
   final Handler handler =new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case msgHighScore:			
				
					Toast.makeText(MainActivity.this,"New highest score!You can submit score to leaderboard!", Toast.LENGTH_LONG).show();
					
				break;
			case msgShowAd:
				if(adType==AD_TYPE.AD_TYPE_ADMOB){
					if(admobView!=null){
						admobView.setVisibility(View.VISIBLE);
					}
				}else if(adType==AD_TYPE.AD_TYPE_MOBCLIX){
					if(mobclixAdView!=null){
						mobclixAdView.setVisibility(View.VISIBLE);
					}
				}
				
				break;
			case msgHideAd:
				if(adType==AD_TYPE.AD_TYPE_ADMOB){
					if(admobView!=null){
						admobView.setVisibility(View.INVISIBLE);
					}
				}else if(adType==AD_TYPE.AD_TYPE_MOBCLIX){
					if(mobclixAdView!=null){
						mobclixAdView.setVisibility(View.INVISIBLE);
					}
				}
				break;	
			case msgUpdateAvailable:{
				final int type=msg.arg1;
				final String packageName=(String) msg.obj;
				
				// Bit 0x2 of the flag decides: flag 3 shows the dialog (3&2=2), flag 1 does not.
				if(packageName!=null && (type&0x2)!=0){
					showUpdateDialog(packageName);
				}
				
			}
			break;		
			case msgMobclixLoaded:
				try {
					// On a small screen Mobclix wins: the AdMob view is removed and Mobclix
					// becomes the shown type. If AdMob was already removed, nothing changes.
					if(admobView!=null && !isLargeScreen()){
						layout.removeView(admobView);
						adType=AD_TYPE.AD_TYPE_MOBCLIX;
						admobView=null;
					}
				} catch (Exception e) {
					
				}
			
			break;		
			case msgAdmobLoaded:
				try {
					// On a large screen AdMob wins, mirroring the Mobclix case above. On a small
					// screen adType stays NONE until Mobclix loads.
					if(mobclixAdView!=null && isLargeScreen()){
						layout.removeView(mobclixAdView);
						mobclixAdView=null;
						adType=AD_TYPE.AD_TYPE_ADMOB;
					}
				} catch (Exception e) {
					
				}
			
			break;	
			}
		};
	};
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);   
        
     	DisplayMetrics dm=this.getResources().getDisplayMetrics();
		
		screenWidth=dm.widthPixels;
		screenHeight=dm.heightPixels;
		// RGB_565 frame bitmap at full display size, handed to GameView as its drawing target.
		Bitmap frameBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		gameView=new GameView(MainActivity.this,screenWidth,screenHeight,frameBitmap, 4);
		mPlayer=new GamePlayer(MainActivity.this,gameView);
		 
		playerStatus=0;
		
        layout =new AbsoluteLayout(this);
        layout.addView(gameView);
        mUserID = GamePlayer.getUniqueId();
        Log.d("GamePlayer", "generate uuid:"+mUserID);
        // Started before the ads and before the content view, so the update check runs in parallel
        // with setup.
        startJobThread();
        // Both ads are always created. Only the init order changes, and the load messages later
        // remove one of them.
        if(isLargeScreen()){
        	initMobclixAd();
        	initAdmobAd();
        }else{
        	initAdmobAd();
        	initMobclixAd();
        }
        setContentView(layout);
         
    }
    public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
    
    public void onDestroy() {
		super.onDestroy();
		 
		 try {
			 if(admobView!=null){
				admobView.a();
			 }
			 
		} catch (Exception e) {
			
		}
		
		
	}
    /**
     * Back shows a submit/exit/cancel dialog and pauses the player. Every other key goes to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean isHandled=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			AlertDialog dlg=new AlertDialog.Builder(this).setTitle(
				"   Submit Score?  ").setPositiveButton("Submit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {					
						 openRanking();
					}
				}).setNeutralButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					
					}
				}).create();
			 // Dismiss fires after any of the three buttons, so the player resumes unless onPause
			 // has already set paused.
			 dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface arg0) {
					if(mPlayer!=null && !paused)mPlayer.resume();
				}
			});
			 dlg.show();
			 mPlayer.pause();
			isHandled = false;
			
			
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			isHandled=super.onKeyDown(keyCode, event);
		}else{
			isHandled=super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		return super.onKeyUp(keyCode, event);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every handled item also falls through to return false.
		switch (item.getItemId()) {
		case R.id.item_langlishleader:	
			try {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("mailto:feedback@mail.example"));
				intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.feedback));
				startActivity(intent);
			} catch (Exception e) {
				
			}
			
			break;
		
		case R.id.item_ranking_s:
			openRanking();
			break;
		case R.id.item_exit:
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			return false;
		}

		return false;
	}
	
	
   
    public void onPause() {
		super.onPause();
		mPlayer.pause();
		MobclickAgent.onPause(this);
		// Read by the back dialog's dismiss listener so that it does not resume the player while
		// the activity is paused.
		paused=true;
	}
	public void onRestart() {
		super.onRestart();
	}
	
	public void onResume() {
				super.onResume();
				mPlayer.resume();
		
		MobclickAgent.onResume(this);
		paused=false;
	}
	public void onStart() {
		
		super.onStart();
		 
		// playerStatus 0 means the player is not initialized. The package is loaded only when no
		// bytes are held, so loadPicsPackage runs at most once per successful init.
		if(playerStatus==0){
			int reads =picsBytes==null?loadPicsPackage():0;
			playerStatus=mPlayer.init(picsBuffer, reads);
		}
		// The buffers are dropped after init whether or not it succeeded, so a later retry must
		// load them again.
		if(picsBuffer!=null){
			picsBuffer=null;
			picsBytes=null;
		}
		 
		// A failed init closes the activity.
		if(playerStatus==0){
			finish();
		}else{
		 
			try {
				SharedPreferences sp = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
					
				// Sound defaults to on when no preference is stored.
				mPlayer.soundOn=sp.getBoolean("sound",true);
			
			} catch (Exception e) {
				
			}
			
		}
		
	}
	public void onStop() {
		super.onStop();
	}
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored until init succeeds; other actions such as cancel go to the default
		// handler.
		if(playerStatus==0) return super.onTouchEvent(event);
		// the player takes 32 for down, 33 for up and 34 for move
		if(event.getAction()==MotionEvent.ACTION_DOWN){			
			 mPlayer.onTouch((int)event.getX(), (int)event.getY(), 32);	
			  
			 return true;
		}else if(event.getAction()==MotionEvent.ACTION_UP ){
			
			mPlayer.onTouch((int)event.getX(), (int)event.getY(), 33);
			
			return true;
		}else if(event.getAction()==MotionEvent.ACTION_MOVE ){
			 
			mPlayer.onTouch((int)event.getX(), (int)event.getY(), 34);			
			 
			return true;
		}
		
		return super.onTouchEvent(event);
	}

	enum AD_TYPE{
	AD_TYPE_NONE,
	AD_TYPE_ADMOB,
	AD_TYPE_MOBCLIX	
	}
}
