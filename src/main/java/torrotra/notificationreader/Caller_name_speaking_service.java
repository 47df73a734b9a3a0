/*
 * Announces an incoming call by speaking a fixed "is calling" phrase followed by the contact's
 * display name, or the raw number when no contact matches, and repeats that round every few
 * seconds until the service is destroyed. onStartCommand does the setup once per service life: it
 * optionally silences the ringer, looks up the name and creates the speech engine, whose init
 * callback speaks the first round and starts the repeating thread. onDestroy stops the thread and
 * the engine and restores the ringer mode saved in onCreate; Ring_recever starts the service on
 * ringing and stops it on idle or off-hook.
 */
package torrotra.notificationreader;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

public class Caller_name_speaking_service extends Service
{
	TextToSpeech textToSpeech;
	AudioManager audioManager;
	/**
	 * Read in onCreate before anything silences the ringer, so both onDestroy and a failed engine
	 * init restore the user's own mode rather than silent.
	 */
	int orginal_ringer_mode;
	/**
	 * Guards onStartCommand so further ringing broadcasts while the service is running neither
	 * build a second engine nor overwrite the saved number and name.
	 */
	boolean speaking=false;
	volatile boolean tts_success=false;
	String incoming_NumbreString="";
	String contact_name = "";
	String is_callingString ="";
	Thread thread;
	volatile boolean is_ringing;
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		is_ringing=true;
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		orginal_ringer_mode=audioManager.getRingerMode();
		
		// repeats the announcement until the service is destroyed
		thread=new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// The loop ends once the thread is interrupted or once onDestroy has set
				// textToSpeech to null.
				while(!Thread.interrupted()&&textToSpeech!=null)
				{
					try
					{
					    // Each pass waits 3000 ms and then queues a round with QUEUE_ADD, so a new
					    // round is appended behind any speech still playing.
					    Thread.sleep(3000);	
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					try
					{
						// Checked again because onDestroy can null the engine between the loop
						// test and here; errors from an engine already shut down fall into the
						// empty catch.
						if(textToSpeech!=null)
						{
							textToSpeech.speak(is_callingString, TextToSpeech.QUEUE_ADD, null);
							// An empty name means the contact lookup found no row, so the number
							// is spoken instead.
							if(contact_name.isEmpty()==false)textToSpeech.speak (contact_name,TextToSpeech.QUEUE_ADD,null); 
									else textToSpeech.speak (incoming_NumbreString,TextToSpeech.QUEUE_ADD,null);
							// Adds a 5 ms pause after each round.
							textToSpeech.playSilence(5, TextToSpeech.QUEUE_ADD, null);
						}
					} catch (Exception e)
					{
					}
					
				}
				
			}
		});
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(speaking==false)
		{
			speaking=true;
			SharedPreferences pSharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The preference defaults to true, so the ringer is silenced unless the user has
			// turned the option off.
			if(pSharedPreferences.getBoolean(getResources().getString(R.string.silence_ringer_while_speaking_pref_key), true))
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			 // The number comes from the phone-state extras that Ring_recever copies into the
			 // start intent.
			 incoming_NumbreString = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			contact_name = get_name_of_the_number(incoming_NumbreString);
			is_callingString = getResources().getString(R.string.is_calling);
					textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
    
        @Override
        public void onInit(int status)
        {
            if(status==TextToSpeech.SUCCESS)
            {
                tts_success=true;
                textToSpeech.speak(is_callingString, TextToSpeech.QUEUE_ADD, null);
                if(contact_name.isEmpty()==false)textToSpeech.speak (contact_name,TextToSpeech.QUEUE_ADD,null); 
						else textToSpeech.speak (incoming_NumbreString,TextToSpeech.QUEUE_ADD,null);
				textToSpeech.playSilence(5, TextToSpeech.QUEUE_ADD, null);

				// Starts the loop only after a successful init, so its first check sees a non-null
				// engine. If init fails, nothing is spoken and the ringer mode comes back.
				thread.start();
            }
            else
            	audioManager.setRingerMode(orginal_ringer_mode);
         
            
        }
    });

		}
		// Not sticky, so the system does not restart the service with a null intent, which the
		// extra read above would need.
		return START_NOT_STICKY;
	}
	@Override
	public void onDestroy()
	{
		try
		{
			// The loop thread is ended before the engine is shut down; nulling textToSpeech
			// afterwards also fails the loop condition.
			thread.stop();
			thread=null;
			
		} catch (Exception e)
		{
		}
		textToSpeech.stop();
		textToSpeech.shutdown();
		audioManager.setRingerMode(orginal_ringer_mode);
		textToSpeech=null;
		speaking=false;
		super.onDestroy();
	}
	/**
	 * Returns the display name of the first contact that the PhoneLookup filter URI matches for
	 * the number, or "" when none matches; for a number with no saved contact the caller then
	 * speaks the digits.
	 */
	private String get_name_of_the_number(String phone_number_String)
    {
        String name_to_return = "";
        ContentResolver cResolver = getContentResolver();
        Uri mUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                phone_number_String);
        Cursor cur = cResolver
                .query(mUri,
                        null,
                        ContactsContract.PhoneLookup.NUMBER + " = ?",
                        new String[] { phone_number_String }, null);
        // On a fresh cursor moveToNext moves to the first row and returns false when the result is
        // empty.
        boolean contact_found = cur.moveToNext();
        if (contact_found)
        {
            name_to_return = cur
                    .getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

        }
        cur.close();
        return name_to_return;
    }

}
