// Stand-in for the SponsorPay offers SDK (com.sponsorpay.sdk.android), which no registry serves.
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerAbstractResponse
{
    public enum RequestErrorType
    {
        NO_ERROR,
        SERVER_RETURNED_ERROR
    }

    private final RequestErrorType mErrorType;
    private final String mErrorCode;
    private final String mErrorMessage;

    public CurrencyServerAbstractResponse(RequestErrorType aErrorType, String aErrorCode, String aErrorMessage)
    {
        mErrorType = aErrorType;
        mErrorCode = aErrorCode;
        mErrorMessage = aErrorMessage;
    }

    public RequestErrorType getErrorType()
    {
        return mErrorType;
    }

    public String getErrorCode()
    {
        return mErrorCode;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }
}
