/*
 * Runnable that stores a service and its notification settings and, when run, passes both to the
 * static access$2400 method of CastRemoteDisplayLocalService.
 */
package com.google.android.gms.cast;

final class zzu implements Runnable {
  private CastRemoteDisplayLocalService service;
  private CastRemoteDisplayLocalService.NotificationSettings settings;
  
  zzu(CastRemoteDisplayLocalService service,
      CastRemoteDisplayLocalService.NotificationSettings settings) {
    this.service = service; 
    this.settings = settings;
  }

  @Override
  public final void run() {
    CastRemoteDisplayLocalService.access$2400(service, settings);
  }
}
