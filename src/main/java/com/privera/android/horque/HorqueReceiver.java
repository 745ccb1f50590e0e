package com.privera.android.horque;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.ReferralCapture;
import com.sponsorpay.advertiser.InstallReferrerReceiver;

// Forwards install referrer broadcasts to the tracking SDKs
public class HorqueReceiver extends BroadcastReceiver
{
  // Called when broadcast events happen
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Used by SponsorPay.
    InstallReferrerReceiver install = new InstallReferrerReceiver();
    // SponsorPay receives the broadcast first; if it throws, Kochava never sees the referrer.
    install.onReceive(context, intent);
      
    // Receive install referral data
    ReferralCapture referral = new ReferralCapture();
    // Both SDKs get the same unmodified intent.
    referral.onReceive(context, intent);
  }
}
