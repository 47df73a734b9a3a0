/*
 * Robolectric tests of the low-battery path. A BATTERY_LOW broadcast reaches Battery_stat_recever,
 * which holds a static wake lock and starts Battery_stat_speaking_service, and that service speaks
 * R.string.low_battery once its TextToSpeech engine reports success. battery_low sends the
 * broadcast and hands back the start intent it caused. announce builds the service from that
 * intent and fires the engine's init listener itself. The tests check what was spoken, that the
 * service stops itself, and that every wake lock the receiver took is released by the service's
 * start commands.
 */
package torrotra.notificationreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Battery_announce_test
{
	Application app = RuntimeEnvironment.getApplication();

	/** Sends BATTERY_LOW as the phone does; returns the service start that it led to. */
	Intent battery_low()
	{
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		// Runs the queued broadcast so the receiver has already started the service before the
		// list of started services is read.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes the intent it returns, so each call sees only the start
		// this broadcast caused, or null if it caused none.
		return shadowOf(app).getNextStartedService();
	}

	/** Sends BATTERY_LOW and runs the service that the receiver starts, with the engine up. */
	Battery_stat_speaking_service announce()
	{
		Battery_stat_speaking_service service = Robolectric.buildService(Battery_stat_speaking_service.class, battery_low()).create().startCommand(0, 1).get();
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
	public void nothing_is_spoken_with_the_setting_off_and_the_service_stops()
	{
		Notification_reading_test.set_preference(R.string.low_battery_annonce_pref_key, false);
		Battery_stat_speaking_service service = announce();
		assertTrue(shadowOf(service.textToSpeech).getSpokenTextList().isEmpty());
		// Stopping is checked only after the main looper's clock moves 20 seconds, so with the
		// setting off a stop delayed by up to that long still passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void every_receiver_wake_lock_is_released_also_for_a_running_service()
	{
		Intent started = battery_low();
		// Keeps the first lock, because after the next broadcast the static field may point to a
		// newer one that the second assertion checks.
		PowerManager.WakeLock first = Battery_stat_recever.battery_receverWakeLock;
		battery_low();
		ServiceController<Battery_stat_speaking_service> controller = Robolectric.buildService(Battery_stat_speaking_service.class, started).create().startCommand(0, 1);
		// The second start reaches an already created service, which must still release the lock
		// its own broadcast took.
		controller.withIntent(battery_low()).startCommand(0, 2);
		assertFalse(first.isHeld());
		assertFalse(Battery_stat_recever.battery_receverWakeLock.isHeld());
	}
}
