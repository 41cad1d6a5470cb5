/*
 * Holds only the price string the store gave for a sku.
 */
package com.selvifen.mrm;

public class SkuDetails 
{
	String mPrice;
	
	SkuDetails(String price)
	{
		mPrice = price;
	}
}
