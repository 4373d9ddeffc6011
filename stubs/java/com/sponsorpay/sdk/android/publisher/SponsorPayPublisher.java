// Stand-in for the SponsorPay offers SDK (com.sponsorpay.sdk.android), which no registry serves.
// requestNewCoins answers the coins earned since the last request: 0 unless a test's own call to
// creditCoins credits some, or a SERVER_RETURNED_ERROR once a test's own call to failNextRequest sets it.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

public class SponsorPayPublisher
{
    public static final String ACTION_OFFER_WALL = "com.sponsorpay.sdk.android.OFFER_WALL";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_APP_ID = "app_id";

    private static int sEarnedCoins = 0;
    private static boolean sFailNextRequest = false;

    public static Intent getIntentForOfferWallActivity(Context aContext, String aUserId, boolean aShouldStayOpen, String aAppId)
    {
        return new Intent(ACTION_OFFER_WALL).putExtra(EXTRA_USER_ID, aUserId).putExtra(EXTRA_APP_ID, aAppId);
    }

    public static void requestNewCoins(Context aContext, String aUserId, final SPCurrencyServerListener aListener,
            String aTransactionId, String aSecurityToken, String aAppId)
    {
        final boolean failed = sFailNextRequest;
        final int delta = sEarnedCoins;
        sFailNextRequest = false;
        if (!failed)
            sEarnedCoins = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run()
            {
                if (failed)
                    aListener.onSPCurrencyServerError(new CurrencyServerAbstractResponse(
                            CurrencyServerAbstractResponse.RequestErrorType.SERVER_RETURNED_ERROR, "ERROR", "request failed"));
                else
                    aListener.onSPCurrencyDeltaReceived(new CurrencyServerDeltaOfCoinsResponse(delta));
            }
        });
    }

    /** Test's own call: coins earned on offers since the last request. */
    public static void creditCoins(int aCoins)
    {
        sEarnedCoins += aCoins;
    }

    /** Test's own call: the next request answers SERVER_RETURNED_ERROR. */
    public static void failNextRequest()
    {
        sFailNextRequest = true;
    }
}
