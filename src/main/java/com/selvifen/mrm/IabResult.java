/*
 * Wraps one store response code: 0 is success, and every other code is failure.
 */
package com.selvifen.mrm;

public class IabResult 
{
	int mResponse;
	
	IabResult(int response)
	{
		mResponse = response;
	}
	
	public boolean isSuccess()
	{
		return mResponse == 0;
	}
	
	public boolean isFailure()
	{
		return !isSuccess();
	}
	
	public String toString()
	{
		return "IabResult: response " + mResponse;
	}
}
