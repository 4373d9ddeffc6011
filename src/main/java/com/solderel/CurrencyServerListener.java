/*
 * Relays currency-server results to the engine. A received delta is narrowed to int and passed to
 * EngineSponsorPayGotCoinsDelta. Any error is logged and reported through
 * EngineSponsorPayRequestCoinError.
 */
package com.solderel;

import android.util.Log;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

class CurrencyServerListener implements SPCurrencyServerListener {
	
	private static final String TAG = "libjupiter-java-SponsorPay";

	public void onSPCurrencyDeltaReceived(final CurrencyServerDeltaOfCoinsResponse aResponse) {
		
		Log.d(TAG, "Response received from RequestNewCoins()");
		int coinsDelta = (int) aResponse.getDeltaOfCoins();
		JupiterActivity.EngineSponsorPayGotCoinsDelta(coinsDelta);
	}
	
	
	public void onSPCurrencyServerError(final CurrencyServerAbstractResponse aErrorResponse) {
		Log.e(TAG, "Error returned from RequestNewCoins(): " + aErrorResponse.getErrorType() );
		
		// The error code and message are logged only when the server itself returned the error.
		if ( aErrorResponse.getErrorType() == CurrencyServerAbstractResponse.RequestErrorType.SERVER_RETURNED_ERROR ) {
			Log.e(TAG, aErrorResponse.getErrorCode() );
			Log.e(TAG, aErrorResponse.getErrorMessage() );
		}
		JupiterActivity.EngineSponsorPayRequestCoinError();
	}

}
