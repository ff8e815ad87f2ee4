/*
 * Calls zzv and zzu directly against the Cast service stub. Ending a session must clear the live
 * flag and log the status code, and running zzu must store its settings in the service.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.*;

import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Test
    public void sessionEndIsLoggedAndSettingsReachTheService() {
        // Set true first, so the later assertFalse shows that the callback cleared it.
        CastRemoteDisplayLocalService.access$1900(true);
        new zzv(null).onRemoteDisplayEnded(new Status(15));
        assertFalse(CastRemoteDisplayLocalService.s_SessionLive);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Cast screen has ended: 15")));

        CastRemoteDisplayLocalService service = new CastRemoteDisplayLocalService();
        CastRemoteDisplayLocalService.NotificationSettings settings = new CastRemoteDisplayLocalService.NotificationSettings();
        new zzu(service, settings).run();
        assertSame(settings, service.m_NotificationSettings);
    }
}
