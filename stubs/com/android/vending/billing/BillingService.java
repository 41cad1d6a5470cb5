// Stand-in for the store's billing service that IabHelper binds to. It lists a catalogue (sku to price)
// that whoever runs it fills, and sells nothing. With failCode set, every request gets that code.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BillingService extends Service
{
	public final Map<String, String> catalogue = new HashMap<String, String>();
	public int failCode;

	@Override
	public IBinder onBind(Intent intent)
	{
		return new Binder()
		{
			@Override
			protected boolean onTransact(int request, Parcel data, Parcel reply, int flags)
			{
				Bundle args = data.readBundle(getClassLoader());
				Bundle answer = new Bundle();
				if (request == 2)	// inventory: the details of the skus asked for, no purchases
				{
					Bundle details = new Bundle();
					ArrayList<String> skus = args.getStringArrayList("ITEM_ID_LIST");
					for (String sku : catalogue.keySet())
					{
						if (skus != null && skus.contains(sku)) details.putString(sku, catalogue.get(sku));
					}
					answer.putBundle("DETAILS", details);
					answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				}
				if (request == 3 && catalogue.containsKey(args.getString("ITEM_ID")))	// buy
				{
					answer.putParcelable("BUY_INTENT", new Intent(BillingService.this, BuyScreen.class));
				}
				else if (request == 3) answer.putInt("RESPONSE_CODE", 4);	// item unavailable
				if (failCode != 0) answer.putInt("RESPONSE_CODE", failCode);
				reply.writeBundle(answer);
				return true;
			}
		};
	}

	public static class BuyScreen extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
