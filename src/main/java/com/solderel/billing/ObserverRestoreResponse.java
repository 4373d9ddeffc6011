/*
 * Holds a restore-transactions request and its response code until it can be posted. When posted,
 * it logs the code and passes both to the observer's onRestoreTransactionsResponse.
 */
package com.solderel.billing;

import android.util.Log;

class ObserverRestoreResponse extends ObserverResponse
{
    BillingService.RestoreTransactions mRequest;
    Consts.ResponseCode                mResponseCode;

    public ObserverRestoreResponse(BillingService.RestoreTransactions aRequest, Consts.ResponseCode aResponseCode)
    {
        super(ObserverResponse.RESPONSE_TYPE_RESTORE_RESPONSE);
        mRequest = aRequest;
        mResponseCode = aResponseCode;
    }

    @Override
    public void PostResponse(PurchaseObserver purchaseObserver)
    {
        // This calls toString on the code, so a null response code fails here before the observer
        // is reached.
        Log.d("libjupiter-java-billing", "Posting Queued Restore Response: " + mResponseCode.toString());
        purchaseObserver.onRestoreTransactionsResponse(mRequest, mResponseCode);
    }
}
