package com.google.android.gms.cast;

/**
 * Keeps the service and settings given at construction and passes both to a static service method
 * when run.
 */
final class zzu implements Runnable {
    zzu(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzapJ = service;
        this.zzapM = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$13600(this.zzapJ, this.zzapM);
    }

    private CastRemoteDisplayLocalService zzapJ;
    private CastRemoteDisplayLocalService.NotificationSettings zzapM;
}
