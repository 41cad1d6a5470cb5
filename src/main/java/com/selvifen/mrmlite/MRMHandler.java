package com.selvifen.mrmlite;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Maps each message code to an action on the MRM activity it holds. mrm must be set before the
 * first message arrives. Codes other than the three constants are ignored.
 */
public class MRMHandler extends Handler {
	
	public static final int SHOW_AD = 1;
	public static final int HIDE_AD = 2;
	public static final int STORE_LINK = 3;
	
	public MRM mrm = null;

	@Override
	public void handleMessage(Message msg) {	
		switch (msg.what)
	    {
	    	case SHOW_AD:		    	    	
	    		// A new ad is requested each time the banner is shown.
	    		mrm.adView.loadAd(mrm.adRequest);
	    		mrm.adView.setVisibility(View.VISIBLE);
	    		break;
	    	case HIDE_AD:
	    		mrm.adView.setVisibility(View.GONE);
	    		break;
	    	case STORE_LINK:
	    		// ACTION_VIEW with a market URI asks the system to open the store's details page.
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse("market://details?id=com.selvifen.mrm"));		            
	            mrm.startActivity(intent);
	            break;
	    }

	}
}
