/*
 * Shows a tab of device and SDK details and reports one component event each time its view is
 * created. onAttach keeps the application context, which the fragment lifecycle supplies before
 * onCreateView and onViewCreated use it, and onDetach clears it. onCreateView inflates the layout,
 * looks up seven TextViews and fills them from the AdSdkVersionInfo that AdToolsHelper returns for
 * that context.
 */
package adconfig;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.mobads.tools.R;

import sdkbridge.AdSdkVersionInfo;
import sdkbridge.AdToolsHelper;
import ads.ui.ReportInfo;
import ads.ui.EventReporter;

public final class BasicInfoFragment extends Fragment {

    /**
     * Application context from onAttach; it is null before attach and after onDetach, so it is
     * only usable between those callbacks.
     */
    public Context context;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if(context != null){
            // The application context outlives the hosting activity, so holding it does not keep
            // the activity alive.
            this.context = context.getApplicationContext();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ReportInfo event = new ReportInfo();
        event.enterTime = System.currentTimeMillis();
        // Event code 11 is sent with only enterTime set on the ReportInfo.
        EventReporter.reportComponentEvent(context, event, 11);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.view_basic_info, container, false);
        if(root == null) {
            return null;
        }
        TextView tModel = root.findViewById(R.id.info_model);
        TextView tSysid = root.findViewById(R.id.info_sysid);
        TextView tImei = root.findViewById(R.id.info_imei);
        TextView tOaid = root.findViewById(R.id.info_oaid);
        TextView tAppsid = root.findViewById(R.id.info_appsid);
        TextView tPackageName = root.findViewById(R.id.info_package_name);
        TextView tSDKVersion = root.findViewById(R.id.info_sdk_vid);

        AdToolsHelper helper = AdToolsHelper.getInstance();
        // imei and oaid are read from info.prefs by key; model, sysId and packageName come from
        // plain fields.
        AdSdkVersionInfo info = helper.getSdkVersionInfo(context);
        // Only a non-null empty value gets the info_null placeholder; any other value, null
        // included, goes to setText unchanged. The same rule is applied to oaid, the app sid and
        // the SDK version.
        if(info.prefs.getString("imei") != null && info.prefs.getString("imei").equals("")){
            tImei.setText(R.string.info_null);
        } else {
            tImei.setText(info.prefs.getString("imei"));
        }

        tModel.setText(info.model);

        tSysid.setText(info.sysId);

        if(info.prefs.getString("oaid") != null && info.prefs.getString("oaid").equals("")){
            tOaid.setText(R.string.info_null);
        } else {
            tOaid.setText(info.prefs.getString("oaid"));
        }

        if(info.getAppSid() != null && info.getAppSid().equals("")){
            tAppsid.setText(R.string.info_null);
        } else {
            tAppsid.setText(info.getAppSid());
        }

        tPackageName.setText(info.packageName);

        if(info.sdkVersion != null && info.sdkVersion.equals("")){
            tSDKVersion.setText(R.string.info_null);
        } else {
            tSDKVersion.setText(info.sdkVersion);
        }

        return root;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // After detach the fragment no longer holds the context, and any later use of the field
        // sees null.
        context = null;
    }
}
