/*
 * Sells consumable in-app items through an IabHelper and reports each outcome to native code via
 * bigeJNI, queuing most work onto the GL view's thread. initStoreKit sets up billing, then
 * consumes any still-owned item listed through addAvaiableSku. requestPurchase launches the
 * purchase flow, whose result must be passed back through onActivityResult. A finished purchase
 * has its payload checked and is consumed, then its receipt is posted to a server whose reply must
 * match a value derived from code_receipt. The listeners pass results to each other through shared
 * fields such as _sku, _itemId, _msg, _errorCode and code_receipt, and addLog queues every outcome
 * for posting.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Base64;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.util.IabBroadcastReceiver;
import com.bz.bige.billing.util.IabHelper;
import com.bz.bige.billing.util.IabResult;
import com.bz.bige.billing.util.Inventory;
import com.bz.bige.billing.util.Purchase;
import com.bz.bige.billing.util.SkuDetails;
import com.bz.bige.bzStoreKitManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class bzStoreKitManagerAndroid extends bzStoreKitManager{

    static final String TAG = "bzStoreKitManagerAndroid";
    IabBroadcastReceiver mBroadcastReceiver;
    private Activity mActivity = null;

    private boolean mIsCanUseStorekit = false;
    private IabHelper mHelper;
    /**
     * Request code given to launchPurchaseFlow; handleActivityResult in onActivityResult uses it
     * to recognise the purchase result.
     */
    private static final int RC_REQUEST = 10001;
    private String _sku;
	/**
	 * The inventory listener reads this list when the asynchronous query finishes, so SKUs must be
	 * added before setup completes to be priced or consumed there.
	 */
	private List<String> availableSku  = new ArrayList<String>();

	ArrayList<SkuDetails> _skuDetailList = new ArrayList<SkuDetails>();

    /**
     * Third part of the payload: set to 0–99 when setup succeeds and raised by one on each
     * purchase request.
     */
    private int request_order = 0;

    public bzStoreKitManagerAndroid( BigeMain activity , GLSurfaceView glView ) {
        super(activity , glView);
        mActivity = activity;
    }
    static String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
    /**
     * Must be called before initStoreKit with a key lacking the marker text checked there, or
     * initStoreKit throws.
     */
    public static void setPublicyKey( String key )
    {
        base64EncodedPublicKey = key;
    }

    public void initStoreKit(){
        Log.i(TAG, "initStoreKit");

		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
		}

		// Create the helper, passing it our context and the public key to verify signatures with
		if( mHelper != null){
			mHelper.disposeWhenFinished();
			mHelper = null;
		}

		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(false , TAG);


		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

                mIsCanUseStorekit = true;

                Random r = new Random();
                request_order = r.nextInt(100);

				try {
					// If another async operation is in progress the exception is ignored, so owned
					// items stay unconsumed until the next initStoreKit.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
				}
			}
		});
    }
	public void addAvaiableSku(String id) {
		availableSku.add(id);
	}
	public void clearAvaiableSku() {
		availableSku.clear();
	}
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Have we been disposed of in the meantime? If so, quit.
			if( mHelper != null) {
				if (result.isFailure()) {
					complain("Failed to query inventory: " + result);
					return;
				} else {
					// Purchases consumed here skip verifyDeveloperPayload; the consume listener
					// then sends them to the server check only if their SKU equals the current
					// _sku.
					for (String tid : availableSku) {
						SkuDetails skuDetails = inventory.getSkuDetails(tid);
						if (skuDetails != null) {
							Log.e(TAG, "skuDetails = " + skuDetails.toString());
						}

						// consume any purchase that is still owned
						Purchase purchase = inventory.getPurchase(tid);
						if (purchase != null) {
							try {
								mHelper.consumeAsync(inventory.getPurchase(tid), mConsumeFinishedListener);
							} catch (IabHelper.IabAsyncInProgressException ex) {

							}
						}
					}
				}
			}
		}
	};

    
	private void complain(String message) {
		Log.e(TAG, "Error: " + message);
	}

    public void onStart(){

    }

    public void onStop(){

    }

	public void onDestroy(){

		// mBroadcastReceiver is unregistered only when it was set; the helper is disposed so later
		// callbacks see null and return early.
		if (mBroadcastReceiver != null) {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		}

		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
    }

    public boolean isCanUseStore(){

        return mIsCanUseStorekit;
    }

    /**
     * Stays -1 until the first purchase request, then gets a fresh value from 0 to 9998 each time;
     * it feeds the payload, the receipt post and the expected server code.
     */
    int code_receipt = -1;
    int _quantity;
    String _itemId;
    String _msg;
	private Purchase _purchase;
	int _errorCode;

	/**
	 * Builds "sku;request_order;code_receipt XOR 0x1a93"; for example SKU coins_100 with
	 * request_order 43 gives "coins_100;43;" followed by that XOR result.
	 */
	private String getPayload(String sku) {
		String payload = sku + ";" + request_order + ";" + (code_receipt ^ (0x1a93));
		return payload;
	}

    /**
     * Stores the details and queues one runnable per stored entry, so each run reports and removes
     * the oldest entry; any exception, including a null mHelper, is swallowed and the result is
     * always false.
     */
    public boolean requestProductData( String id ){
		try {
			SkuDetails skuDetails = mHelper.getLocalPrice(id);
			if( skuDetails != null ) {
				_skuDetailList.add(skuDetails);

				mGLview.queueEvent(new Runnable() {
					public void run() {
						if (_skuDetailList.size() >= 1) {
							SkuDetails d = _skuDetailList.get(0);
							// Converts micros to units, e.g. 1990000 micros becomes 1.99.
							float price = d.getPriceAmountMicros() / 1000000f;
							bigeJNI.nativeProductsRequest(d.getTitle(), d.getPrice(), price, d.getSku() , d.getPriceCurrencyCode());
							_skuDetailList.remove(0);
						}
					}
				});

			}

		} catch ( Exception ex ) {


		}

        return false;
    }

    public boolean requestPurchase(String id )
	{
		// _sku is set at once, but the runnable reads it when it runs, so a later call made before
		// then changes which SKU is bought.
		_sku = id;
		mGLview.queueEvent(new Runnable() {
        public void run() {
			// Wraps back to 0 once the counter passes 9999999, e.g. 9999999 becomes 10000000 and
			// is reset to 0.
			++request_order;
			if (request_order > 9999999) {
				request_order = 0;
			}

			SecureRandom r = new SecureRandom();
			code_receipt = r.nextInt(9999);

			String payload = getPayload(_sku);

			try {
				// If another async operation is running the exception is ignored, so no purchase
				// callback arrives and native code hears nothing.
				mHelper.launchPurchaseFlow(mActivity, _sku, RC_REQUEST,
						mPurchaseFinishedListener, payload);
			} catch (IabHelper.IabAsyncInProgressException e) {
			}
		}
		});
		return true;
    }

	/**
	 * Returns true when the helper consumed the result for its purchase request; otherwise the
	 * caller should handle the result itself.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		if (mHelper != null) {
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		}
		return false;
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			_quantity = 1;
			String billingDate = "";

			// When no Purchase came back, the SKU last passed to requestPurchase stands in for the
			// item ID in the report.
			if( purchase == null ) {
				_itemId = _sku;
			}
			else {
				_itemId = purchase.getSku();
				billingDate = "" + purchase.getPurchaseTime();
			}

			// Failures are reported to native code on the GL thread with the billing response
			// code, then logged.
			if (result.isFailure()) {
				if( result.getResponse() == 7 ){
				}

				complain("Error purchasing: " + result);
				_msg = "r:" + result.getMessage();
				_errorCode = result.getResponse();

				mGLview.queueEvent(new Runnable() {
					public void run() {
						bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "" , _errorCode , 0 );
					}
				});

				addLog( _itemId , _msg , _errorCode , false ,  billingDate);

				return;
			}

			// A payload mismatch is reported like a failure, using the billing result's message
			// and response code.
			if( verifyDeveloperPayload(purchase) == false ){
				_msg = "r:" + result.getMessage();
				_errorCode = result.getResponse();

				mGLview.queueEvent(new Runnable() {
					public void run() {
						bigeJNI.nativeOnPurchaseError( _itemId, _quantity , _msg, "" , _errorCode , 0 );
					}
				});

				addLog( _itemId , _msg , _errorCode , false ,  billingDate);

				return;
			}

			try {
				// The purchase is consumed before the server check; the consume listener takes it
				// from here.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			} catch (IabHelper.IabAsyncInProgressException e) {

			}
		}
	};

	private String _billingDate = "";

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			_quantity = 1;
			_billingDate = "";
			// Without a Purchase the item becomes "error" and the code comes from the result, or
			// -99 when the result is null too.
			if( purchase == null ) {
				_itemId = "error";
				if( result == null )
				{
					_errorCode = -99;
					_msg = "r:null";
				}
				else {
					_errorCode = result.getResponse();
					_msg = "r:" + result.getMessage();
				}
				mGLview.queueEvent(new Runnable() {
					public void run() {
						bigeJNI.nativeOnPurchaseError( _itemId, _quantity , _msg, "" , _errorCode , 0 );
					}
				});

				addLog( _itemId , _msg , _errorCode , false , _billingDate );
			}
			else
			{
				_billingDate = "" + purchase.getPurchaseTime();
				_itemId = purchase.getSku();

				_msg = "r:" + result.getMessage();
				_errorCode = result.getResponse();

                _purchase = purchase;

                // Only a successful consume of the item currently being bought goes to the server;
                // any other consumed item is reported as an error.
                if( result.isSuccess() == true && _itemId.equals( _sku ) ) {
                    checkValidateReceiptAndPurchase(purchase);
                }
                else {
                    mGLview.queueEvent(new Runnable() {
                        public void run() {
                            bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "" , _errorCode , 0);
                        }
                    });

                    addLog(_itemId, _msg , _errorCode, false, _billingDate);
                }
			}
		}
	};

	StringBuffer sb_receipt = null;

    /**
     * Recomputes the payload from the current request_order and code_receipt, so an exact match
     * needs both unchanged since the purchase was launched.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        boolean res = false;

        if( p != null ) {
            String payload = p.getDeveloperPayload();
            String sku = p.getSku();

            String require_payload = getPayload(sku);

            if (require_payload.equals(payload)) {
                res = true;
            } else {
        		addLog( sku , "payload fail [" + payload + "]" , -98 , false ,  "" + p.getPurchaseTime());

                StringTokenizer st = new StringTokenizer(require_payload, ";");
                if (st.countTokens() == 2) {
                    if (st.hasMoreElements()) {

                        String msg = st.nextToken();
                        if (msg == sku) {
                            res = true;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns the Base64 encoding, with line breaks as Base64.DEFAULT adds them, of src's UTF-8
     * bytes, or "none" if encoding throws.
     */
    public String base64DecodeForPhp(String src){
        String s = "none";

        try {
            byte[] buf = src.getBytes("UTF-8");

            byte[] buf_decode = Base64.encode(buf, Base64.DEFAULT);

            s = new String(buf_decode, "UTF-8");

        }catch( Exception ex){

        }

        return s;
    }

    private boolean checkValidateReceiptAndPurchase( final Purchase p ){

        // send receipt and signature to the server

        try {


            // Form body holds the URL-encoded original JSON and signature plus the raw
            // code_receipt; the runnable reads the finished buffer from the field.
            sb_receipt = new StringBuffer();

            sb_receipt.append("receipt=");
            sb_receipt.append(URLEncoder.encode( p.getOriginalJson() ,"UTF-8"));

            sb_receipt.append("&sig=");
            sb_receipt.append(URLEncoder.encode( p.getSignature(), "UTF-8"));

            sb_receipt.append("&c=");
            sb_receipt.append( code_receipt );

        }catch( UnsupportedEncodingException ex){

        }

        {
            mGLview.queueEvent(new Runnable() {
                public void run() {

                    // The POST and the parsing below run on the GL thread; the reply is split on
                    // ':' into a status and a code.
                    String ret = mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost( "https://billing-server.example/mm/ios_receipt/gp_zc_check_1.php" , sb_receipt.toString() , true);

                    // parse result
                    boolean success = false;

                    StringTokenizer st = new StringTokenizer(ret, ":");

                    if( st.countTokens() < 2 ){ success = false; }

                    int cc = 0;
                    // The first token must be exactly "ok" and the second must parse as an integer
                    // equal to the expected code; tokens after the second are ignored.
                    while( st.hasMoreTokens()){
                        String msg = st.nextToken();

                        if( cc == 0 ){
                            // ok
                            if( msg.equals("ok") == true ){
                                success = true;
                            }
                            else {
                                success = false;
                                break;
                            }

                        }else if( cc == 1 ){
                            // code
                            try {
                                int code = Integer.valueOf(msg);
                                // Expected code is ((code_receipt XOR 5023) × 29 XOR 7963) + 228,
                                // computed from the code_receipt in force when this runs.
                                int p0 = code_receipt ^ 5023;
                                p0 = p0 * 29;
                                p0 = p0 ^ 7963;

                                p0 += 228;

                                if( code != p0 ){
                                    success = false;
                                    break;

                                }
                            }catch( Exception ex){

                                success = false;
                                break;
                            }
                        }

                        ++cc;
                    }

                    // verified by server
                    if( success == true ){


                        // Success is reported with state 0, and the log uses error code 0.
                        bigeJNI.nativeOnPurchaseStateChange( 0 , _itemId , _quantity );
                        addLog( _itemId, _msg , 0 , true , _billingDate );

                    }else {

                        // The failure message includes the raw server reply; native code gets
                        // -1818 while the log records -1000.
                        _msg = "fail receipt code" + "fail="+ ret;
                        bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "", -1818, 0);
                        addLog( _itemId, _msg , -1000 , false , _billingDate );
                    }


                }
            });
        }

        return true;
    }

    private List<String>  receipt_msg = new ArrayList<String>();
    /**
     * Builds a form-encoded log line with the country code, UUID, a random c of 0–998, the product
     * ID, the message or "success", the billing date and the error code.
     */
    private void addLog( String pid , String msg , int error_code , boolean isSuccess , String billingDate){
        String country_code =  mAppMain.getOesRoot().getCountryCode();

        StringBuffer sb_msg = new StringBuffer();

        sb_msg.append("sb=");
        sb_msg.append( "false");

        sb_msg.append("&lang=");
        sb_msg.append( country_code );

        sb_msg.append("&receipt=");
        sb_msg.append( "");

        sb_msg.append("&uuid=");
        sb_msg.append( mAppMain.getOesRoot().getUUID());

		Random r = new Random();
		int code = r.nextInt(999);

        sb_msg.append("&c=");
        sb_msg.append(code);

        sb_msg.append("&pid=");
        sb_msg.append(pid);

        sb_msg.append("&msg=");
        if( isSuccess ) {
			sb_msg.append("success");
        }
        else {
            sb_msg.append(msg);
        }

        sb_msg.append("&date=");
        sb_msg.append( billingDate );

        sb_msg.append("&ecode=");
        sb_msg.append(error_code);

		// Lines pile up in receipt_msg, and each queued runnable posts every pending line and then
		// clears the list, so one run may send lines added by earlier calls.
		receipt_msg.add( sb_msg.toString() );
        
        mGLview.queueEvent(new Runnable() {
            public void run() {

				// send to server
				for( String msg : receipt_msg ) {
					mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost( "https://billing-server.example/mm/ios_receipt/gp_check.php" , msg , false);
				}

				receipt_msg.clear();
            }
        });

    }

}
