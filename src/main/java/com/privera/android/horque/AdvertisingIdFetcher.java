/*
 * Looks up the device's advertising ID and limit-ad-tracking flag through Play services and copies
 * both onto the activity. Any exception thrown by the lookup leaves the activity's fields as they
 * were.
 */
package com.privera.android.horque;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

class AdvertisingIdFetcher implements Runnable
{
    final HorqueActivity activity;
    
    AdvertisingIdFetcher(HorqueActivity activity) {
            this.activity = activity;
    }
    
    @Override
    public void run()
    {
        // Stays null when the lookup throws, so the check below skips both assignments.
        AdvertisingIdClient.Info adInfo = null;
        
        try {
        	adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
        } catch (IOException e){
        } catch (com.google.android.gms.common.c_2 e){
        } catch (Exception e) {
        }
        
        if (adInfo != null) {
        	activity.advertisingId = adInfo.getId();
        	activity.adTrackingLimited = adInfo.isLimitAdTrackingEnabled();
        }
    }
}
