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
import java.io.ObjectInputStream;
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
		Mange_apps_list activity = controller.get();
		for (int wait = 0; activity.adapter == null && wait < 500; wait++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> sorted = Arrays.asList("com.ant", "torrotra.notificationreader", "com.zebra");
		assertEquals(sorted, activity.installed_package_namesList);
		assertEquals(sorted, Mange_apps_list.reading_packagesArrayList);

		View row = activity.adapter.getView(0, null, activity.listView);
		assertTrue(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
		activity.listView.performItemClick(row, 0, 0);
		assertFalse(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
		assertEquals(sorted.subList(1, 3), Mange_apps_list.reading_packagesArrayList);

		click(activity, R.string.deselect_all);
		assertTrue(Mange_apps_list.reading_packagesArrayList.isEmpty());
		click(activity, R.string.select_all);
		assertEquals(sorted, Mange_apps_list.reading_packagesArrayList);
		activity.listView.performItemClick(activity.adapter.getView(2, null, activity.listView), 2, 2);

		controller.pause();
		File saved = new File(activity.getDir("appData", 0), "reading_apps");
		try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(saved)))
		{
			assertEquals(sorted.subList(0, 2), (ArrayList<?>) input.readObject());
		}
	}

	private static void click(Mange_apps_list activity, int text)
	{
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
