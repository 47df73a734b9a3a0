/*
 * Robolectric tests of Mange_apps_list, the screen that picks which installed apps get their
 * notifications read. install adds fake packages to the shadow package manager. The activity
 * builds its list in the background, so load polls until the adapter appears. The picked packages
 * are kept in the static Mange_apps_list.reading_packagesArrayList and are written on pause as a
 * serialized ArrayList to the file reading_apps, which save and read_saved access directly. The
 * tests cover ordering by label, toggling rows, select and deselect all, saving on leaving, and a
 * file that holds null.
 */
package torrotra.notificationreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Mange_apps_list_test
{
	static void install(String package_name, String label)
	{
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = package_name;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = package_name;
		packageInfo.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
	}

	@Test
	public void lists_apps_by_label_toggles_selects_and_saves_on_leaving() throws Exception
	{
		install("com.zebra", "Zebra");
		install("com.ant", "Ant");
		ActivityController<Mange_apps_list> controller = Robolectric.buildActivity(Mange_apps_list.class).setup();
		Mange_apps_list activity = load(controller.get());
		// Sorted by label, with the app under test also installed; its label falls between Ant and
		// Zebra. With no saved file, every package starts picked.
		List<String> sorted = Arrays.asList("com.ant", "torrotra.notificationreader", "com.zebra");
		assertEquals(sorted, activity.installed_package_namesList);
		assertEquals(sorted, Mange_apps_list.reading_packagesArrayList);

		View row = activity.adapter.getView(0, null, activity.listView);
		assertTrue(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
		// Clicking the com.ant row clears its box and removes it, which leaves the last two
		// packages.
		activity.listView.performItemClick(row, 0, 0);
		assertFalse(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
		assertEquals(sorted.subList(1, 3), Mange_apps_list.reading_packagesArrayList);

		click(activity, R.string.deselect_all);
		assertTrue(Mange_apps_list.reading_packagesArrayList.isEmpty());
		click(activity, R.string.select_all);
		assertEquals(sorted, Mange_apps_list.reading_packagesArrayList);
		// After select all, clicking row 2 drops com.zebra, so the save holds only the first two.
		activity.listView.performItemClick(activity.adapter.getView(2, null, activity.listView), 2, 2);

		// Pausing writes the static list to the file that read_saved opens.
		controller.pause();
		assertEquals(sorted.subList(0, 2), read_saved());
	}

	@Test
	public void leaving_before_the_load_keeps_the_saved_choice_and_an_unreadable_one_starts_empty() throws Exception
	{
		install("com.ant", "Ant");
		save(new ArrayList<String>(Arrays.asList("com.ant")));
		Mange_apps_list.reading_packagesArrayList = null; // as in a fresh process
		// Pauses right after create, before the load finishes; the file must still hold com.ant,
		// so an early leave does not overwrite the saved choice.
		load(Robolectric.buildActivity(Mange_apps_list.class).create().pause().get());
		assertEquals(Arrays.asList("com.ant"), read_saved());

		// A file that holds a null list makes the screen start with nothing picked.
		save(null);
		Mange_apps_list.reading_packagesArrayList = null;
		ActivityController<Mange_apps_list> controller = Robolectric.buildActivity(Mange_apps_list.class).setup();
		Mange_apps_list activity = load(controller.get());
		assertTrue(Mange_apps_list.reading_packagesArrayList.isEmpty());
		// Row 0 is com.ant, so this click adds it to the empty choice.
		activity.listView.performItemClick(activity.adapter.getView(0, null, activity.listView), 0, 0);
		controller.pause();
		assertEquals(Arrays.asList("com.ant"), read_saved());
	}

	static File saved_file()
	{
		// Must name the same file that the activity saves to, or these helpers would read and
		// write a different one.
		return new File(RuntimeEnvironment.getApplication().getDir("appData", 0), "reading_apps");
	}

	static void save(ArrayList<String> packages) throws Exception
	{
		try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(saved_file())))
		{
			output.writeObject(packages);
		}
	}

	private static Object read_saved() throws Exception
	{
		try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(saved_file())))
		{
			return input.readObject();
		}
	}

	/** Waits for the background load to hand the list to the screen. */
	private static Mange_apps_list load(Mange_apps_list activity) throws InterruptedException
	{
		// Polls up to 500 times at 10 ms, about five seconds; if the adapter is still null then,
		// the activity is returned anyway and later calls fail on it.
		for (int wait = 0; activity.adapter == null && wait < 500; wait++)
		{
			Thread.sleep(10);
			// The list is handed over by work posted to the main looper, which only runs when the
			// looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	private static void click(Mange_apps_list activity, int text)
	{
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches views whose text contains the string, ignoring case; the first
		// match is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
