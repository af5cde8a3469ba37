/*
 * Builds analytics pings of type 505 and sends each one from a new thread through PingTask. A
 * RequestBuilder combines a process-wide map of device parameters with per-request params: the app
 * sid, the SDK version and the event fields for the chosen subtype. The device map is filled only
 * when it is empty. buildQuery serialises the shared entries, then the per-request entries, and
 * ends with a timestamp. Device fields come from DeviceInfo, and the ROM name and version come
 * from reflection whose results are cached in AppSignatureHelper's static fields and atomic flags.
 */
package ads.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import sdkbridge.AdSdkVersionInfo;
import sdkbridge.AdToolsHelper;

public final class EventReporter {
    /**
     * Subtype 1 sends enter. Subtype 2 adds quit and duration = quit - enter, unclamped: enter
     * 1000 and quit 4500 give 3500. Subtypes 3 and 4 need a non-null question; without one the
     * method returns and nothing is sent. Any other subtype sends only the subtype and the base
     * params.
     */
    public static void reportFeedbackEvent(Context context, ReportInfo reportInfo, int subtype) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.type = 505;
        RequestBuilder request = builder.putParam("subtype", subtype);
        if (subtype == 1) {
            request.putParam("enter", reportInfo.enterTime);
        } else if (subtype == 2) {
            request.putParam("enter", reportInfo.enterTime);
            request.putParam("quit", reportInfo.quitTime);
            request.putParam("duration", reportInfo.quitTime - reportInfo.enterTime);
        } else if (subtype == 3) {
            String question = reportInfo.question;
            if (question == null) {
                return;
            }
            // Base64.DEFAULT wraps lines and ends with a newline; the trailing newline is removed
            // by trim() in buildQuery.
            String encoded = new String(Base64.encode(question.getBytes(), Base64.DEFAULT));
            request.putParam("status", reportInfo.status);
            // String values go straight into params because putParam accepts only a long.
            request.params.put("ques", encoded);
        } else if (subtype == 4) {
            String question = reportInfo.question;
            if (question == null) {
                return;
            }
            String encoded = new String(Base64.encode(question.getBytes(), Base64.DEFAULT));
            request.params.put("ques", encoded);
            request.putParam("feedback", reportInfo.feedback);
            // mode carries the same value as feedback.
            request.putParam("mode", reportInfo.feedback);
            // A null value here is a HashMap entry whose trim() throws in buildQuery; the
            // exception is caught there and that key is left out of the query.
            request.params.put("reason", reportInfo.feedbackReason);
        }
        new Thread(new PingTask(request)).start();
    }

    /**
     * Reports component events by subtype 11 to 16, each adding its own fields. Subtypes 13 and 15
     * clamp a non-positive elapsed time to 0: start 2000 and end 1500 report duration 0. An
     * unknown subtype sends only the subtype and the base params.
     */
    public static void reportComponentEvent(Context context, ReportInfo reportInfo, int subtype) {
        RequestBuilder builder = new RequestBuilder(context);
        builder.type = 505;
        RequestBuilder request = builder.putParam("subtype", subtype);
        long duration = 0;
        switch (subtype) {
            case 11:
                request.putParam("enter", reportInfo.enterTime);
                break;
            case 12:
                request.putParam("enter", reportInfo.enterTime);
                request.putParam("clickId", reportInfo.clickId);
                request.params.put("reason", reportInfo.reason);
                break;
            case 13:
                request.putParam("starttime", reportInfo.startTime);
                request.putParam("endtime", reportInfo.endTime);
                long elapsed = reportInfo.endTime - reportInfo.startTime;
                if (elapsed > 0) {
                    duration = elapsed;
                }
                request.putParam("duration", duration);
                request.params.put("reason", reportInfo.reason);
                break;
            case 14:
                request.putParam("starttime", reportInfo.startTime);
                request.params.put("name", reportInfo.name);
                request.putParam("success", reportInfo.success);
                request.params.put("reason", reportInfo.reason);
                break;
            case 15:
                request.putParam("starttime", reportInfo.startTime);
                request.putParam("endtime", reportInfo.endTime);
                long elapsed2 = reportInfo.endTime - reportInfo.startTime;
                if (elapsed2 > 0) {
                    duration = elapsed2;
                }
                request.putParam("duration", duration);
                request.params.put("reason", reportInfo.reason);
                break;
            case 16:
                request.putParam("starttime", reportInfo.startTime);
                request.params.put("prod", reportInfo.prod);
                request.params.put("template", reportInfo.template);
                request.params.put("component", reportInfo.component);
                request.params.put("act", reportInfo.act);
                request.params.put("material", reportInfo.material);
                request.params.put("orientation", reportInfo.orientation);
                break;
        }
        // Each event starts its own thread; the caller never waits for the send.
        new Thread(new PingTask(request)).start();
    }

    public static final class RequestBuilder {
        /**
         * Static, so it is shared by every builder on every thread. It is filled once by
         * fillDeviceParams, while sa1 is rewritten on each construction. ConcurrentHashMap rejects
         * null values, so a null put here throws.
         */
        public static final ConcurrentHashMap<String, String> sharedParams = new ConcurrentHashMap<>();
        public final Context context;
        public final HashMap<String, String> params;
        /**
         * Set by the caller after construction and written first in the query.
         */
        public int type;

        /**
         * The URL a report is sent to. The system property dorlavex.report.url, when set, takes the
         * place of the log server's address before the query (a local address in the start and
         * the tests, which must not reach the outside).
         */
        public static String reportUrl(String url) {
            String base = System.getProperty("dorlavex.report.url");
            if (base != null && url.indexOf('?') >= 0) {
                return base + url.substring(url.indexOf('?'));
            }
            return url;
        }

        /**
         * Builds "type=505&" followed by each shared entry, then each request entry, as
         * key=value&, and ends with ts=<current millis>. Values are trimmed and URL-encoded as
         * UTF-8, but keys are not encoded. An entry whose encoding throws is skipped and the loop
         * continues. HashMap iteration order is unspecified, so parameter order can vary between
         * requests.
         */
        public final StringBuffer buildQuery() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("type=").append(this.type).append('&');
            Map<String, String> sharedMap = sharedParams;
            StringBuffer sharedQuery = new StringBuffer();
            Map<String, String> requestMap = this.params;
            StringBuffer requestQuery = new StringBuffer();
            if (sharedMap != null && !sharedMap.isEmpty()) {
                for (Map.Entry<String, String> next : sharedMap.entrySet()) {
                    try {
                        String encode = URLEncoder.encode(next.getValue().trim(), "utf-8");
                        sharedQuery.append(next.getKey());
                        sharedQuery.append("=");
                        sharedQuery.append(encode);
                        sharedQuery.append("&");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            buffer.append(sharedQuery);
            if (requestMap != null && !requestMap.isEmpty()) {
                for (Map.Entry<String, String> next : requestMap.entrySet()) {
                    try {
                        String encode = URLEncoder.encode(next.getValue().trim(), "utf-8");
                        requestQuery.append(next.getKey());
                        requestQuery.append("=");
                        requestQuery.append(encode);
                        requestQuery.append("&");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            buffer.append(requestQuery);
            // The timestamp comes last with no trailing '&', which lets every earlier entry end
            // with one.
            buffer.append("ts=").append(System.currentTimeMillis());
            return buffer;
        }

        /**
         * fillDeviceParams must run before sa1 is added. It fills the shared map only while that
         * map is empty, so adding sa1 first would mean the device fields are never collected.
         */
        public RequestBuilder(Context context) {
            this.params = new HashMap<>();
            this.context = context;
            fillDeviceParams();
            AdSdkVersionInfo versionInfo = AdToolsHelper.getInstance().getSdkVersionInfo(context);
            params.put("appsid", versionInfo.getAppSid());
            params.put("v", versionInfo.sdkVersion);
            sharedParams.put("sa1", AppSignatureHelper.getAppSignature(context));
        }

        public final void fillDeviceParams() {
            // Once any entry exists, the device fields are not refreshed for the rest of the
            // process.
            if (sharedParams.isEmpty()) {
                DeviceInfo.init(context);
                DeviceInfo deviceInfo = DeviceInfo.Holder.instance;
                // the cuid falls back from the "oc" entry to the "nc" entry
                if (TextUtils.isEmpty(deviceInfo.cuid)) {
                    deviceInfo.cuid = deviceInfo.cuidStore.get("oc");
                    if (TextUtils.isEmpty(deviceInfo.cuid)) {
                        deviceInfo.cuid = deviceInfo.cuidStore.get("nc");
                    }
                }
                sharedParams.put("cuid", deviceInfo.cuid);
                DeviceInfo.init(context);
                String str = "";
                // The oaid is cached in a static field and fetched at most once while oaidAttempts
                // stays below 1. A value longer than 256 characters is stored as the empty string.
                // When the attempt is used up and no oaid is cached, "o" is sent empty.
                if (TextUtils.isEmpty(DeviceInfo.oaid)) {
                    if (DeviceInfo.oaidAttempts < 1) {
                        String oaid = deviceInfo.oaidProvider.get("oaid");
                        if (oaid.length() <= 256) {
                            DeviceInfo.oaid = oaid;
                        } else {
                            DeviceInfo.oaid = str;
                        }
                        DeviceInfo.oaidAttempts++;
                        str = DeviceInfo.oaid;
                    }
                } else {
                    str = DeviceInfo.oaid;
                }
                sharedParams.put("o", str);
                sharedParams.put("pack", context.getPackageName());
                DeviceInfo.init(context);
                // If the lookup throws, whatever sn already holds is sent.
                try {
                    if (TextUtils.isEmpty(deviceInfo.sn)) {
                        deviceInfo.sn = deviceInfo.snSource.get("Uhw-Ih-WuHDb");
                    }
                    str = deviceInfo.sn;
                } catch (Exception e) {
                    str = deviceInfo.sn;
                }
                sharedParams.put("sn", str);
                sharedParams.put("os", "android");
                DeviceInfo.init(context);
                sharedParams.put("osv", deviceInfo.osVersion);
                DeviceInfo.init(context);
                sharedParams.put("model", deviceInfo.model);
                DeviceInfo.init(null);
                sharedParams.put("brand", deviceInfo.brand);
                DeviceInfo.init(null);
                // Falls back to the platform's API-level string when no value is cached.
                if (TextUtils.isEmpty(deviceInfo.sdkVersion)) {
                    deviceInfo.sdkVersion = Build.VERSION.SDK;
                }
                sharedParams.put("bdr", deviceInfo.sdkVersion);
                sharedParams.put("qav", "android_3.1");
                String romName;
                try {
                    // compareAndSet lets only the caller that flips the flag run the reflective
                    // lookup. A failed lookup, such as a missing class, leaves romName unchanged.
                    if (AppSignatureHelper.romNameChecked.compareAndSet(false, true)) {
                        Class buildEx = Class.forName("com.huawei.system.BuildEx");
                        String osBrand = (String) buildEx.getMethod("getOsBrand").invoke(buildEx);
                        if (!TextUtils.isEmpty(osBrand)) {
                            AppSignatureHelper.romName = osBrand;
                        }
                    }
                    romName = AppSignatureHelper.romName;
                } catch (Throwable e) {
                    e.printStackTrace();
                    romName = AppSignatureHelper.romName;
                }
                sharedParams.put("romn", romName);
                String romVersion = "";
                try {
                    AtomicBoolean versionChecked = AppSignatureHelper.romVersionChecked;
                    // Once the version flag is set, the cached version is reused. The flag is also
                    // set when the name is empty, so later calls skip the lookup.
                    if (versionChecked.get()) {
                        romVersion = AppSignatureHelper.romVersion;
                    } else {
                        // The version lookup depends on romName, so the name lookup is repeated
                        // here in case it has not run yet.
                        AtomicBoolean nameChecked = AppSignatureHelper.romNameChecked;
                        if (!nameChecked.get()) {
                            try {
                                if (nameChecked.compareAndSet(false, true)) {
                                    Class buildEx = Class.forName("com.huawei.system.BuildEx");
                                    String osBrand = (String) buildEx.getMethod("getOsBrand").invoke(buildEx);
                                    if (!TextUtils.isEmpty(osBrand)) {
                                        AppSignatureHelper.romName = osBrand;
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        // only a non-empty OS brand leads to the platform version lookup
                        if (AppSignatureHelper.romName.equalsIgnoreCase("")) {
                            versionChecked.set(true);
                        } else {
                            // A thread that loses this race skips the lookup and reads the cached
                            // romVersion, which may still hold its earlier value.
                            if (versionChecked.compareAndSet(false, true)) {
                                try {
                                    Class systemProperties = Class.forName("android.os.SystemProperties");
                                    String platformVersion = (String) systemProperties.getDeclaredMethod("get", String.class)
                                            .invoke(systemProperties, "hw_sc.build.platform.version");
                                    if (!TextUtils.isEmpty(platformVersion)) {
                                        romVersion = platformVersion;
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                // Only a non-empty version is cached.
                                if (!TextUtils.isEmpty(romVersion)) {
                                    AppSignatureHelper.romVersion = romVersion;
                                }
                            }
                            romVersion = AppSignatureHelper.romVersion;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    romVersion = AppSignatureHelper.romVersion;
                }
                sharedParams.put("romv", romVersion);
            }
        }

        /**
         * Stores the number's decimal text, so 3500 becomes "3500". Returns this so calls can be
         * chained.
         */
        public final RequestBuilder putParam(String key, long number) {
            String value = "-1";
            try {
                value = String.valueOf(number);
            } catch (Exception ignored) {
            }
            params.put(key, value);
            return this;
        }
    }
}
