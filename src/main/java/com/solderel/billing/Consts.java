package com.solderel.billing;

/**
 * The billing response codes and purchase states that the queued observer responses carry.
 */
class Consts
{
    enum ResponseCode
    {
    }

    enum PurchaseState
    {
    }
}
