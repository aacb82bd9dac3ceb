/*
 * Checks the main record screen: the grid of launchable apps, the manager tile that opens
 * ActivityAppManage for a result, and how the chosen list comes back and survives recreation.
 * setUp registers three launcher activities with the package manager and marks the guide as shown
 * so ActivityMain opens on the grid. shown reads the grid adapter item by item, and names maps
 * each AppInfo to its package name while keeping nulls, so the trailing null in the expected lists
 * is the manager tile, which the tests click.
 */
package com.galrerel.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;

import com.galrerel.rec.model.AppInfo;
import com.galrerel.rec.ui.activity.ActivityAppManage;
import com.galrerel.rec.ui.activity.ActivityMain;
import com.galrerel.rec.ui.adapter.AdapterCanRecord;
import com.galrerel.rec.ui.service.ServiceRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {

    private static final String OWN = "com.galrerel.rec";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // In the expected grids the app's own package falls between b.two and d.four.
        for (String p : new String[]{"a.one", "b.two", "d.four"}) {
            ComponentName c = new ComponentName(p, p + ".Main");
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        }
        // Marks the guide as done so ActivityMain shows the grid instead of the guide pager.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("guide_shown", true).commit();
    }

    private static List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        // Null items stay null so the tile's position is part of each compared list.
        for (AppInfo a : apps) names.add(a == null ? null : a.getPackageName());
        return names;
    }

    private static List<String> shown(Activity a) {
        Adapter grid = ((GridView) a.findViewById(R.id.man_can_record_gv)).getAdapter();
        List<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) apps.add((AppInfo) grid.getItem(i));
        return names(apps);
    }

    @Test
    public void recordScreenStartsServiceAndListsApps() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The activity must start ServiceRecorder with the result-receiver extra and bind to it
        // exactly once.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceRecorder.class.getName(), service.getComponent().getClassName());
        assertTrue(service.hasExtra("extra_result_receiver_recorder"));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.start_dialog_message), shadowOf(dialog).getMessage().toString());
        assertEquals(4, ((GridView) a.findViewById(R.id.man_can_record_gv)).getNumColumns());
        // Three registered apps plus the app's own package, then the null manager tile last, in a
        // four-column grid.
        assertEquals(Arrays.asList("a.one", "b.two", OWN, "d.four", null), shown(a));
    }

    @Test
    public void managerTileOpensManagerAndChoiceIsKept() {
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
        ((GridView) c.get().findViewById(R.id.man_can_record_gv)).performItemClick(null, 4, 4);
        // Position 4 is the manager tile; the request it started is read back from the shadow.
        ShadowActivity.IntentForResult request = shadowOf(c.get()).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because the support library sets the upper bits when
        // a request is started from a fragment, so 1001 matches either way.
        assertEquals(1001, request.requestCode & 0xffff);
        assertEquals(ActivityAppManage.class.getName(), request.intent.getComponent().getClassName());
        // The list handed to the manager leaves out the app's own package but keeps the trailing
        // null.
        assertEquals(Arrays.asList("a.one", "b.two", "d.four", null),
                names(request.intent.<AppInfo>getParcelableArrayListExtra("arg_app_infos")));

        ArrayList<AppInfo> chosen = new ArrayList<>(Arrays.asList(new AppInfo("a.one", "One"), new AppInfo("d.four", "Four")));
        // The manager returns a.one and d.four; the grid must show those, its own package and the
        // tile, and show the same list again after recreate().
        shadowOf(c.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("arg_app_infos", chosen));
        List<String> kept = Arrays.asList("a.one", OWN, "d.four", null);
        assertEquals(kept, shown(c.get()));
        c.recreate();
        assertEquals(kept, shown(c.get()));
    }

    @Test
    public void managerTileWithoutOwnAppHandsOnWholeList() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        GridView grid = a.findViewById(R.id.man_can_record_gv);
        ((AdapterCanRecord) grid.getAdapter()).setAppInfoList(new ArrayList<>(Arrays.asList(new AppInfo("a.one", "One"), null)));
        // With the adapter list replaced by one app and a tile, clicking position 1 must pass that
        // list on unchanged, as there is no own-package entry to leave out.
        grid.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("a.one", null),
                names(shadowOf(a).getNextStartedActivityForResult().intent.<AppInfo>getParcelableArrayListExtra("arg_app_infos")));
    }

    @Test
    public void managerClosedWithoutResultLeavesGrid() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        List<String> before = shown(a);
        ((GridView) a.findViewById(R.id.man_can_record_gv)).performItemClick(null, 4, 4);
        // A cancelled result with null data must leave the grid as it was.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, shown(a));
    }

    @Test
    public void appManagerReturnsCheckedApps() {
        ArrayList<AppInfo> given = new ArrayList<>(Arrays.asList(new AppInfo("a.one", "One"), new AppInfo("d.four", "Four"), null));
        ActivityAppManage m = Robolectric.buildActivity(ActivityAppManage.class, ActivityAppManage.newIntent(app, given)).setup().get();
        // The manager's ListView is taken as the first child of the content frame.
        ListView list = (ListView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        // The manager lists all three installed launchable apps and checks only those given.
        assertEquals(3, list.getCount());
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        assertTrue(list.isItemChecked(2));
        // Clicking row 1 checks b.two and clicking row 0 unchecks a.one, so the result must hold
        // b.two and d.four, in list order.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 0, 0);
        m.finish();
        // The result is read right after finish(), so RESULT_OK and the checked apps must be set
        // by then.
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        assertEquals(Arrays.asList("b.two", "d.four"),
                names(shadowOf(m).getResultIntent().<AppInfo>getParcelableArrayListExtra("arg_app_infos")));
    }
}
