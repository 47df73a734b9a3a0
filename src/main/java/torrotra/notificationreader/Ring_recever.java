/*
 * Turns phone-state broadcasts into start and stop requests for Caller_name_speaking_service. A
 * ringing state starts it, unless the read-caller-name preference, true by default, is off, and
 * forwards the broadcast's extras so the service gets the incoming number. An idle or off-hook
 * state stops it, ending the announcement once the call is answered or ends.
 */
package torrotra.notificationreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class Ring_recever extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String phone_statString=intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Broadcasts without a state extra are ignored.
		if(phone_statString!=null)
		{
			Intent stop_serviceIntent;

			if(phone_statString.equals(TelephonyManager.EXTRA_STATE_RINGING))
			{
				if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.read_caller_name_pref_key), true)) {
                    Intent start_serviceIntent=new Intent(context, Caller_name_speaking_service.class);
                    start_serviceIntent.putExtras(intent);
                    context.startService(start_serviceIntent);
                }
			}

			else if(phone_statString.equals(TelephonyManager.EXTRA_STATE_IDLE)||phone_statString.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				stop_serviceIntent=new Intent(context, Caller_name_speaking_service.class);
				context.stopService(stop_serviceIntent);

			}
		}


	}

}
