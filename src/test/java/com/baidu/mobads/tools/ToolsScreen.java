package com.baidu.mobads.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adconfig.LogFragment;
import adconfig.UploadDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Uses the ad debug tool as its user does: opens it by Intent as its host would, turns to a tab, taps. */
public final class ToolsScreen {
    public final AdToolsActivity activity;

    private ToolsScreen(AdToolsActivity activity) {
        this.activity = activity;
    }

    public static ToolsScreen open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdToolsActivity.class);
        return new ToolsScreen(Robolectric.buildActivity(AdToolsActivity.class, intent).setup().get());
    }

    /** Turns to tab 0 basic info, 1 status, 2 logs or 3 ad config and gives its view. */
    public View tab(int position) {
        ((ViewPager) activity.findViewById(R.id.ad_tools_pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.ad_tools_pager + ":" + position);
        return page.getView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Expands each group of the status list and gives the rows it shows, "title" or "  row: yes". */
    public List<String> expandAll(View status) {
        ExpandableListView list = status.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
            list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, g);
            shadowOf(Looper.getMainLooper()).idle();
            rows.add(String.valueOf(list.getExpandableListAdapter().getGroup(g)));
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                adconfig.PermissionGroup.PermissionItem item =
                        (adconfig.PermissionGroup.PermissionItem) list.getExpandableListAdapter().getChild(g, c);
                rows.add("  " + item.name + ": " + (item.granted ? "yes" : "no"));
            }
        }
        return rows;
    }

    /** The log list's row at a position, drawn. */
    public View logRow(View logs, int position) {
        ListView list = logs.findViewById(R.id.log_listview);
        return list.getAdapter().getView(position, null, list);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps confirm on the dialog just shown. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((UploadDialog) dialog).confirmView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The folder the log tab lists. */
    public static File logDir() {
        return new File(LogFragment.getLogDir(RuntimeEnvironment.getApplication()), "bd_tools_log");
    }

    /** Writes log files as the SDK would while it collects. */
    public static void writeLogs(String... names) throws IOException {
        File dir = logDir();
        dir.mkdirs();
        for (String name : names) {
            Files.write(new File(dir, name).toPath(), ("log of " + name + "\n").getBytes());
        }
    }
}
