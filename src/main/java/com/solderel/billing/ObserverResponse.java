/*
 * Base class for queued billing responses. Each one carries a type code, and subclasses override
 * PostResponse to deliver their stored data to a PurchaseObserver.
 */
package com.solderel.billing;

class ObserverResponse
{
    static final int RESPONSE_TYPE_PURCHASE_RESPONSE = 0;
    static final int RESPONSE_TYPE_ERROR_RESPONSE    = 1;
    static final int RESPONSE_TYPE_RESTORE_RESPONSE  = 2;

    /**
     * The constructor always overwrites this -1 default.
     */
    public int mResponseType = -1;
    
    public ObserverResponse(int aResponseType)
    {
        this.mResponseType = aResponseType;
    }

    public void PostResponse(PurchaseObserver purchaseObserver)
    {
    }
}
