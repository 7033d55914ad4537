/*
 * Robolectric tests for the app-manager screen, which installs fake packages whose APK files in a
 * temporary folder have chosen sizes. One test opens the screen from the system dialog, checks the
 * listing, its order, sorting, the details link and deletion, then removes a package by broadcast.
 * The other checks that a scan broken off by leaving the screen runs again on return. Loading
 * happens off the main thread, so each test idles the main looper in bounded polling loops before
 * asserting.
 */
package org.garvivo.android.shibachinbattery;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.garvivo.android.shibachinbattery.activity.AppActivity;
import org.garvivo.android.shibachinbattery.activity.MainActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app manager from the system dialog (issue 2, job 5). */
public class AppManagerTest extends AppTestBase {

    /**
     * Holds the fake APK files, which are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registers a package with the shadow package manager; its APK is a file of exactly size
     * bytes, which the screen reads as the app's size.
     */
    private void install(String packageName, CharSequence label, long size, boolean system) throws Exception {
        File apk = folder.newFile(packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // setLength gives the file its size without writing any data, for example 3 * 1024 for
            // 3.0KB.
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = apk.getPath();
        // FLAG_SYSTEM marks a package that the screen should leave out.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // The load runs on a background thread and reports on the main thread.
    private static void waitFor(View view) throws InterruptedException {
        // Polls up to 200 times at 20 ms each, about 4 seconds, idling the main looper so that
        // posted results arrive.
        for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a row view from the adapter and joins its name and size texts with a space for
     * comparison.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.TextApp)).getText() + " " + ((TextView) row.findViewById(R.id.TextCodeSize)).getText();
    }

    @Test
    public void listsUserAppsBySizeAndNameAndActsOnThem() throws Exception {
        install("com.example.alpha", "alpha", 3 * 1024, false);
        SpannableString styled = new SpannableString("Zeta");
        // The span covers the whole label, so the row text reads "Zeta" no matter how it is
        // styled.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        install("com.example.zeta", styled, 3 * 1024 * 1024 / 2, false);
        // The system app is installed only to check that it stays off the list.
        install("com.example.system", "System", 1024, true);
        MainActivity main = launchMain();
        // The screen is reached through the system dialog, as a user would reach it.
        click(main, R.id.LayoutSystem);
        clickInDialog(R.id.LayoutApp);
        AppActivity activity = launchNext(main, AppActivity.class);
        ListView list = activity.findViewById(R.id.ListApp);
        waitFor(list);

        // Three packages are installed but the system one is left out, so two rows remain.
        assertEquals(2, list.getAdapter().getCount());
        // The row's size prefix is the string resource followed by a full-width colon.
        String size = app.getString(R.string.app_size) + "：";
        // The default order is by size with the largest first: 3 * 1024 * 1024 / 2 = 1,572,864
        // bytes shows as 1.5MB, ahead of 3,072 bytes shown as 3.0KB.
        assertEquals("Zeta " + size + "1.5MB", row(list, 0));
        assertEquals("alpha " + size + "3.0KB", row(list, 1));

        // Switching to name order puts alpha first, and the title ends with the name-sort label.
        click(activity, R.id.ButtonSort);
        assertTrue(row(list, 0).startsWith("alpha"));
        assertTrue(((TextView) activity.findViewById(R.id.TextActivityTitle)).getText().toString().endsWith(app.getString(R.string.sort_name)));

        View first = list.getAdapter().getView(0, null, list);
        // After the name sort, the first row is alpha, so its details page is expected.
        list.performItemClick(first, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.alpha", details.getDataString());

        // Both rows are checked so that a single delete action starts two uninstall requests.
        for (int i = 0; i < 2; i++) {
            ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.CheckDelete)).performClick();
        }
        click(activity, R.id.ButtonDelete);
        Set<String> deleted = new HashSet<>();
        // Drains every started activity; comparing as a set ignores the order of the requests.
        for (Intent delete; (delete = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_DELETE, delete.getAction());
            deleted.add(delete.getDataString());
        }
        assertEquals(new HashSet<>(Arrays.asList("package:com.example.alpha", "package:com.example.zeta")), deleted);

        // Runs pending main-thread work first, so the next task run is the broadcast delivery.
        shadowOf(Looper.getMainLooper()).idle();
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.alpha")));
        // Runs only the broadcast delivery; the list update it starts is posted back to the main
        // looper later.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // the list behind the view changes only on the main thread
        Thread.sleep(200);
        // Without idling the main looper, the adapter still has two rows even after the background
        // work has had time to finish.
        assertEquals(2, list.getAdapter().getCount());
        // Idles for up to 100 × 20 ms until the removal reaches the adapter.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void scanEndedByLeavingStartsAgainOnReturn() throws Exception {
        // A thousand zero-byte packages make the scan long enough to be broken off partway.
        for (int i = 0; i < 1000; i++) {
            install("com.example.app" + i, "app" + i, 0, false);
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        TextView loading = controller.get().findViewById(R.id.TextLoading);
        // Waits up to 500 loops for the progress text to move past 0%, so the pause below comes
        // during the scan.
        for (int i = 0; i < 500 && loading.getText().toString().equals("Loading 0%"); i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // home pressed mid-scan, and back a little later
        controller.pause().stop();
        Thread.sleep(500);
        // Runs the lifecycle of coming back to the screen, which should start the scan again.
        controller.restart().start().resume();
        ListView list = controller.get().findViewById(R.id.ListApp);
        waitFor(list);
        // A hidden loading text together with all 1000 rows shows that the scan started again and
        // finished.
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(1000, list.getAdapter().getCount());
    }
}
