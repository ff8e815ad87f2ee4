package com.google.android.gms.cast;

import android.util.Log;

/**
 * Stand-in for the Google Cast remote-display service, which casts to a device that is not here.
 * It keeps what zzu and zzv hand it: the notification settings and whether a session is live.
 */
public class CastRemoteDisplayLocalService
{
    static final Logger zzaps = new Logger();
    static boolean s_SessionLive;

    NotificationSettings m_NotificationSettings;

    static void access$2400( CastRemoteDisplayLocalService service, NotificationSettings settings )
    {
        service.m_NotificationSettings = settings;
    }

    static void access$1900( boolean sessionLive )
    {
        s_SessionLive = sessionLive;
    }

    public static final class NotificationSettings
    {
    }

    static final class Logger
    {
        void zzb( String message )
        {
            Log.d( "CastRemoteDisplay", message );
        }
    }
}
