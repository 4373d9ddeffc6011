package com.solderel.billing;

/**
 * Receives the billing responses that ObserverResponse and its subclasses replay.
 */
interface PurchaseObserver
{
    void onRequestPurchaseResponse(BillingService.RequestPurchase aRequest, Consts.ResponseCode aResponseCode);

    void postPurchaseStateChange(Consts.PurchaseState aPurchaseState, String aProductId, int aQuantity, long aPurchaseTime, String aDeveloperPayload);

    void onRestoreTransactionsResponse(BillingService.RestoreTransactions aRequest, Consts.ResponseCode aResponseCode);
}
