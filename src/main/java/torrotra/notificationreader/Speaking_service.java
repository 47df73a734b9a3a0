package torrotra.notificationreader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Speaking_service extends Service {

	TextToSpeech textToSpeech;
	boolean tts_intiat_success = false;
	String titleString,notification_contentString;
	String[] devided_note_contentStrings;
	PowerManager.WakeLock s_wakeLock;
	int result_of_tts_complete = -1;
	Handler handler;
	Runnable  runnable;
	ArrayList<Intent> waiting_intents = new ArrayList<Intent>();
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Take this service's own wake lock before releasing the accessibility service's lock, so
		// the CPU stays awake during the handoff.
		s_wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "speaking_service");
		s_wakeLock.acquire();
		
		if (My_accessabilty_service.wakeLock!=null&&My_accessabilty_service.wakeLock.isHeld()) {
			My_accessabilty_service.wakeLock.release();
		}
		
		handler = new Handler();
		runnable = new Runnable() {
			
			@Override
			public void run() {
				if (s_wakeLock!=null&&s_wakeLock.isHeld()) {
					s_wakeLock.release();
				}
				
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// A new notification cancels any pending delayed release, so the lock is not dropped
			// while the new text is still being spoken.
			handler.removeCallbacks(runnable);
		} catch (Exception e) {}
		
		if (!s_wakeLock.isHeld()) {
			s_wakeLock.acquire();
			
		}
		// A running service gets no onCreate, so the accessibility service's lock is released here too.
		if (My_accessabilty_service.wakeLock!=null&&My_accessabilty_service.wakeLock.isHeld()) {
			My_accessabilty_service.wakeLock.release();
		}
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// While the phone is ringing, notifications from com.android.phone are not read and the
		// service stops.
		if (telephony.getCallState()==TelephonyManager.CALL_STATE_RINGING&&intent.getStringExtra("pkg").equals("com.android.phone")) {
			stopSelf();
		}else if (textToSpeech!=null&&!tts_intiat_success) {
			// The engine is still starting with the first notification in the fields, so this one
			// waits for onInit.
			waiting_intents.add(intent);
		}else{
			
			titleString = intent.getStringExtra("title");
			notification_contentString = intent.getStringExtra("note_content");
			
			if (titleString==null) {
				titleString="";
			}
			if (notification_contentString==null) {
				notification_contentString="";
			}
			
			// getMaxSpeechInputLength needs API 18, so longer text is only split on newer systems;
			// otherwise it is sent whole.
			if (Build.VERSION.SDK_INT>17) {
				// Text longer than the engine limit is split at spaces and queued word by word.
				if (notification_contentString.length()>TextToSpeech.getMaxSpeechInputLength()) {
					//max number of chars will be sent to tts   for example whats app messages
					devided_note_contentStrings = notification_contentString.split(" ");
				}
			}
			
			if (textToSpeech!=null&&tts_intiat_success) {
				HashMap<String, String> myHashMap = new HashMap<String, String>();
				// Only the last queued piece carries the "done" id, so the completion listener
				// fires once the whole notification has been read.
				myHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
				textToSpeech.speak(titleString, TextToSpeech.QUEUE_ADD, null); //queue add mean that the string will stay in queue for speeking 
				textToSpeech.playSilence(500, TextToSpeech.QUEUE_ADD, null);
				if (devided_note_contentStrings!=null) {
					for (int index = 0; index < devided_note_contentStrings.length; index++) {
						
						if (index==devided_note_contentStrings.length-1) {
							//end of array it has to be at the end 
							textToSpeech.speak(devided_note_contentStrings[index], TextToSpeech.QUEUE_ADD, myHashMap);
						}else{
							textToSpeech.speak(devided_note_contentStrings[index], TextToSpeech.QUEUE_ADD, null);
						}
						
					}
					devided_note_contentStrings = null;
				}else{
					//if length is ok
					textToSpeech.speak(notification_contentString, TextToSpeech.QUEUE_ADD, myHashMap);
				}
			}
			
			
			
			// On the first start the engine is not ready yet, so this notification is spoken from
			// onInit, then those that waited; later starts speak directly above.
			if (!tts_intiat_success) {
				textToSpeech = new TextToSpeech(Speaking_service.this, new TextToSpeech.OnInitListener() {
					
					@Override
					public void onInit(int status) {
						
						if (status==TextToSpeech.SUCCESS) {
							
							tts_intiat_success = true;
							HashMap<String, String> myHashMap = new HashMap<String, String>();
							myHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
							textToSpeech.speak(titleString, TextToSpeech.QUEUE_ADD, null);
							textToSpeech.playSilence(500, TextToSpeech.QUEUE_ADD, null);
							if (devided_note_contentStrings!=null) {
								for (int index = 0; index < devided_note_contentStrings.length; index++) {
									
									if (index==devided_note_contentStrings.length-1) {
										//end of array it has to be at the end 
										textToSpeech.speak(devided_note_contentStrings[index], TextToSpeech.QUEUE_ADD, myHashMap);
									}else{
										textToSpeech.speak(devided_note_contentStrings[index], TextToSpeech.QUEUE_ADD, null);
									}
								}
								devided_note_contentStrings = null;
								
							}else{
								textToSpeech.speak(notification_contentString, TextToSpeech.QUEUE_ADD, myHashMap);
							}
							for (Intent waiting_intent : waiting_intents) {
								onStartCommand(waiting_intent, 0, 0);
							}
							waiting_intents.clear();
							
						}
						
					}
				});
				result_of_tts_complete = textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

					@Override
					public void onUtteranceCompleted(String utteranceId) {
						if (utteranceId.equals("done")) {
							// Other notifications may have been queued after "done", so the
							// service stops only when nothing is still speaking.
							if (!textToSpeech.isSpeaking()) {	
								stopSelf();
							}
						}

					}
				});
			}
			
			// without a completion listener, release the wake lock after a minute
			if (result_of_tts_complete!=TextToSpeech.SUCCESS) {
				if (handler!=null) handler.postDelayed(runnable, 1000*60);
			}
			
		}
		
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		
		if (s_wakeLock!=null&&s_wakeLock.isHeld()) {
			s_wakeLock.release();
		}
		
		if (textToSpeech!=null) {
			// A busy engine is left running so queued speech is not cut off.
			if (!textToSpeech.isSpeaking()) {
				textToSpeech.stop();
				textToSpeech.shutdown();
			}	
		}
		
		super.onDestroy();
	}

}
