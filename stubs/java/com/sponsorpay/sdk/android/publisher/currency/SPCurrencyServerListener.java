// Stand-in for the SponsorPay offers SDK (com.sponsorpay.sdk.android), which no registry serves.
package com.sponsorpay.sdk.android.publisher.currency;

public interface SPCurrencyServerListener
{
    void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse aResponse);

    void onSPCurrencyServerError(CurrencyServerAbstractResponse aErrorResponse);
}
