/*
 * Hosts a native game engine on Android and the OUYA console. onCreate builds a GL view with a
 * hidden video view, hands the activity to helper classes and loads an RSA public key; after that,
 * lifecycle, key, controller-axis and touch events become static native Engine* calls. Most state
 * is static and is reached through mActivity, so the static bridges act on the one live activity.
 * Touch input is tracked per pointer id in mPointers, and ValidatePointers reconciles that list
 * with each event by sending synthetic downs and ups. The store path loads the product list and
 * then the receipts into mOwnedProducts; BuyProduct sends an encrypted request tracked by uuid,
 * and the purchase listener, the authentication listeners, onActivityResult and onResume share
 * mWaitingOnStore, mWaitingOnAuthHelper and mProduct to reach EnginePurchaseSucceeded or
 * EnginePurchaseFailed.
 */
package com.solderel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.fmod.FMODAudioDevice;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ouya.console.api.CancelIgnoringOuyaResponseListener;
import tv.ouya.console.api.OuyaAuthenticationHelper;
import tv.ouya.console.api.OuyaController;
import tv.ouya.console.api.OuyaEncryptionHelper;
import tv.ouya.console.api.OuyaFacade;
import tv.ouya.console.api.OuyaResponseListener;
import tv.ouya.console.api.Product;
import tv.ouya.console.api.Purchasable;
import tv.ouya.console.api.Receipt;

public class JupiterActivity extends Activity 
{
    private static final String TAG = "libjupiter-java";
    private static final String TAG_FMOD = "libjupiter-java-fmod";
    private static final String TAG_BILLING = "libjupiter-java-billing";
    private static final String TAG_MOGA = "libjupiter-java-MOGA";
    
    /**
     * Gates onTouchEvent: until something calls SetEngineInitialized(true), touches are not
     * forwarded and onTouchEvent returns false. onCreate resets it to false on every creation.
     */
    static private boolean mEngineInitialized = false;
    /**
     * Set through SetPlayingVideo. onPause hard-stops the video and ResumeLocked hard-resumes it,
     * each only while this is true.
     */
    static private boolean mPlayingVideo = false;
    static private int mCurrentApiVersion;
    /**
     * Decided once in onCreate. On FROYO and later EclairHelper decides from the PackageManager;
     * earlier it stays false, and onTouchEvent then reports only pointer id 0 with raw screen
     * coordinates.
     */
    static private boolean mCanMultitouch;
    /**
     * Changed by DisablePauseExceptions, MutePauseExceptions and ResumeLocked. While it is false,
     * MutePauseExceptions pauses all audio and UnMutePauseExceptions resumes muted audio.
     */
    static private boolean mCanPauseExceptions;
    
    static private GalFacebook mFacebook = null;
    
    /**
     * The live activity, set in onCreate. Static bridges such as BuyProduct, SetOrientation,
     * SetKeepScreenOn, the Facebook and Flurry wrappers and CloseApplication reach the instance
     * through it, so none of them may run before onCreate.
     */
    static private JupiterActivity mActivity = null;

    static private FMODAudioDevice mFMODAudioDevice = null;
    
    static private ActivityManager mActivityManager = null;
    
    static private Vibrator mVibrator = null;
    static private GalOrientationManager mOrientationManager = null;
    static private Flurry mFlurry;
    
    /**
     * Set by onResume when mHasFocus is false and cleared by ResumeLocked; read through
     * GetDeviceLocked.
     */
    static private boolean mDeviceLocked = false;
    static private boolean mHasFocus = true;
    static private boolean mCanPauseForActivity = false;
    static private boolean mOuyaMenuCalled = false;
    
    /**
     * Identifiers sent to the store by CreateInAppPurchase. The store answers with matching
     * Product objects, which productListListener stores in mAvailableProducts.
     */
    public static final List<Purchasable> PRODUCT_ID_LIST = Arrays.asList(
        new Purchasable("REMNANT_PACK_01"),
        new Purchasable("REMNANT_PACK_02"),
        new Purchasable("REMNANT_PACK_03"),
        new Purchasable("REMNANT_PACK_04"),
        new Purchasable("REMNANT_PACK_05"),
        new Purchasable("UNLOCK_FULL_GAME")
    );
    
    /**
     * RSA public key parsed in onCreate from the DER asset. It encrypts each purchase's AES key
     * and is handed to the encryption helper to decrypt purchase and receipt responses. It stays
     * null if parsing fails on the first creation, because the failure is only logged.
     */
    private static PublicKey mPublicKey;
    private static byte[] applicationKey;
    private static FrameLayout mLayout;
    
    
    /**
     * Maps each purchase request's random uuid to its Product. requestPurchase adds an entry and
     * purchaseListener.onSuccess removes it, both synchronized on the map itself. A second
     * response for the same uuid therefore finds nothing and fails with code 3004.
     */
    private static Map<String, Product> mOutstandingPurchaseRequests = new HashMap<String, Product>();
    /**
     * Keyed by product identifier, in the store's order, and rebuilt on each successful
     * product-list response.
     */
    private static Map<String, Product> mAvailableProducts = new LinkedHashMap<String, Product>();
    /**
     * Identifiers of owned products, filled from decrypted receipts and from successful purchases.
     * Nothing here clears it, so IsProductPurchased answers from everything recorded since the
     * class was loaded.
     */
    private static Set<String> mOwnedProducts = new HashSet<String>();
    /**
     * Set true only after a successful product-list response and false after a failed one.
     * VerifyBillingSupport requires it together with a non-empty mAvailableProducts.
     */
    private static boolean mOuyaStoreAvailable = false;
    
    /**
     * True from the moment requestPurchase sends a request until the purchase listener answers or
     * an authentication cancel arrives. onResume reads it to decide whether coming back without an
     * answer means failure.
     */
    private static boolean mWaitingOnStore = false;
    /**
     * True while an authentication step for a failed purchase is pending. It is package-visible so
     * that AuthHelperListener can clear it.
     */
    static boolean mWaitingOnAuthHelper = false;
    /**
     * Product of the most recent request. Every failure path reports its identifier, and
     * restartInterruptedPurchase sends it again.
     */
    static Product mProduct;
    
    /**
     * skipId value meaning that ValidatePointers excludes no pointer; Android pointer ids are
     * never negative.
     */
    private static final int INVALID_POINTER_ID = -1;
	/**
	 * Request code handed to the authentication helper and matched in onActivityResult to restart
	 * or fail the purchase.
	 */
	private static final int PURCHASE_AUTHENTICATION_ACTIVITY_ID = 1;
	private static final int GAMER_UUID_AUTHENTICATION_ACTIVITY_ID = 2;

    /**
     * Shared store facade, obtained when the class loads. CreateInAppPurchase initializes it if
     * needed and onDestroy shuts it down.
     */
    private static OuyaFacade ouyaFacade = OuyaFacade.getInstance();
    /**
     * Flipped by MyBroadcastReceiver when it pauses audio for the system menu. onResume clears it
     * and unmutes the engine.
     */
    private static boolean mSoundMuted = false;

    private Handler mHandler;
    SuperView mGLView = null;
    JupiterRenderer mRenderer = null;
    
    VideoView mVideoView = null;
    /**
     * While a video plays, calls mRenderer.onDrawFrame every 16 ms, which is 1000 / 16 = 62.5
     * frames a second. StopVideoTimer cancels it.
     */
    Timer mVideoTimer = null;
    
    /**
     * Touch state indexed by pointer id: slot i holds the last integer position sent to the engine
     * for id i, or null while id i is up. Because the index is the id, gaps are padded with null,
     * and trailing nulls are trimmed after a pointer-up and by ValidatePointers.
     */
    private ArrayList<Point> mPointers = new ArrayList<Point>();

    /**
     * Passed to ouyaFacade.init the first time CreateInAppPurchase runs.
     */
    public static final String DEVELOPER_ID = "YOUR-OUYA-DEVELOPER-ID";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	Log.v(TAG, "*****************************************************************************************");
    	Log.v(TAG, "*****************************************************************************************");
    	Log.v(TAG, "*****************************************************************************************");
    	Log.v(TAG, "*****************************************************************************************");
        Log.v(TAG,"onCreate()");
        super.onCreate(savedInstanceState);
        
        // Touches are dropped until the engine reports itself initialized through
        // SetEngineInitialized(true).
        SetEngineInitialized(false);

        mPlayingVideo = false;
        
        // Must be set before GetMemoryUsage, which reads memory info through this manager.
        mActivityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        
        GetMemoryUsage();
        
        // The helper classes get the activity and the asset manager before anything below uses
        // them.
        ExternalInterface.SetActivity(this);
        GalLocationManager.SetActivity(this);
        VideoManager.SetActivity(this);
        GalSoundManagerJava.SetApplicationContext(this);

        // Set before the views and the store are built, so static bridges called from here on find
        // the instance.
        mActivity = this;

        // The renderer is bound to the GL view before the view is added to the layout.
        mGLView = new SuperView(this);
        mRenderer = new JupiterRenderer(mGLView);
        mGLView.setRenderer(mRenderer);
        
        GalSoundManagerJava.SetAssetManager(getAssets());
        VideoManager.SetAssetManager(getAssets());
        ExternalInterface.SetAssetManager(getAssets());

        // Kept for static checks such as GetMemoryClass and GetApiVersion, and for the multitouch
        // test below.
        mCurrentApiVersion = Build.VERSION.SDK_INT;

        // Pass in the maximum number of streams.
        GalSoundManagerJava.InitSounds(getMaxStreams());

        // Initially, contol in game volume through the audio stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The GL view is added as the last child of the inflated frame layout, and the video view
        // in that frame stays invisible until a video plays.
        final LinearLayout linear = (LinearLayout)View.inflate(this, R.layout.main, null);
        
        mLayout = (FrameLayout)linear.findViewById(R.id.frameLayout);
        mLayout.addView(mGLView);
        mVideoView = (VideoView)mLayout.findViewById(R.id.videoView);
        mVideoView.setVisibility(View.INVISIBLE);
        mGLView.setVisibility(View.VISIBLE);

        setContentView(linear);
        
        // Init the store when this activity is first created to fetch all available products.
        if(usingIAP())
        	CreateInAppPurchase();

        mOrientationManager = null;
        
        // FMOD stays off unless a subclass's usingFMod returns true; if it does, the device is
        // created here and started in onStart.
        if(usingFMod()) {
	        Log.v(TAG_FMOD, "Loading FMOD Library.");
	        
	        mFMODAudioDevice = new FMODAudioDevice();
	    }
	    
        // Multitouch detection is only tried on FROYO or later; older devices take the
        // single-pointer path in onTouchEvent.
        if (mCurrentApiVersion >= Build.VERSION_CODES.FROYO)
        {
        	PackageManager pm = this.getPackageManager();
        	mCanMultitouch = EclairHelper.GetCanMultitouch(pm);
        }
        else
        	mCanMultitouch = false;
        
        // Note that we can't stop exceptions yet
        mCanPauseExceptions = true;
        
        mDeviceLocked = false;
        
        // Preferences are opened under the name returned by getPrefName, which a subclass can
        // override.
        SharedPreferenceBridge.Init(this,getPrefName());
        
        //include key
        applicationKey = ExternalInterface.ReadFileFromAssetManager("user_bin/common/key.der");

        // The asset bytes are read as a DER-encoded X.509 public key and turned into an RSA key.
        // If key generation fails, the error is only logged and mPublicKey keeps its earlier
        // value.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(applicationKey); //java.security

        try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			mPublicKey = keyFactory.generatePublic(keySpec);			
		}
		catch (Exception e) {
			Log.v(TAG, "Unable to create encryption key", e);

		}
        
     	// initialize the controller library
     	OuyaController.init(this);

        // Each broadcast announcing the system menu toggles audio pause through
        // MyBroadcastReceiver.
        registerReceiver(new MyBroadcastReceiver(), new IntentFilter("tv.ouya.intent.action.OUYA_MENU_APPEARING"));
        
        Log.v(TAG, "JUPITER ACTIVITY ONCREATE DONE");
    }
    

    /**
     * Gives every generic motion event to the controller library first, then on a move polls
     * player 0's left stick. It returns true for every event, so none reach the default handling.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent aEvent) {
        // Pass the events to the controller library
        OuyaController.onGenericMotionEvent(aEvent);
        switch ( aEvent.getActionMasked() )
        {
            // poll the axes of player 1
            case MotionEvent.ACTION_MOVE:
                int playerNum = 0;
                PollOuyaDirectionalAxisValues(aEvent, playerNum);
                break;
        }
        return true;
    }
    
    /**
     * Reads the event's left stick, sets each axis to zero inside the ±0.25 dead zone, and sends
     * both axes to the engine with the right stick and triggers as 0. Example: X 0.2 and Y -0.6
     * are sent as X 0 and Y -0.6. Nothing is sent when no controller is mapped to playerId.
     */
    private void PollOuyaDirectionalAxisValues( MotionEvent event, int playerId)
    {
        OuyaController c = OuyaController.getControllerByPlayer(playerId);
        if (c != null)
        {
            float leftX = event.getAxisValue(MotionEvent.AXIS_X);
            float leftY = event.getAxisValue(MotionEvent.AXIS_Y);
            // dead zone
            if ( leftX <= 0.25f && leftX >= -0.25f )
                leftX = 0f;
            if ( leftY <= 0.25f && leftY >= -0.25f )
                leftY = 0f;


            EngineControllerUpdateAxis(
                leftX, // left x
                leftY, // left y
                0f,
                0f,
                0f,
                0f
                );
        }
        else  
        {
            Log.d("libjupiter-java-ouya","C WAS NULL!!!");
        }
    }
    
    ///
    ///  Generic Catalog Store
    ///

    public static enum Managed
	{
		MANAGED,
		UNMANAGED
	}
    
    /**
     * This class represents a purchasable product listing.
     * It contains the information for a particular product in the current catalog
     */
    public static class CatalogEntry
    {
    
    	// ** Public Members
        public String mSku;
        public String mTitle;
        public float mPrice;
        public Managed mManaged;
        
        // ** Constructor
        public CatalogEntry(String aSku, String aTitle, float aPrice, Managed aManaged)
        {
        	mSku = aSku;
        	mTitle = aTitle;
        	mPrice = aPrice;
        	mManaged = aManaged;
        }
    }
    
    /**
     * Logs available memory and asks for a garbage collection when the system reports low memory.
     * It uses mActivityManager, so it only works after onCreate has set that field.
     */
    public static void GetMemoryUsage()
    {
    	ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    	mActivityManager.getMemoryInfo(memInfo);
    	Log.v(TAG,"mem - avail : " + memInfo.availMem + ", lowMemory? " + memInfo.lowMemory + ", threshold : " + memInfo.threshold);
    	
    	if (memInfo.lowMemory == true)
    	{
    		Log.v(TAG,"Attempting to trigger Garbage Collection");
    		System.gc();
    	}
    }
    
    /**
     * On ECLAIR_MR1 and later the memory class comes from EclairHelper; earlier versions get a
     * fixed 16.
     */
    public static int GetMemoryClass()
    {
    	if (mCurrentApiVersion >= Build.VERSION_CODES.ECLAIR_MR1)
    		return EclairHelper.GetMemoryClass(mActivityManager);
    	else
    		return 16;
    }
    
    /**
     * Starts FMOD audio when it is enabled and tells the engine the app has focus; onStop is the
     * matching call that stops FMOD.
     */
    @Override
	public void onStart() {
		Log.v(TAG,"onStart()");
		super.onStart();
		if (usingFMod()) {
			Log.v(TAG_FMOD, "AudioDevice Start");
			mFMODAudioDevice.start();
		}
		
		EngineAppGotFocus();
	}
	
	/**
	 * Initializes the facade once and asks for the products in PRODUCT_ID_LIST. The answer arrives
	 * in productListListener, which fills mAvailableProducts and only then calls InitOwnedItems.
	 * The Try Again button in VerifyBillingSupport also calls this.
	 */
	private void CreateInAppPurchase()
	{
		Log.v(TAG,"CreateInAppPurchase()");
		if(ouyaFacade.isInitialized() == false) {
	         ouyaFacade.init(this, DEVELOPER_ID);
	    }
		
		//Get all available products
		Log.v(TAG,"ouyaFacade.requestProductList()");
		ouyaFacade.requestProductList(PRODUCT_ID_LIST, productListListener);
	}
	
	/**
	 * The answer goes to receiptListListener, which decrypts the receipts and adds their
	 * identifiers to mOwnedProducts.
	 */
	private void InitOwnedItems()
	{
		Log.v(TAG,"InitOwnedItems()");
		//Query all owned items
      	ouyaFacade.requestReceipts(receiptListListener);
	}
	
	/**
	 * Only the purchase authentication request code restarts the purchase with RESULT_OK, or
	 * reports mProduct as failed with RESULT_CANCELED. Facebook sees every result afterwards.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.v(TAG, "onActivityResult(): RequestCode: " + requestCode + " ResultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == Activity.RESULT_OK)
		{
        	Log.v(TAG, "onActivityResult() - resultCode=RESULT_OK");
			switch (requestCode)
			{
			case PURCHASE_AUTHENTICATION_ACTIVITY_ID:
				// requestPurchase, called inside this method, resets mWaitingOnAuthHelper to
				// false, so the flag must be set after this call returns.
				restartInterruptedPurchase();
				// The onResume that follows leaves the restarted request to the store's answer.
				mWaitingOnAuthHelper = true;
				break;
			}
		}
		else if(resultCode == Activity.RESULT_CANCELED && requestCode == PURCHASE_AUTHENTICATION_ACTIVITY_ID)
		{
			Log.v(TAG, "onActivityResult() - resultCode=RESULT_CANCELED");
			// The store wait is cleared here so that a later onResume does not report this product
			// as failed a second time.
			mWaitingOnStore = false;
			EnginePurchaseFailed(mProduct.getIdentifier());
		}

		if (mFacebook != null)
				mFacebook.AuthorizeCallback(requestCode, resultCode, data);
	}
	
    /**
     * Shuts down the store facade, frees sounds, stops mFlurry and shuts down the native engine.
     * It also drops the orientation manager, so a later onCreate starts without one.
     */
    @Override
    public void onDestroy() {
		Log.v(TAG,"onDestroy()");
    	ouyaFacade.shutdown();
    	super.onDestroy();

        GalSoundManagerJava.CleanSounds();

        if (mFlurry != null)
        	mFlurry.onStop();

        EngineShutdown();
        
        if (usingFMod()) {
        	// Null out our FMOD audio device so that it gets destroyed before a reload happens
        	mFMODAudioDevice = null;
        }
        
        if (mOrientationManager != null) {
        	mOrientationManager.Clean();
        	mOrientationManager = null;
        }
    }

	@Override
	public void onStop() {
		Log.v(TAG,"onStop()");
		super.onStop();
		if (usingFMod()) {
			Log.v(TAG_FMOD, "AudioDevice Stop");
			mFMODAudioDevice.stop();
		}
	}

    /**
     * Stops any video, pauses the GL view and all audio, and pauses the orientation manager.
     */
    @Override
    public void onPause() {
		Log.v(TAG,"onPause()");
        if(mPlayingVideo == true)
        	VideoManager.HardStop();

        // The flush runs before super.onPause and mGLView.onPause, while a context the view will
        // not preserve still exists.
        if (!mGLView.getPreserveEGLContextOnPause())
        {
        	Log.i(TAG,"   onPause->force flush context");
        	EngineGraphicFlushContext();
        }

        super.onPause();
        mGLView.onPause();
        
        // Stop the FMOD device on each pause.
        if (usingFMod()) {
        	Log.v(TAG_FMOD, "AudioDevice Pause->Stop");
        	mFMODAudioDevice.stop();
        } else {
        	GalSoundManagerJava.PauseAllAudio();
        }
        
        if (mOrientationManager != null)
        	mOrientationManager.Pause();
    }

    @Override
    public void onResume() {
		Log.v(TAG,"onResume()");
    	
    	// returning while a purchase request is pending
		if(mWaitingOnStore == true)
		{
			Log.v(TAG,"onResume() - mWaitingOnStore=true");
			// With a request pending there are two cases. If an authentication step is under way,
			// only its flag is used up and the store's answer is still awaited. If not, the
			// activity came back with no answer, and mProduct is reported failed.
			if(mWaitingOnAuthHelper == true)
			{
				Log.v(TAG,"onResume() - mWaitingOnAuthHelper=true");
				mWaitingOnAuthHelper = false;
			}
			else
			{
				EnginePurchaseFailed(mProduct.getIdentifier());
				mWaitingOnStore = false;
			}
		}
		super.onResume();
        mGLView.onResume();
		Log.d(TAG, "onResume : mHasFocus : " + mHasFocus + " hasWindowFocus(): " + hasWindowFocus());
        // Only a focused window resumes audio and video now. Without focus the activity is marked
        // locked, and audio and video stay paused until ResumeLocked is called.
        if(mHasFocus)
        	ResumeLocked();
        else
        	mDeviceLocked = true;

        // Undoes a mute left by the system-menu receiver and tells the engine too.
        if(mSoundMuted == true) {
	        mSoundMuted = false;
	        EngineUnMuteSound();
        }
        
        if (mFacebook != null)
        	mFacebook.ExtendAccessTokenIfNeeded(this);
    }
    
    /**
     * Without an orientation manager, every configuration change forces landscape again.
     */
    @Override 
    public void onConfigurationChanged(Configuration newConfig) 
    {
		Log.v(TAG,"onConfigurationChanged()");
       super.onConfigurationChanged(newConfig);
       Log.v(TAG, "config changed " + newConfig.toString());
       if (mOrientationManager == null)
    	   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
    /**
     * Controller buttons and the d-pad go to the engine and then to the default handling. MENU is
     * consumed by returning true, and any other key returns false.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
	{
    	// pass the events to the ouya controller
    	OuyaController.onKeyUp(keyCode, keyEvent);

		switch (keyCode)
		{
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_R2:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.d("libjupiter-java-ouya", "onKeyUp("+ keyCode +")");
                EngineKeyUp( keyCode );
                return super.onKeyUp(keyCode, keyEvent);
            
            case KeyEvent.KEYCODE_MENU:
            	return true;

		}
		
		return false;
	}
    
    /**
     * Handles the same keys as onKeyUp with the same return values, but sends EngineKeyDown.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
    	// pass the events to the ouya controller
    	OuyaController.onKeyDown(keyCode, keyEvent);

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_B:
	   	    case KeyEvent.KEYCODE_BUTTON_X:
	   	    case KeyEvent.KEYCODE_BUTTON_Y:
			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_L2:
			case KeyEvent.KEYCODE_BUTTON_THUMBL:
			case KeyEvent.KEYCODE_BUTTON_R1:
			case KeyEvent.KEYCODE_BUTTON_R2:
			case KeyEvent.KEYCODE_BUTTON_THUMBR:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
				Log.d("libjupiter-java-ouya", "onKeyDown("+ keyCode +")");
				EngineKeyDown( keyCode );
				return super.onKeyDown(keyCode, keyEvent);
				
            case KeyEvent.KEYCODE_MENU:
            	return true;
			
		}
		
		return false;
	}

    /**
     * Claims every long press, so none triggers the default long-press action.
     */
    @Override
	public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent)
	{
    	return true;
	}
    
    
    /**
     * Reconciles every pointer in the event, with no id excluded.
     */
    private void ValidatePointers(MotionEvent event)
    {
    	ValidatePointers(event,INVALID_POINTER_ID);
    }
    
    /**
     * Makes mPointers match the event's pointer ids, leaving out skipId. A tracked id missing from
     * the event gets a dummy up and a null slot, and an event id without a slot gets a dummy down
     * at its event position. Slots above the highest id kept are removed, with ups for any that
     * were still down. Example: [A, B, null] with event ids {1, 3} sends up 0 and down 3 and
     * leaves [null, B, null, P3]. If skipId is the only pointer, everything is released and the
     * list ends up empty.
     */
    private void ValidatePointers(MotionEvent event, int skipId)
    {
    	int[] validPointers;
    	if(skipId == INVALID_POINTER_ID)
    		validPointers = new int[event.getPointerCount()];
    	else
    		validPointers = new int[event.getPointerCount() - 1];
		int curIndex = -1;
		for(int i=0;i<event.getPointerCount();i++)
		{
			int curId = event.getPointerId(i);
			if(curId != skipId)
			{
				curIndex++;
				validPointers[curIndex] = curId;
			}
		}
    	
		// Ids are walked in ascending order, which is also the order of the mPointers slots.
		Arrays.sort(validPointers, 0, validPointers.length);
		int validIndex = 0;
		int curId = 0;
		int highestValid = -1;

		while(validIndex < validPointers.length)
		{
			// Tracked ids below the next event id are no longer down, so each one gets a synthetic
			// up.
			while(curId < mPointers.size() && curId < validPointers[validIndex])
			{
				Point ptCoords = mPointers.get(curId);
				if(ptCoords != null)
				{
					mPointers.set(curId, null);
					Log.d(TAG + "-multitouch", "Dummy Pointer Up! Id: " + curId);
					// Send a dummy touchup
					EngineTouchUp(curId, ptCoords.y, ptCoords.x);
				}
				curId++;
			}
			
			// Here curId equals the current event id; an empty slot means its down was never seen.
			if(curId < mPointers.size())
			{
				if(mPointers.get(curId) == null)
				{
					int pointerIndex = event.findPointerIndex(validPointers[validIndex]);
					Point ptCoords = new Point((int)event.getX(pointerIndex), (int)event.getY(pointerIndex));
					mPointers.set(curId, ptCoords);
					Log.d(TAG + "-multitouch", "Dummy Pointer Down! Id: " + curId);
					// Send a dummy touch down
					EngineTouchDown(curId, ptCoords.y, ptCoords.x);
				}
				highestValid = curId;
			}
			else
			{
				// Add all remaining pointers afterwards and then break out of the loop.
				while(validIndex < validPointers.length)
				{
					int pointerIndex = event.findPointerIndex(validPointers[validIndex]);
					Point ptCoords = new Point((int)event.getX(pointerIndex), (int)event.getY(pointerIndex));
					// Pads with nulls so that the new point lands at the index equal to its id.
					int index = mPointers.size();
					while(index < validPointers[validIndex])
					{
						mPointers.add(null);
						index++;
					}
					mPointers.add(ptCoords);
					Log.d(TAG + "-multitouch", "Dummy Pointer Down! Id: " + index);
					// Send a dummy touch down
					EngineTouchDown(index, ptCoords.y, ptCoords.x);
					highestValid = index;
					validIndex++;
				}
				break;
			}
			validIndex++;
			curId++;
		}

		// Any pointers higher than highestValid were missing touch events, so make sure to send dummy touch ups.
		int index = mPointers.size() - 1;
		while(index > highestValid)
		{
			Point ptCoords = mPointers.remove(index);
			// Send a dummy touch up
			if(ptCoords != null)
			{
				Log.d(TAG + "-multitouch", "Dummy Pointer Up! Id: " + index);
				EngineTouchUp(index, ptCoords.y, ptCoords.x);
			}
			index--;
		}
    }
    
    /**
     * Turns touch actions into EngineTouchDown, EngineTouchMove and EngineTouchUp calls, passing y
     * before x as the native signatures order them. It returns false while the engine is not
     * initialized and true for the six actions handled.
     */
    @Override
	public boolean onTouchEvent( MotionEvent aEvent )
	{
    	Log.v(TAG + "-multitouch","onTouchEvent event : " + aEvent);
        if (IsEngineInitialized())
        {
        	boolean bReturnVal = false;        	
        	int action = aEvent.getAction();
        	
            // Masking drops the pointer-index bits; FroyoHelper reads them back out for the
            // pointer-up and pointer-down cases.
            switch ( action & MotionEvent.ACTION_MASK )
            {
	            case MotionEvent.ACTION_DOWN:
                    // Without multitouch, only id 0 is reported, using raw screen coordinates
                    // rather than view-relative ones.
                    if (mCanMultitouch)
                    {
                    	int firstIndex = 0;
                    	int id = aEvent.getPointerId(firstIndex);
                    	// Just in case the 0 press didn't generate a finger up event, 
                    	//  make sure to tell Jupiter if any fingers are already down
                    	ValidatePointers(aEvent,id);
                    	// Then fill the gaps up to id
        				int index = mPointers.size();
        				while(index < id)
        				{
        					mPointers.add(null);
        					index++;
        				}
                    	Point ptCoords = new Point((int)aEvent.getX(firstIndex),(int)aEvent.getY(firstIndex));
                    	mPointers.add(ptCoords);
                    	Log.d(TAG + "-multitouch", "Primary Down! Id:" + id);
                        EngineTouchDown( id, ptCoords.y, ptCoords.x );
                    }
                    else
                    	EngineTouchDown( 0, (int)aEvent.getRawY(), (int)aEvent.getRawX() );
	                bReturnVal = true;
	                break;
	                
	            case MotionEvent.ACTION_UP:
                    if (mCanMultitouch)
                    {
                    	ValidatePointers(aEvent);
                    	int firstIndex = 0;
                    	int id = aEvent.getPointerId(firstIndex);
                    	// ACTION_UP means the last finger has lifted, so the whole list is emptied
                    	// instead of one slot being nulled.
                    	mPointers.clear();
                    	Log.d(TAG + "-multitouch", "Primary Up! Id:" + id);
                        EngineTouchUp( id, (int)aEvent.getY(firstIndex), (int)aEvent.getX(firstIndex));
                    }
                    else
                    	EngineTouchUp( 0, (int)aEvent.getRawY(), (int)aEvent.getRawX() );
	                bReturnVal = true;
	                break;
	                
	            case MotionEvent.ACTION_MOVE:
                    if (mCanMultitouch)
                    {
                    	// After validation every id in the event has a slot, so mPointers.get(id)
                    	// below is in range.
                    	ValidatePointers(aEvent);
                       	for(int i=0;i<aEvent.getPointerCount();i++)
                    	{
                    		int id = aEvent.getPointerId(i);
                    		Point ptCoords = new Point((int)aEvent.getX(i), (int)aEvent.getY(i));
                    		// Point.equals compares the truncated integer coordinates, so movement
                    		// smaller than a pixel sends no move.
                    		if(ptCoords.equals(mPointers.get(id)) == false)
                    		{
	                    		mPointers.set(id, ptCoords);
	                        	Log.d(TAG + "-multitouch", "Move! Id:" + id);
	                    		EngineTouchMove(id, (int)aEvent.getY(i), (int)aEvent.getX(i));
                    		}
                    	}
                    }
                    else
                    	EngineTouchMove( 0, (int)aEvent.getRawY(), (int)aEvent.getRawX() );
	                bReturnVal = true;
	                break;
	                
	            case MotionEvent.ACTION_CANCEL:
                    if (mCanMultitouch)
                    {
                    	ValidatePointers(aEvent);
                    	// A cancel releases every tracked finger, from the highest id down, and
                    	// leaves the list empty.
                    	int index = mPointers.size()-1;
                    	while(index > -1)
                    	{
                    		Point ptCoords = mPointers.remove(index);
                    		if(ptCoords != null)
                    		{
                    			Log.d(TAG + "-multitouch", "Pointer Cancel! Id:" + index);
                    			EngineTouchUp(index, ptCoords.y, ptCoords.x);
                    		}
                    		index--;
                    	}
                    }
                    else
                    	EngineTouchUp( 0, (int)aEvent.getRawY(), (int)aEvent.getRawX() );
	                bReturnVal = true;
	                break;
	                
	            case MotionEvent.ACTION_POINTER_UP:
                    if (mCanMultitouch)
                    {
                    	ValidatePointers(aEvent);
                    	// FroyoHelper gets the index of the pointer that changed from the action
                    	// bits.
                    	int curIndex = FroyoHelper.GetPointerIndex(action);
                    	int id = aEvent.getPointerId(curIndex);
                    	// Example: [A, B, C] with id 2 lifted becomes [A, B]; with id 1 lifted it
                    	// stays [A, null, C], because only trailing nulls are trimmed.
                    	mPointers.set(id,null);
                    	int index = mPointers.size()-1;
                    	while(index > -1)
                    	{
                    		if(mPointers.get(index) == null)
                    			mPointers.remove(index);
                    		else
                    			break;
                    		index--;
                    	}
                    	Log.d(TAG + "-multitouch", "Pointer Up! Id:" + id);
                    	EngineTouchUp(id, (int)aEvent.getY(curIndex), (int)aEvent.getX(curIndex));
                    }
	                // Without multitouch, secondary pointer changes are consumed but not reported.
	                bReturnVal = true;
	                break;
	                
	            case MotionEvent.ACTION_POINTER_DOWN:
                    if (mCanMultitouch)
                    {
                    	int curIndex = FroyoHelper.GetPointerIndex(action);
                    	int id = aEvent.getPointerId(curIndex);
                    	// Just in case we missed a pointer ID for some reason, loop through ALL pointer IDs
                    	//  up to that of the pointer we're about to add.
                    	ValidatePointers(aEvent,id);
                    	// Then fill the gaps up to id (if it's bigger than we already have)
        				int index = mPointers.size();
        				while(index < id)
        				{
        					mPointers.add(null);
        					index++;
        				}
                    	Point ptCoords = new Point((int)aEvent.getX(curIndex),(int)aEvent.getY(curIndex));
                    	// An id inside the list overwrites its slot, whether that slot was nulled
                    	// or padded; an id equal to the size is appended.
                    	if(id == mPointers.size())
                    		mPointers.add(ptCoords);
                    	else
                    		mPointers.set(id, ptCoords);
                    	Log.d(TAG + "-multitouch", "Pointer Down! Id:" + id);
                    	EngineTouchDown(id, ptCoords.y, ptCoords.x);
                    }
	                bReturnVal = true;
	                break;
            }
            
            return bReturnVal;
        }
        
		return false;
    }
	
    public static boolean GetDeviceLocked()
    {
        return mDeviceLocked;
    }
    
    /**
     * Clears the locked state and resumes what onPause stopped: the video if one was playing, FMOD
     * or the sound manager, and the orientation manager. Because it is static, it reads usingFMod
     * through mActivity.
     */
    public static void ResumeLocked()
    {
		Log.v(TAG,"ResumeLocked()");
        mDeviceLocked = false;
        
        if(mPlayingVideo)
        {
        	Log.v(TAG,"HardResume");
        	VideoManager.HardResume();
        }
        // Resume 
        if (mActivity.usingFMod()) {
        	Log.v(TAG_FMOD, "AudioDevice Resume");
        	mFMODAudioDevice.start();
        }
        else {
        	GalSoundManagerJava.ResumeAllAudio();
        }
        
        // Enable chance that an exception can pause the app.
        mCanPauseExceptions = true;
        		
        if (mOrientationManager != null)
        	mOrientationManager.Resume();
    }
    
    /**
     * Window flags must change on the UI thread, so both branches post to it through mActivity.
     */
    public static void SetKeepScreenOn(boolean aValue)
    {
		Log.v(TAG,"SetKeepScreenOn()");
    	if (aValue == true)
    	{
    		mActivity.runOnUiThread(new Runnable() {
    			public void run() { mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
    		});
    	}
    	else
    	{
    		mActivity.runOnUiThread(new Runnable() {
    			public void run() { mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
    		});
    	}
    }
    
    public static boolean GetSoundMuted()
    {
    	return mSoundMuted;
    }
    
    public static Context GetContext()
    {
    	return mActivity;
    }
    
    public static void DisablePauseExceptions()
    {
		Log.v(TAG,"DisablePauseExceptions()");
    	mCanPauseExceptions = false;
    }
    
    public static boolean GetCanPauseExceptions()
    {
    	return mCanPauseExceptions;
    }
    
    /**
     * Acts only while pause exceptions are disabled. The flag is true just for the PauseAllAudio
     * call and is false again afterwards.
     */
    public static void MutePauseExceptions()
    {
    	if(mCanPauseExceptions == false)
    	{
    		mCanPauseExceptions = true;
        	Log.v(TAG + "-soundmanager-exceptions","Muting pause exceptions");
            GalSoundManagerJava.PauseAllAudio();
        	mCanPauseExceptions = false;
    	}
    }
    
    /**
     * Resumes muted audio only while pause exceptions are disabled; otherwise it just logs.
     */
    public static void UnMutePauseExceptions()
    {
    	Log.v(TAG + "-soundmanager-exceptions","Resuming pause exceptions");
    	if(mCanPauseExceptions == false)
            GalSoundManagerJava.ResumeMutedAudio();
    }
    
    public static void PauseForActivity()
    {
		Log.v(TAG,"PauseForActivity()");
    	mCanPauseForActivity = true;
    }
    
    static int GetApiVersion()
    {
    	return mCurrentApiVersion;
    }

    /**
     * Creates a sensor-based manager at normal sensor delay. If the device can detect orientation,
     * the manager is initialized with the given mode and buffer; if not, it is disabled but still
     * kept, so lifecycle calls still reach it and onConfigurationChanged stops forcing landscape.
     */
    public void InitOrientationManager(int aOrientationMode, int aReorientationBuffer)
    {
		Log.v(TAG,"InitOrientationManager()");
    	mOrientationManager = new GalOrientationManager(this, SensorManager.SENSOR_DELAY_NORMAL);
    	if (mOrientationManager.canDetectOrientation())
    	{
    		mOrientationManager.Init(aOrientationMode, aReorientationBuffer, this);
    		Log.e(TAG, "OrientationManager launched successfully.");
    	}
    	else
    	{
    		mOrientationManager.disable();
    		Log.e(TAG, "Unable to detect device orientation.");
    	}
    }

    public SuperView GetGLView()
    {
    	return mGLView;
    }

    public VideoView GetVideoView()
    {
    	return mVideoView;
    }

    public void SetPlayingVideo(boolean aPlaying)
    {
    	mPlayingVideo = aPlaying;
    }

    public boolean IsPlayingVideo()
    {
    	return mPlayingVideo;
    }

    /**
     * The timer runs onDrawFrame on its own thread, not through the GL view, starting at once and
     * repeating every 16 ms.
     */
    public void StartVideoTimer()
    {
    	mVideoTimer = new Timer();
    	mVideoTimer.scheduleAtFixedRate(new VideoTimerTask(), 0, 16);
    }

    /**
     * Does nothing when no timer is running; after a stop, StartVideoTimer builds a new Timer.
     */
    public void StopVideoTimer()
    {
    	if (mVideoTimer != null)
    	{
    		mVideoTimer.cancel();
    		mVideoTimer = null;
    	}
    }

    /**
     * Replaces the frame layout's parameters; the overload below changes only its padding.
     */
    public static void ResizeLayout(ViewGroup.LayoutParams aLayoutParam)
    {
    	mLayout.setLayoutParams(aLayoutParam);
    }

    public static void ResizeLayout(int aLeft, int aTop, int aRight, int aBottom)
    {
    	mLayout.setPadding(aLeft, aTop, aRight, aBottom);
    }

    public static boolean IsEngineInitialized()
    {
    	return mEngineInitialized;
    }

    public static void SetEngineInitialized(boolean aInit)
    {
    	mEngineInitialized = aInit;
    }

    /**
     * Logs the requested value, then applies it to mActivity on the calling thread.
     */
    public static void SetOrientation(int aOrientation)
    {
    	if (aOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    		Log.i(TAG, "game has requested orientation landscape");
    	else if (aOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    		Log.i(TAG, "game has requested orientation portrait");
    	else
    		Log.i(TAG, "game has requested unknown screen orientation " + aOrientation);
    	mActivity.setRequestedOrientation(aOrientation);
    }

    ///
    ///  Facebook
    ///

    public static void FacebookInit(String aAppId)
    {
    	// Replaces any earlier instance. getFacebookPermissions returns null unless a subclass
    	// overrides it. The other Facebook bridges call mFacebook directly, so this must run
    	// first.
    	mFacebook = new GalFacebook(mActivity, mActivity.getFacebookPermissions(), aAppId);
    }

    public static void FacebookLogin()
    {
		Log.v(TAG,"FacebookLogin()");
    	// Login, logout and the dialogs are posted to the UI thread; the Request and Get bridges
    	// below call mFacebook on the caller's thread.
    	FacebookLoginAsync run = new FacebookLoginAsync(mFacebook);
    	mActivity.runOnUiThread(run);
    }

    public static void FacebookLogout()
    {
		Log.v(TAG,"FacebookLogout()");
    	FacebookLogoutAsync run = new FacebookLogoutAsync(mFacebook);
    	mActivity.runOnUiThread(run);
    }

    public static boolean FacebookIsLoggedIn()
    {
    	return mFacebook.IsLoggedIn();
    }

    public static boolean FacebookPublish(String aName, String aUrl, String aCaption, String aDescription, String aImageUrl)
    {
		Log.v(TAG,"FacebookPublish()");
    	return mFacebook.Publish(aName, aUrl, aCaption, aDescription, aImageUrl);
    }

    public static void FacebookPublishDialog(String aName, String aUrl, String aCaption, String aDescription, String aImageUrl)
    {
		Log.v(TAG,"FacebookPublishDialog()");
    	Bundle parameters = new Bundle();
    	parameters.putString("to", "");
    	parameters.putString("picture", aImageUrl);
    	parameters.putString("caption", aCaption);
    	parameters.putString("description", aDescription);
    	parameters.putString("name", aName);
    	parameters.putString("link", aUrl);
    	Log.v(TAG, "JupiterActivity.FacebookPublishDialog");
    	FacebookPublishDialogAsync run = new FacebookPublishDialogAsync(mFacebook, parameters);
    	mActivity.runOnUiThread(run);
    }

    public static void FacebookPublishFriendWall(String aUid, String aName, String aUrl, String aCaption, String aDescription, String aImageUrl)
    {
		Log.v(TAG,"FacebookPublishFriendWall()");
    	Bundle parameters = new Bundle();
    	parameters.putString("to", aUid);
    	parameters.putString("name", aName);
    	parameters.putString("link", aUrl);
    	parameters.putString("caption", aCaption);
    	parameters.putString("description", aDescription);
    	parameters.putString("picture", aImageUrl);
    	FacebookPublishDialogAsync run = new FacebookPublishDialogAsync(mFacebook, parameters);
    	mActivity.runOnUiThread(run);
    }

    public static void FacebookFriendsAppRequest()
    {
		Log.v(TAG,"FacebookFriendsAppRequest()");
    	Bundle parameters = new Bundle();
    	parameters.putString("to", "");
    	parameters.putString("title", "Un Title ici");
    	parameters.putString("message", "Un Message!!");
    	FacebookFriendsAppRequestAsync run = new FacebookFriendsAppRequestAsync(mFacebook, parameters);
    	mActivity.runOnUiThread(run);
    }

    public static void FacebookRequestUsername()
    {
    	mFacebook.RequestUsername();
    }

    public static void FacebookRequestUserInfos()
    {
    	mFacebook.RequestUserInfos();
    }

    public static void FacebookRequestFriendList()
    {
    	mFacebook.RequestFriendsList();
    }

    public static void FacebookRequestNonAppUserFriends()
    {
    	mFacebook.RequestNonAppUserFriends();
    }

    public static String FacebookGetUserAccessToken()
    {
    	return mFacebook.GetUserAccessToken();
    }

    public static long FacebookGetAccessExpires()
    {
    	return mFacebook.GetAccessExpires();
    }

    public static void FacebookRequestAchievements(String aUserId)
    {
    	mFacebook.RequestAchievements(aUserId);
    }

    public static void FacebookUnlockAchievement(String aAchievementURL, String aUserId)
    {
    	mFacebook.UnlockAchievement(aAchievementURL, aUserId);
    }

    public static void FacebookResetAchievement(String aAchievementURL, String aUserId)
    {
    	mFacebook.ResetAchievement(aAchievementURL, aUserId);
    }

    public static void FacebookOpenProfile(String aProfileName, String aProfileId)
    {
    	mFacebook.OpenFacebookProfile(aProfileName, aProfileId);
    }

    public static void FacebookRequestProfilePictureUrlForUserId(String aUserId)
    {
    	mFacebook.RequestProfilePictureUrlForUserId(aUserId);
    }

    public static void FacebookRequestFirstNameForUserId(String aUserId)
    {
    	mFacebook.RequestFirstNameForUserId(aUserId);
    }

    public static void FacebookSendInviteFriendsDialogRequest(String aTitle, String aMessage, String aFriendList)
    {
    	mFacebook.SendInviteFriendsDialogRequest(aTitle, aMessage, aFriendList);
    }

    ///
    ///  Flurry
    ///

    public static void FlurryInit(String aApiKey, boolean aWithLocation)
    {
    	// The other Flurry bridges call mFlurry directly, so this must run before any of them.
    	mFlurry = new Flurry(mActivity, aApiKey, aWithLocation);
    }

    public static void FlurrySendEvent(String aEventName)
    {
    	mFlurry.SendEvent(aEventName);
    }

    public static void FlurrySendEventWithValue(String aEventName, int aValue)
    {
    	mFlurry.SendEventWithValue(aEventName, aValue);
    }

    public static void FlurrySendEventWithValue(String aEventName, String aValue)
    {
    	mFlurry.SendEventWithValue(aEventName, aValue);
    }

    public static void FlurrySendTimedEvent(String aEventName)
    {
    	mFlurry.SendTimedEvent(aEventName);
    }

    public static void FlurrySendTimedEventWithValue(String aEventName, int aValue)
    {
    	mFlurry.SendTimedEventWithValue(aEventName, aValue);
    }

    public static void FlurrySendTimedEventWithValue(String aEventName, String aValue)
    {
    	mFlurry.SendTimedEventWithValue(aEventName, aValue);
    }

    public static void FlurryStopTimedEventWithValue(String aEventName, int aValue)
    {
    	mFlurry.StopTimedEventWithValue(aEventName);
    }

    public static void FlurryStopTimedEventWithValue(String aEventName, String aValue)
    {
    	mFlurry.StopTimedEventWithValue(aEventName);
    }

    ///
    ///  Billing
    ///

    public static boolean BuyProduct(String aProductID, String aPayload)
    {
    	// True means the request was passed on, not that it succeeded; the result comes later
    	// through EnginePurchaseSucceeded or EnginePurchaseFailed. The return is false, with the
    	// failure already reported, when IAP is off or requestPurchase throws. An unknown product
    	// id still returns true, because requestPurchase reports that failure itself without
    	// throwing.
    	boolean ret = true;
    	Log.d(TAG, "PauseForActivity from BuyProduct");
    	Log.d(TAG, "BuyProduct(" + aProductID + ")");
    	if (mActivity.usingIAP())
    	{
    		mCanPauseForActivity = true;
    		try
    		{
    			requestPurchase(aProductID);
    		}
    		catch (Exception e)
    		{
    			Log.e(TAG, "BuyProduct() - Exception:", e);
    			EnginePurchaseFailed(aProductID);
    			ret = false;
    		}
    	}
    	else
    	{
    		EnginePurchaseFailed(aProductID);
    		ret = false;
    	}
    	return ret;
    }

    public static boolean IsProductPurchased(String aProductId)
    {
    	if (mOwnedProducts.contains(aProductId))
    		Log.d(TAG, "IsProductPurchased(" + aProductId + ") = true");
    	else
    		Log.d(TAG, "IsProductPurchased(" + aProductId + ") = false");
    	return mOwnedProducts.contains(aProductId);
    }

    /**
     * The index getters below accept a short from 0 to this count minus one.
     */
    public static short GetProductCount()
    {
    	return (short)mAvailableProducts.size();
    }

    public static String GetProductID(short aIndex)
    {
    	// The index follows the map's insertion order, which is the order of the last product-list
    	// response; each call copies the values into a new array, and an index outside the range
    	// throws ArrayIndexOutOfBoundsException.
    	return ((Product)mAvailableProducts.values().toArray()[aIndex]).getIdentifier();
    }

    public static String GetProductTitle(short aIndex)
    {
    	return ((Product)mAvailableProducts.values().toArray()[aIndex]).getName();
    }

    public static float GetProductPrice(short aIndex)
    {
    	// Converts cents to currency units: 199 cents gives 1.99f.
    	return ((Product)mAvailableProducts.values().toArray()[aIndex]).getPriceInCents() / 100.0f;
    }

	// only here in case we need to override.
    protected String[] getFacebookPermissions()
    {
		Log.e(TAG,"Fecthing Jupiter Facebook Permissions");
        return null; 
    }

	// ** OUYA Purchase Methods
    ///
    /// This method will attempt to restart any pending purchase request.  This 
    /// will be invoked if the user needed to authenticate in order to make a purchase.
    ///
    static void restartInterruptedPurchase()
    {
    	// Sends mProduct's identifier through requestPurchase again, so the new request gets its
    	// own uuid, AES key and IV. onActivityResult calls this on RESULT_OK, and both
    	// authentication listeners call it on success.
    	Log.v(TAG,"restartInterruptedPurchase()");
        final String suspendedPurchaseId = mProduct.getIdentifier();
        if(suspendedPurchaseId == null)
        {
        	EnginePurchaseFailed(mProduct.getIdentifier());
        } 
        else
        {
            try
            {
                requestPurchase(suspendedPurchaseId);
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Error during purchase request", ex);
            }
        }
    }
    

    ///
    /// This method will request a purchase.
    ///
    /// @throws GeneralSecurityException if we have trouble encrypting the purchase request.
    /// @throws UnsupportedEncodingException if the request is not UTF-8 encoded.
    /// @throws JSONException if the purchase request cannot be constructed.
    ///
    public static void requestPurchase(final String aProductID) throws GeneralSecurityException, UnsupportedEncodingException, JSONException {

		Log.v(TAG,"requestPurchase(" + aProductID + ")");

        Product product = new Product();
        // Only products from the last successful product-list response can be bought; any other id
        // is reported failed without an exception.
        if( mAvailableProducts.containsKey(aProductID) )
        {
	        product = mAvailableProducts.get(aProductID);

	        /* 
	         * Generate a unique identifier to correlate purchase requests with purchase responses. 
	         * Unique identifiers are single use.
	         */
	        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
	        // Hex of a random 64-bit value with no zero padding: 31 becomes "1f", so the uuid
	        // length varies and is at most 16 characters.
	        String uniqueId = Long.toHexString(sr.nextLong());
	
	        /* Create our request JSON object */
	        JSONObject purchaseRequest = new JSONObject();
	        purchaseRequest.put("uuid", uniqueId);
	        purchaseRequest.put("identifier", product.getIdentifier());
	        String purchaseRequestJson = purchaseRequest.toString();
	
	        /* Generate a new AES key */
	        byte[] keyBytes = new byte[16];
	        // Sixteen random bytes make a 128-bit AES key.
	        sr.nextBytes(keyBytes);
	        SecretKey key = new SecretKeySpec(keyBytes, "AES");
	
	        /* Generate a random 16-byte initialization vector */
	        byte[] ivBytes = new byte[16];
	        sr.nextBytes(ivBytes);
	        IvParameterSpec iv = new IvParameterSpec(ivBytes);
	
	        /* Encrypt the purchase request with the new key and the initialization vector */
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
	        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
	        byte[] payload = cipher.doFinal(purchaseRequestJson.getBytes("UTF-8"));
	
	        /* Encrypt the AES key with our public key */
	        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
	        cipher.init(Cipher.ENCRYPT_MODE, mPublicKey);
	        // RSA with PKCS#1 padding accepts at most the key size minus 11 bytes, which is plenty
	        // for the 16-byte AES key; the longer JSON was encrypted with AES above.
	        byte[] encryptedKey = cipher.doFinal(keyBytes);
	        // The store gets the plain identifier plus three Base64 fields without line breaks:
	        // the RSA-wrapped key, the IV and the encrypted JSON.
	        Purchasable purchasable = new Purchasable(product.getIdentifier(),
			Base64.encodeToString(encryptedKey, Base64.NO_WRAP),
			Base64.encodeToString(ivBytes, Base64.NO_WRAP),
			Base64.encodeToString(payload, Base64.NO_WRAP)
	        );
	     
	        // mProduct and the outstanding entry are recorded before the request is sent, so the
	        // listener callbacks for this request find them.
	        mProduct = product;
	        synchronized (mOutstandingPurchaseRequests)
	        {
	            mOutstandingPurchaseRequests.put(uniqueId, product);
	        }
	        
	        // Both flags are set before the call, so onResume and the listeners see this request
	        // as pending and any earlier authentication step as finished.
	        mWaitingOnStore = true;
	        mWaitingOnAuthHelper = false;
	    	ouyaFacade.requestPurchase(purchasable, purchaseListener);
        }
        else
        {
            Log.e(TAG, "requestPurchase("+ aProductID +") - this ProductID is not available.");
            EnginePurchaseFailed(aProductID);
        }
    }
    
    /**
     * Handles the store's answer to a purchase. On success the response must contain key and iv,
     * decrypt to the request's uuid, and that uuid must still be outstanding; the product is then
     * added to mOwnedProducts and reported as bought.
     */
    static CancelIgnoringOuyaResponseListener<String> purchaseListener = new CancelIgnoringOuyaResponseListener<String>()
    { 
        @Override
        public void onSuccess(final String result) {

    		Log.d(TAG, "purchaseListener::onSuccess()");
    		mWaitingOnStore = false;

            Product product = null;
            try
            {
                /* Rebuild the purchase response from the JSON */
	            OuyaEncryptionHelper helper = new OuyaEncryptionHelper();
	            JSONObject jsonResponse = new JSONObject(result);
                // An unencrypted response, or one whose uuid is unknown or already used, goes to
                // this listener's own onFailure with code 3004, so the authentication helper sees
                // it before any failure is reported.
                if (jsonResponse.has("key") && jsonResponse.has("iv"))
                {
                    String id = helper.decryptPurchaseResponse(jsonResponse, mPublicKey);
                    synchronized (mOutstandingPurchaseRequests) 
                    {
                        // Removing the entry makes each uuid usable only once.
                        product = mOutstandingPurchaseRequests.remove(id);
                    } 
                    
                    if ( product == null )
                    {
        	            onFailure(3004, "No purchase outstanding for the given purchase request", Bundle.EMPTY);
        	            return;
                    }
                }
                else
                {
                    onFailure(3004, "Purchase response is not encrypted", Bundle.EMPTY);
                    return;
                }            	

                //Indicate the item has been purchased
                mOwnedProducts.add(product.getIdentifier());
                //Indicate the purchase has been completed successfully
                EnginePurchaseSucceeded(product.getIdentifier());
                
                Log.d(TAG, "purchaseListener::onSuccess() - Congrats you bought: " + product.getName());
            }
            catch (Exception e)
            {
                Log.e(TAG, "purchaseListener::onSuccess() - Your purchase failed.", e);
                // Any exception, including a decryption or JSON error, reports the most recently
                // requested product as failed.
                EnginePurchaseFailed(mProduct.getIdentifier());
            }
        }
    
        @Override
        public void onFailure(int errorCode, String errorMessage, Bundle errorBundle) 
        {
        	Log.v(TAG, "purchaseListener::onFailure()");
        	Log.v(TAG, errorMessage);
    		// handleError gets this activity, PURCHASE_AUTHENTICATION_ACTIVITY_ID (the request
    		// code onActivityResult matches) and authHelperListener for the outcome. If it handles
    		// the error, the store wait stays on and mWaitingOnAuthHelper is set, so the next
    		// onResume keeps waiting; if not, the purchase fails now.
    		boolean handled = OuyaAuthenticationHelper.handleError(
            	mActivity, errorCode, errorMessage, errorBundle, PURCHASE_AUTHENTICATION_ACTIVITY_ID, authHelperListener);
    		if(handled == false)
    		{
    			Log.v(TAG, "purchaseListener::onFailure() - NOT handled by AuthHelper");
        		mWaitingOnStore = false;
    			EnginePurchaseFailed(mProduct.getIdentifier());
    		}
    		else
    		{
    			Log.v(TAG, "purchaseListener::onFailure() - handled by AuthHelper");
    			mWaitingOnAuthHelper = true;
    		}
        }
        
    };
    
    /**
     * Result of an authentication step: success sends the purchase again, and failure or cancel
     * reports mProduct as failed. Each case clears mWaitingOnAuthHelper first.
     */
    public static OuyaResponseListener<Void> authHelperListener = new OuyaResponseListener<Void>() 
    {
    	@Override
    	public void onSuccess(Void result) 
    	{
    		Log.d(TAG, "OuyaAuthenticationHelper::onSuccess()");
    		mWaitingOnAuthHelper = false;
    		restartInterruptedPurchase();
    	}

    	@Override
    	public void onFailure(int errorCode, String errorMessage, Bundle errorBundle) { 
    		Log.d(TAG, "OuyaAuthenticationHelper::onFailure(" + errorMessage +")"); 
    		mWaitingOnAuthHelper = false;
    		EnginePurchaseFailed(mProduct.getIdentifier());
    	}

        @Override
        public void onCancel() { 
        	Log.d(TAG, "OuyaAuthenticationHelper::onFailure(Unable to make purchase)"); 
        	mWaitingOnAuthHelper = false;
    		EnginePurchaseFailed(mProduct.getIdentifier());
        }
        
    };
    

    ///
    /// Load all receipts associated with this game and mark their products as owned
    ///
    static CancelIgnoringOuyaResponseListener<String> receiptListListener = new CancelIgnoringOuyaResponseListener<String>()
    {
        @Override
        public void onSuccess(final String receiptResponse) {
        	Log.d(TAG, "receiptListListener::onSuccess()");
            OuyaEncryptionHelper helper = new OuyaEncryptionHelper();
            List<Receipt> receipts = null;
            try
            {
            	JSONObject response = new JSONObject(receiptResponse);
            	// Only encrypted responses are used; a plain one is dropped and mOwnedProducts is
            	// left as it was.
            	if( response.has("key") == true && response.has("iv") == true )
            	{
            		Log.d(TAG, "helper.decryptReceiptResponse()");
                    receipts = helper.decryptReceiptResponse(response, mPublicKey);
            	}
            	else
            	{
            		Log.d(TAG, "receiptListListener::onSuccess() - receipt response is not encrypted, ignoring it");
            		return;
            	}
            }
            catch (Exception e)
            {
            	Log.d(TAG, "receiptListListener::onSuccess() - Exception catched");
                // A parse or decryption error is rethrown as an unchecked exception, so it
                // propagates out of onSuccess.
                throw new RuntimeException(e);
            }

            // Receipts only add to mOwnedProducts, so a product that drops out of a later receipt
            // list stays owned.
            for (Receipt r : receipts)
            {
            	Log.d("Receipt", "You have purchased: " + r.getIdentifier());
                mOwnedProducts.add(r.getIdentifier());
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage, Bundle errorBundle)
        {
        	// A failure only logs, and owned items stay as last loaded.
        	Log.d(TAG, "receiptListListener::onFailure()");
        	Log.d("Error", errorMessage);
        }

    };
    
    ///
    /// This listener will retrieve all the products associated with our game and
    /// then request the receipts of the owned ones.
    ///
    OuyaResponseListener<ArrayList<Product>> productListListener = new CancelIgnoringOuyaResponseListener<ArrayList<Product>>() {
        @Override
        public void onSuccess(final ArrayList<Product> products) {
        	Log.v(TAG, "productListListener::onSuccess()");
        	// Clearing first removes products the store no longer lists. A duplicate identifier
        	// keeps its first position but takes the later Product.
        	mAvailableProducts.clear();
        	for( Product p : products )
        	{
        		Log.v(TAG, p.getName() + " costs " + p.getPriceInCents());
        		mAvailableProducts.put(p.getIdentifier(), p);
        	}
        	mOuyaStoreAvailable = true;
        	
        	// The receipt request is chained here, so a failed product list also leaves
        	// mOwnedProducts unloaded.
        	InitOwnedItems();
        }

        @Override
        public void onFailure(int errorCode, String errorMessage, Bundle errorBundle) 
        {
        	Log.v(TAG, "productListListener::onFailure()");
        	Log.v(TAG, errorMessage);
        	// The product map is left as it was, but VerifyBillingSupport now reports billing as
        	// unavailable.
        	mOuyaStoreAvailable = false;
        }
    };
    
    /**
     * Finishes the activity, then kills the process at once, so onDestroy and other pending
     * callbacks may not run.
     */
    public static void CloseApplication()
    {
    	Log.v(TAG, "CloseApplication()");
    	mActivity.finish();
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Each menu-appearing broadcast flips mSoundMuted: one pauses all audio and the next resumes
     * it. onResume also clears the flag and unmutes the engine.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if (intent.getAction().equals("tv.ouya.intent.action.OUYA_MENU_APPEARING"))
        	{
        		if(mSoundMuted == false)
        		{
        			mSoundMuted = true;
        			GalSoundManagerJava.PauseAllAudio();
        		}
        		else
        		{
        	        mSoundMuted = false;
        	        GalSoundManagerJava.ResumeAllAudio();
        		}
        	}
		}
    }
    
    /**
     * Calls the renderer's onDrawFrame with a null GL argument on the timer's thread.
     */
    class VideoTimerTask extends TimerTask
    {	
    	public void run()
    	{
    		mRenderer.onDrawFrame(null);
    	}
    }
    
    /**
     * Hooks a subclass can override; here IAP is on, FMOD is off, and the methods that return text
     * return fixed messages.
     */
    public boolean usingIAP()
    {
        return true;
    } 

    public boolean usingSponsorPay()
    {
    	return false;
    }

    public String getSponsorPayAppID()
    {
		return "Please override this method inside App Activity with a AppID.";
    }
    
    public String getSponsorPaySecurityToken()
    {
		return "Please override this method inside App Activity with a Secret Key.";
    }
    
    public boolean usingFMod()
    {
    	return false;
    }

    /**
     * The default of 20 is passed to GalSoundManagerJava.InitSounds in onCreate, and each call
     * logs a warning.
     */
    public int getMaxStreams() 
    {      
		Log.w(TAG + "-soundmanager", "MaxStreams hasn't been defined inside derived project Activity class.");
		return 20;
	}
    
    public String getAppName()
    {
    	return "You must define an App Name inside the derived Activity class";
    }
    
    public String getAppPackageName()
    {
    	return "You must define an App Package Name inside the derived Activity class";
    }
    
	public String getPrefName()
    {
		return "You must define a Shared Preference name inside the derived Activity class";
    }
    
    /**
     * True only when the last product-list response succeeded and listed at least one product.
     * Otherwise it returns false at once and posts a dialog to the UI thread; its Try Again button
     * runs CreateInAppPurchase, whose result affects only later calls.
     */
    public boolean VerifyBillingSupport	()
    {
    	boolean ret = false;

    	if(mAvailableProducts.size() > 0 && mOuyaStoreAvailable == true)
    	{
    		ret = true;
    	}
    	else
    	{
    		AlertDialog.Builder alert = new AlertDialog.Builder( this );
    		alert.setTitle("Error : Online store out of reach.");
    		alert.setMessage("Unable to reach the online store. You will not be able to make in-game purchases. Would you like to try and reach the store again?");
    		alert.setIcon(R.drawable.icon);
    		alert.setPositiveButton("Try Again", new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int id) 
    			{
    				dialog.dismiss();
    				CreateInAppPurchase();
    			}
    		});
    		alert.setNegativeButton("Keep Playing", new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int id) 
    			{
    				dialog.cancel();
    			}
    		});
    		
    		// Show up the dialog on the main thread.
    	    runOnUiThread( new Runnable() {
    			public void run()
    			{
    				alert.show();
    			}
    	    });
    	}   	
    	return ret;
    }

	static boolean IsBillingSupported ()
	{
		return mActivity.VerifyBillingSupport();
	}

	/**
	 * Online means there is an active network and it reports connected; having no active network
	 * counts as offline.
	 */
	public boolean GetIsOnline()
	{
	    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    
	    boolean isOnline = false;
	    
	    if (netInfo != null && netInfo.isConnected()) {
	    	Log.d(TAG, "Device is Online!");
	    	isOnline = true;
	    }
	    else {
	    	Log.d(TAG, "Device is not Online!");
	    	isOnline = false;
	    }

	    return isOnline;
	}

	/**
	 * Asks the connectivity manager twice, once for the log line and once for the return value, so
	 * the two can differ.
	 */
	static boolean IsDeviceOnline() {
		Log.d(TAG, "Is Device Online: " + mActivity.GetIsOnline());
		return mActivity.GetIsOnline();
	}

	// Exposed native methods from the libgaljupiter library
    static native boolean EngineInit();
    static native boolean EngineUsingOpenSL();
    static native boolean EngineUpdate();
    static native void EngineShutdown();

    static native void EngineSetCurrentDeltaTime( float deltaTime );
    static native void EngineGraphicContextReset();
    static native void EngineGraphicFlushContext();
    static native void EngineResizeScreen(int width, int height);
    
    static native void EngineAppGotFocus();
    static native void EngineAppLostFocus();
    
    /**
     * The native touch callbacks take y before x, and every caller above passes coordinates in
     * that order.
     */
    static native void EngineTouchDown( int index, int y, int x );
    static native void EngineTouchUp( int index, int y, int x );
    static native void EngineTouchMove( int index, int y, int x );

    static native void EngineVideoEnded();
    static native void EngineBatteryLow();
    
    static native void EngineKeyUp( int keycode );
    static native void EngineKeyDown( int keycode );
    static native void EngineControllerUpdateAxis (float leftX, float leftY, float rightX, float rightY, float leftTrigger, float rightTrigger );

    static native void EngineMuteSound();
    static native void EngineUnMuteSound();
    
    static native void EngineLocationAcquired(double aLatitude, double aLongitude, long aLastUpdate);

    static native void EngineOpenKeyboard();
    static native void EngineCloseKeyboard();
    
    /**
     * Of these five purchase callbacks, only EnginePurchaseSucceeded and EnginePurchaseFailed are
     * called in this class.
     */
    static native void EnginePurchaseSucceeded( String aProductID );
    static native void EnginePurchaseFailed( String aProductID );
    static native void EnginePurchaseAlreadyBought( String aProductID );
    static native void EnginePurchaseRefund( String aProductID );
    static native void EnginePurchaseUserCancelled( String aProductID );
    
	static native void EngineFacebookDidLogin();
	static native void EngineFacebookDidLogout();
	static native void EngineFacebookDidNotLogin(boolean aCancelled);
	static native void EngineFacebookSetUsername(String aName);
	static native void EngineFacebookGotUserInfos(String aFacebookUserInfos);
	static native void EngineFacebookGotFriendsList(String aFacebookFriendsList, int aFacebookFriendsListSize);
	static native void EngineFacebookGotAchievements(String achievements);
	static native void EngineFacebookGotNonAppUserFriendsResponse(String aNonAppUserFriends);
	static native void EngineFacebookGotNonAppUserFriendsError();
	static native void EngineFacebookGotProfilePicUrlResponse(String aProfilePicUrl, String aUserId);
	static native void EngineFacebookGotProfilePicUrlError(String error);
	static native void EngineFacebookGotFirstNameResponse(String aFirstName, String aUserId);
	static native void EngineFacebookGotFirstNameError(String error);
    static native void EngineFacebookGotInviteFriendsResponse(boolean aSuccess);

    //
    // Facebook Dialog Call Back
    //
    static native void EngineFacebookDialogDidComplete();
    static native void EngineFacebookDialogDidFailWithError(String aError);
    static native void EngineFacebookDialogDidNotComplete(boolean cancelled);
    static native void EngineFacebookDialogCompleteWithUrl(String aUrl);
    static native void EngineFacebookDialogDidNotCompleteWithUrl(String aUrl);

    static native void EngineSponsorPayGotCoinsDelta(int aCoinsDelta);
    static native void EngineSponsorPayRequestCoinError();
    
}
