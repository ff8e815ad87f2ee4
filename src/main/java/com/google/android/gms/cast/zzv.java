/*
 * Session callback whose constructor ignores its service argument. When the session ends, it puts
 * the status code into a message for zzaps.zzb, then calls access$1900 with false.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

/**
 * Logs the end of a remote display session.
 */
final class zzv implements CastRemoteDisplay.CastRemoteDisplaySessionCallbacks {

  zzv(CastRemoteDisplayLocalService service) {}
  
  @Override
  public final void onRemoteDisplayEnded(Status status) {
    CastRemoteDisplayLocalService.zzaps.zzb(String.format("Cast screen has ended: %d" , status.getStatusCode()));
    CastRemoteDisplayLocalService.access$1900(false);
  }
}
