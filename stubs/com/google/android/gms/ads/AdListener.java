package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener; InterstitialAd here only ever reports a failed load.
 */
public abstract class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad( int errorCode )
    {
    }
}
