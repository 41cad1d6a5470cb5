package com.selvifen.mrm;

import android.os.Handler;
import android.os.Message;

public class MRMHandler extends Handler 
{
	
	public MRM mrm = null;

	@Override
	public void handleMessage(Message msg) 
	{
		// Codes other than these two are ignored.
		switch (msg.what)
		{
			case 1:		// gather purchase info
				mrm.queryInventory();
				break;
			case 2:		// purchase premium content
				mrm.doPurchase();
				break;
		}
	}
}
