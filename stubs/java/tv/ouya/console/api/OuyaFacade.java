// Stand-in for the OUYA console API (tv.ouya.console.api), which no registry serves: only the members this game calls.
// The billing service is not rebuilt. The catalog (catalog.txt) and the store's private key (private_key.der) are
// in stubs/store. Unpaid by default: a purchase fails and no receipt exists; only a test's own call on
// setPurchaseAnswer makes it take payment or ask for sign-in.
package tv.ouya.console.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class OuyaFacade
{
    private static final String TAG = "OuyaFacade";
    static final int ERROR_UNPAID = 2000;
    static final int ERROR_SIGN_IN_REQUIRED = 2001;
    static final int ERROR_UNREACHABLE = 2002;

    public static final int ANSWER_UNPAID = 0;
    public static final int ANSWER_PAID = 1;
    public static final int ANSWER_SIGN_IN = 2;

    private static final OuyaFacade sInstance = new OuyaFacade();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Product> mCatalog = new LinkedHashMap<String, Product>();
    private final Set<String> mReceipts = new LinkedHashSet<String>();
    private PrivateKey mStoreKey;
    private boolean mInitialized = false;
    private int mPurchaseAnswer = ANSWER_UNPAID;
    private boolean mReachable = true;
    private String mLastAnswer;
    private OuyaResponseListener<String> mLastListener;

    public static OuyaFacade getInstance()
    {
        return sInstance;
    }

    public boolean isInitialized()
    {
        return mInitialized;
    }

    public void init(Context aContext, String aDeveloperId)
    {
        Log.i(TAG, "init " + aDeveloperId);
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(resource("catalog.txt"), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; )
            {
                String[] field = line.split("\\|");
                if (!line.startsWith("#") && field.length == 3)
                    mCatalog.put(field[0], new Product(field[0], field[1], Integer.parseInt(field[2])));
            }
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            InputStream in = resource("private_key.der");
            for (int b; (b = in.read()) != -1; )
                key.write(b);
            mStoreKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key.toByteArray()));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("store stand-in data missing", e);
        }
        mInitialized = true;
    }

    public void shutdown()
    {
        Log.i(TAG, "shutdown");
        mInitialized = false;
    }

    /** Answers, on the main thread, the requested products that the catalog holds, in the order asked. */
    public void requestProductList(final List<Purchasable> aPurchasables, final OuyaResponseListener<ArrayList<Product>> aListener)
    {
        mMainHandler.post(new Runnable() {
            public void run()
            {
                if (!mReachable)
                {
                    aListener.onFailure(ERROR_UNREACHABLE, "store out of reach", Bundle.EMPTY);
                    return;
                }
                ArrayList<Product> products = new ArrayList<Product>();
                for (Purchasable p : aPurchasables)
                    if (mCatalog.containsKey(p.mIdentifier))
                        products.add(mCatalog.get(p.mIdentifier));
                aListener.onSuccess(products);
            }
        });
    }

    /** Answers the owned products, encrypted for the app's public key. */
    public void requestReceipts(final OuyaResponseListener<String> aListener)
    {
        final JSONObject receipts = new JSONObject();
        try
        {
            JSONArray list = new JSONArray();
            for (String id : mReceipts)
                list.put(new JSONObject().put("identifier", id));
            receipts.put("receipts", list);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        answer(receipts, aListener);
    }

    /** Reads the app's encrypted request (uuid, identifier) and answers as setPurchaseAnswer says. */
    public void requestPurchase(Purchasable aPurchasable, final OuyaResponseListener<String> aListener)
    {
        JSONObject request;
        try
        {
            request = new JSONObject(OuyaEncryptionHelper.decrypt(aPurchasable.mEncryptedKey, aPurchasable.mIv, aPurchasable.mBlob, mStoreKey));
        }
        catch (Exception e)
        {
            fail(aListener, ERROR_UNPAID, "unreadable purchase request");
            return;
        }
        Log.i(TAG, "requestPurchase " + request);
        if (mPurchaseAnswer == ANSWER_SIGN_IN)
            fail(aListener, ERROR_SIGN_IN_REQUIRED, "sign-in required");
        else if (mPurchaseAnswer != ANSWER_PAID || !mCatalog.containsKey(request.optString("identifier")))
            fail(aListener, ERROR_UNPAID, "purchase not paid");
        else
        {
            mReceipts.add(request.optString("identifier"));
            try
            {
                answer(new JSONObject().put("uuid", request.getString("uuid")), aListener);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    private void answer(JSONObject aMessage, final OuyaResponseListener<String> aListener)
    {
        try
        {
            mLastAnswer = OuyaEncryptionHelper.encrypt(aMessage, mStoreKey).toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        mLastListener = aListener;
        final String sealed = mLastAnswer;
        mMainHandler.post(new Runnable() {
            public void run()
            {
                aListener.onSuccess(sealed);
            }
        });
    }

    private void fail(final OuyaResponseListener<String> aListener, final int aCode, final String aMessage)
    {
        mMainHandler.post(new Runnable() {
            public void run()
            {
                aListener.onFailure(aCode, aMessage, Bundle.EMPTY);
            }
        });
    }

    // Test's own calls: the stand-in never changes these by itself.

    /** ANSWER_UNPAID (the default), ANSWER_PAID or ANSWER_SIGN_IN for the purchases that follow. */
    public void setPurchaseAnswer(int aAnswer)
    {
        mPurchaseAnswer = aAnswer;
    }

    public void setReachable(boolean aReachable)
    {
        mReachable = aReachable;
    }

    /** Owns a product as if it had been bought earlier. */
    public void addReceipt(String aIdentifier)
    {
        mReceipts.add(aIdentifier);
    }

    /** Sends the last encrypted answer once more to the listener it went to. */
    public void replayLastAnswer()
    {
        final String sealed = mLastAnswer;
        final OuyaResponseListener<String> listener = mLastListener;
        mMainHandler.post(new Runnable() {
            public void run()
            {
                listener.onSuccess(sealed);
            }
        });
    }

    /** Back to unpaid, reachable, no receipts. */
    public void reset()
    {
        mPurchaseAnswer = ANSWER_UNPAID;
        mReachable = true;
        mReceipts.clear();
    }

    private static InputStream resource(String aName)
    {
        return OuyaFacade.class.getResourceAsStream("/ouya/" + aName);
    }
}
