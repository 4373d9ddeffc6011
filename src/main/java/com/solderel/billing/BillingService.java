package com.solderel.billing;

/**
 * The billing requests that the queued observer responses refer to.
 */
class BillingService
{
    static class RequestPurchase
    {
        public String mProductId;
    }

    static class RestoreTransactions
    {
    }
}
