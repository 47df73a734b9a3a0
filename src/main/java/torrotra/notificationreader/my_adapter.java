/*
 * Fills each list row for a package name with that app's icon, label and a checkbox, looked up
 * through the PackageManager taken in the constructor. The checkbox is ticked only when the name
 * is in Mange_apps_list.reading_packagesArrayList, which is read again on every getView call.
 */
package torrotra.notificationreader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class my_adapter extends ArrayAdapter<String> {

	List<String> installed_apps_package_namesList;
	Context context;
	PackageManager packageManager;
	int resource;
	
	public my_adapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		installed_apps_package_namesList=objects;
		this.context=context;
		this.resource=resource;
		packageManager = context.getPackageManager();
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		if (convertView!=null) {
			rowView=convertView;
			CheckBox  checkBox =(CheckBox)rowView.findViewById(R.id.checkBox1);
			// A recycled row still shows the previous app's tick, so it is cleared before the list
			// check below decides it afresh.
			checkBox.setChecked(false);
			
		}else{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(resource, parent,false);
			
		}
		
		try {
			// The package name at this position is the lookup key; flag 0 requests no extra
			// metadata.
			ApplicationInfo applicationInfo= packageManager.getApplicationInfo(installed_apps_package_namesList.get(position), 0);
			ImageView imageView = (ImageView)rowView.findViewById(R.id.imageView1);

			imageView.setImageDrawable(applicationInfo.loadIcon(packageManager));

			TextView textView = (TextView)rowView.findViewById(R.id.textView1);
			textView.setText(applicationInfo.loadLabel(packageManager).toString());


			CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.checkBox1);

			// This only ever sets true, so an unticked app relies on the reset done for recycled
			// rows.
			if (Mange_apps_list.reading_packagesArrayList.contains(installed_apps_package_namesList.get(position))) {
				checkBox.setChecked(true);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An app removed meanwhile shows its package name, not a recycled row's app.
			((ImageView)rowView.findViewById(R.id.imageView1)).setImageDrawable(null);
			((TextView)rowView.findViewById(R.id.textView1)).setText(installed_apps_package_namesList.get(position));
		}
		
		return rowView;
	}

}
