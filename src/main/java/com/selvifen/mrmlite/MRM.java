/*
 * Runs a game from the native "game" library inside a Cocos2d-x activity and lays a banner ad view
 * over it, hidden at start. Static methods post message codes to a shared MRMHandler, which acts
 * on this activity's ad view or opens a store page. onCreate must run before any static method,
 * since each one uses the handler it creates.
 */
package com.selvifen.mrmlite;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MRM extends Cocos2dxActivity {

	static {
		System.loadLibrary("game");
	}
	
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	protected static MRMHandler handler = null;
	public AdView adView = null;
    public AdRequest adRequest = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
		// The handler needs this activity to reach adView and adRequest.
		handler = new MRMHandler();
		handler.mrm = this;
		
		adRequest = new AdRequest();
		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
												 (getWindowManager().getDefaultDisplay().getHeight() + getWindowManager().getDefaultDisplay().getHeight()) - 50);		
		addContentView(adView, adParams);
		// The ad stays hidden until showAdView posts SHOW_AD.
		adView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
	/**
	 * Posts a message rather than touching the view directly, so the work runs on the handler's
	 * thread.
	 */
	public static void showAdView() {
		Message msg = new Message();
		msg.what = MRMHandler.SHOW_AD;
	    handler.sendMessage(msg);
	}
	
	public static void hideAdView() {
		Message msg = new Message();
		msg.what = MRMHandler.HIDE_AD;
	    handler.sendMessage(msg);
	}
	
	public static void openStoreLink() {
		Message msg = new Message();
		msg.what = MRMHandler.STORE_LINK;
	    handler.sendMessage(msg);
	}
	
}
