// Stand-in for the old ad SDK's banner: an empty view that keeps the request it was asked to load. No network.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
	public AdRequest loadedRequest = null;

	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
	}

	public void loadAd(AdRequest request)
	{
		loadedRequest = request;
	}

	public void destroy()
	{
	}
}
