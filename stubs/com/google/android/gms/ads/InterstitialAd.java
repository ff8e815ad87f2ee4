package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads full-screen ad. There is no ad network: every load reports
 * onAdFailedToLoad on the main looper, so it reaches a listener set right after loadAd, and
 * nothing is ever loaded or shown.
 */
public class InterstitialAd
{
    private AdListener m_AdListener;

    public InterstitialAd( Context context )
    {
    }

    public void setAdUnitId( String adUnitId )
    {
    }

    public void setAdListener( AdListener adListener )
    {
        m_AdListener = adListener;
    }

    public void loadAd( AdRequest request )
    {
        new Handler( Looper.getMainLooper() ).post( new Runnable()
        {
            @Override
            public void run()
            {
                if( m_AdListener != null )
                    m_AdListener.onAdFailedToLoad( AdRequest.ERROR_CODE_NO_FILL );
            }
        } );
    }

    public boolean isLoaded()
    {
        return false;
    }

    public void show()
    {
    }
}
