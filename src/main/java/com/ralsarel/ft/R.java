package com.ralsarel.ft;

public final class R {

    public static final class xml {
        public static final int provider_paths = 2130968576;
    }

    public static final class style {
        public static final int CustomDialog = 2131034112;
        public static final int UnityThemeSelector = 2131034113;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int spermission_cancel = 2131099651;
        public static final int spermission_ok = 2131099650;
        public static final int spermission_tips = 2131099649;
    }

    public static final class layout {
        public static final int sdk_loading_dlg = 2130903040;
        public static final int sdk_splash = 2130903041;
    }

    public static final class id {
        public static final int iv = 2131165186;
        public static final int ll_background = 2131165185;
        public static final int tvMessage = 2131165184;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int loading = 2130837506;
        public static final int sdk_dlg_bg = 2130837507;
        public static final int splash_0 = 2130837508;
        public static final int splash_1 = 2130837509;
        public static final int unity_static_splash = 2130837510;
    }

    public static final class attr {
    }
}
