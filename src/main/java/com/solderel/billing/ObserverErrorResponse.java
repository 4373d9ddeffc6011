/*
 * Holds a failed purchase request together with its response code until it is posted. When posted,
 * it logs the product id and hands the request and code to the observer's
 * onRequestPurchaseResponse.
 */
package com.solderel.billing;

import android.util.Log;

class ObserverErrorResponse extends ObserverResponse
{
    public BillingService.RequestPurchase mRequest;
    public Consts.ResponseCode            mResponseCode;

    public ObserverErrorResponse(BillingService.RequestPurchase aRequest, Consts.ResponseCode aResponseCode)
    {
        super(ObserverResponse.RESPONSE_TYPE_ERROR_RESPONSE);
        mRequest = aRequest;
        mResponseCode = aResponseCode;
    }

    @Override
    public void PostResponse(PurchaseObserver purchaseObserver)
    {
        // This line dereferences mRequest, so a null request given to the constructor fails here,
        // at posting time.
        Log.d("libjupiter-java-billing", "Posting Queued Error Response: " + mRequest.mProductId + " Code: " + mResponseCode);
        purchaseObserver.onRequestPurchaseResponse(mRequest, mResponseCode);
    }
}
