/*
 * Talks to the store's billing service through a bound binder, sending each request as a Parcel
 * that carries a Bundle. call does the transaction, retrieved turns setup and inventory answers
 * into an IabResult and records failures on mrm, and verified turns signed purchase JSON into a
 * Purchase. startSetup must connect first, because every later request goes through the stored
 * binder. A purchase starts in launchPurchaseFlow, which keeps its request code and listener, and
 * ends in handleActivityResult when the buy screen returns.
 */
package com.selvifen.mrm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds the store's billing service, asks it for the inventory and buys through its purchase screen.
 * A purchase counts only when its signature verifies against the public key.
 */
public class IabHelper 
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
	
	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	
	/**
	 * Must be set before any store answer fails, because retrieved writes the failure code through
	 * it.
	 */
	public MRM mrm = null;
	Context mContext;
	String mPublicKey;
	boolean mDebugLog;
	/**
	 * Binder of the connected billing service; it is null before connection and after
	 * disconnection.
	 */
	IBinder mService;
	/**
	 * The request code and listener of the one purchase waiting for its screen; a new launch
	 * replaces both, and handleActivityResult clears the listener.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx;
		mPublicKey = base64PublicKey;
	}
	
	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}
	
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// The intent targets only the store's package, so bindService either reaches that
		// package's service or returns false.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ServiceConnection connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = service;
				listener.onIabSetupFinished(retrieved(call(1, new Bundle())));
			}
			
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		// A refused bind never connects, so the listener is told at once through retrieved(null),
		// which gives code 3.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) listener.onIabSetupFinished(retrieved(null));
	}
	
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		// The task is posted rather than run inline, so the query and the listener run later on
		// the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Bundle request = new Bundle();
				// Without querySkuDetails no ITEM_ID_LIST is sent, so the store has no skus to
				// describe.
				if (querySkuDetails) request.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				Bundle answer = call(2, request);
				IabResult result = retrieved(answer);
				Inventory inventory = new Inventory();
				if (result.isSuccess())
				{
					List<String> owned = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					// Each owned purchase pairs with the signature at the same index; purchases
					// that fail verification are dropped, and a repeated sku keeps the last one.
					for (int i = 0; i < owned.size(); i++)
					{
						Purchase purchase = verified(owned.get(i), answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(i));
						if (purchase != null) inventory.mPurchaseMap.put(purchase.getSku(), purchase);
					}
					Bundle details = answer.getBundle("DETAILS");
					// DETAILS maps each sku to its price string, for example contentpack1 to
					// $1.99.
					for (String sku : details.keySet()) inventory.mSkuMap.put(sku, new SkuDetails(details.getString(sku)));
				}
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}
	
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		Bundle request = new Bundle();
		request.putString("ITEM_ID", sku);
		request.putString("DEVELOPER_PAYLOAD", extraData);
		Bundle answer = call(3, request);
		// The code is read directly rather than through retrieved, so a refused purchase is not
		// recorded as a store retrieve error.
		IabResult result = new IabResult(answer.getInt("RESPONSE_CODE"));
		if (result.isFailure())
		{
			listener.onIabPurchaseFinished(result, null);
			return;
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		// The screen's answer comes back later under this requestCode and is matched in
		// handleActivityResult.
		act.startActivityForResult(answer.getParcelable("BUY_INTENT"), requestCode);
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning false tells the caller that the result belongs to no pending purchase, so the
		// caller can handle it itself.
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		int response = 1;	// canceled
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK && data != null)
		{
			// A missing RESPONSE_CODE counts as 0, so the signature decides the outcome.
			response = data.getIntExtra("RESPONSE_CODE", 0);
			if (response == 0) purchase = verified(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			// Any nonzero store code also ends as 6 here; for example, RESULT_OK with a bad
			// signature goes 0, then null, then 6.
			if (purchase == null) response = 6;	// error
		}
		// The listener is cleared before the callback, so each purchase reports once and the
		// callback may start another.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(new IabResult(response), purchase);
		return true;
	}
	
	// A setup or inventory query's result (no answer: billing unavailable), whose failure the game reads.
	IabResult retrieved(Bundle answer)
	{
		// Bundle.getInt gives 0 when RESPONSE_CODE is absent, so an answer without a code counts
		// as success.
		int response = answer == null ? 3 : answer.getInt("RESPONSE_CODE");
		// Only failures are written, so a later success leaves the last failure code in place.
		if (response != 0) mrm.mStoreRetrieveErrorCode = response;
		return new IabResult(response);
	}
	
	// Asks the store's service: 1 setup, 2 inventory, 3 buy.
	Bundle call(int request, Bundle args)
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeBundle(args);
		try
		{
			mService.transact(request, data, reply, 0);
			args = reply.readBundle(getClass().getClassLoader());
		}
		catch (RemoteException e)
		{
			// On failure the request Bundle itself comes back, marked 6, so callers still get a
			// Bundle to read.
			args.putInt("RESPONSE_CODE", 6);	// error
		}
		if (mDebugLog) Log.d("DEBUG", "IabHelper : request " + request + " answered " + args.getInt("RESPONSE_CODE"));
		// Both Parcels return to the pool on either path.
		data.recycle();
		reply.recycle();
		return args;
	}
	
	// The signed purchase, or null when its signature doesn't verify.
	Purchase verified(String json, String signature)
	{
		try
		{
			Signature check = Signature.getInstance("SHA1withRSA");
			// A bad key, bad Base64, null input or unparsable JSON all land in the catch and give
			// null.
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			check.update(json.getBytes());
			return check.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(json) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
