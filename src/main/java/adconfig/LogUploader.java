/*
 * Uploads one log file from the "bd_tools_log" directory to a BOS bucket over HTTPS, then reports
 * the outcome as event 14 and shows a toast on the main thread. Each run builds a new client and
 * names the object from the app sid, the device's "oaid" preference and the current time. It
 * records success or the failure message in the ReportInfo the caller passed in.
 */
package adconfig;

import android.content.Context;
import android.widget.Toast;

import com.baidubce.Protocol;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;

import sdkbridge.AdSdkVersionInfo;
import sdkbridge.AdToolsHelper;
import ads.ui.ReportInfo;
import ads.ui.AesDecryptor;
import ads.ui.EventReporter;

import java.io.File;

public final class LogUploader implements Runnable {

    public final Context appContext;
    public final String fileName;
    public final ReportInfo logInfo;

    @Override
    public void run() {
        try {
            BosClientConfiguration configuration = new BosClientConfiguration();
            configuration.setEndpoint("https://bj.bcebos.com");
            // The access and secret keys are decrypted at run time from constant strings before
            // the credentials are built.
            String ak = AesDecryptor.decrypt("WXI8Wz1is8HXl9Mh4MutDj7l5w4LRtG+EZ9K7qpc8zQ=");
            String sk = AesDecryptor.decrypt("8FEYqkb8Wuu7N9Kyxq1eGf0zpuwPYcKLeefKD5XF8ed+ywagf8UOHlCETsKs/a5y");
            DefaultBceCredentials defaultBceCredentials = new DefaultBceCredentials(ak, sk);
            configuration.setCredentials(defaultBceCredentials);
            configuration.setProtocol(Protocol.HTTPS);
            BosClient bosClient = new BosClient(configuration);
            // Uses the same path layout that LogFragment lists, so fileName must be a bare name
            // inside that directory.
            String filePath = LogFragment.getLogDir(appContext) + "/bd_tools_log/" + fileName;
            final File file = new File(filePath);

            // 获取appsid
            AdSdkVersionInfo versionInfo = AdToolsHelper.getInstance().getSdkVersionInfo(appContext);
            long curTime = System.currentTimeMillis();
            String appsid = versionInfo.getAppSid();
            String deviceId = versionInfo.prefs.getString("oaid");
            // For example, app sid "a1", oaid "x" and time 123 give the object key
            // "/tools/log/a1&x&123.txt".
            String objectName = appsid + "&" +deviceId + "&" + curTime;
            // 上传到BOS
            bosClient.putObject("mobads-pre-config", "/tools/log/" + objectName + ".txt", file);
            // The toast is posted to the main handler because run may execute off the main thread.
            LogFragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, "上传成功", Toast.LENGTH_SHORT).show();
                }
            });
            logInfo.success = 1;
            EventReporter.reportComponentEvent(appContext, logInfo, 14);
        } catch (final Throwable he) {
            logInfo.reason = he.getMessage();
            logInfo.success = 0;
            EventReporter.reportComponentEvent(appContext, logInfo, 14);
            LogFragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String msg = he instanceof NoClassDefFoundError ? "上传失败，请检查是否接入了okhttp和okio的jar包" : "上传失败，具体原因请查看日志";
                    Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
                }
            });
            he.printStackTrace();
        }
    }

    public LogUploader(Context context, String fileName, ReportInfo logInfo){
        this.appContext = context;
        this.fileName = fileName;
        this.logInfo = logInfo;
    }
}
