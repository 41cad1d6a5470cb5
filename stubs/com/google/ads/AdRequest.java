// Stand-in for the old ad SDK's ad request: it keeps the test devices that it names.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest
{
	public final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String deviceId)
	{
		testDevices.add(deviceId);
	}
}
