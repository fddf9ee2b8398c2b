/*
 * Binds to the store's in-app billing service and carries the app's version 3 "inapp" requests to
 * it: checking support, listing owned items, opening a purchase screen and consuming a purchase.
 * mService is set only when the bind connects, so every call needs startSetup to have reported
 * success first. Before that, the null service throws, and each method's catch turns this into
 * RESULT_ERROR. launchPurchaseFlow stores a request code and listener, and handleActivityResult
 * must be fed the activity's result to deliver the outcome. Purchase data counts only when
 * verifyPurchase checks its signature under the key given at construction, and every outcome
 * passes through result(), which logs it when debugging is on.
 */
package com.norsalio.Billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/** In-app billing (version 3) through the store's service; only purchases signed under the app's key count. */
public class IabHelper {
    /**
     * 0, 1 and 3 are codes the store's service returns, compared as they come. RESULT_ERROR is
     * made up here for exceptions and for data that does not verify.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = -1000;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    Context mContext;
    String mSignatureBase64;
    /**
     * Tied to the main looper, so the Async methods run their service call later on the main
     * thread, not in the background. Callers get the listener only once that looper runs.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    boolean mDebugLog;
    /**
     * Null until onServiceConnected, and null again after a disconnect.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Set together with mPurchaseListener only by a launch that got a purchase screen.
     * handleActivityResult clears the listener, so each launch's answer is delivered once.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the bind and unbind are not tied to the lifetime of
        // the context passed in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Gives null for a binder it cannot use, which the next step reports as billing
                // unavailable rather than failing.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService == null ? RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
                } catch (Exception e) {
                    response = RESULT_ERROR;
                }
                listener.onIabSetupFinished(result(response, "Setup"));
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // False when nothing answers the bind intent, for instance when the store is absent. The
        // connection is then dropped, so dispose skips the unbind, and the listener hears at once
        // instead of from the callback.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(result(RESULT_BILLING_UNAVAILABLE, "Setup"));
        }
    }

    public void dispose() {
        // Unbinds only a connection that setup actually bound, and clearing it makes a second
        // dispose do nothing.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    /** Fetches what is owned; reports afterwards, on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mMainHandler.post(() -> {
            Inventory inv = new Inventory();
            int response;
            try {
                // A null continuation token asks for the first page, and no further page is
                // requested.
                Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
                response = owned.getInt("RESPONSE_CODE");
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Testing the response first means the lists of a failing answer are never read,
                // so missing lists cause no exception.
                for (int i = 0; response == RESULT_OK && i < data.size(); i++) {
                    if (verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                        Purchase purchase = new Purchase(data.get(i), signatures.get(i));
                        // Keyed by productId, so a later purchase of the same sku replaces an
                        // earlier one.
                        inv.mPurchaseMap.put(purchase.getSku(), purchase);
                    }
                }
            } catch (Exception e) {
                // Covers a null service before setup and lists of unequal length. The listener
                // still gets whatever inventory was filled so far.
                response = RESULT_ERROR;
            }
            listener.onQueryInventoryFinished(result(response, "Inventory query"), inv);
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        int response;
        try {
            // Runs on the caller's thread at once, unlike the query and consume methods, which
            // post to the main looper.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
            response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The answer returns through the activity's onActivityResult with this
                // requestCode.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            response = RESULT_ERROR;
        }
        // Clears any listener from an earlier launch, so a late answer to that launch is refused.
        // This listener hears at once, with a null purchase.
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(result(response, "Purchase of " + sku), null);
    }

    /** Takes the purchase screen's answer; false when the result is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for code 42, while the launch used another code, returns false and leaves the
        // launch pending. Before any launch the null listener refuses everything.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a listener that launches again is not wiped out
        // afterwards.
        mPurchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        logDebug("Purchase data: " + purchaseData + ", signature: " + signature);
        Purchase purchase = null;
        // A non-OK result code counts as a cancel whatever the data. An OK result becomes
        // RESULT_OK only when the signature verifies, so a missing intent or missing extras give
        // RESULT_ERROR.
        int response = RESULT_USER_CANCELED;
        if (resultCode == Activity.RESULT_OK) {
            response = RESULT_ERROR;
            try {
                if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    purchase = new Purchase(purchaseData, signature);
                    response = RESULT_OK;
                }
            } catch (JSONException e) {
                logDebug("Bad purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result(response, "Purchase"), purchase);
        return true;
    }

    /** Consumes the purchase by its token; reports afterwards, on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mMainHandler.post(() -> {
            int response;
            try {
                response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
            } catch (Exception e) {
                response = RESULT_ERROR;
            }
            listener.onConsumeFinished(purchase, result(response, "Consume of " + purchase.getSku()));
        });
    }

    /** Whether the base64 SHA1withRSA signature of the data verifies under the base64 X.509 RSA key. */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A null or malformed key, data or signature is caught and read as false, so callers never
        // see an exception.
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            // Uses the platform's default charset, so the signed bytes must have been produced
            // from the same encoding.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    IabResult result(int response, String what) {
        // Adds " succeeded" or " failed" to the caller's label. For example, result(8, "Consume of
        // x") logs "Consume of x failed (response: 8)".
        IabResult result = new IabResult(response, what + (response == RESULT_OK ? " succeeded" : " failed"));
        logDebug(result.toString());
        return result;
    }

    void logDebug(String msg) {
        if (mDebugLog) {
            System.out.println("IabHelper: " + msg);
        }
    }
}
