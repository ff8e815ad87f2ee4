package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the Google Cast remote-display API: only the session callbacks that zzv implements.
 */
public final class CastRemoteDisplay
{
    public interface CastRemoteDisplaySessionCallbacks
    {
        void onRemoteDisplayEnded( Status status );
    }
}
