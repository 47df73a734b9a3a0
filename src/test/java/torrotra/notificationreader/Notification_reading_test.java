/*
 * Robolectric tests of notification reading. A NOTIFICATION_STATE_CHANGED accessibility event
 * reaches My_accessabilty_service. When reading is on and the package is picked, that service
 * takes its static wake lock and starts Speaking_service with the extras title, note_content and
 * pkg. Speaking_service then speaks the title and the text. notify and speak drive these two
 * halves separately, and set_preference and notify are reused by the other test classes. The tests
 * also cover notifications queued while the service runs, text longer than the engine limit, and
 * the phone app while a call rings.
 */
package torrotra.notificationreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Notification_reading_test
{
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void install_chat_app()
	{
		// The label gives the " Chat" end of the title, and with no saved list the package counts
		// as picked.
		Mange_apps_list_test.install("com.chat", "Chat");
	}

	static void set_preference(int key, boolean value)
	{
		Context context = RuntimeEnvironment.getApplication();
		// commit writes at once, so the next service call reads the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(key), value).commit();
	}

	/** Sends a notification event to the accessibility service; returns the service start it asked for. */
	static Intent notify(String package_name, String ticker)
	{
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(package_name);
		Notification notification = new Notification();
		notification.tickerText = ticker;
		event.setParcelableData(notification);
		// A new accessibility service is set up for each event; when nothing is started, the
		// returned intent is null.
		Robolectric.setupService(My_accessabilty_service.class).onAccessibilityEvent(event);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** Runs Speaking_service for the intent, plays the engine's start and returns what was spoken. */
	static List<String> speak(Intent intent)
	{
		Speaking_service service = Robolectric.buildService(Speaking_service.class, intent).create().startCommand(0, 1).get();
		shadowOf(service.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		List<String> spoken = shadowOf(service.textToSpeech).getSpokenTextList();
		// The service is not stopped right after speaking; it stops only once the queued
		// main-looper work has run.
		assertFalse(shadowOf(service).isStoppedBySelf());
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(service).isStoppedBySelf());
		return spoken;
	}

	@Test
	public void reads_a_notification_of_a_chosen_app_and_stops_after_it()
	{
		set_preference(R.string.read_notification_pref_key, true);
		Intent started = notify("com.chat", "See you at six");
		// The title is the resource string, a space, and the app's label.
		String title = app.getString(R.string.you_have_a_notifiction_from) + " Chat";
		assertEquals(title, started.getStringExtra("title"));
		assertEquals(Arrays.asList(title, "See you at six"), speak(started));
	}

	@Test
	public void a_notification_while_the_service_runs_is_read_after_the_first_and_frees_the_wake_lock()
	{
		set_preference(R.string.read_notification_pref_key, true);
		ServiceController<Speaking_service> controller = Robolectric.buildService(Speaking_service.class, notify("com.chat", "One")).create().startCommand(0, 1);
		Intent second = notify("com.chat", "Two");
		// The second notification's wake lock stays held until a start command of the running
		// service releases it.
		assertTrue(My_accessabilty_service.wakeLock.isHeld());
		controller.withIntent(second).startCommand(0, 2);
		assertFalse(My_accessabilty_service.wakeLock.isHeld());

		// The engine comes up only after both starts, so both texts are spoken in order, each
		// after its title; both titles are the same because the app is the same.
		shadowOf(controller.get().textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		String title = second.getStringExtra("title");
		assertEquals(Arrays.asList(title, "One", title, "Two"), shadowOf(controller.get().textToSpeech).getSpokenTextList());
	}

	@Test
	public void reads_nothing_while_the_setting_is_off_or_the_app_is_not_chosen() throws Exception
	{
		// Reading is off by default, so no service is started.
		assertNull(notify("com.chat", "Hello"));

		set_preference(R.string.read_notification_pref_key, true);
		// A saved list that names only another app leaves com.chat out.
		Mange_apps_list_test.save(new ArrayList<String>(Collections.singletonList("com.other")));
		assertNull(notify("com.chat", "Hello"));
	}

	@Test
	public void splits_text_past_the_engine_limit_into_words()
	{
		String word = "word ";
		// For example, with the engine limit of 4000 the text is 801 copies of "word " plus "end",
		// 4008 characters, which is over the limit, so it is spoken word by word: the title, 801
		// words and "end" make 803 items, the limit / 5 + 3.
		String text = String.join("", Collections.nCopies(TextToSpeech.getMaxSpeechInputLength() / word.length() + 1, word)) + "end";
		Intent intent = new Intent().putExtra("title", "From Chat").putExtra("note_content", text).putExtra("pkg", "com.chat");
		List<String> spoken = speak(intent);
		assertEquals(TextToSpeech.getMaxSpeechInputLength() / word.length() + 3, spoken.size());
		assertEquals("word", spoken.get(1));
		assertEquals("end", spoken.get(spoken.size() - 1));
	}

	@Test
	public void does_not_read_the_phone_app_while_ringing()
	{
		// Marks a call as ringing in the shadow telephony service.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Intent intent = new Intent().putExtra("title", "From Phone").putExtra("note_content", "Call").putExtra("pkg", "com.android.phone");
		Speaking_service service = Robolectric.buildService(Speaking_service.class, intent).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The service stops before it creates an engine, so textToSpeech stays null.
		assertNull(service.textToSpeech);
	}
}
