/*
 * Lists installed apps other than system apps and this app itself, with their sizes, and lets the
 * user sort the list, open an app's settings page or request uninstalls for checked apps.
 * startLoad runs loadApps on a background thread through AsyncTaskHelper, posts progress text to
 * the main thread, then fills, sorts and reveals the list in onPostExecute. The volatile stopped
 * flag is shared between threads: onStop sets it to end a scan early, and onResume calls refresh
 * to restart the scan while the loading text is still showing. PackageRemovedReceiver is live from
 * onCreate to onDestroy and drops rows for uninstalled packages.
 */
package org.garvivo.android.shibachinbattery.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.garvivo.android.shibachinbattery.R;
import org.garvivo.android.shibachinbattery.utils.AsyncTaskHelper;

public class AppActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Holds the rows; created in initViews, which must run before startLoad or the receiver use
	 * it.
	 */
	private  AppListAdapter adapter = null;
	private ListView listView = null;
	private  PackageRemovedReceiver packageReceiver = null;
	private TextView loadingText = null;
	private TextView titleText = null;

	/**
	 * Written by onStop on the main thread and read by the background scan after each app, hence
	 * volatile.
	 */
	private volatile boolean stopped = false;
	/**
	 * 1 sorts by code size, largest first; any other value (2 in practice) sorts by name. Starting
	 * at 1 makes the first load sort by size.
	 */
	private int sortMode = 1;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private class PackageRemovedReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// An update sends the same broadcast with EXTRA_REPLACING; the app stays installed.
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				Uri uri = intent.getData();
				// The broadcast data is a package: URI, so its scheme-specific part is the package
				// name.
				final String packageName = uri.getSchemeSpecificPart();
				
				if (TextUtils.isEmpty(packageName)) {
					return;
				}
				AsyncTaskHelper.execute(new AsyncTaskHelper.Task() {
					@Override
					public boolean doInBackground() {
						// Nothing to do here; queued behind any running load, so the removal lands
						// after that load has added its list.
						return true;
					}
					@Override
					public void onPostExecute() {
						// The adapter's list changes only on the main thread, where the list view
						// reads it.
						adapter.removeApp(packageName);
						adapter.notifyDataSetInvalidated();
					}
				});
			}
		}

	}
	
	/**
	 * selected is set by the row checkbox in getView and read by the delete button; sizes are in
	 * bytes and are 0 when unknown.
	 */
	private static class AppInfo {
		public String name;
		public Drawable icon;
		public String packageName;
		public long cacheSize;
		public long codeSize;
		public boolean selected;
		
		public AppInfo(String name, Drawable icon, String packageName, long cacheSize, long codeSize) {
			this.name = name;
			this.icon = icon;
			this.packageName = packageName;
			this.cacheSize = cacheSize;
			this.codeSize = codeSize;
			this.selected = false;
		}
	}
	
	/**
	 * Divides by 1024 up to three times, picks the largest unit whose value is at least 1, and
	 * rounds half-up to one decimal. Example: 1572864 bytes gives k = 1536, m = 1.5 and g about
	 * 0.0015, so the result is 1.5MB. Anything under 1024 bytes stays in KB, so 0 shows as 0.0KB.
	 */
	private static String formatSize(long v) {
		float k = v / 1024.0f;
		float m = k  / 1024.0f;
		float g = m / 1024.0f;
		
		if (g >= 1.0f) {
			BigDecimal r = new BigDecimal(g);
			r = r.setScale(1, BigDecimal.ROUND_HALF_UP);
			return r.floatValue() + "GB";
		}
		else if (m >= 1.0f) {
			BigDecimal r = new BigDecimal(m);
			r = r.setScale(1, BigDecimal.ROUND_HALF_UP);
			return r.floatValue() + "MB";
		}
		else {
			BigDecimal r = new BigDecimal(k);
			r = r.setScale(1, BigDecimal.ROUND_HALF_UP);
			return r.floatValue() + "KB";
		}
	}

	/**
	 * Receives the size query result; stats stays null on failure, and the latch is counted down
	 * either way, so a failed query also releases the waiting thread.
	 */
	static class PackageStatsObserver extends IPackageStatsObserver.Stub {
		private CountDownLatch latch;
		PackageStats stats;
		
		public PackageStatsObserver(CountDownLatch latch) {
			this.latch = latch;
		}

		@Override
		public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
			if (succeeded) {
				this.stats = packageStats;
			}
			this.latch.countDown();
		}
		
	}
	
	// Queries package sizes through the hidden getPackageSizeInfo API and waits for the callback
	private static PackageStats getPackageStats(PackageManager pm, String pkgName) {
		try {
			// Any failure below, including the method being absent, is printed and yields null,
			// which loadApps turns into zero sizes.
			Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			CountDownLatch latch = new CountDownLatch(1);
			PackageStatsObserver statsObserver = new PackageStatsObserver(latch);
			getPackageSizeInfo.invoke(pm, pkgName, statsObserver);
			// Blocks the calling thread until the observer counts down; loadApps calls this off
			// the main thread, once per app.
			latch.await();
			return statsObserver.stats;
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Runs on the background thread. The first pass counts the apps the second pass will keep,
	 * using the same two filters, so the percentage reaches 100 on the last app and total is at
	 * least 1 whenever a percentage is computed. Returns null if stopped turns true mid-scan,
	 * dropping the apps read so far.
	 */
	private List<AppInfo> loadApps() {
		List<AppInfo> apps = new ArrayList<>();
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> list = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		
		String pkgName = getApplicationContext().getPackageName();
		int total = 0;
		int loaded = 0;
		
		for (ApplicationInfo info : list) {
			// Masking isolates the system bit, so other flags do not affect the test.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				continue;
			}
			if (TextUtils.equals(info.packageName, pkgName)) {
				continue;
			}
			++total;
		}
		
		for (final ApplicationInfo info : list) {
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				continue;
			}
			if (TextUtils.equals(info.packageName, pkgName)) {
				continue;
			}

			AppInfo app;

			// From Android O on, the size is just the length of the base APK file and the cache
			// size stays 0; getView hides the cache column on those versions. A null
			// publicSourceDir makes the File constructor throw NullPointerException, which is
			// handled as size 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					long codeSize = new File(info.publicSourceDir).length();
					app = new AppInfo(info.loadLabel(pm).toString(), info.loadIcon(pm), info.packageName, 0L, codeSize);
				} catch (NullPointerException e) {
					app = new AppInfo(info.loadLabel(pm).toString(), info.loadIcon(pm), info.packageName, 0L, 0L);
				}
			} else {
				// Before O, the blocking size query supplies both sizes, or zeros when it returns
				// null.
				PackageStats stats = getPackageStats(pm, info.packageName);
				if (stats == null) {
					app = new AppInfo(info.loadLabel(pm).toString(), info.loadIcon(pm), info.packageName, 0L, 0L);
				} else {
					app = new AppInfo(info.loadLabel(pm).toString(), info.loadIcon(pm), info.packageName, stats.cacheSize, stats.codeSize);
				}
			}

			apps.add(app);
			
			++loaded;
			// Integer percentage; for example, 3 of 8 apps loaded gives 300 / 8 = 37.
			final int percent = loaded * 100 / total;
			// Views may be touched only on the main thread, so each progress update is posted
			// there.
			AsyncTaskHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					loadingText.setText("Loading " + percent + "%");
				}
			});

			// Checked after each app, so a stop takes effect once the current app is done.
			if (stopped) {
				return null;
			}
		}
		
		return apps;
	}
	
	private void startLoad() {
		AsyncTaskHelper.execute(new AsyncTaskHelper.Task() {
			// Written by loadApps in the background step and read by onPostExecute; doInBackground
			// reports false when the scan was stopped and this is null.
			private List<AppInfo> apps;
			@Override
			public boolean doInBackground() {
				// Cleared before scanning, so a scan restarted by refresh is not ended at once by
				// the flag onStop left behind.
				stopped = false;
				apps = loadApps();
				if (apps == null) {
					return false;
				}
				return true;
			}
			@Override
			public void onPostExecute() {
				// The adapter's list is filled and sorted on the main thread, where the list view
				// reads it, right before the view is asked to redraw.
				adapter.addApps(apps);
				applySort();
				// Hiding the loading text also marks the load as finished for refresh, so later
				// resumes do not rescan.
				findViewById(R.id.TextLoading).setVisibility(View.GONE);
				updateTitle();
				findViewById(R.id.LayoutBottom).setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetInvalidated();
				updateTitle();
			}
		});
		
	}
	
	/**
	 * Compares names ignoring case, lowercasing with the default locale; names that are exactly
	 * equal return 0 without lowercasing.
	 */
	private class NameComparator implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			if (TextUtils.equals(lhs.name, rhs.name)) {
				return 0;
			}
			
			return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
		}
	}

	/**
	 * Orders by codeSize, largest first; for example, 5 MB sorts before 2 MB, and apps with size 0
	 * go last.
	 */
	private class SizeComparator implements Comparator<AppInfo> {
		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			if (lhs.codeSize == rhs.codeSize) {
				return 0;
			}
			else if (rhs.codeSize > lhs.codeSize) {
				return 1;
			}
			return -1;
		}
	}


	/**
	 * Item ids are just positions, so they change after sorting or removal.
	 */
	private class AppListAdapter extends BaseAdapter {
		
		private List<AppInfo> apps = new ArrayList<>();
		private LayoutInflater inflater ;

		public AppListAdapter(Context context) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Appends rather than replaces; the reload button calls clearApps first so rows are not
		 * doubled.
		 */
		public void addApps(List<AppInfo> apps) {
			this.apps.addAll(apps);
		}
		
		public void clearApps() {
			this.apps.clear();
		}
		
		/**
		 * Returns the live list, so changes by the caller show up in the rows.
		 */
		public List<AppInfo> getApps() {
			return this.apps;
		}
		
		/**
		 * Removes the first row with that package name, if any. The break matters because removing
		 * shifts later rows down and size was read before the loop.
		 */
		public void removeApp(String packageName) {
			int size = apps.size();
			for (int i = 0 ; i < size; i++) {
				if (TextUtils.equals(apps.get(i).packageName, packageName)) {
					apps.remove(i);
					break;
				}
			}
		}
		
		public void sortByName() {
			Collections.sort(this.apps, new NameComparator());
		}

		public void sortBySize() {
			Collections.sort(this.apps, new SizeComparator());
		}

		@Override
		public int getCount() {
			return this.apps.size();
		}

		@Override
		public Object getItem(int position) {
			return this.apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses convertView when one is offered. The cache text is hidden only on new views; that
		 * is enough, because every recycled view was inflated here under the same check. The tag
		 * carries the package name for onItemClick.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = this.inflater.inflate(R.layout.app_list_at, null);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					view.findViewById(R.id.TextCacheSize).setVisibility(View.INVISIBLE);
				}
			}
			
			
			ImageView icon = view.findViewById(R.id.ImageIcon);
			TextView text = view.findViewById(R.id.TextApp);
			TextView cacheText = view.findViewById(R.id.TextCacheSize);
			TextView codeText = view.findViewById(R.id.TextCodeSize);
			final CheckBox check = view.findViewById(R.id.CheckDelete);
			
			final AppInfo app = (AppInfo) getItem(position);
			if (app != null) {
				icon.setImageDrawable(app.icon);
				text.setText(app.name);
				view.setTag(app.packageName);
				codeText.setText(getString(R.string.app_size) + "：" + formatSize(app.codeSize));
				cacheText.setText(getString(R.string.app_cache) + "：" + formatSize(app.cacheSize));
				check.setChecked(app.selected);
			}
			
			// Set on every bind so a recycled checkbox writes to the AppInfo now in this row, not
			// the one it showed before.
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.selected = check.isChecked();
				}
			});
			
			return view;
		}
		
	}
	
	/**
	 * Must run before startLoad, since loadApps writes to loadingText and onPostExecute uses
	 * adapter and listView.
	 */
	private void initViews() {
		setContentView(R.layout.activity_app);
		
		findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				finish();
			}
		});
		
		this.loadingText = findViewById(R.id.TextLoading);
		
		this.titleText = findViewById(R.id.TextActivityTitle);
		this.listView = findViewById(R.id.ListApp);
		this.adapter = new AppListAdapter(getApplicationContext());
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(this);
		
		findViewById(R.id.ButtonReload).setOnClickListener(this);
		findViewById(R.id.ButtonDelete).setOnClickListener(this);
		findViewById(R.id.ButtonSort).setOnClickListener(this);
	}
	
	/**
	 * Sorts the list in place; callers then ask the adapter to redraw.
	 */
	private void applySort() {
		if (this.sortMode == 1) {
			this.adapter.sortBySize();
		}
		else {
			this.adapter.sortByName();
		}
	}
	
	private void updateTitle() {
		if (this.sortMode == 1) {
			this.titleText.setText(getString(R.string.app_activity_title) + " : " + getString(R.string.sort_size));
		}
		else {
			this.titleText.setText(getString(R.string.app_activity_title) + " : " + getString(R.string.sort_name));
		}
	}
	
	private void refresh() {
		// A scan that onStop ended early left its loading text up; it starts again on return.
		if (this.stopped && this.loadingText.getVisibility() == View.VISIBLE) {
			this.startLoad();
		}
	}

	@Override
	public void onClick(View view) {
		// Reload puts the screen back into its loading state, empties the rows and scans again.
		int buttonId = view.getId();
		onButtonTap();
		
		if (buttonId == R.id.ButtonReload) {
			onButtonTap();
			findViewById(R.id.TextLoading).setVisibility(View.VISIBLE);
			this.titleText.setText(R.string.app_activity_title);
			findViewById(R.id.LayoutBottom).setVisibility(View.GONE);
			findViewById(R.id.LayoutRoot).setBackgroundColor(Color.WHITE);
			this.listView.setVisibility(View.GONE);
			this.adapter.clearApps();
			this.loadingText.setText("Loading 0%");
			this.startLoad();
		}
		else if (buttonId == R.id.ButtonDelete) {
			onButtonTap();
			// Launches one uninstall prompt per checked app without changing the list; rows go
			// away when PackageRemovedReceiver sees each removal.
			List<AppInfo> apps = this.adapter.getApps();
			for (int i = apps.size() - 1; i >= 0; i--) {
				AppInfo app = apps.get(i);
				if (app.selected) {
					Uri packageUri = Uri.fromParts("package", app.packageName, null);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
					startActivity(uninstallIntent);
				}
			}
		}
		else if (buttonId == R.id.ButtonSort) {
			onButtonTap();
			// Flips between size (1) and name (2) order, then re-sorts the current rows without
			// rescanning.
			if (this.sortMode == 1) {
				this.sortMode = 2;
			}
			else {
				this.sortMode = 1;
			}
			this.applySort();
			this.updateTitle();
			this.adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before the first scan starts, so removals during it are still applied. The
		// filter needs the package scheme to match this broadcast, which carries a package: URI.
		this.packageReceiver = new PackageRemovedReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(this.packageReceiver, filter);

		this.initViews();
		this.startLoad();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(this.packageReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onButtonTap();
		// The tag is the package name set in getView. The settings page is tried first, then the
		// uninstall screen if no activity handles it; a failure there is ignored.
		String packageName = (String) view.getTag();
		Uri packageUri = Uri.parse("package:" + packageName);
		try {
			Intent appInfoIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
			startActivity(appInfoIntent);
		}
		catch (final ActivityNotFoundException e1) {
			try {
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
				startActivity(uninstallIntent);
			}
			catch (Exception e2) {
				
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, but refresh rescans only if onStop ended a scan
		// early.
		refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A running scan returns null after its current app; its loading text stays visible, so
		// refresh restarts it on the next resume.
		this.stopped = true;
	}

}
