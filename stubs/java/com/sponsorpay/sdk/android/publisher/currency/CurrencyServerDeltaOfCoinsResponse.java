// Stand-in for the SponsorPay offers SDK (com.sponsorpay.sdk.android), which no registry serves.
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse
{
    private final double mDeltaOfCoins;

    public CurrencyServerDeltaOfCoinsResponse(double aDeltaOfCoins)
    {
        super(RequestErrorType.NO_ERROR, null, null);
        mDeltaOfCoins = aDeltaOfCoins;
    }

    public double getDeltaOfCoins()
    {
        return mDeltaOfCoins;
    }
}
