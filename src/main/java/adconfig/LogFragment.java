/*
 * Shows the file names in the tool's log directory and lets the user delete every log, start or
 * stop log collection, and toggle debug mode. Each setting is read from an AdToolsHelper bundle
 * and written back through putValue. The same "<base>/bd_tools_log/" path, with the base chosen by
 * getLogDir, is listed when the view is created, listed again when collection stops, and emptied
 * by the delete action. onAttach must run before onCreateView, because the view code uses
 * appContext, which onDetach clears again.
 */
package adconfig;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baidu.mobads.tools.R;

import ads.ui.ReportInfo;
import ads.ui.EventReporter;
import ads.ui.PermissionChecker;
import sdkbridge.AdToolsHelper;

import java.io.File;
import java.util.ArrayList;

public final class LogFragment extends Fragment {

    /**
     * Static and bound to the main looper so background work such as LogUploader can post toasts;
     * onDetach removes every pending callback on it, whoever posted them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context appContext;
    /**
     * Reused by every collect-button click, so a stop click sets endTime while startTime still
     * holds the value from the previous start click.
     */
    public ReportInfo logInfo = new ReportInfo();

    /**
     * Any exception thrown while checking storage falls back to the app's internal files
     * directory.
     */
    public static File getLogDir(Context context) {
        try {
            // up to Android 9, shared external storage is used when permitted and enabled
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                Bundle permissionBundle = AdToolsHelper.getInstance().getBundle(101);
                // The external storage root is used only when both this bundle 101 flag and the
                // runtime write permission are true; otherwise the app-specific external directory
                // is used.
                boolean isConfiguredWriteExternal = permissionBundle.getBoolean("permission_storage");
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                    boolean isGrantedWriteExternalPermission = PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return isGrantedWriteExternalPermission && isConfiguredWriteExternal ? Environment.getExternalStorageDirectory(): context.getExternalFilesDir(null);
                }
                // With no mounted external storage, the app's internal files directory is used.
                return context.getFilesDir();
            }
            else {
                // android 10 or higher, use app-specific directory
                return context.getExternalFilesDir(null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return context.getFilesDir();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.view_self_check, container, false);
        if (mView == null){
            return null;
        }
        ListView listView = mView.findViewById(R.id.log_listview);
        // Concatenating a File uses its path string, so this is the base path followed by
        // "/bd_tools_log/".
        String logDir = getLogDir(appContext) + "/bd_tools_log/";
        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty instead of failing.
        File[] logFiles = new File(logDir).listFiles();
        ArrayList<String> logNames = new ArrayList<>();
        if (logFiles != null){
            for (File file : logFiles){
                logNames.add(file.getName());
            }
        }
        // The delete and stop actions below change the adapter's logNames field directly and then
        // notify the adapter.
        LogListAdapter logListAdapter = new LogListAdapter(appContext, getContext(), logNames);
        listView.setAdapter(logListAdapter);

        Button deleteAllLogButton = mView.findViewById(R.id.log_delete_all_btn);
        deleteAllLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UploadDialog dialog = new UploadDialog(getContext());
                dialog.title = "提示";
                dialog.content = appContext.getResources().getString(R.string.mobads_log_dialog_all_message);
                dialog.callback = new UploadDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        File[] logList = new File(logDir).listFiles();
                        // Starts false, so a null listing counts as a failure, while an empty
                        // directory counts as a success.
                        Boolean isDeleteSuccess = false;
                        if (logList != null){
                            isDeleteSuccess = true;
                            for (File file : logList){
                                // Stops at the first file that cannot be deleted, which leaves the
                                // remaining files and the displayed list unchanged.
                                if (file != null && !file.delete()){
                                    isDeleteSuccess = false;
                                    break;
                                }
                            }
                        }
                        if (isDeleteSuccess){
                            Toast.makeText(appContext, "删除成功", Toast.LENGTH_LONG).show();
                            logListAdapter.logNames.clear();
                            logListAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(appContext, "删除失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                };
                dialog.show();
            }
        });


        final Button collectLogButton = mView.findViewById(R.id.collect_log_btn);
        // When the bundle 103 "logout" flag is true the button shows the end label, otherwise the
        // begin label.
        boolean logout = AdToolsHelper.getInstance().getBundle(103).getBoolean("logout");
        collectLogButton.setText(logout ? R.string.mobads_log_collect_end : R.string.mobads_log_collect_begin);
        collectLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag again at click time, so the toggle follows the current stored
                // value rather than the value seen when the view was built.
                boolean old = AdToolsHelper.getInstance().getBundle(103).getBoolean("logout");
                if (old) {
                    logInfo.endTime = System.currentTimeMillis();
                    logInfo.reason = "stop";
                    AdToolsHelper.getInstance().putValue(201, "logout", false);
                    collectLogButton.setText(R.string.mobads_log_collect_begin);
                    // Lists the directory again after stopping, so files written during collection
                    // appear; the adapter is given a new list instead of having its old one
                    // cleared.
                    File[] logFiles = new File(logDir).listFiles();
                    ArrayList<String> logNames = new ArrayList<>();
                    if (logFiles != null){
                        for (File file : logFiles){
                            logNames.add(file.getName());
                        }
                    }
                    logListAdapter.logNames = logNames;
                    logListAdapter.notifyDataSetChanged();
                }
                else {
                    AdToolsHelper.getInstance().putValue(201, "logout", true);
                    collectLogButton.setText(R.string.mobads_log_collect_end);
                    logInfo.startTime = System.currentTimeMillis();
                    logInfo.reason = "start";
                }
                // Reported after either branch, so event 13 carries either reason "start" with
                // startTime or reason "stop" with endTime.
                EventReporter.reportComponentEvent(appContext, logInfo, 13);
            }
        });

        Switch debugSwitch = mView.findViewById(R.id.debug_switch);
        // The switch starts from the bundle 102 "debug_mode" value, and DebugSwitchListener writes
        // its changes back.
        boolean isDebug = AdToolsHelper.getInstance().getBundle(102).getBoolean("debug_mode");
        debugSwitch.setChecked(isDebug);
        debugSwitch.setOnCheckedChangeListener(new DebugSwitchListener());
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops pending posts before the context and the report info are released.
        mainHandler.removeCallbacksAndMessages(null);
        appContext = null;
        logInfo = null;
    }
}
