/*
 * Opens the device's mail composer from a JSON event with optional "mailTo" and "subject" strings.
 * Two failures are reported to Unity with the same error id: a JSON read failure, and no installed
 * activity able to handle the send intent. When no activity is current, nothing is sent and no
 * error is reported.
 */
package com.lanretro.phonefight.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.PhoneFightActivity;
import com.lanretro.phonefight.conf.MMUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdSendEmail implements ICommand
{
	@Override
	public void execute(IEvent evt)
	{
		JSONObject js = ((JsonEvent)evt).json();
		MilLog.Debug( "CmdSendEmail.execute", js.toString() );
		
		String mailTo = null;
		String subject = null;

		try
		{
			// Either field may be absent. Absent values stay null and are then left out of the
			// intent.
			if ( js.has("mailTo") )
				mailTo = js.getString("mailTo");

			if ( js.has("subject") )
				subject = js.getString("subject");
		}
		catch(JSONException e)
		{
			MilLog.Error( "CmdSendEmail.execute", "json error: " + e.getMessage() );
			MMUtils.SendNativeErrorToUnity( "INT_ERR_ID__MAIL_SENDING_UNAVAILABLE" );
			return;
		}
		
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if ( mua != null )
		{
			final PhoneFightActivity	pfa = (PhoneFightActivity)mua;
			final String				mailToF = mailTo;
			final String				subjectF = subject;
			
			pfa.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Intent i = new Intent( Intent.ACTION_SEND );
					// The "message/rfc822" type limits the handlers offered to apps that accept
					// email messages.
					i.setType("message/rfc822");
					
					if ( mailToF != null )
						i.putExtra(Intent.EXTRA_EMAIL, new String[]{ mailToF });

					if ( subjectF != null )
						i.putExtra(Intent.EXTRA_SUBJECT, subjectF);

					try
					{
						pfa.startActivity(i);
					}
					catch (ActivityNotFoundException ex)
					{
						MMUtils.SendNativeErrorToUnity( "INT_ERR_ID__MAIL_SENDING_UNAVAILABLE" );
					}
				}
			});
		}
		
		
	}
}
