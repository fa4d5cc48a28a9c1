package com.alipay.sdk;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int colorAccent = 2131165184;
        public static final int colorPrimary = 2131165185;
        public static final int colorPrimaryDark = 2131165186;
        public static final int toolbar_bg = 2131165187;
        public static final int toolbar_title = 2131165188;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int button_green = 2130837505;
        public static final int button_red = 2130837506;
        public static final int dialog_bg = 2130837507;
        public static final int ic_launcher = 2130837508;
        public static final int logo_360dujia = 2130837509;
        public static final int logo_360lianhe = 2130837510;
        public static final int logo_huaweidujia = 2130837511;
        public static final int logo_huaweilianhe = 2130837512;
        public static final int logo_pp = 2130837513;
        public static final int logo_sougou = 2130837514;
        public static final int logo_xiaomidujia = 2130837515;
        public static final int logo_xiaomilianhe = 2130837516;
        public static final int splashpic = 2130837517;
        public static final int toolbar_back = 2130837518;
        public static final int toolbar_bg = 2130837519;
    }

    public static final class id {
        public static final int btn_agree = 2131296260;
        public static final int btn_quit = 2131296259;
        public static final int privacyLayout = 2131296256;
        public static final int txt_privacy = 2131296258;
        public static final int txt_use = 2131296257;
        public static final int videoContainer = 2131296268;
        public static final int videoLayout = 2131296261;
        public static final int video_view = 2131296262;
        public static final int web_view = 2131296267;
        public static final int webview_layout = 2131296263;
        public static final int webview_toolbar = 2131296264;
        public static final int webview_toolbar_backBtn = 2131296265;
        public static final int webview_toolbar_title = 2131296266;
    }

    public static final class layout {
        public static final int activity_receive = 2130968576;
        public static final int picutils_layout = 2130968577;
        public static final int privacy_layout = 2130968578;
        public static final int videoplay_layout = 2130968579;
        public static final int webview_layout = 2130968580;
    }

    public static final class mipmap {
        public static final int app_icon = 2130903040;
        public static final int app_icon_round = 2130903041;
        public static final int ic_launcher_background = 2130903042;
        public static final int ic_launcher_foreground = 2130903043;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int game_view_content_description = 2131099650;
        public static final int title_activity_receive = 2131099649;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int AppThemeNoAnimation = 2131230722;
        public static final int BaseUnityTheme = 2131230725;
        public static final int UnityThemeSelector = 2131230724;
        public static final int UnityThemeSelector_Translucent = 2131230726;
        public static final int noAnimation = 2131230723;
    }

    public static final class xml {
        public static final int file_paths = 2131034112;
    }
}
