/*
 * Captures one purchase state change: the state, product, quantity, time and developer payload.
 * PostResponse later replays these stored values, unchanged and in the same order, to the
 * observer's postPurchaseStateChange.
 */
package com.solderel.billing;

import android.util.Log;

class ObserverPurchaseResponse extends ObserverResponse
{
    public Consts.PurchaseState mPurchaseState;
    public String               mProductId;
    public int                  mQuantity;
    public long                 mPurchaseTime;
    public String               mDeveloperPayload;

    public ObserverPurchaseResponse(Consts.PurchaseState aPurchaseState, String aProductId, int aQuantity, long aPurchaseTime, String aDeveloperPayload)
    {
        // Tags the instance as a purchase response, so code holding only the base type can tell it
        // apart.
        super(ObserverResponse.RESPONSE_TYPE_PURCHASE_RESPONSE);
        mPurchaseState = aPurchaseState;
        mProductId = aProductId;
        mQuantity = aQuantity;
        mPurchaseTime = aPurchaseTime;
        mDeveloperPayload = aDeveloperPayload;
    }

    @Override
    public void PostResponse(PurchaseObserver purchaseObserver)
    {
        Log.d("libjupiter-java-billing", "Posting Queued Purchase Response: " + mProductId + " State: " + mPurchaseState);
        purchaseObserver.postPurchaseStateChange(mPurchaseState, mProductId, mQuantity, mPurchaseTime, mDeveloperPayload);
    }
}
