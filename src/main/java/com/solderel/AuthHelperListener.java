/*
 * Handles the outcome of an authentication step started for a purchase. Failure or cancel clears
 * JupiterActivity.mWaitingOnAuthHelper and reports JupiterActivity.mProduct as failed to the
 * engine, while success clears the flag and retries the purchase.
 */
package com.solderel;

import android.os.Bundle;
import android.util.Log;

import tv.ouya.console.api.OuyaResponseListener;

class AuthHelperListener implements OuyaResponseListener<Void>
{
    public void onCancel() {
        Log.d("libjupiter-java", "OuyaAuthenticationHelper::onFailure(Unable to make purchase)");
        JupiterActivity.mWaitingOnAuthHelper = false;
        JupiterActivity.EnginePurchaseFailed(JupiterActivity.mProduct.getIdentifier());
    }

    public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
        Log.d("libjupiter-java", "OuyaAuthenticationHelper::onFailure(" + errorMessage + ")");
        JupiterActivity.mWaitingOnAuthHelper = false;
        JupiterActivity.EnginePurchaseFailed(JupiterActivity.mProduct.getIdentifier());
    }

    public void onSuccess(Void result) {
        Log.d("libjupiter-java", "OuyaAuthenticationHelper::onSuccess()");
        JupiterActivity.mWaitingOnAuthHelper = false;
        // restartInterruptedPurchase sends mProduct's request again, with a new uuid, AES key and
        // IV.
        JupiterActivity.restartInterruptedPurchase();
    }
}
