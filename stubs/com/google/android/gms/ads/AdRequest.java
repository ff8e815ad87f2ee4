package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request: there is no ad network here, so it carries nothing.
 */
public class AdRequest
{
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest()
    {
    }

    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
