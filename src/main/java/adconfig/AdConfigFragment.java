/*
 * Builds and runs a settings screen that picks an ad configuration through six cascading spinners
 * and saves the choice to SharedPreferences. onCreateView reads the stored mode flag, parses
 * spinner_select.json plus every file under the component asset folder into one in-memory
 * JSONObject, fills the spinners and restores the last saved selection. The spinners show display
 * names; two HashMaps translate between those names and the internal values that are written out.
 * The test button writes two JSON strings under the "ad_tools" preferences and reports an event.
 * Listeners added in onViewCreated rebuild the dependent spinners whenever the product type or
 * template changes, and onDetach tears everything down.
 */
package adconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.baidu.mobads.tools.R;

import ads.ui.ReportInfo;
import ads.ui.EventReporter;
import sdkbridge.AdSdkVersionInfo;
import sdkbridge.AdToolsHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose state lives in public fields that onAttach and onCreateView fill and onDetach
 * clears, so the lifecycle order must hold: onAttach, then onCreateView, then onViewCreated.
 */
public final class AdConfigFragment extends Fragment {
    /**
     * Lowest SDK version that leaves the form usable; the parsed version string is compared
     * against it as a double, so "9.36" is blocked and "10.1" passes.
     */
    public static final Double minAdSdkVersion = 9.37;
    /**
     * Static, so it outlives any one fragment instance; set when the switch turns on and read as
     * the start time of the later "close" event, and it stays 0 if the switch was never turned on
     * in this process.
     */
    public static long openTimeMillis;
    /**
     * Application context taken in onAttach and set to null in onDetach; every preferences, asset
     * and toast call below depends on it being set.
     */
    public Context appContext;
    /**
     * Mirrors the "ad_config_mode" preference at creation and then follows the switch; the test
     * button reads it to decide whether to flip the switch on.
     */
    public Boolean adConfigEnabled;
    /**
     * The six spinners form a cascade: product type decides the template list, and the template
     * decides the style, material and orientation lists.
     */
    public Spinner prodTypeSpinner;
    public Spinner prodTemplateSpinner;
    public Spinner prodStyleSpinner;
    public Spinner interactTypeSpinner;
    public Spinner materialTypeSpinner;
    public Spinner orientationTypeSpinner;

    /**
     * Parsed spinner_select.json; each top-level key is a product type mapping template names to
     * objects with "id", "support_component", "mateiral_type" and "mateiral_dir";
     * addSupportComponent appends to it in memory only.
     */
    public JSONObject spinnerSelectConfig;

    // Display name -> internal value
    public HashMap<String, String> internalValues;

    // Internal value -> display name
    public HashMap<String, String> displayNames;

    /**
     * Inflates the form, wires the switch, builds both lookup maps, checks the SDK version, loads
     * the config assets, fills and restores the spinners, then wires the test button; the maps
     * must exist before any spinner is filled because filling looks values up in them.
     */
    @Override
    public final View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = layoutInflater.inflate(R.layout.view_adconfig, viewGroup, false);
        final Switch switchView = rootView.findViewById(R.id.ad_config_switch);

        // Defaults to false when the preference has never been written.
        this.adConfigEnabled = this.appContext.getSharedPreferences("ad_tools", Context.MODE_PRIVATE).getBoolean("ad_config_mode", false);
        switchView.setChecked(this.adConfigEnabled);

        // Turning the switch off disables config mode and reports a "close" event spanning
        // openTimeMillis to now; turning it on only records the time and reports "open", since
        // config mode is switched on by the test button instead.
        switchView.setOnCheckedChangeListener((compoundButton, checked) -> {
            ReportInfo event;
            this.adConfigEnabled = checked;
            if (!checked) {
                AdToolsHelper.setConfigMode(this.appContext, false);
                event = new ReportInfo();
                event.endTime = System.currentTimeMillis();
                event.startTime = AdConfigFragment.openTimeMillis;
                event.reason = "close";
                // Both the open and close events use code 15, told apart only by the reason
                // string.
                EventReporter.reportComponentEvent(AdConfigFragment.this.appContext, event, 15);
                return;
            }
            event = new ReportInfo();
            openTimeMillis = System.currentTimeMillis();
            event.startTime = openTimeMillis;
            event.reason = "open";
            EventReporter.reportComponentEvent(AdConfigFragment.this.appContext, event, 15);
        });

        // Internal value to display name; used to label spinner items and to turn saved internal
        // values back into the text that restoring must match.
        this.displayNames = new HashMap<>();
        this.displayNames.put("feed", "信息流模版");
        this.displayNames.put("rsplash", "开屏");
        this.displayNames.put("int", "插屏");
        this.displayNames.put("rvideo", "激励视频");
        this.displayNames.put("pvideo", "竖版视频自渲染");
        this.displayNames.put("feeds_native", "信息流自渲染");
        this.displayNames.put("lp", "落地页广告");
        this.displayNames.put("dl", "下载广告");
        this.displayNames.put("apo", "唤醒广告");
        this.displayNames.put("video", "视频");
        this.displayNames.put("image", "图片");
        // An empty internal value shows as "空", and internalValues maps "空" back to "", so an
        // empty entry survives the round trip.
        this.displayNames.put("", "空");


        this.displayNames.put("shake", "摇一摇");
        this.displayNames.put("slide", "滑一滑");
        this.displayNames.put("atmosphere", "氛围组件");
        this.displayNames.put("float_layer", "微动浮层");
        this.displayNames.put("coupon_floated", "优惠券悬浮");
        this.displayNames.put("coupon_flip", "优惠券翻页");
        this.displayNames.put("flip_card", "翻卡组件");
        this.displayNames.put("white_finger", "大白手");
        this.displayNames.put("egg", "彩蛋");
        this.displayNames.put("bubble", "气泡组件");
        this.displayNames.put("bullet", "弹幕组件");
        this.displayNames.put("book_mark", "书签样式");
        this.displayNames.put("bag_and_rights", "福袋和权益卡片");
        this.displayNames.put("interact_red_packet", "互动红包");
        this.displayNames.put("interact_flip", "互动翻卡");
        this.displayNames.put("mutable_click", "摇滑点");
        this.displayNames.put("ad_shake", "开屏摇一摇");
        this.displayNames.put("ad_slide", "开屏滑一滑");
        this.displayNames.put("semicircle_slide", "圆弧滑一滑");
        this.displayNames.put("discount_slide", "滑动优惠券");
        this.displayNames.put("cd_conv", "激励倒计时");
        this.displayNames.put("e_commerce_card", "开屏电商卡片");
        this.displayNames.put("e_commerce", "电商卡片");
        this.displayNames.put("ad_atmosphere", "开屏氛围组件");
        this.displayNames.put("bubble_enable", "开屏气泡组件");
        this.displayNames.put("disc_mark", "开屏优惠磁贴");
        this.displayNames.put("entry_guidance", "进入引导");
        this.displayNames.put("coupon_discount", "限时折扣组件");
        this.displayNames.put("one_purchase", "一元购");
        this.displayNames.put("market_card", "营销卡片组件");
        this.displayNames.put("notice_bar", "通知栏组件");
        this.displayNames.put("gift_noti_bar", "礼物通知栏组件");
        this.displayNames.put("two_stage_reward", "二段激励");
        this.displayNames.put("btm_card", "吸底卡片");
        this.displayNames.put("native_magnetic_patch", "优惠磁贴");
        this.displayNames.put("ins_conv", "应用安装转化激励");
        this.displayNames.put("atmosphere_ornament", "氛围挂件");
        this.displayNames.put("dialog_float", "弹窗礼盒");

        // Orientation values appear in the "mateiral_dir" arrays of the config.
        this.displayNames.put("hor", "横版");
        this.displayNames.put("vert", "竖版");


        // Display name to internal value; every value written on save or reported goes through
        // this map, and a name missing here yields null.
        this.internalValues = new HashMap<>();
        this.internalValues.put("开屏", "rsplash");
        this.internalValues.put("插屏", "int");
        this.internalValues.put("激励视频", "rvideo");
        this.internalValues.put("信息流模版", "feed");
        this.internalValues.put("竖版视频自渲染", "pvideo");
        this.internalValues.put("信息流自渲染", "feeds_native");
        this.internalValues.put("落地页广告", "lp");
        this.internalValues.put("下载广告", "dl");
        this.internalValues.put("唤醒广告", "apo");
        this.internalValues.put("空", "");
        this.internalValues.put("摇一摇", "shake");
        this.internalValues.put("滑一滑", "slide");
        this.internalValues.put("氛围组件", "atmosphere");
        this.internalValues.put("微动浮层", "float_layer");
        this.internalValues.put("优惠券悬浮", "coupon_floated");
        this.internalValues.put("优惠券翻页", "coupon_flip");
        this.internalValues.put("翻卡组件", "flip_card");
        this.internalValues.put("大白手", "white_finger");
        this.internalValues.put("彩蛋", "egg");
        this.internalValues.put("气泡组件", "bubble");
        this.internalValues.put("弹幕组件", "bullet");
        this.internalValues.put("书签样式", "book_mark");
        this.internalValues.put("福袋和权益卡片", "bag_and_rights");
        this.internalValues.put("互动红包", "interact_red_packet");
        this.internalValues.put("互动翻卡", "interact_flip");
        this.internalValues.put("摇滑点", "mutable_click");
        this.internalValues.put("开屏摇一摇", "ad_shake");
        this.internalValues.put("开屏滑一滑", "ad_slide");
        this.internalValues.put("圆弧滑一滑", "semicircle_slide");
        this.internalValues.put("滑动优惠券", "discount_slide");
        this.internalValues.put("激励倒计时", "cd_conv");
        this.internalValues.put("开屏电商卡片", "e_commerce_card");
        this.internalValues.put("电商卡片", "e_commerce");
        this.internalValues.put("开屏氛围组件", "ad_atmosphere");
        this.internalValues.put("开屏气泡组件", "bubble_enable");
        this.internalValues.put("开屏优惠磁贴", "disc_mark");
        this.internalValues.put("进入引导", "entry_guidance");
        this.internalValues.put("限时折扣组件", "coupon_discount");
        this.internalValues.put("一元购", "one_purchase");
        this.internalValues.put("营销卡片组件", "market_card");
        this.internalValues.put("通知栏组件", "notice_bar");
        this.internalValues.put("礼物通知栏组件", "gift_noti_bar");
        this.internalValues.put("二段激励", "two_stage_reward");
        this.internalValues.put("吸底卡片", "btm_card");
        this.internalValues.put("优惠磁贴", "native_magnetic_patch");
        this.internalValues.put("应用安装转化激励", "ins_conv");
        this.internalValues.put("氛围挂件", "atmosphere_ornament");
        this.internalValues.put("弹窗礼盒", "dialog_float");

        // Template and style names have no reverse entry in displayNames because the config uses
        // these display names directly as its template keys, so the spinners show them unchanged
        // and only saving needs the translation.
        this.internalValues.put("开屏模版", "splash_template");
        this.internalValues.put("draw流", "rvideo_draw");
        this.internalValues.put("吸顶", "rvideo_top");
        this.internalValues.put("小卡", "rvideo_small_card");
        this.internalValues.put("大卡", "rvideo_big_card");
        this.internalValues.put("超大卡", "rvideo_super_card");
        this.internalValues.put("居中", "rvideo_center");
        this.internalValues.put("横屏-左右分割", "rvideo_hor_left_video");
        this.internalValues.put("横屏-小卡", "rvideo_hor_small_card");

        this.internalValues.put("上图下文无icon", "opt_style_28_1");
        this.internalValues.put("上图下文有icon", "opt_style_28_2");
        this.internalValues.put("上图下对话框有icon", "opt_style_28_3");
        this.internalValues.put("上文下图默认", "opt_style_29");
        this.internalValues.put("上文下图无icon", "opt_style_29_1");
        this.internalValues.put("上文下图有icon", "opt_style_30");
        this.internalValues.put("左图右文默认", "opt_style_33");
        this.internalValues.put("左图右文有icon", "opt_style_33_1");
        this.internalValues.put("左图右文无icon", "opt_style_33_2");
        this.internalValues.put("左图右文-底通优惠券", "opt_style_33_3");
        this.internalValues.put("左图右文-通用优惠券", "opt_style_33_4");
        this.internalValues.put("左文右图", "opt_style_34");
        this.internalValues.put("三图有icon", "opt_style_36");
        this.internalValues.put("三图无icon", "opt_style_35");
        this.internalValues.put("竖版视频默认", "opt_style_41");
        this.internalValues.put("竖版视频有icon", "opt_style_41_1");
        this.internalValues.put("竖版视频悬挂", "opt_style_41_2");
        this.internalValues.put("竖版视频模版", "feed_native_template");
        // Two display names share one value, so this map is not a plain inverse of displayNames.
        this.internalValues.put("信息流自渲染模版", "feed_native_template");

        this.internalValues.put("1：1横板图片", "int_1_1_sec_hor_img");
        this.internalValues.put("1：1横板视频", "int_1_1_sec_hor_video");
        this.internalValues.put("1：1竖版图片", "int_1_1_sec_vert_img");
        this.internalValues.put("1：1竖版视频", "int_1_1_sec_vert_video");
        this.internalValues.put("2：3横板图片", "int_2_3_hor_img");
        this.internalValues.put("2：3横板视频", "int_2_3_hor_video");
        this.internalValues.put("2：3竖版图片", "int_2_3_vert_img");
        this.internalValues.put("2：3竖版视频", "int_2_3_vert_video");
        this.internalValues.put("9：16横板图片", "int_9_16_hor_img");
        this.internalValues.put("9：16横板视频", "int_9_16_hor_video");
        this.internalValues.put("9：16竖版图片", "int_9_16_vert_img");
        this.internalValues.put("9：16竖版视频", "int_9_16_vert_video");
        this.internalValues.put("9：16竖版视频卡片", "int_9_16_vert_video_card");
        this.internalValues.put("全屏横板图片", "int_full_hor_img");
        this.internalValues.put("全屏横板视频", "int_full_hor_video");
        this.internalValues.put("全屏竖版图片", "int_full_vert_img");
        this.internalValues.put("全屏竖版视频", "int_full_vert_video");
        this.internalValues.put("全屏竖版视频卡片", "int_full_vert_video_card");
        this.internalValues.put("横板模板-横版图片", "int_hor_full_hor_image");
        this.internalValues.put("横板模板-竖版图片", "int_hor_full_vert_image");
        this.internalValues.put("横板模板-横版视频", "int_hor_full_hor_video");
        this.internalValues.put("横板模板-竖版视频", "int_hor_full_vert_video");
        this.internalValues.put("9:16信封视频模板", "int_9_16_envel_video");
        this.internalValues.put("9:16信封图片模板", "int_9_16_envel_img");

        this.internalValues.put("横版", "hor");
        this.internalValues.put("竖版", "vert");
        this.internalValues.put("视频", "video");
        this.internalValues.put("图片", "image");


        // Spinner fields are kept so the listeners and updateSpinnersForType can reach them after
        // this method returns.
        this.prodTypeSpinner = rootView.findViewById(R.id.prod_type_spinner);
        this.prodTemplateSpinner = rootView.findViewById(R.id.prod_template_spinner);
        this.prodStyleSpinner = rootView.findViewById(R.id.prod_style_spinner);
        this.interactTypeSpinner = rootView.findViewById(R.id.interact_type_spinner);
        this.materialTypeSpinner = rootView.findViewById(R.id.material_type_spinner);
        this.orientationTypeSpinner = rootView.findViewById(R.id.orientation_type_spinner);
        Button testAdBtn = rootView.findViewById(R.id.test_ad_btn);
        AdSdkVersionInfo versionInfo = AdToolsHelper.getInstance().getSdkVersionInfo(this.appContext);
        // Stays 0.0 when the version string is not a number, which then falls below the minimum
        // and blocks the form.
        double versionDouble = 0.0d;
        try {
            versionDouble = Double.parseDouble(versionInfo.sdkVersion);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Block the whole form when the installed ad SDK is too old
        if (versionDouble < minAdSdkVersion) {
            Toast.makeText(this.appContext, "广告sdk版本过低，请升级至" + minAdSdkVersion + "，否则无法使用广告配置功能", Toast.LENGTH_LONG).show();
            // The overlay is made visible, clickable and focusable so it takes all touches and
            // keys meant for the controls beneath it; the fragment still loads everything else.
            View overlay = rootView.findViewById(R.id.overlay);
            overlay.setVisibility(View.VISIBLE);
            overlay.setClickable(true);
            overlay.setFocusable(true);
            overlay.setFocusableInTouchMode(true);
        }

        final AssetManager assets = this.appContext.getAssets();
        try {
            // The whole asset is read line by line and rejoined with '\n' so JSONObject can parse
            // it in one piece.
            InputStream configStream = assets.open("spinner_select.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(configStream));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line).append('\n');
            }
            br.close();
            this.spinnerSelectConfig = new JSONObject(sb.toString());
            // Each component file name (without extension) is added to the templates whose id it lists
            String[] componentJsons = assets.list("component");
            // Example: a file "shake.json" whose top-level keys are "a" and "b" appends "shake" to
            // support_component of every template whose id is "a" or "b".
            for (String jsonName : componentJsons) {
                InputStream componentStream = assets.open("component/" + jsonName);
                BufferedReader componentReader = new BufferedReader(new InputStreamReader(componentStream));
                StringBuilder componentJson = new StringBuilder();
                while (true) {
                    String componentLine = componentReader.readLine();
                    if (componentLine == null) {
                        break;
                    }
                    componentJson.append(componentLine).append('\n');
                }
                componentReader.close();
                Iterator<String> keys = new JSONObject(componentJson.toString()).keys();
                while (keys.hasNext()) {
                    // 46 is the code of '.', so the substring keeps the file name up to its last
                    // dot.
                    addSupportComponent(keys.next(), jsonName.substring(0, jsonName.lastIndexOf(46)));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // Starts the form on the "feed" product and its "上图下文无icon" template, so both keys
            // must exist in spinner_select.json or the lookups below fail.
            ArrayList<String> prodTypes = new ArrayList<>();
            Iterator<String> prodTypeKeys = this.spinnerSelectConfig.keys();
            // The first top-level key is skipped
            if (prodTypeKeys.hasNext()) {
                // The same first key is also skipped in addSupportComponent, so both walks see the
                // same set of product types.
                prodTypeKeys.next();
            }
            while (prodTypeKeys.hasNext()) {
                prodTypes.add(prodTypeKeys.next());
            }
            JSONObject feedTemplates = this.spinnerSelectConfig.optJSONObject("feed");
            ArrayList<String> prodTemplates = new ArrayList<>();
            Iterator<String> prodTemplateKeys = feedTemplates.keys();
            while (prodTemplateKeys.hasNext()) {
                prodTemplates.add(prodTemplateKeys.next());
            }
            JSONObject styleNoneIcon = feedTemplates.optJSONObject("上图下文无icon");
            JSONArray supportComponent = styleNoneIcon.optJSONArray("support_component");
            JSONArray materialType = styleNoneIcon.optJSONArray("mateiral_type");
            JSONArray materialDir = styleNoneIcon.optJSONArray("mateiral_dir");
            // The interaction types are fixed rather than read from the config and appear through
            // their display names.
            ArrayList<String> interactTypes = new ArrayList<>();
            interactTypes.add("lp");
            interactTypes.add("dl");
            interactTypes.add("apo");
            populateSpinner(this.prodTypeSpinner, prodTypes);
            populateSpinner(this.prodTemplateSpinner, prodTemplates);
            populateSpinnerFromArray(this.prodStyleSpinner, supportComponent);
            populateSpinner(this.interactTypeSpinner, interactTypes);
            populateSpinnerFromArray(this.materialTypeSpinner, materialType);
            populateSpinnerFromArray(this.orientationTypeSpinner, materialDir);
        } catch (Exception e) {
            // Any failure while filling the initial spinners is rethrown unchecked and ends view
            // creation.
            throw new RuntimeException(e);
        }

        SharedPreferences prefs = this.appContext.getSharedPreferences("ad_tools", Context.MODE_PRIVATE);
        // Stays null when nothing was saved yet or the saved text fails to parse, which skips
        // restoring.
        JSONObject storedConfig = null;
        try {
            String jsonStr = prefs.getString("ad_config_spinner_array", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                storedConfig = new JSONObject(jsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (storedConfig != null) {
            // Order matters: each spinner is selected only after the call before it has rebuilt
            // that spinner's items, otherwise the selection would be lost when its adapter is
            // replaced.
            selectSpinnerItem(this.prodTypeSpinner, this.displayNames.get(storedConfig.optString("prod_type")));
            updateSpinnersForType(storedConfig.optString("prod_type"), "");
            // The template is saved as its display text, so it is matched as stored without a map
            // lookup.
            selectSpinnerItem(this.prodTemplateSpinner, storedConfig.optString("chinese_prod_template"));
            // Called again with the template so the style, material and orientation lists belong
            // to the restored template rather than the first one.
            updateSpinnersForType(storedConfig.optString("prod_type"), storedConfig.optString("chinese_prod_template"));
            selectSpinnerItem(this.prodStyleSpinner, this.displayNames.get(storedConfig.optString("prod_style")));
            selectSpinnerItem(this.interactTypeSpinner, this.displayNames.get(storedConfig.optString("interact_type")));
            selectSpinnerItem(this.materialTypeSpinner, this.displayNames.get(storedConfig.optString("material_type")));
            selectSpinnerItem(this.orientationTypeSpinner, this.displayNames.get(storedConfig.optString("orientation_type")));
        }

        // Saves the current selection, turns config mode on and reports it; the switch is forced
        // on first so the "open" event and openTimeMillis are recorded.
        testAdBtn.setOnClickListener(view -> {
            if (!this.adConfigEnabled) {
                switchView.setChecked(true);
            }
            AdToolsHelper.setConfigMode(this.appContext, true);

            JSONObject jsonObj = new JSONObject();
            try {
                // An empty spinner gives a null item, String.valueOf makes it "null", the lookup
                // gives null, and JSONObject.put with a null value leaves the key out.
                jsonObj.put("prod_type", this.internalValues.get(String.valueOf(AdConfigFragment.this.prodTypeSpinner.getSelectedItem())));
                jsonObj.put("prod_template", this.internalValues.get(String.valueOf(AdConfigFragment.this.prodTemplateSpinner.getSelectedItem())));
                jsonObj.put("prod_style", this.internalValues.get(String.valueOf(AdConfigFragment.this.prodStyleSpinner.getSelectedItem())));
                jsonObj.put("interact_type", this.internalValues.get(String.valueOf(AdConfigFragment.this.interactTypeSpinner.getSelectedItem())));
                jsonObj.put("material_type", this.internalValues.get(String.valueOf(AdConfigFragment.this.materialTypeSpinner.getSelectedItem())));
                jsonObj.put("orientation_type", this.internalValues.get(String.valueOf(AdConfigFragment.this.orientationTypeSpinner.getSelectedItem())));
                // Stored untranslated because restoring matches template display text directly.
                jsonObj.put("chinese_prod_template", String.valueOf(AdConfigFragment.this.prodTemplateSpinner.getSelectedItem()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String prodStyleInternal = this.internalValues.get(String.valueOf(AdConfigFragment.this.prodStyleSpinner.getSelectedItem()));
            // A float_layer style with video material only shows a notice; the configuration is
            // still saved.
            if ("float_layer".equals(prodStyleInternal)) {
                String materialTypeInternal = this.internalValues.get(String.valueOf(AdConfigFragment.this.materialTypeSpinner.getSelectedItem()));
                if ("video".equals(materialTypeInternal)) {
                    Toast.makeText(this.appContext, R.string.float_layer_for_image, Toast.LENGTH_LONG).show();
                }
            }

            String adInfoJson = String.valueOf(jsonObj);
            SharedPreferences.Editor editor = this.appContext.getSharedPreferences("ad_tools", Context.MODE_PRIVATE).edit();
            // This copy keeps the original prod_type and is what onCreateView reads back to
            // restore the spinners.
            editor.putString("ad_config_spinner_array", adInfoJson);
            editor.apply();

            // The native feed is configured as a feed ad
            if ("feeds_native".equals(jsonObj.optString("prod_type"))) {
                try {
                    // Runs after the first save, so "feeds_native" is kept for restoring while
                    // "ad_config_info" receives "feed".
                    jsonObj.put("prod_type", "feed");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            String finalJson = String.valueOf(jsonObj);
            SharedPreferences.Editor infoEditor = this.appContext.getSharedPreferences("ad_tools", Context.MODE_PRIVATE).edit();
            // Second copy under "ad_config_info", holding the possibly rewritten prod_type.
            infoEditor.putString("ad_config_info", finalJson);
            infoEditor.apply();
            Toast.makeText(this.appContext, R.string.ad_config_finish, Toast.LENGTH_LONG).show();

            // The report repeats the translated selections, with the untranslated prod_type, under
            // code 16.
            ReportInfo configEvent = new ReportInfo();
            configEvent.startTime = System.currentTimeMillis();
            configEvent.prod = this.internalValues.get(String.valueOf(AdConfigFragment.this.prodTypeSpinner.getSelectedItem()));
            configEvent.template = this.internalValues.get(String.valueOf(AdConfigFragment.this.prodTemplateSpinner.getSelectedItem()));
            configEvent.component = this.internalValues.get(String.valueOf(AdConfigFragment.this.prodStyleSpinner.getSelectedItem()));
            configEvent.act = this.internalValues.get(String.valueOf(AdConfigFragment.this.interactTypeSpinner.getSelectedItem()));
            configEvent.material = this.internalValues.get(String.valueOf(AdConfigFragment.this.materialTypeSpinner.getSelectedItem()));
            configEvent.orientation = this.internalValues.get(String.valueOf(AdConfigFragment.this.orientationTypeSpinner.getSelectedItem()));
            EventReporter.reportComponentEvent(AdConfigFragment.this.appContext, configEvent, 16);
        });

        return rootView;
    }

    /**
     * Fills a spinner from a JSON array of internal values, showing each one's display name when
     * known and the raw string otherwise; a null or empty array returns early and leaves the
     * spinner's previous items in place.
     */
    public final void populateSpinnerFromArray(Spinner spinner, JSONArray values) {
        if (values == null || values.length() == 0) {
            return;
        }
        String[] spinnerItems = new String[values.length()];
        for (int i = 0; i < values.length(); i++) {
            try {
                String displayName = this.displayNames.get(values.getString(i));
                if (displayName != null) {
                    spinnerItems[i] = displayName;
                } else {
                    spinnerItems[i] = values.getString(i);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        // The adapter uses the hosting activity as context, so this must run while the fragment is
        // attached.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
        // Every refill resets the selection to the first item.
        spinner.setSelection(0, false);
    }

    /**
     * Same as populateSpinnerFromArray for a list, except an empty list still installs an adapter,
     * leaving the spinner with no items.
     */
    public final void populateSpinner(Spinner spinner, ArrayList<String> values) {
        String[] spinnerItems = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            String displayName = this.displayNames.get(values.get(i));
            if (displayName != null) {
                spinnerItems[i] = displayName;
            } else {
                spinnerItems[i] = values.get(i);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
        spinner.setAdapter(adapter);
        spinner.setSelection(0, false);
    }

    /**
     * Selects the first item equal to value; a null spinner, adapter or value, or no match, leaves
     * the current selection unchanged.
     */
    public static void selectSpinnerItem(Spinner spinner, String value) {
        int position = -1;
        if (spinner == null || spinner.getAdapter() == null || value == null) {
            return;
        }
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            // Items that are not Strings stay as they are and can never equal the String value.
            if (item instanceof String) {
                item = String.valueOf(item);
            }
            if (value.equals(item)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            spinner.setSelection(position, false);
        }
    }

    /**
     * Appends component to support_component of every template, under each product type after the
     * first key, whose "id" equals compId; several matching templates each get it, and repeated
     * calls append repeated entries. Each scanned template needs an "id", or getString throws
     * JSONException.
     */
    public final void addSupportComponent(String compId, String component) throws JSONException {
        if (this.spinnerSelectConfig == null) {
            return;
        }
        Iterator<String> prodTypesKeys = this.spinnerSelectConfig.keys();
        if (prodTypesKeys.hasNext()) {
            prodTypesKeys.next();
        }
        while (prodTypesKeys.hasNext()) {
            String prodType = prodTypesKeys.next();
            JSONObject templates = this.spinnerSelectConfig.optJSONObject(prodType);
            Iterator<String> tplKeys = templates.keys();
            while (tplKeys.hasNext()) {
                JSONObject tplObj = templates.getJSONObject(tplKeys.next());
                String id = tplObj.getString("id");
                if (id.equals(compId)) {
                    // A matching template must already have a support_component array for the
                    // append to land.
                    JSONArray supportComponents = tplObj.optJSONArray("support_component");
                    supportComponents.put(component);
                }
            }
        }
    }

    /**
     * Refills the dependent spinners for a product type: with an empty template it lists every
     * template and uses the first, otherwise it uses the named template; any failure, such as an
     * unknown prodType, is rethrown unchecked.
     */
    public final void updateSpinnersForType(String prodType, String prodTemplate) {
        try {
            JSONObject templates = this.spinnerSelectConfig.optJSONObject(prodType);
            JSONObject tplObj = new JSONObject();
            // Without a template, list all templates and use the first one
            if (TextUtils.isEmpty(prodTemplate)) {
                ArrayList<String> tplList = new ArrayList<>();
                Iterator<String> tplKeys = templates.keys();
                if (tplKeys.hasNext()) {
                    String firstKey = tplKeys.next();
                    tplList.add(firstKey);
                    // The template spinner is refilled with all keys and its selection reset to
                    // the first, which is the template whose lists are loaded below.
                    tplObj = templates.optJSONObject(firstKey);
                }
                while (tplKeys.hasNext()) {
                    tplList.add(tplKeys.next());
                }
                populateSpinner(this.prodTemplateSpinner, tplList);
            } else {
                // prodTemplate is the display text, which is also the config key, so no
                // translation is needed.
                tplObj = templates.optJSONObject(prodTemplate);
            }
            // A missing array makes populateSpinnerFromArray return early, so that spinner keeps
            // the items of the previous template.
            JSONArray styles = tplObj.optJSONArray("support_component");
            JSONArray materialTypes = tplObj.optJSONArray("mateiral_type");
            JSONArray materialDirs = tplObj.optJSONArray("mateiral_dir");
            populateSpinnerFromArray(this.prodStyleSpinner, styles);
            populateSpinnerFromArray(this.materialTypeSpinner, materialTypes);
            populateSpinnerFromArray(this.orientationTypeSpinner, materialDirs);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The application context is kept instead of the activity, and onCreateView depends on it
        // being set first.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Listeners are attached only after onCreateView has filled and restored the spinners.
        super.onViewCreated(view, savedInstanceState);
        this.prodTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new product type rebuilds the template list from scratch and loads the first
                // template's lists.
                String prodType = internalValues.get(String.valueOf(AdConfigFragment.this.prodTypeSpinner.getSelectedItem()));
                updateSpinnersForType(prodType, "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.prodTemplateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new template keeps the current product type and reloads only the style,
                // material and orientation lists.
                String prodType = internalValues.get(String.valueOf(AdConfigFragment.this.prodTypeSpinner.getSelectedItem()));
                updateSpinnersForType(prodType, String.valueOf(AdConfigFragment.this.prodTemplateSpinner.getSelectedItem()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears the maps, removes listeners and adapters, and drops the spinner and context
     * references; onAttach and onCreateView rebuild them all if the fragment is attached again,
     * while the static openTimeMillis is kept.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        this.internalValues.clear();
        this.displayNames.clear();
        this.prodTypeSpinner.setOnItemSelectedListener(null);
        this.prodTemplateSpinner.setOnItemSelectedListener(null);
        this.prodStyleSpinner.setOnItemSelectedListener(null);
        this.interactTypeSpinner.setOnItemSelectedListener(null);
        this.materialTypeSpinner.setOnItemSelectedListener(null);
        this.orientationTypeSpinner.setOnItemSelectedListener(null);
        this.prodTypeSpinner.setAdapter(null);
        this.prodTemplateSpinner.setAdapter(null);
        this.prodStyleSpinner.setAdapter(null);
        this.interactTypeSpinner.setAdapter(null);
        this.materialTypeSpinner.setAdapter(null);
        this.orientationTypeSpinner.setAdapter(null);
        this.prodTypeSpinner = null;
        this.prodTemplateSpinner = null;
        this.prodStyleSpinner = null;
        this.interactTypeSpinner = null;
        this.materialTypeSpinner = null;
        this.orientationTypeSpinner = null;
        this.appContext = null;
    }

}
