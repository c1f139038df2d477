package com.talrorel.yueyou.guopan;

public final class R {
    public static final class xml {
        public static final int provider_paths = 2130968576;
    }

    public static final class style {
        public static final int CustomDialog = 2131034112;
        public static final int UnityThemeSelector = 2131034113;
        public static final int rh_activity = 2131034115;
        public static final int rh_webViewProgress = 2131034114;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int daa_commit_real_name = 2131099653;
        public static final int daa_id_number_input_hint = 2131099655;
        public static final int daa_name_input_hint = 2131099654;
        public static final int daa_real_name_title = 2131099660;
        public static final int daa_skip_real_name = 2131099652;
        public static final int daa_tips_comfirm = 2131099656;
        public static final int daa_tips_exit_game = 2131099658;
        public static final int daa_tips_goto_real_name = 2131099657;
        public static final int daa_tips_title = 2131099659;
        public static final int spermission_cancel = 2131099651;
        public static final int spermission_ok = 2131099650;
        public static final int spermission_tips = 2131099649;
    }

    public static final class layout {
        public static final int daa_real_name_layout = 2130903042;
        public static final int daa_tips_layout = 2130903043;
        public static final int rh_pay_dialog_layout = 2130903044;
        public static final int rh_sdk_notice_layout = 2130903045;
        public static final int rh_splash_layout = 2130903046;
        public static final int rh_web_game_layout = 2130903047;
        public static final int rh_web_layout = 2130903048;
        public static final int sdk_loading_dlg = 2130903040;
        public static final int sdk_splash = 2130903041;
    }

    public static final class id {
        public static final int daa_id_number_ed = 2131165190;
        public static final int daa_name_ed = 2131165189;
        public static final int daa_tips_content = 2131165188;
        public static final int daa_tips_negative = 2131165191;
        public static final int daa_tips_positive = 2131165192;
        public static final int daa_tips_remark = 2131165193;
        public static final int daa_tips_remark2 = 2131165194;
        public static final int daa_tips_title = 2131165187;
        public static final int iv = 2131165186;
        public static final int ll_background = 2131165185;
        public static final int rh_back = 2131165216;
        public static final int rh_close = 2131165217;
        public static final int rh_notice_ad_image = 2131165202;
        public static final int rh_notice_button1 = 2131165207;
        public static final int rh_notice_button2 = 2131165208;
        public static final int rh_notice_content = 2131165203;
        public static final int rh_notice_extra1 = 2131165205;
        public static final int rh_notice_extra2 = 2131165206;
        public static final int rh_notice_line1 = 2131165200;
        public static final int rh_notice_line2 = 2131165204;
        public static final int rh_notice_scrollview = 2131165201;
        public static final int rh_notice_title = 2131165199;
        public static final int rh_pay_dialog_amount_edit = 2131165196;
        public static final int rh_pay_dialog_cancel_btn = 2131165197;
        public static final int rh_pay_dialog_close = 2131165195;
        public static final int rh_pay_dialog_submit_btn = 2131165198;
        public static final int rh_progress = 2131165213;
        public static final int rh_refresh = 2131165215;
        public static final int rh_splash_img = 2131165210;
        public static final int rh_splash_layout = 2131165209;
        public static final int rh_title = 2131165214;
        public static final int rh_webview = 2131165211;
        public static final int rh_webview_splash = 2131165212;
        public static final int tvMessage = 2131165184;
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int daa_real_name_idnumber = 2130837511;
        public static final int daa_real_name_name = 2130837512;
        public static final int loading = 2130837506;
        public static final int rh_button_cancel_selector = 2130837513;
        public static final int rh_button_selector = 2130837514;
        public static final int rh_close_selector = 2130837515;
        public static final int rh_dialog_bg = 2130837516;
        public static final int rh_pay_edit_bg = 2130837517;
        public static final int rh_progress_download = 2130837518;
        public static final int rh_round_close = 2130837519;
        public static final int rh_round_close_press = 2130837520;
        public static final int rh_splash = 2130837521;
        public static final int rh_splash_0 = 2130837524;
        public static final int rh_webview_splash = 2130837522;
        public static final int rh_yuan_icon = 2130837523;
        public static final int sdk_dlg_bg = 2130837507;
        public static final int splash_0 = 2130837508;
        public static final int splash_1 = 2130837509;
        public static final int unity_static_splash = 2130837510;
    }

    public static final class dimen {
        public static final int daa_font_big = 2131296263;
        public static final int daa_font_normal = 2131296262;
        public static final int daa_font_small = 2131296264;
        public static final int daa_font_smaller = 2131296265;
        public static final int daa_font_smallest = 2131296266;
        public static final int daa_input_height = 2131296267;
        public static final int daa_space_big = 2131296259;
        public static final int daa_space_bigger = 2131296260;
        public static final int daa_space_biggest = 2131296261;
        public static final int daa_space_normal = 2131296258;
        public static final int daa_space_small = 2131296257;
        public static final int daa_title_height = 2131296256;
    }

    public static final class color {
        public static final int daa_black = 2131230724;
        public static final int daa_blue = 2131230722;
        public static final int daa_gray = 2131230721;
        public static final int daa_hint = 2131230730;
        public static final int daa_light_black = 2131230725;
        public static final int daa_line = 2131230729;
        public static final int daa_list_color = 2131230726;
        public static final int daa_orange = 2131230723;
        public static final int daa_tips_content = 2131230728;
        public static final int daa_tips_title = 2131230727;
        public static final int daa_white = 2131230720;
    }

    public static final class attr {
    }
}
