/*
 * Robolectric tests for SSCIAPHelper, the in-app purchase helper, as the game activity sets it up
 * and as native and Unity callers drive it. Results are checked through recorded native calls such
 * as purchaseFailed(n) or querySuccess([...]), Unity messages, the local purchase database, and
 * the lists kept by PaidStore. game() builds MainActivity and waits for NativeSetupFinished(true),
 * so billing setup is done before the helper is used. With no billing service bound, the store
 * answers as unpaid with error codes. PaidStore, handed in through the bind-service hook, returns
 * real purchases, which complete only when storeAnswers passes the store's result back to the
 * activity.
 */
package com.common.android.iap;

import static com.zentalia.TestSupport.await;
import static com.zentalia.TestSupport.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.zentalia.TestSupport;
import com.zentalia.game.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IapTest {

	/** A store account that pays: test code only, handed in through the bind-service hook. */
	static class PaidStore extends IInAppBillingService.Stub {
		/**
		 * SKUs this account owns; getPurchases reports each one, and tests add to this list to
		 * make new purchases visible to the next query.
		 */
		final List<String> owned = new ArrayList<String>();
		/**
		 * Purchase tokens passed to consumePurchase, in call order; consuming does not remove
		 * anything from owned.
		 */
		final List<String> consumed = new ArrayList<String>();

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// Zero is the billing OK response, so every API version and item type counts as
			// supported.
			return 0;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (String sku : owned) {
				data.add(purchaseData(sku));
				// One empty signature per data entry keeps the two lists the same length and
				// index-aligned.
				signatures.add("");
			}
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			// The pending intent wraps an empty intent; the purchase only finishes when a test
			// hands a result to onActivityResult through storeAnswers.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			consumed.add(purchaseToken);
			return 0;
		}
	}

	/**
	 * Builds purchase JSON with purchaseState 0 and a token of "token-" plus the SKU; for example
	 * coins_50 gives token-coins_50, which consumePurchase later records.
	 */
	static String purchaseData(String sku) {
		return "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\"}";
	}

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		TestSupport.pointAtStandIn();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() runs the activity lifecycle, which starts billing setup; waiting for
	 * NativeSetupFinished(true) ensures the helper is ready before the test uses it.
	 */
	private MainActivity game() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> nativeCalls().contains("SSCIAPHelper.NativeSetupFinished(true)"));
		return activity;
	}

	/** The store's answer to the buy intent, as Google Play hands it back to the activity. */
	private static void storeAnswers(Activity activity, String data, String signature) throws Exception {
		// Response code 0 with the purchase data and signature extras, the keys under which the
		// buy flow's result is read.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		// onActivityResult is protected, so it is reached through reflection; 1001 is passed as
		// the request code together with RESULT_OK.
		Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		onResult.setAccessible(true);
		onResult.invoke(activity, 1001, Activity.RESULT_OK, result);
	}

	private static List<String> ownedSkus(Context context) {
		// Reads the SKU from column 0 of each row; the cursor and then the database are closed
		// before returning.
		PurchaseDatabase db = new PurchaseDatabase(context);
		Cursor cursor = db.queryAllPurchasedItems();
		List<String> skus = new ArrayList<String>();
		while (cursor.moveToNext()) {
			skus.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return skus;
	}

	@Test
	public void unpaidStoreAnswersQueriesPurchasesAndConsumes() throws Exception {
		game();
		SSCIAPHelper iap = SSCIAPHelper.getInstance();
		// Without a bound billing service, queries in both modes succeed with an empty list, so
		// two identical querySuccess([]) calls are awaited.
		iap.onQuery_Native(true);
		await(() -> nativeCalls().contains("SSCIAPHelper.querySuccess([])"));
		iap.onQuery_Native(false);
		await(() -> nativeCalls().stream().filter(c -> c.equals("SSCIAPHelper.querySuccess([])")).count() == 2);

		iap.onPurchase_Native("gems_100", SSCIAPHelper.SKU_TYPE_MANAGE);
		iap.onPurchase_Native("coins_50", SSCIAPHelper.SKU_TYPE_UNMANAGE);
		// Both purchase types fail at once with code 3, counted right after the calls without any
		// wait.
		assertEquals(2, nativeCalls().stream().filter(c -> c.equals("SSCIAPHelper.purchaseFailed(3)")).count());
		iap.onConsumePurchase_native("coins_50");
		// Consuming an SKU that was never bought reports 8 together with the SKU.
		await(() -> nativeCalls().contains("SSCIAPHelper.consumeFailed(8, coins_50)"));
	}

	/** The game as an Amazon Appstore build starts it. */
	public static class AmazonGame extends MainActivity {
		/**
		 * Platform code 33 makes the game set up the Amazon store path; there an unpaid purchase
		 * fails with 1 instead of 3.
		 */
		@Override
		public int getPlatformCode() {
			return 33;
		}
	}

	@Test
	public void amazonSetsUpAndAnswersUnpaid() throws Exception {
		Robolectric.buildActivity(AmazonGame.class).setup();
		await(() -> nativeCalls().contains("SSCIAPHelper.NativeSetupFinished(true)"));
		SSCIAPHelper iap = SSCIAPHelper.getInstance();
		iap.onQuery_Native(true);
		await(() -> nativeCalls().contains("SSCIAPHelper.querySuccess([])"));
		iap.onPurchase_Native("gems_100", SSCIAPHelper.SKU_TYPE_MANAGE);
		await(() -> nativeCalls().contains("SSCIAPHelper.purchaseFailed(1)"));
	}

	@Test
	public void notSetUpAndOfflineAnswerElevenAndTen() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The static platform code is set before the helper is built.
		SSCIAPHelper.platformCode = 32;
		SSCIAPHelper iap = new SSCIAPHelper(activity);
		iap.initIAP();
		iap.initNativeEnv();
		List<Integer> codes = new ArrayList<Integer>();
		// Billing setup has not started yet, so both the callback query and the native query fail
		// with 11, making 11 the first collected code.
		iap.onQuery(true, (result, inv) -> codes.add(result.getResponse()));
		iap.onQuery_Native(false);
		assertTrue(nativeCalls().contains("SSCIAPHelper.queryFailed(11)"));

		// Once setup finishes, the network is cut; the callback purchase then reports 10, so codes
		// ends as [11, 10]. The native purchase is checked separately for failure code 11.
		iap.onStartSetupBilling();
		await(() -> nativeCalls().contains("SSCIAPHelper.NativeSetupFinished(true)"));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		iap.onPurchase("gems_100", SSCIAPHelper.SKU_TYPE_MANAGE, (result, purchase) -> codes.add(result.getResponse()));
		iap.onPurchase_Native("gems_100", SSCIAPHelper.SKU_TYPE_MANAGE);
		assertEquals(List.of(11, 10), codes);
		assertTrue(nativeCalls().contains("SSCIAPHelper.purchaseFailed(11)"));
	}

	@Test
	public void unityHearsTheStoresAnswers() throws Exception {
		game();
		// Switching the platform to Unity sends results to the Unity listener, formatted here as
		// object.method message, with the object name set next.
		AppPlateform.setPlateform(AppPlateform.UNITY3D);
		SSCIAPHelper iap = SSCIAPHelper.getInstance();
		List<String> messages = new ArrayList<String>();
		iap.setUnityMessageListener((object, method, message) -> messages.add(object + "." + method + " " + message));
		iap.setGameObjName("Store");
		iap.onQuery_Native(false);
		// A query of owned items with nothing owned sends OnNoRestore with an empty message, hence
		// the trailing space.
		await(() -> messages.contains("Store.OnNoRestore "));
		iap.onPurchase_Native("gems_100", SSCIAPHelper.SKU_TYPE_MANAGE);
		// On the Unity path a failed purchase carries a JSON message instead of a numeric code.
		assertTrue(messages.contains("Store.OnPurchaseFailed {\"product_id\":\"Billing unavailable\"}"));
	}

	@Test
	public void paidStoreRecordsManagedItemsAndConsumesUnmanagedOnes() throws Exception {
		PaidStore store = new PaidStore();
		// Robolectric returns PaidStore only for an intent equal to the one the helper binds with,
		// so action and package must both match.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		MainActivity activity = game();
		SSCIAPHelper iap = SSCIAPHelper.getInstance();

		// A fresh RSA key pair: the public half goes to the helper as Base64, and the private half
		// signs the UTF-8 purchase data with SHA1withRSA.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		iap.setPublicKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		String data = purchaseData("gems_100");
		signer.update(data.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

		iap.onPurchase_Native("gems_100", SSCIAPHelper.SKU_TYPE_MANAGE);
		storeAnswers(activity, data, signature);
		assertTrue(nativeCalls().contains("SSCIAPHelper.purchaseSuccess(gems_100)"));
		// A managed purchase is saved in the purchase database and is not consumed.
		assertEquals(List.of("gems_100"), ownedSkus(app));

		iap.onPurchase_Native("coins_50", SSCIAPHelper.SKU_TYPE_UNMANAGE);
		// The coins_50 data is paired with the gems_100 signature, so verification fails and the
		// purchase reports 12.
		storeAnswers(activity, purchaseData("coins_50"), signature);
		assertTrue(nativeCalls().contains("SSCIAPHelper.purchaseFailed(12)"));

		// With the public key cleared, the empty signature passes and the unmanaged purchase
		// succeeds. It is consumed by its token and never written to the database, which still
		// holds only gems_100.
		iap.setPublicKey(null);
		iap.onPurchase_Native("coins_50", SSCIAPHelper.SKU_TYPE_UNMANAGE);
		storeAnswers(activity, purchaseData("coins_50"), "");
		await(() -> nativeCalls().contains("SSCIAPHelper.purchaseSuccess(coins_50)"));
		assertEquals(List.of("token-coins_50"), store.consumed);
		assertEquals(List.of("gems_100"), ownedSkus(app));

		// Adding potion_x3 makes the next query report it; consuming it appends token-potion_x3
		// after the earlier token.
		store.owned.add("potion_x3");
		iap.onQuery_Native(false);
		await(() -> nativeCalls().stream().anyMatch(c -> c.startsWith("SSCIAPHelper.querySuccess") && c.contains("potion_x3")));
		iap.onConsumePurchase_native("potion_x3");
		await(() -> nativeCalls().contains("SSCIAPHelper.consumeSuccess(potion_x3)"));
		assertEquals(List.of("token-coins_50", "token-potion_x3"), store.consumed);
	}
}
