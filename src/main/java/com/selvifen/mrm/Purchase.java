/*
 * Parses purchase JSON: productId is required, so without it a JSONException is thrown, and
 * developerPayload is an empty string when absent.
 */
package com.selvifen.mrm;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase 
{
	String mSku;
	String mDeveloperPayload;
	
	Purchase(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}
	
	public String getSku()
	{
		return mSku;
	}
	
	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
