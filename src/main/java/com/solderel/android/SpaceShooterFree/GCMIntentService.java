package com.solderel.android.SpaceShooterFree;

import com.solderel.GalGCMessaging;

/**
 * The service Android creates for GCM's answers; GalGCMessaging handles them.
 */
public class GCMIntentService extends GalGCMessaging {
    public GCMIntentService() {
        super("YOUR-GCM-PROJECT-ID");
    }
}
