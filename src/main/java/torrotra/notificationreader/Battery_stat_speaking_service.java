package torrotra.notificationreader;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

/**
 * Speaks the low-battery announcement, then stops itself when the "done" utterance completes, or
 * after 20 seconds if no completion listener was registered or the announcement is turned off.
 */
public class Battery_stat_speaking_service extends Service
{
	int onuterance_result,charging_complete_repeatings;
	TextToSpeech textToSpeech;
	boolean tts_state;
	Handler handler;
	SharedPreferences sharedPreferences;
	PowerManager.WakeLock battery_servic_Lock;
	Runnable stop_serviceRunnable;
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate()
	{
		super.onCreate();
		PowerManager powerManager=(PowerManager)getSystemService(POWER_SERVICE);
		 // Its own lock is acquired before the receiver's lock is released, so the CPU is never
		 // left without a lock in between.
		 battery_servic_Lock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "battery service");
		 battery_servic_Lock.acquire();
		 if(Battery_stat_recever.battery_receverWakeLock!=null&&Battery_stat_recever.battery_receverWakeLock.isHeld())
			 Battery_stat_recever.battery_receverWakeLock.release();
		 handler=new Handler();
		 stop_serviceRunnable=new Runnable() {
			
			@Override
			public void run()
			{
				stopSelf();
				
			}
		};
		 tts_state=false;
		 onuterance_result=-1;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try
		{
			// Cancels a timed stop left by an earlier start, so a new announcement is not cut off.
			handler.removeCallbacks(stop_serviceRunnable);
		} catch (Exception e)
		{
		}
		// A running service gets no onCreate, so the receiver's lock is released here too.
		if(Battery_stat_recever.battery_receverWakeLock!=null&&Battery_stat_recever.battery_receverWakeLock.isHeld())
			Battery_stat_recever.battery_receverWakeLock.release();
		// The engine is created only once; onInit speaks the first announcement.
		if(tts_state==false&&textToSpeech==null)
		{
			textToSpeech=new TextToSpeech(this, new TextToSpeech.OnInitListener(){

				@Override
				public void onInit(int status)
				{
					if(status==TextToSpeech.SUCCESS)
					{
						tts_state=true;
						HashMap<String, String> myHashMap=new HashMap<String, String>();
						// This utterance id must match the one checked in onUtteranceCompleted.
						myHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
						if(sharedPreferences.getBoolean(getResources().getString(R.string.low_battery_annonce_pref_key), true))
						textToSpeech.speak(getResources().getString(R.string.low_battery), TextToSpeech.QUEUE_ADD, myHashMap);
						
					}
					
				}
			});
			
			 // A result of TextToSpeech.SUCCESS means the listener will stop the service; any
			 // other value falls back to the timed stop below.
			 onuterance_result=textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener()
			{
				
				@Override
				public void onUtteranceCompleted(String utteranceId)
				{
					if(utteranceId.equals("done"))
						stopSelf();
					
				}
			});
			
			
		}
		// onInit runs later on this thread, so this is false on the first start; only later starts
		// speak here.
		if(tts_state&&textToSpeech!=null)
		{
			HashMap<String, String> myHashMap=new HashMap<String, String>();
			myHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
			if(sharedPreferences.getBoolean(getResources().getString(R.string.low_battery_annonce_pref_key), true))
			textToSpeech.speak(getResources().getString(R.string.low_battery), TextToSpeech.QUEUE_ADD, myHashMap);
		}		
		
		// without a completion listener, or with nothing to speak, stop the service after a fixed delay
		if(onuterance_result!=TextToSpeech.SUCCESS||!sharedPreferences.getBoolean(getResources().getString(R.string.low_battery_annonce_pref_key), true))
			handler.postDelayed(stop_serviceRunnable, 20000);
		return START_NOT_STICKY;
	}
	@Override
	public void onDestroy()
	{
		// Checked first because release on an unheld lock throws.
		if(battery_servic_Lock.isHeld())
		battery_servic_Lock.release();
		textToSpeech.stop();
		textToSpeech.shutdown();
		super.onDestroy();
	}

}
