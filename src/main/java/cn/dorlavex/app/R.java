package cn.dorlavex.app;

public final class R {

    public static final class drawable {
        private drawable() {
        }

        public static int background = 2131165306;
        public static int feed_ad_background_selector = 2131165439;
        public static int feed_ad_mark = 2131165440;
        public static int launch_background = 2131165471;
        public static int splash_app_logo = 2131165553;
        public static int splash_loading_gradient = 2131165554;
        public static int um_native_ad_background = 2131165570;
        public static int umeng_btn_blue = 2131165571;
        public static int bg_privacy_dialog_card = 2131165415;
        public static int bg_privacy_dialog_btn_primary = 2131165413;
        public static int bg_privacy_dialog_btn_secondary = 2131165414;
    }

    public static final class color {
        private color() {
        }

        public static int manga_accent_coral = 2131034653;
        public static int manga_background = 2131034654;
        public static int splash_gradient_top = 2131034906;

        public static int splash_gradient_bottom = 2131034905;
        public static int splash_text_primary = 2131034907;
        public static int splash_text_subtitle = 2131034908;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_interstitial_full = 2131427356;
        public static int activity_privacy_webview = 2131427357;
        public static int activity_reward_video = 2131427358;
        public static int activity_splash_ad = 2131427359;
        public static int dialog_privacy_consent = 2131427380;
        public static int pangle_feed_ad_layout = 2131427460;
        public static int pangle_native_banner_view = 2131427461;
        public static int umeng_interstitial_btm_layout = 2131427475;
        public static int umeng_interstitial_layout = 2131427476;
    }

    public static final class string {
        private string() {
        }

        public static int splash_app_name = 2131755227;
        public static int splash_tagline = 2131755228;

    }

    public static final class style {
        private style() {
        }

        public static int LaunchTheme = 2131820852;
        public static int NormalTheme = 2131820874;
    }

    public static final class xml {
        private xml() {
        }

        public static int bd_file_paths = 2131951617;
        public static int apk_install_paths = 2131951616;
        public static int bd_tools_file_paths = 2131951618;
        public static int file_paths = 2131951619;
    }

    public static final class id {
        private id() {
        }

        public static int image = 2131230965;
        public static int main_layout = 2131231011;
        public static int media_clip = 2131231040;
        public static int native_ad = 2131231075;

        public static int privacy_back = 2131231135;
        public static int privacy_title = 2131231139;
        public static int privacy_web_view = 2131231140;
        public static int privacy_dialog_message = 2131231138;
        public static int privacy_dialog_agree = 2131231136;
        public static int privacy_dialog_disagree = 2131231137;

        public static int splash_ad_container = 2131231209;
        public static int splash_app_logo = 2131231210;
        public static int splash_app_title = 2131231212;
        public static int splash_app_tagline = 2131231211;
        public static int splash_loading_panel = 2131231213;

        public static int um_interstitial_bottom = 2131231356;
        public static int um_interstitial_btn_detail = 2131231357;
        public static int um_interstitial_content = 2131231358;
        public static int um_interstitial_frame = 2131231359;
        public static int um_interstitial_iv_close = 2131231360;
        public static int um_interstitial_iv_logo = 2131231361;
        public static int um_interstitial_mark = 2131231362;
        public static int um_interstitial_tv_content = 2131231363;
        public static int um_interstitial_tv_title = 2131231364;

        public static int video = 2131231417;
        public static int ad_image = 2131230791;
        public static int ad_logo = 2131230792;
        public static int ad_tv_content = 2131230793;
        public static int ad_tv_title = 2131230794;
        public static int ad_video = 2131230795;

    }

    public static final class dimen {
        private dimen() {
        }

        public static int video_padding = 2131100480;
    }

    private R() {
    }
}
