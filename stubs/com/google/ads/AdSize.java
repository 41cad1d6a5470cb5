// Stand-in for the old ad SDK's banner size: only the size that the game asks for.
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize();
}
