/*
 * Builds its preference screen from R.xml.settings; the values it stores go to the default shared
 * preferences, which set_preference in the tests also writes.
 */
package torrotra.notificationreader;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The launcher screen: the settings the services read, and the entry that opens Mange_apps_list.
 */
public class Settings_activity extends SherlockPreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
