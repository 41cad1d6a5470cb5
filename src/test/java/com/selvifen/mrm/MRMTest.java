/*
 * Robolectric tests drive the MRM activity against the stub BillingService, which is bound in
 * place of the store. Each test launches the activity and then idles the main looper, so posted
 * setup, inventory and purchase work finishes before the assertions. Between launches the tests
 * change the stub's catalogue, its failCode or whether it can be bound, to reach each store
 * outcome.
 */
package com.selvifen.mrm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MRMTest
{
	static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	BillingService store;

	@Before
	public void wireStore()
	{
		// MRM keeps these in static fields, so each test resets them before it starts.
		MRM.mInventoryRequested = false;
		MRM.mStoreRetrieveErrorCode = 0;
		store = Robolectric.setupService(BillingService.class);
		store.catalogue.put("contentpack1", "$1.99");
		// Binding the BIND intent now returns the stub's binder, so IabHelper's transactions reach
		// the catalogue set here.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(BIND, new ComponentName(store, BillingService.class), store.onBind(BIND));
	}

	MRM launch()
	{
		MRM mrm = Robolectric.buildActivity(MRM.class).setup().get();
		idle();
		return mrm;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startSetsUpStore()
	{
		MRM mrm = launch();
		assertSame(mrm, MRM.mHandler.mrm);
		assertTrue(MRM.StoreIsOK());
	}

	@Test
	public void storeStateAfterStart()
	{
		launch();
		assertTrue(MRM.storeHasPurchasableContent());
		// The price is the catalogue entry the inventory query returned for contentpack1.
		assertEquals("$1.99", MRM.getPurchasePriceString());
		assertFalse(MRM.premiumContentPurchased());
	}

	@Test
	public void gatherPurchaseInfoAsksAgain()
	{
		launch();
		store.catalogue.put("contentpack1", "$0.99");
		MRM.gatherPurchaseInfo();
		idle();
		// A second query replaces the stored details, so the new price shows.
		assertEquals("$0.99", MRM.getPurchasePriceString());
	}

	@Test
	public void purchaseAttempts()
	{
		MRM mrm = launch();
		MRM.initiatePurchaseAttempt();
		idle();
		IntentForResult screen = shadowOf(mrm).getNextStartedActivityForResult();
		assertEquals(BillingService.BuyScreen.class.getName(), screen.intent.getComponent().getClassName());
		// A canceled screen with no data leaves response 1, so the attempt completes without
		// success.
		shadowOf(mrm).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertTrue(MRM.purchaseAttemptIsComplete());
		assertFalse(MRM.purchaseWasSuccessful());
		MRM.initiatePurchaseAttempt();
		idle();
		// The signature here does not verify against the key, so handleActivityResult reports 6
		// and nothing counts as purchased.
		Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", "{'productId':'contentpack1'}").putExtra("INAPP_DATA_SIGNATURE", "c2ln");
		// A different request code returns false and leaves the purchase pending for the real
		// result.
		assertFalse(mrm.mPlayHelper.handleActivityResult(MRM.RC_REQUEST + 1, Activity.RESULT_OK, paid));
		shadowOf(mrm).receiveResult(shadowOf(mrm).getNextStartedActivityForResult().intent, Activity.RESULT_OK, paid);
		assertTrue(MRM.purchaseAttemptIsComplete());
		assertFalse(MRM.premiumContentPurchased());
		// With the catalogue empty, the stub answers 4, so the purchase fails before any screen
		// starts.
		store.catalogue.clear();
		MRM.initiatePurchaseAttempt();
		idle();
		assertTrue(MRM.purchaseAttemptIsComplete());
		assertNull(shadowOf(mrm).getNextStartedActivityForResult());
	}

	@Test
	public void storeRetrieveErrorCode()
	{
		launch();
		assertEquals(0, MRM.getStoreRetrieveErrorCode());
		store.failCode = 6;
		MRM.gatherPurchaseInfo();
		idle();
		assertEquals(6, MRM.getStoreRetrieveErrorCode());
		store.failCode = 3;
		// Relaunching runs setup again, and the stub now fails it with 3.
		launch();
		assertFalse(MRM.StoreIsOK());
		assertEquals(3, MRM.getStoreRetrieveErrorCode());
	}

	@Test
	public void noBillingServiceToBind()
	{
		// The bind fails, so setup reports code 3 without ever connecting.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND.getAction());
		launch();
		assertFalse(MRM.StoreIsOK());
		assertFalse(MRM.storeHasPurchasableContent());
	}

	@Test
	public void mipmapsHackOnKindleFireOnly()
	{
		ShadowBuild.setModel("Kindle Fire");
		assertTrue(MRM.RequiresMipmapsHack());
		ShadowBuild.setModel("Pixel");
		assertFalse(MRM.RequiresMipmapsHack());
	}
}
