/*
 * Robolectric tests of the incoming-call path. A PHONE_STATE broadcast in state RINGING reaches
 * Ring_recever, which starts Caller_name_speaking_service. Once the engine is up, the service
 * speaks R.string.is_calling, then the caller's contact name or, when no contact matches, the bare
 * number. Before each test, Contacts_stand_in is registered for the contacts authority with one
 * contact, so the service's lookup finds data. ring builds the service from the started intent and
 * fires the engine's init listener itself. The tests also check that the ringer is silent while
 * the service runs and normal again after destroy, and that each setting turns its part off.
 */
package torrotra.notificationreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import contacts.Contacts_stand_in;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Caller_name_test
{
	Application app = RuntimeEnvironment.getApplication();
	AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Before
	public void add_contact()
	{
		// Registers the provider under ContactsContract.AUTHORITY so that the service's
		// PhoneLookup query for 5551234 returns Alice.
		Robolectric.setupContentProvider(Contacts_stand_in.class, ContactsContract.AUTHORITY).add_contact("Alice", "5551234");
	}

	/** Broadcasts the phone state as the phone does; returns the service start that it led to. */
	Intent phone_state(String state, String number)
	{
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
		// Gives null when the receiver started nothing, which the last test relies on.
		return shadowOf(app).getNextStartedService();
	}

	/** Rings from the number and runs the service that Ring_recever starts, with the engine up. */
	ServiceController<Caller_name_speaking_service> ring(String number)
	{
		ServiceController<Caller_name_speaking_service> controller = Robolectric.buildService(Caller_name_speaking_service.class,
				phone_state(TelephonyManager.EXTRA_STATE_RINGING, number)).create().startCommand(0, 1);
		shadowOf(controller.get().textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return controller;
	}

	@Test
	public void says_the_callers_name_with_the_ringer_silenced_until_the_call_ends()
	{
		ServiceController<Caller_name_speaking_service> controller = ring("5551234");
		assertEquals(Arrays.asList(app.getString(R.string.is_calling), "Alice"), shadowOf(controller.get().textToSpeech).getSpokenTextList());
		// The ringer is silenced while the name is spoken, since the silencing setting is on by
		// default here.
		assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());

		// IDLE makes the receiver stop the service; Robolectric only records that stop and does
		// not destroy the service, so destroy is called by hand to reach the ringer restore.
		phone_state(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(Caller_name_speaking_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
	}

	@Test
	public void says_the_number_that_no_contact_has()
	{
		// 5550000 matches no stored contact, so the lookup returns an empty cursor and the number
		// itself is spoken.
		ServiceController<Caller_name_speaking_service> controller = ring("5550000");
		assertEquals(Arrays.asList(app.getString(R.string.is_calling), "5550000"), shadowOf(controller.get().textToSpeech).getSpokenTextList());
		controller.destroy();
	}

	@Test
	public void settings_off_leave_the_ringer_alone_or_start_nothing()
	{
		Notification_reading_test.set_preference(R.string.silence_ringer_while_speaking_pref_key, false);
		ServiceController<Caller_name_speaking_service> controller = ring("5551234");
		// With silencing off the ringer keeps Robolectric's default mode, normal.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
		controller.destroy();

		Notification_reading_test.set_preference(R.string.read_caller_name_pref_key, false);
		// With caller reading off, the receiver starts no service at all.
		assertNull(phone_state(TelephonyManager.EXTRA_STATE_RINGING, "5551234"));
	}
}
