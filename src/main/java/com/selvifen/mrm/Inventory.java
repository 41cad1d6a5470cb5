/*
 * Holds, per sku, the store's details and the verified purchases; an unknown sku gives null.
 */
package com.selvifen.mrm;

import java.util.HashMap;
import java.util.Map;

public class Inventory 
{
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	
	public SkuDetails getSkuDetails(String sku)
	{
		return mSkuMap.get(sku);
	}
	
	public Purchase getPurchase(String sku)
	{
		return mPurchaseMap.get(sku);
	}
}
