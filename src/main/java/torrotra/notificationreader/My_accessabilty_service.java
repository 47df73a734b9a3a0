/*
 * Receives notification events and decides, from a global preference and the per-app list saved by
 * Mange_apps_list, whether to have the notification read aloud. When it should be read, it builds
 * a title from a fixed phrase plus the app's label and starts Speaking_service with that title,
 * the notification's ticker text and the source package. A static partial wake lock is taken at
 * the start of every event to keep the CPU awake across this work. onServiceConnected limits
 * delivered events to notification changes.
 */
package torrotra.notificationreader;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class My_accessabilty_service extends AccessibilityService
{
	private final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
	/**
	 * Created once and shared across events. It is released below only when no speaking service
	 * was started, and otherwise Speaking_service releases it.
	 */
	static PowerManager.WakeLock wakeLock;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		Intent start_speaking_serviceIntent=null;

		PowerManager powerManager=(PowerManager)getSystemService(POWER_SERVICE);
		if(wakeLock==null)
		{
			wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "accesibiltyservice");
		}

		// Acquired only when not already held, because wake locks are reference-counted by default
		// and a second acquire would need a second release.
		if(wakeLock.isHeld()==false)
			wakeLock.acquire();
		try
		{
			int eventType = event.getEventType();
			if(eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
			{

				Parcelable parcelable=event.getParcelableData();
				if(parcelable instanceof	Notification )
				{

					SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					// Defaults to false, so nothing is read until the user turns the option on.
					if(sharedPreferences.getBoolean(getResources().getString(R.string.read_notification_pref_key), false))
					{
						boolean read = false ;
						File appData_directoryFile=getDir("appData", MODE_PRIVATE);
                        File serialized_package_namesFile=new File(appData_directoryFile,"reading_apps");
						String source_pkg_nameString = (String)event.getPackageName();

                        // The file is read again for every notification, so selection changes
                        // saved by the settings screen apply to the next notification without
                        // restarting the service.
                        if(serialized_package_namesFile.exists())
                        {
                            FileInputStream fileInputStream = null;
                            // If the file exists but cannot be read, read stays false and this
                            // notification is skipped.
                            try
                            {
                                fileInputStream = new FileInputStream(serialized_package_namesFile);
                                BufferedInputStream bufferedInputStream=new BufferedInputStream(fileInputStream);
                                ObjectInputStream objectInput = new ObjectInputStream(bufferedInputStream);
                                ArrayList<String> reading_packagesArrayList = (ArrayList<String>) objectInput.readObject();
                                objectInput.close();
                                // An exact package name match is needed; a saved empty list
                                // matches nothing.
                                if(reading_packagesArrayList.contains(source_pkg_nameString))
                                    read = true;
                            } catch (Exception e)
                            {
                                // close above is not reached when reading fails
                                try { if(fileInputStream!=null) fileInputStream.close(); } catch (Exception closeException) {}
                            }

                        }


						if(!serialized_package_namesFile.exists())// if not file exist that means that it is first time
							read = true ; // in this case read every notification , which will be read by default
						if(read)
						{
							Notification notification=(Notification)parcelable;
							PackageManager packageManager=getPackageManager();
						    String application_nameString="" ;
							try
							{
								// When the package is not found the label stays empty and the
								// spoken title is just the phrase followed by a space.
								ApplicationInfo	applicationInfo =	packageManager.getApplicationInfo(source_pkg_nameString,0);
								application_nameString=  packageManager.getApplicationLabel(applicationInfo).toString() ; // this will return the app name
								if(application_nameString==null)application_nameString="";
							} catch (PackageManager.NameNotFoundException e)
							{
								e.printStackTrace();
							}
							// Ticker text can be null; it becomes "" so the toString call when the
							// extra is added cannot throw.
							CharSequence notif_contentCharSequence=notification.tickerText;
							if(notif_contentCharSequence==null)
								notif_contentCharSequence="";
							String speaking_String=""+getResources().getString(R.string.you_have_a_notifiction_from)+" "+application_nameString;

							start_speaking_serviceIntent=new Intent(this, Speaking_service.class);
							start_speaking_serviceIntent.putExtra("title", speaking_String);
							start_speaking_serviceIntent.putExtra("note_content", notif_contentCharSequence.toString());
							start_speaking_serviceIntent.putExtra("pkg", source_pkg_nameString);


							startService(start_speaking_serviceIntent);
						}

					}
				}

			}

		}  catch(Exception e)
		{
		}

		// An exception anywhere in the try also leaves the intent null, so the lock is released
		// here in that case as well.
		if(start_speaking_serviceIntent==null&&wakeLock!=null&&wakeLock.isHeld())
			wakeLock.release();

	}

	@Override
	public void onInterrupt()
	{
	}

	@Override
	protected void onServiceConnected()
	{

		// Only notification changes are delivered, and events of that type come at most once per
		// 500 ms.
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
		info.notificationTimeout = 500;
		this.setServiceInfo(info);
	}

}
