package com.norsalio.themeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The start (not a test): runs naomic and plays the native side's calls in -Dgame ("OnRequest n;OnMarket url"). */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /** Binds the store's billing stand-in as the service that the billing helper binds to. */
    static void installStore(InAppBillingService store) {
        // Must match IabHelper's bind intent in both action and package for the shadow application
        // to hand this store to the bind.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
    }

    @Test
    public void play() {
        installStore(new InAppBillingService(RuntimeEnvironment.getApplication()));
        ActivityController<naomic> controller = Robolectric.buildActivity(naomic.class).setup();
        ShadowActivity game = shadowOf(controller.get());
        ShadowLooper.idleMainLooper();
        System.out.println("Content view: " + game.getContentView());
        // Without the property the single empty call matches no name and nothing is played.
        for (String call : System.getProperty("game", "").split(";")) {
            // At most one split, so "OnRequest 3" gives ["OnRequest", "3"] and an argument may
            // itself hold spaces.
            String[] words = call.trim().split(" +", 2);
            if (words[0].equals("OnRequest")) {
                naomic.OnRequest(Integer.parseInt(words[1]));
                ShadowLooper.idleMainLooper();
                Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Null when OnRequest asked the store for no screen, so nothing is answered.
                if (screen != null) {
                    System.out.println("Purchase screen: " + screen.toUri(0) + ", answered: cancelled");
                    // Answers with the last intent-sender request code, RESULT_CANCELED and no
                    // data, which IabHelper reports to naomic as a user cancel.
                    game.callOnActivityResult(game.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
                }
            } else if (words[0].equals("OnMarket")) {
                naomic.OnMarket(words[1]);
                Intent started = game.getNextStartedActivity();
                System.out.println("Started: " + started.getAction() + " " + started.getData());
            }
        }
        controller.destroy();
    }
}
