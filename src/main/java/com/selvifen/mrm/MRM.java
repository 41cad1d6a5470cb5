/*
 * Runs the Cocos2d-x game activity, loads the native "game" library and connects in-app billing
 * for one content pack to static methods that callers poll. onCreate creates the handler and
 * starts the billing helper's setup. When setup succeeds, the inventory query runs, and its
 * listener fills in the premium flag, the price and the retrieved flag. The static entry points
 * wait for setup through StoreIsOK and then post message 1 (gather info) or 2 (purchase) to the
 * handler. Purchase results return through onActivityResult to the helper, whose purchase listener
 * sets the completion and premium flags; all of this state lives in static fields.
 */
package com.selvifen.mrm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MRM extends Cocos2dxActivity 
{
	
	/**
	 * Runs once when the class loads, before any instance exists, so the native library is present
	 * before onCreate runs.
	 */
	static
	{
		System.loadLibrary("game");
	}

	// --- GooglePlay & Amazon Store Stuff

	IabHelper mPlayHelper;
	static final String SKU_PREMIUM = "contentpack1";
	static final String AMAZON_SKU_PREMIUM = "MRM.dlc.contentpack1";
	/**
	 * Request code passed with the purchase flow; onActivityResult offers every result to the
	 * helper first.
	 */
	static final int RC_REQUEST = 10001;	
	static String mPurchasePrice;
	static final boolean mUsesAmazonStore = false;
	/**
	 * These flags are static so the static query methods can read them without an instance; the
	 * listener callbacks write them.
	 */
	static boolean mPlaySetupOK = false;
	static boolean mPlaySetupFinished = false;
	static boolean mPurchaseAttemptComplete = false;
	static boolean mIsPremium = false;
	static boolean mInventoryRetrieved = false;
	static boolean mInventoryRequested = false;
	static int mStoreRetrieveErrorCode = 0;
	
	// ------------		
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	/**
	 * The static methods that post messages use mHandler, which is assigned here before billing
	 * setup starts.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHandler = new MRMHandler();
		mHandler.mrm = this;		// lets the handler call back into this activity
		initGooglePlay();
	}
	
	protected void initAmazonStore()
	{
		Log.d("DEBUG", "initAmazonStore");
	}
	
	protected void initGooglePlay()
	{
		Log.d("DEBUG", "initGooglePlay");
		
		// Let's reset the state flags in case of previous attempts
		mPlaySetupOK = false;
		mPlaySetupFinished = false;
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        mPlayHelper = new IabHelper(this, base64EncodedPublicKey);
        mPlayHelper.mrm = this;
        
        // enable debug logging (for a production application, you should set this to false).
        mPlayHelper.enableDebugLogging(true);
       
        mPlayHelper.startSetup(new 
                IabHelper.OnIabSetupFinishedListener() 
                {
                    public void onIabSetupFinished(IabResult result) 
                    {
                        Log.d("DEBUG", "onIabSetupFinished : " + result.toString());
                        // A failed setup is marked finished but not OK, so StoreIsOK returns false
                        // instead of waiting forever.
                        if (!result.isSuccess())
                        {
                            mPlaySetupFinished = true;
                        	Log.d("DEBUG", "onIabSetupFinished result false");
                            return;
                        }
                        else Log.d("DEBUG", "onIabSetupFinished result true. Querying inventory...");
                        
                        mPlaySetupOK = true;
                        mPlaySetupFinished = true;
                        
                        queryInventory();
                    }
                });
        
        Log.d("DEBUG", "initGooglePlay done.");
	}
	
	public void queryInventory()
	{
		// Repeated calls while a query is in flight do nothing; the inventory listener clears the
		// flag again.
		if (mInventoryRequested ) return;	// a query is already pending
		mInventoryRequested = true;
		mInventoryRetrieved = false;
		
        Log.d("DEBUG", "GooglePlay : queryInventoryAsync");
        // The first argument true requests SKU details as well as purchases, which is where the
        // price comes from.
        ArrayList<String> moreSkus = new ArrayList<String>();
        moreSkus.add(SKU_PREMIUM);    
        mPlayHelper.queryInventoryAsync(true, moreSkus, mPlayGotInventoryListener);
        Log.d("DEBUG", "GooglePlay : queryInventoryAsync called");	
	}
	
	public void doPurchase()
	{
		Log.d("DEBUG", "doPurchase");
		String payload = "";
    	Log.d("DEBUG", "GooglePlay : launchPurchaseFlow");
        mPlayHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPlayPurchaseFinishedListener, payload);			
	}
	
	IabHelper.QueryInventoryFinishedListener mPlayGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	    {
			Log.d("DEBUG", "QueryInventoryFinishedListener called");
			// Cleared on both success and failure, so a later queryInventory can run again.
			mInventoryRequested = false;
			if (result.isFailure()) 
			{
				Log.d("DEBUG", "QueryInventoryFinishedListener failed");
			}
			else 
			{
				Log.d("DEBUG", "QueryInventoryFinishedListener OK");
				Purchase packPurchase = inventory.getPurchase(SKU_PREMIUM);
				// Premium only when the inventory holds a purchase for this SKU and the payload
				// check accepts it.
				mIsPremium = (packPurchase != null && verifyDeveloperPayload(packPurchase));
				SkuDetails premiumDetails = inventory.getSkuDetails(SKU_PREMIUM);
				mPurchasePrice = premiumDetails.mPrice;
				mInventoryRetrieved = true;
			}
		}
    };
	
	IabHelper.OnIabPurchaseFinishedListener mPlayPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	Log.d("DEBUG", "PurchaseFinished");
            // Set before the result is checked, so a failed or cancelled attempt also counts as
            // complete.
            mPurchaseAttemptComplete = true;
            if (result.isFailure()) 
            {
            	Log.d("DEBUG", "Purchase failed");
                return;
            }      
            if (!verifyDeveloperPayload(purchase)) 
            {
                return;
            }
            
            if (purchase.getSku().equals(SKU_PREMIUM)) 
            {
            	Log.d("DEBUG", "Purchase OK!");
                mIsPremium=true;
            }
      }
	};		
	
	/**
	 * Blocks the calling thread, checking every 500 ms until the setup callback sets
	 * mPlaySetupFinished. An interrupt is swallowed and the loop keeps going. The return value
	 * tells whether setup succeeded.
	 */
	public static boolean StoreIsOK()
	{
		while(mPlaySetupFinished != true) // wait until the store setup has finished
		{
			try { Thread.sleep(500); }
			catch(InterruptedException ex) {}
		}
		return mPlaySetupOK;
	}
	
	public static void gatherPurchaseInfo()
	{
		Log.d("DEBUG", "gatherPurcahseInfo called");
		// Message 1 is posted only when setup succeeded; otherwise the call returns quietly after
		// waiting.
		if (StoreIsOK())
		{
	        Message msg = new Message();
	        msg.what = 1;	// gather purchase info
	        mHandler.sendMessage(msg);
		}
	}
	
	public static boolean storeHasPurchasableContent()
	{
		// Returns false when setup failed, and also while the inventory query is pending or after
		// it failed.
		if (!StoreIsOK()) return false;
		return mInventoryRetrieved;
	}
	
	public static void initiatePurchaseAttempt()
	{
		Log.d("DEBUG", "initiatePurchaseAttempt");
		// Reset before posting, so a caller polling purchaseAttemptIsComplete sees false until the
		// purchase listener runs.
		mPurchaseAttemptComplete = false;
		
        Message msg = new Message();
        msg.what = 2;	// purchase premium content
  
        mHandler.sendMessage(msg);
	}
	
	public static String getPurchasePriceString()
	{
		// Stays null until an inventory query succeeds.
		return mPurchasePrice;
	}
	
	public static int getStoreRetrieveErrorCode()
	{
		return mStoreRetrieveErrorCode;
	}
	
	public static boolean purchaseAttemptIsComplete()
	{
		return mPurchaseAttemptComplete;
	}
	
	public static boolean RequiresMipmapsHack()
	{
		// Calling equals on the literal means a null MODEL gives false rather than throwing.
		return "Kindle Fire".equals(Build.MODEL);
	}
	
	public static boolean purchaseWasSuccessful()
	{
		Log.d("DEBUG", "purcahseWasSuccessful : " + mPurchaseAttemptComplete + mIsPremium);
		// mIsPremium may already be true from the inventory query. For example, a failed attempt
		// (complete = true) by a user who already owns the pack returns true && true = true.
		return mPurchaseAttemptComplete && mIsPremium;
	}
	
	public static boolean premiumContentPurchased()
	{
		return mIsPremium;
	}		
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DEBUG", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
       	// Results the helper does not claim go to the superclass handling.
       	if (!mPlayHelper.handleActivityResult(requestCode, resultCode, data)) 
       	{
            super.onActivityResult(requestCode, resultCode, data);
        }
        else 
        {
            Log.d("DEBUG", "onActivityResult handled by IABUtil.");
        }
    }
    
    /** 
    * Verifies the developer payload of a purchase.
    */
    boolean verifyDeveloperPayload(Purchase p) 
    {
        String payload = p.getDeveloperPayload();
        return true;	// TODO
    }	
	
	// --- Handler stuff
	
	protected static MRMHandler mHandler = null;
}
