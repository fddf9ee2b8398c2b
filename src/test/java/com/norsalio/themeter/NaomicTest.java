package com.norsalio.themeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.norsalio.Billing.util.IabHelper;
import com.norsalio.Billing.util.IabResult;
import com.norsalio.Billing.util.Purchase;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NaomicTest {
    /**
     * One purchase of naomic.galaxy.02 with token "token-1". The same text is signed by sign() and
     * stored as owned, so its token is what a consume removes.
     */
    static final String DATA = "{\"orderId\":\"order-1\",\"productId\":\"naomic.galaxy.02\",\"purchaseToken\":\"token-1\"}";
    /**
     * Saved at class load, before any test swaps System.out, so restoreConsole can put it back.
     */
    static final PrintStream CONSOLE = System.out;

    final List<String> asked = new ArrayList<>();
    final InAppBillingService store = new InAppBillingService(RuntimeEnvironment.getApplication()) {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            asked.add(packageName);
            return super.getPurchases(apiVersion, packageName, type, token);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            asked.add(sku);
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }
    };
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    ActivityController<naomic> controller;

    /**
     * The store is installed and the console swapped before the build, so the bind and the
     * messages made during setup meet them. Idling then runs the posted inventory query.
     */
    naomic launch(boolean withStore) {
        if (withStore) {
            Play.installStore(store);
        }
        System.setOut(new PrintStream(out, true));
        controller = Robolectric.buildActivity(naomic.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @After
    public void restoreConsole() {
        System.setOut(CONSOLE);
    }

    /**
     * Signs DATA with the same algorithm and default charset that verifyPurchase checks against
     * the matching public key.
     */
    static String sign(KeyPair pair) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(DATA.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.DEFAULT);
    }

    @Test
    public void launchShowsTheEngineViewAndQueriesTheInventory() {
        naomic game = launch(true);
        assertTrue(shadowOf(game).getContentView() instanceof Cocos2dxGLSurfaceView);
        // Only the launch's inventory query reached the store, with the app's package name, and no
        // buy was asked.
        assertEquals(List.of("com.norsalio.themeter"), asked);
    }

    @Test
    public void launchWithoutTheStoreReportsTheSetupProblem() {
        launch(false);
        assertTrue(out.toString().contains("Problem setting up in-app billing"));
    }

    @Test
    public void onRequestBuysItemsZeroToFiveOnly() {
        naomic game = launch(true);
        // n = 0 to 5 map to naomic.galaxy.01 to .06, and n = 6 adds nothing to asked.
        for (int n = 0; n <= 6; n++) {
            naomic.OnRequest(n);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of("com.norsalio.themeter", "naomic.galaxy.01", "naomic.galaxy.02", "naomic.galaxy.03",
                "naomic.galaxy.04", "naomic.galaxy.05", "naomic.galaxy.06"), asked);
        assertEquals(naomic.RC_REQUEST, shadowOf(game).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void purchaseScreenAnswersCreditNothingUnlessSignedUnderTheKey() throws Exception {
        naomic game = launch(true);
        Intent signed = new Intent().putExtra("INAPP_PURCHASE_DATA", DATA)
                .putExtra("INAPP_DATA_SIGNATURE", sign(KeyPairGenerator.getInstance("RSA").generateKeyPair()));
        // Three answers: a cancel with no data, an OK with no extras (fails verification), and
        // data signed under a fresh key rather than the app's key.
        for (Intent answer : new Intent[] {null, new Intent(), signed}) {
            naomic.OnRequest(1);
            ShadowLooper.idleMainLooper();
            shadowOf(game).callOnActivityResult(naomic.RC_REQUEST, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        }
        // A code the purchase flow never used, with -1 being Activity.RESULT_OK.
        shadowOf(game).callOnActivityResult(42, Activity.RESULT_OK, null);
        String printed = out.toString();
        // Three occurrences split the output into four parts, since the code-42 line follows the
        // last one.
        assertEquals(4, printed.split("handled by IABUtil").length);
        assertTrue(printed.endsWith("onActivityResult(42,-1,null\n"));
        assertFalse(printed.contains("Purchase successful."));
    }

    @Test
    public void finishedPurchaseIsConsumedAndCredited() throws Exception {
        store.owned.put("token-1", DATA);
        naomic game = launch(true);
        // Calls the listener directly, so the made-up signature is never checked. The consume
        // still needs "token-1" owned in the store.
        game.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(DATA, "signature"));
        ShadowLooper.idleMainLooper();
        assertTrue(store.owned.isEmpty());
        assertTrue(out.toString().contains("OrderID : order-1"));
    }

    @Test
    public void signatureVerifiesOnlyForItsDataUnderItsKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String signature = sign(pair);
        assertTrue(IabHelper.verifyPurchase(key, DATA, signature));
        // Changing one character of the data breaks the signature.
        assertFalse(IabHelper.verifyPurchase(key, DATA.replace("02", "03"), signature));
        // The app's own key did not make this signature.
        assertFalse(IabHelper.verifyPurchase(naomic.base64EncodedPublicKey, DATA, signature));
    }

    @Test
    public void onMarketOpensTheStorePage() {
        // Opening the store page needs no billing service.
        naomic game = launch(false);
        naomic.OnMarket("market://details?id=com.norsalio.themeter");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.norsalio.themeter", started.getDataString());
    }

    @Test
    public void shutDownUnbindsTheBillingService() {
        naomic game = launch(true);
        controller.destroy();
        assertNull(game.mHelper);
        // Destroying the activity is expected to drop its helper and unbind exactly the one
        // billing connection.
        assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
    }
}
