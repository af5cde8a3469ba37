/*
 * Builds a three-group checklist and shows it in an ExpandableListView through
 * PermissionListAdapter. The groups are the app's runtime permission checks, the permission flags
 * from AdToolsHelper bundle 101, and whether the SDK is initialized and has an app sid. onCreate
 * fills the groups list, relying on onAttach having already set appContext, and onCreateView hands
 * that same list to the adapter. Expanding a group is reported as event 12 with the group's
 * position. onDetach unbinds the list view and clears both the groups and the context.
 */
package adconfig;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.baidu.mobads.tools.R;

import sdkbridge.AdSdkVersionInfo;
import sdkbridge.AdToolsHelper;
import ads.ui.ReportInfo;
import ads.ui.EventReporter;
import ads.ui.PermissionChecker;

import java.util.ArrayList;

public final class StatusFragment extends Fragment {

    /**
     * Kept so onDetach can detach the adapter and listeners; it stays null until onCreateView
     * finds it.
     */
    public ExpandableListView listView;
    public Context appContext;
    /**
     * Filled in onCreate and shared by reference with the adapter, so clearing it in onDetach also
     * empties what the adapter shows.
     */
    public final ArrayList<PermissionGroup> groups = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach normally runs first and sets appContext; if it is still null, the groups stay
        // empty and the list shows nothing.
        if (appContext == null){
            return;
        }
        // The runtime checks use the fragment's current context, while the SDK info below is
        // queried with the application context.
        Context context = getContext();
        // Each pair holds a manifest permission name, used as the row label, and whether
        // PermissionChecker reports it as granted.
        ArrayList<Pair<String, Boolean>> permissionStatus = new ArrayList<>();
        permissionStatus.add(new Pair<>(Manifest.permission.ACCESS_FINE_LOCATION, PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)));
        permissionStatus.add(new Pair<>(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        permissionStatus.add(new Pair<>(Manifest.permission.INTERNET, PermissionChecker.hasPermission(context, Manifest.permission.INTERNET)));
        permissionStatus.add(new Pair<>(Manifest.permission.ACCESS_NETWORK_STATE, PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)));
        permissionStatus.add(new Pair<>(Manifest.permission.ACCESS_WIFI_STATE, PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)));
        permissionStatus.add(new Pair<>(Manifest.permission.READ_PHONE_STATE, PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE)));
        permissionStatus.add(new Pair<>(Manifest.permission.ACCESS_COARSE_LOCATION, PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)));
        permissionStatus.add(new Pair<>(Manifest.permission.ACCESS_FINE_LOCATION, PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)));
        permissionStatus.add(new Pair<>(Manifest.permission.REQUEST_INSTALL_PACKAGES, PermissionChecker.hasPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES)));
        permissionStatus.add(new Pair<>(Manifest.permission.WAKE_LOCK, PermissionChecker.hasPermission(context, Manifest.permission.WAKE_LOCK)));
        permissionStatus.add(new Pair<>(Manifest.permission.FOREGROUND_SERVICE, PermissionChecker.hasPermission(context, Manifest.permission.FOREGROUND_SERVICE)));
        permissionStatus.add(new Pair<>(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionChecker.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)));
        permissionStatus.add(new Pair<>(Manifest.permission.SYSTEM_ALERT_WINDOW, PermissionChecker.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)));

        ArrayList<PermissionGroup.PermissionItem> childItems = new ArrayList<>();
        // Turns each pair into a row in order, so the row order matches the order in which the
        // pairs were added above.
        for (int i = 0; i < permissionStatus.size(); i++) {
            childItems.add(new PermissionGroup.PermissionItem(permissionStatus.get(i).first, permissionStatus.get(i).second));
        }
        PermissionGroup appPermissionGroup = new PermissionGroup(getString(R.string.check_app_permmision), childItems);
        groups.add(appPermissionGroup);

        permissionStatus = new ArrayList<>();
        // These rows show the SDK's configured flags from bundle 101, not runtime grants; the
        // third row uses the flag's own name as its label.
        Bundle bundle = AdToolsHelper.getInstance().getBundle(101);
        permissionStatus.add(new Pair<>("android.permission.ACCESS_FINE_LOCATION", bundle.getBoolean("permission_location")));
        permissionStatus.add(new Pair<>(Manifest.permission.WRITE_EXTERNAL_STORAGE, bundle.getBoolean("permission_storage")));
        permissionStatus.add(new Pair<>("permission_app_list", bundle.getBoolean("permission_app_list")));
        permissionStatus.add(new Pair<>(Manifest.permission.READ_PHONE_STATE, bundle.getBoolean("permission_read_phone_state")));
        childItems = new ArrayList<>();
        for (int i = 0; i < permissionStatus.size(); i++) {
            childItems.add(new PermissionGroup.PermissionItem(permissionStatus.get(i).first, permissionStatus.get(i).second));
        }
        PermissionGroup sdkPermission = new PermissionGroup(getString(R.string.check_sdk_permmision), childItems);
        groups.add(sdkPermission);

        // Two rows: whether the SDK reports itself as initialized, and whether its app sid is
        // non-empty, so a null or empty sid shows a red mark.
        AdSdkVersionInfo versionInfo = AdToolsHelper.getInstance().getSdkVersionInfo(appContext);
        childItems = new ArrayList<>();
        childItems.add(new PermissionGroup.PermissionItem(getString(R.string.check_sdk_init_state), versionInfo.initialized));
        childItems.add(new PermissionGroup.PermissionItem(getString(R.string.mobads_info_appsid), !TextUtils.isEmpty(versionInfo.getAppSid())));
        PermissionGroup sdkInit = new PermissionGroup(getString(R.string.check_sdk_init), childItems);
        groups.add(sdkInit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.view_status_check, container, false);
        if (mView != null) {
            listView = mView.findViewById(R.id.listView);
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Collapsing an expanded group sends no report; returning false in both cases
                    // lets the list perform its default expand or collapse.
                    if (parent.isGroupExpanded(groupPosition)) {
                        return false;
                    }
                    final ReportInfo eventData = new ReportInfo();
                    // Given the order in onCreate, clickId 0 is app permissions, 1 is SDK flags
                    // and 2 is init state.
                    eventData.clickId = groupPosition;
                    eventData.reason = "click";
                    EventReporter.reportComponentEvent(appContext, eventData, 12);
                    return false;
                }
            });
        }

        // The adapter is built even if the layout failed to inflate, but it is attached only when
        // listView was found.
        PermissionListAdapter adapter = new PermissionListAdapter(getActivity(), groups);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the application context, which the SDK queries and event reports use.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listView != null) {
            // The adapter and listeners are unbound before listView is dropped, so the view keeps
            // no reference to this fragment's objects.
            listView.setAdapter((ExpandableListAdapter) null);
            listView.setOnGroupClickListener(null);
            listView.setOnChildClickListener(null);
            listView = null;
        }

        // After clearing, a later onCreate on this instance starts from an empty list instead of
        // appending to the old groups.
        groups.clear();
        appContext = null;
    }
}
