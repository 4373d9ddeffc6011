package com.solderel.billing;

class Consts
{
    enum ResponseCode
    {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_ERROR
    }

    enum PurchaseState
    {
        PURCHASED,
        CANCELED,
        REFUNDED
    }
}
