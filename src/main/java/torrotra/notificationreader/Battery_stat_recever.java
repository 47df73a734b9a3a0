package torrotra.notificationreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class Battery_stat_recever extends BroadcastReceiver
{
	/**
	 * Static so Battery_stat_speaking_service can release it in its onCreate or onStartCommand, once
	 * it holds its own lock. Created once and shared across broadcasts.
	 */
	static PowerManager.WakeLock battery_receverWakeLock;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String actionString=intent.getAction();
	    if(actionString.equals(Intent.ACTION_BATTERY_LOW)||actionString.equals(Intent.ACTION_BATTERY_CHANGED))
	    {
	    	PowerManager powerManager=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
		    if(battery_receverWakeLock==null)
		    battery_receverWakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "battery recever");
		    // Keeps the CPU awake from this broadcast until the speaking service has started and
		    // taken its own lock. Held once, as one release frees it.
		    if(battery_receverWakeLock.isHeld()==false)
		    battery_receverWakeLock.acquire();
	    	Intent start_speaking_service_intent=new Intent(context, Battery_stat_speaking_service.class);
		    // Forwards the battery broadcast extras to the service.
		    start_speaking_service_intent.putExtras(intent);
		     context.startService(start_speaking_service_intent);
	    }
		
	}

}
