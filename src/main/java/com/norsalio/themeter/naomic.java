/*
 * Hosts a Cocos2d-x game in an Android activity and connects it to Google Play in-app billing and
 * a few device services. Native code hands an item index to the static OnRequest, and the handler
 * built in onCreate passes it to onLaunchPurchase on the main thread. onLaunchPurchase starts the
 * billing purchase flow for the matching SKU. The result comes back through onActivityResult to
 * the helper and then to mPurchaseFinishedListener, which consumes the item and reports the index
 * to native code through Purchases. onCreate also starts billing setup, queries owned items and
 * sends a device identifier to native code via GetUUID, while OnMarket opens a URL through the
 * stored activity.
 */
package com.norsalio.themeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.norsalio.Billing.util.IabHelper;
import com.norsalio.Billing.util.IabResult;
import com.norsalio.Billing.util.Inventory;
import com.norsalio.Billing.util.Purchase;
import com.rastergrid.AdMobHelper;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class naomic  extends  Cocos2dxActivity 
{
	//JNI - Java Native Interface
    static {
        // A static initializer runs once, when the class is first used and before onCreate, so the
        // library is loaded before any native method such as Purchases or GetUUID is called.
        System.loadLibrary("cocos2dcpp");
    }
    /**
     * Implemented in native code; it receives the HANDLER_ITEM index (0 to 5) of an item whose
     * purchase succeeded, not its SKU string.
     */
    public static native void Purchases(int value);
    /**
     * Implemented in native code; onCreate calls it once, with the value GetDevicesUUID returns.
     */
    public static native void GetUUID(String szMsg);
	
    //Purchase Item
    private static final int HANDLER_ITEM01 = 0;
    /**
     * These indices are both the message codes OnRequest receives and the values sent back through
     * Purchases, and each pairs with the SKU of the same number, e.g. HANDLER_ITEM03 = 2 goes with
     * ITEM03.
     */
    private static final int HANDLER_ITEM02 = 1;
    private static final int HANDLER_ITEM03 = 2;
    private static final int HANDLER_ITEM04 = 3;
    private static final int HANDLER_ITEM05 = 4;
    private static final int HANDLER_ITEM06 = 5;
    
    private static final int HANDLER_SHOW_DIALOG = -1;
    
    /**
     * Created in onCreate with this activity as its argument.
     */
    protected AdMobHelper mAdMobHelper;
    
    //Google Play Custom!!
    // The helper object
    IabHelper mHelper;
    
    // SKUs for our products
    static final String ITEM01 = "naomic.galaxy.01";
    /**
     * These strings are passed to launchPurchaseFlow and compared with purchase.getSku(); a
     * purchase whose SKU matches none of them is neither consumed nor reported to native code.
     */
    static final String ITEM02 = "naomic.galaxy.02";
    static final String ITEM03 = "naomic.galaxy.03";
    static final String ITEM04 = "naomic.galaxy.04";
    static final String ITEM05 = "naomic.galaxy.05";
    static final String ITEM06 = "naomic.galaxy.06";
    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    // Public key of the application, used to verify purchase signatures
    static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        // Runs after the setup callback calls queryInventoryAsync; it only logs each of the six
        // SKUs missing from the inventory and neither consumes nor reports items the user owns.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            // Is it a failure?
            if (result.isFailure()) {
                // On a failed query the inventory is not read at all.
                return;
            }
            
            //현재 사용자가 구매했던 Item에 대해 구해 온다.
            Purchase CustomItem01 = inventory.getPurchase(ITEM01);                  
            // getPurchase gives null for an SKU the user does not own; the six checks are
            // independent, so every missing item gets its own log line.
            if(CustomItem01 == null)
            {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\ufffd\ufffd\u044d\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd.");
            }

            Purchase CustomItem02 = inventory.getPurchase(ITEM02);                  
            if(CustomItem02 == null)
            {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
            
            Purchase CustomItem03 = inventory.getPurchase(ITEM03);                  
            if(CustomItem03 == null)
            {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
            
            Purchase CustomItem04 = inventory.getPurchase(ITEM04);                  
            if(CustomItem04 == null)
            {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
            
            Purchase CustomItem05 = inventory.getPurchase(ITEM05);                  
            if(CustomItem05 == null)
            {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
            
            Purchase CustomItem06 = inventory.getPurchase(ITEM06);                  
            if(CustomItem06 == null)
            {
            	System.out.println("\uf9de\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619\uf9de\u044d\uc619\u5360\uc38c\ufffd\ubc44\uc619\uf9e2\ufffd\uf9de\uae37\ufffd\ufffd\u59e8\ufffd\uf9de\ufffd\u5360\uc38c\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        // The helper calls this after onActivityResult hands it the result of the purchase screen.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            // A failed result returns here, before purchase is dereferenced.
            if (result.isFailure()) {
                return;
            }
                  		
            	System.out.println("Purchase successful.");
                // The SKUs differ, so at most one branch matches. That branch consumes the item so
                // it can be bought again, then tells native code its index, e.g. ITEM02 sends
                // Purchases(1); Purchases is called right after consumeAsync starts, without
                // waiting for it to finish.
                if (purchase.getSku().equals(ITEM01)) 
                {
                	System.out.println("SKU_PREMIUM \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd");
            		// Consume the item
                	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                	
                	Purchases(HANDLER_ITEM01);
                }                
                if (purchase.getSku().equals(ITEM02)) 
                {
                	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd");
            		// Consume the item
                	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                	
                	Purchases(HANDLER_ITEM02);
                }
                
                if (purchase.getSku().equals(ITEM03)) 
                {
                	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd");
            		// Consume the item
                	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                	
                	Purchases(HANDLER_ITEM03);
                }
                
                if (purchase.getSku().equals(ITEM04)) 
                {
                	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd");
            		// Consume the item
                	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                	
                	Purchases(HANDLER_ITEM04);
                }
                
                if (purchase.getSku().equals(ITEM05)) 
                {
                	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd");
            		// Consume the item
                	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                	
                	Purchases(HANDLER_ITEM05);
                }
                
                if (purchase.getSku().equals(ITEM06)) 
                {
                	System.out.println("SKU_GAS \u5360\uc36c\ufffd\ufffd\u5360\uc38c\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc379\ufffd\uacd7\ufffd\u2464\ufffd\ufffd\u5360\ufffd \u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\ufffd");
            		// Consume the item
                	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                	
                	Purchases(HANDLER_ITEM06);
                }
            }
    };
    
    /**
     * Receives the outcome of consumeAsync from the purchase listener. On success it logs the
     * purchase's order details and on failure it does nothing; it never calls Purchases, which has
     * already been called.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            if (result.isSuccess()) 
            {
            	System.out.println("\u5360\uc3d9\uc619\ufffd\ufffd\u03b2\ufffd\u317f\uc619\u5360\uc3d9\uc619\u5360\uc384\ub9b0\u5360\uc38c\uaebd\uf9de\ufffd \u5937\ufffd\u5360\uc36c\ufffd\ufffd\u5360\uc3d9\uc619 \uf9de\u044a\uaf08\u5360\uc36c\ufffd\ufffd\u5360\uc3d9\uc619\u5937\u2479\ufffd\ufffd\u5360\uc3d9\uc619\u5360\uc3d9\uc619~");
            	System.out.println("OrderID : "+purchase.getOrderId());
            	System.out.println("PackageName : "+purchase.getPackageName());
            	System.out.println("PurchaseTime :"+purchase.getPurchaseTime());
            	System.out.println("PurchaseState : "+purchase.getPurchaseState());
            	System.out.println("developerPayload : "+purchase.getDeveloperPayload());
            	System.out.println("PurchaseToken : "+purchase.getToken());
            	System.out.println("Siginature : "+purchase.getSignature());
            }
        }
    }; 
    
    /**
     * handler and webActivity are static and only set here, so OnRequest and OnMarket depend on
     * onCreate having run; before that both are null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    { 	
    	super.onCreate(savedInstanceState);
    	
        mAdMobHelper = new AdMobHelper(this);
        
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this,base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        System.out.println("Starting setup.");
        // Setup is asynchronous, and the inventory query is started only inside this callback, so
        // it runs only after a successful setup.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) 
            {
                System.out.println("Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    System.out.println("Problem setting up in-app billing: ");
                    return;
                }

                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    
                if (mHelper != null) 
                {
                	System.out.println("Setup successful. Querying inventory.");
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
        
        
    	// The no-argument Handler binds to the looper of the thread running onCreate, the main
    	// thread, so handleMessage runs there even when OnRequest is called from another thread;
    	// msg.what carries the item index.
    	handler = new Handler() {
    		@Override
            public void handleMessage(Message msg) {				
                /* 여기서 각 메세지에 따라 처리를 하면된다. */
            	onLaunchPurchase(msg.what);
            }
        };
       
    	// OnMarket uses this static reference to start activities.
    	webActivity = this;// 호출한 인스턴스 할당
    	
    	 // 고유값 얻기 함수
    	String uuid = GetDevicesUUID(getBaseContext());
    	System.out.println("UniqueDeviceIDActivity: " + uuid);
    	// The string passed here is the Android ID that GetDevicesUUID returns, not the UUID it
    	// logs.
    	GetUUID(uuid); // 네이티브 함수 콜
    }
    
    @Override
    public void onDestroy() {
        // mHelper is set to null after dispose, and the setup callback checks for null before it
        // queries inventory.
        super.onDestroy();
        
        System.out.println("Destroying helper.");
        if (mHelper != null) 
        {
        	mHelper.dispose();
        	mHelper = null;
		}
    }
    //Google Play Custom!!
 
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // The arguments request 5-6-5 red, green and blue bits, no alpha, a 16-bit depth buffer
        // and an 8-bit stencil buffer.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // naomic should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    } 
      
	//Google Play Service 처리를 위한 구간
	// We're being returned from the purchase screen. Let's process the result.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Every result is logged first. handleActivityResult returns true when the helper has
        // handled the result itself, and the purchase outcome then reaches
        // mPurchaseFinishedListener; any other result goes to the base class.
        System.out.println("onActivityResult(" + requestCode + "," + resultCode + "," + data);           

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            System.out.println("onActivityResult handled by IABUtil.");
        }
    }

    /**** (end) Google Play Billing Service 처리를 위한 구간 ****/

  public void onLaunchPurchase(int iValue)
  {
	  System.out.println("onLaunchPurchase.");  
	 
	
	  // Maps an item index to its SKU and starts the purchase flow with RC_REQUEST and an empty
	  // developer payload, so the result arrives in onActivityResult; any other value, including
	  // HANDLER_SHOW_DIALOG (-1), falls to default and does nothing.
	  switch(iValue)
	  {
	  	case HANDLER_ITEM01:
	  	{
	  		String payload = "";
		
	  		mHelper.launchPurchaseFlow(this, ITEM01, RC_REQUEST,
	    		mPurchaseFinishedListener, payload);
	
	  		break;
	  	}
	  	case HANDLER_ITEM02:
	    {
	    	String payload = "";
			
			mHelper.launchPurchaseFlow(this, ITEM02, RC_REQUEST,
					mPurchaseFinishedListener, payload);
			
	    	break;
	    }
	    case HANDLER_ITEM03:
	    {
			String payload = "";
			
			mHelper.launchPurchaseFlow(this, ITEM03, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		   
		    break;
	    }
	    case HANDLER_ITEM04:
	    {
	    	String payload = "";
			
			mHelper.launchPurchaseFlow(this, ITEM04, RC_REQUEST,
					mPurchaseFinishedListener, payload);
	    	
	    	break;
	    }
	    case HANDLER_ITEM05:
	    {
	    	String payload = "";
			 
			mHelper.launchPurchaseFlow(this, ITEM05, RC_REQUEST,
					mPurchaseFinishedListener, payload);
	    	
	    	break;
	    }
	    
	    case HANDLER_ITEM06:
	    {
	    	String payload = "";
	    	
	    	mHelper.launchPurchaseFlow(this, ITEM06, RC_REQUEST,
					mPurchaseFinishedListener, payload);
	    	
	    	break;
	    }
	    default:
	    	break;
	  }    
  }
  
  // Logs a UUID built from the device identifiers and returns the Android ID
  private String GetDevicesUUID(Context mContext) {
  	final TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
  	
  	// Concatenating with "" turns a null result into the text "null", so the hashCode calls below
  	// never see null.
  	final String tmDevice = "" + tm.getDeviceId();
  	final String tmSerial = "" + tm.getSimSerialNumber();
  	final String androidId = "" + Settings.Secure.getString(getContentResolver(),
  	                      Settings.Secure.ANDROID_ID); 

  	// The UUID's high 64 bits come from the Android ID hash. Its low 64 bits place the device ID
  	// hash in the upper half and OR in the SIM serial hash.
  	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
  	String deviceId = deviceUuid.toString();

  	System.out.println("UniqueDeviceIDActivity, UUID: " + deviceId); 
  	
  	return androidId;
  }
     
    private static Activity webActivity = null;
     
     
    // handler instance
    private static Handler handler;

     
    /**
     * Static, so it needs no activity instance; it posts the index as Message.what to handler, so
     * onLaunchPurchase runs on the handler's thread rather than the caller's, and handler must
     * already be set by onCreate.
     */
    public static void OnRequest(int iValue){
        System.out.println( "OnRequest call " + iValue);           
        //구매 요청을 메인쓰레드에 알려주는 구간
        Message msg = new Message();
        msg.what=iValue;
        handler.sendMessage(msg);
    }
    
    /**
     * Opens the given URL with an ACTION_VIEW intent started from webActivity, which onCreate must
     * already have set.
     */
    public static void OnMarket(final String url){
        System.out.println( "OnMarket.");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        webActivity.startActivity(i);
    }
   
    //Google Play Custom!! 끝 

}
