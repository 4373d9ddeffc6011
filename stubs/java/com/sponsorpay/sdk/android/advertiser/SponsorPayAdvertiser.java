// Stand-in for the SponsorPay offers SDK (com.sponsorpay.sdk.android), which no registry serves: registration is logged.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;
import android.util.Log;

public class SponsorPayAdvertiser
{
    public static void register(Context aContext, String aAppId)
    {
        Log.i("SponsorPay", "register " + aAppId);
    }
}
