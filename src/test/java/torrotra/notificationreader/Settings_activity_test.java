/*
 * Checks that the launcher intent opens Settings_activity, that clicking the first preference
 * turns notification reading on, and that the fifth preference opens Mange_apps_list.
 */
package torrotra.notificationreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Settings_activity_test
{
	@SuppressWarnings("deprecation")
	@Test
	public void launcher_turns_reading_on_and_opens_the_app_list()
	{
		Application app = RuntimeEnvironment.getApplication();
		Mange_apps_list_test.install("com.chat", "Chat");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Settings_activity activity = Robolectric.buildActivity(Settings_activity.class, launch).setup().get();
		assertEquals(Settings_activity.class.getName(), launch.getComponent().getClassName());

		assertNull(Notification_reading_test.notify("com.chat", "Hello"));
		// Position 0 is the reading switch; a click turns it on from its default off, after which
		// the same event starts a service.
		activity.getListView().performItemClick(null, 0, 0);
		assertNotNull(Notification_reading_test.notify("com.chat", "Hello"));

		// Position 4 is the entry that opens the app list, and the shadow application records that
		// activity start.
		activity.getListView().performItemClick(null, 4, 4);
		assertEquals(Mange_apps_list.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
