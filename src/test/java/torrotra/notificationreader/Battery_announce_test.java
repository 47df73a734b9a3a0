package torrotra.notificationreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Battery_announce_test
{
	Application app = RuntimeEnvironment.getApplication();

	/** Sends BATTERY_LOW and runs the service that the receiver starts, with the engine up. */
	Battery_stat_speaking_service announce()
	{
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		Battery_stat_speaking_service service = Robolectric.buildService(Battery_stat_speaking_service.class, started).create().startCommand(0, 1).get();
		shadowOf(service.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void low_battery_broadcast_is_spoken_and_the_service_stops()
	{
		Battery_stat_speaking_service service = announce();
		assertEquals(Collections.singletonList(app.getString(R.string.low_battery)), shadowOf(service.textToSpeech).getSpokenTextList());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void nothing_is_spoken_with_the_setting_off()
	{
		Notification_reading_test.set_preference(R.string.low_battery_annonce_pref_key, false);
		assertTrue(shadowOf(announce().textToSpeech).getSpokenTextList().isEmpty());
	}
}
