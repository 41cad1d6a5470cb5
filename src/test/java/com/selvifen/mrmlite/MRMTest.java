/*
 * Robolectric tests of the lite MRM's hidden ad banner, its show and hide messages and its store
 * link, run under the lite manifest. Calls post work to the main looper, so each test idles the
 * looper before it checks views or started activities.
 */
package com.selvifen.mrmlite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = "src/lite/AndroidManifest.xml")
public class MRMTest
{
	/**
	 * JUnit makes a new instance per test, so each test gets a freshly set-up activity.
	 */
	MRM mrm = Robolectric.buildActivity(MRM.class).setup().get();

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startAddsHiddenBanner()
	{
		assertSame(mrm.findViewById(android.R.id.content), mrm.adView.getParent());
		assertEquals(View.GONE, mrm.adView.getVisibility());
	}

	@Test
	public void showAdViewLoadsAndShowsBanner()
	{
		MRM.showAdView();
		idle();
		assertEquals(View.VISIBLE, mrm.adView.getVisibility());
		assertSame(mrm.adRequest, mrm.adView.loadedRequest);
		assertTrue(mrm.adRequest.testDevices.contains("YOUR_TEST_DEVICE_ID"));
		// Clearing the loaded request proves that each show loads the banner again.
		mrm.adView.loadedRequest = null;
		MRM.showAdView();
		idle();
		assertSame(mrm.adRequest, mrm.adView.loadedRequest);
	}

	@Test
	public void hideAdViewHidesBannerAndOtherCodesAreIgnored()
	{
		MRM.showAdView();
		MRM.hideAdView();
		idle();
		assertEquals(View.GONE, mrm.adView.getVisibility());
		// An unknown message code changes nothing and starts no activity.
		MRM.handler.sendEmptyMessage(9);
		idle();
		assertEquals(View.GONE, mrm.adView.getVisibility());
		assertNull(shadowOf(mrm).getNextStartedActivity());
	}

	@Test
	public void openStoreLinkViewsFullGame()
	{
		MRM.openStoreLink();
		idle();
		Intent started = shadowOf(mrm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The link opens the full game's page in the store app.
		assertEquals("market://details?id=com.selvifen.mrm", started.getDataString());
	}
}
