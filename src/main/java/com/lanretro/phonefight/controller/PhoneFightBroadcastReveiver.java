/*
 * Forwards every broadcast delivered to this receiver, with its context and intent, to the shared
 * SponsorpayAppsRevenueModel instance.
 */
package com.lanretro.phonefight.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.phonefight.model.revenue.apps.SponsorpayAppsRevenueModel;

public class PhoneFightBroadcastReveiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		SponsorpayAppsRevenueModel.getInstance().onBroadcastReceive( context, intent );
	}
}
