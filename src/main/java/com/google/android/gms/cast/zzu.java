/*
 * Runnable that holds a service and its notification settings and, when run, passes both to a
 * static CastRemoteDisplayLocalService method, so that call can be deferred.
 */
package com.google.android.gms.cast;

final class zzu implements Runnable {
    zzu(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.service = service;
        this.settings = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$13600(this.service, this.settings);
    }

    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;
}
