/*
 * Screen where the user picks which installed apps have their notifications read aloud. onCreate
 * starts a background thread that collects installed packages sorted by app label and loads the
 * saved selection from the "reading_apps" file, selecting every app when no file exists, then
 * posts to the UI thread to bind the list and its click handler. The selection lives in the static
 * reading_packagesArrayList, is changed by row clicks and the select-all and deselect-all buttons,
 * and is written back to the same file on every pause. My_accessabilty_service reads that file for
 * each notification.
 */
package torrotra.notificationreader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Mange_apps_list extends SherlockActivity
{
    /**
     * Package names whose notifications are read; this exact list object is what gets serialized
     * to the file.
     */
    static ArrayList<String> reading_packagesArrayList;
	ListView listView;
	ArrayList<String> installed_package_namesList;
	Handler handler;
	File appData_directoryFile;
	File serialized_package_namesFile;
	my_adapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_read_notif_apps);
		listView=(ListView)findViewById(R.id.listView1);
		installed_package_namesList=new ArrayList<String>();
		handler=new Handler();
		// Directory and file names must match those used in My_accessabilty_service, which
		// otherwise sees no file and reads notifications from every app.
		appData_directoryFile=getDir("appData", Context.MODE_PRIVATE);
		serialized_package_namesFile=new File(appData_directoryFile,"reading_apps");


		// Loading labels for all installed packages runs off the UI thread; views are touched only
		// in the runnable posted through handler, which was created on the UI thread.
		Thread prepare_listThread=new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				
				final PackageManager packageManager=getPackageManager();
				
				
				List<PackageInfo> packageInfosList= packageManager.getInstalledPackages(0);
			
				// Keys are labels, so two packages that share a label keep only the package put
				// last.
				TreeMap<String, String> apps_names_and_packagesTreeMap=new TreeMap<String, String>() ; // this map automatically put the entries sorted according to key which in this case is app name
				for(PackageInfo packageInfo:packageInfosList)
				{
					apps_names_and_packagesTreeMap.put(packageInfo.applicationInfo.loadLabel(packageManager).toString(), packageInfo.packageName);
					
				}
				
				for(Map.Entry<String, String> entry: apps_names_and_packagesTreeMap.entrySet())
				{
					if(entry.getValue()!=null)
					installed_package_namesList.add(entry.getValue());
				}

				// When the file exists its saved list replaces the static list.
				if(serialized_package_namesFile.exists())
				{
					FileInputStream fileInputStream=null;
		    		ObjectInputStream objectInput=null;
		    		try
		    		{
		    		  fileInputStream = new FileInputStream(serialized_package_namesFile);
		    		  BufferedInputStream bufferedInputStream=new BufferedInputStream(fileInputStream);
		    		  objectInput = new ObjectInputStream(bufferedInputStream);
		    		  // If reading fails, the static list keeps whatever it held before, or starts empty as
		    		  // the accessibility service then reads no app.
		    		  reading_packagesArrayList = (ArrayList<String>) objectInput.readObject();
		    		  objectInput.close();

		    		} catch (IOException | ClassNotFoundException e)
		    		{
		    		  e.printStackTrace();
		    		} finally
		    		{
		    		  try { if(fileInputStream!=null) fileInputStream.close(); } catch (IOException e) {}
		    		}
		    		if(reading_packagesArrayList==null)
		    		  reading_packagesArrayList=new ArrayList<String>();
				}
				
				// No file means the selection was never saved, so every installed app starts
				// selected, matching the service's default of reading all apps when the file is
				// missing.
				if(serialized_package_namesFile.exists()==false)
				{
					reading_packagesArrayList=new ArrayList<String>(installed_package_namesList);
				}


				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
					     adapter=new my_adapter(Mange_apps_list.this, R.layout.custum_list, installed_package_namesList);
					     listView.setAdapter(adapter);
					     findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
					     listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id)
							{
								CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkBox1);
								if(checkBox.isChecked()==true)
								{
									// A String argument picks the remove(Object) overload, so the
									// entry is removed by value, not by position.
									String clicked_app_pkg_nameString=(String)parent.getItemAtPosition(position);
									reading_packagesArrayList.remove(clicked_app_pkg_nameString);
									checkBox.setChecked(false);
									
								}
								else
								{
									String clicked_appString=(String)parent.getItemAtPosition(position);
									reading_packagesArrayList.add(clicked_appString);									
									checkBox.setChecked(true);
								}
								
							}
						});
					}
				});
				
			}
		});
		
		prepare_listThread.start();


	}

	/**
	 * Rewrites the file from scratch, since append is false, with the whole current list in Java
	 * serialization form, the same form both this screen and the accessibility service read with
	 * ObjectInputStream.
	 */
	public void on_save_changes()
	{
		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(serialized_package_namesFile,false);
			BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(fileOutputStream);

			ObjectOutputStream objectOutput = new ObjectOutputStream(bufferedOutputStream);
			objectOutput.writeObject(reading_packagesArrayList);
			objectOutput.flush();
			objectOutput.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing until the background load has set the adapter; the list's contents are replaced
	 * in place, so the static list keeps its identity.
	 */
	public void select_all(View view)
	{
		if(adapter!=null)
		{
			reading_packagesArrayList.clear();
			reading_packagesArrayList.addAll(installed_package_namesList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * After this and a pause the file exists but holds an empty list, so the service reads no app,
	 * unlike a missing file, which makes it read every app.
	 */
	public void deselect_all(View view)
	{
		if(adapter!=null)
		{
			reading_packagesArrayList.clear();
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Saving on every pause keeps the file current when leaving the screen by any route; before
		// the list is loaded there is no change to save.
		if(adapter!=null)
		on_save_changes();
	}
}
