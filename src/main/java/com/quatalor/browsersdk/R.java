package com.quatalor.browsersdk;

public final class R {
    public static final class color {
        public static final int com_quatalor_border_end_color = 2131296286;
        public static final int com_quatalor_browsersdk_bg_color = 2131296287;
        public static final int com_quatalor_browsersdk_dark_teal = 2131296288;
        public static final int com_quatalor_browsersdk_dashboard_bg = 2131296289;
        public static final int com_quatalor_browsersdk_toolbar_line = 2131296290;
        public static final int com_quatalor_button_transparence = 2131296291;
        public static final int com_quatalor_header_grey_background = 2131296292;
        public static final int com_quatalor_toolbar_bg_color = 2131296293;
        public static final int com_quatalor_toolbar_bg_selected_color = 2131296294;
        public static final int com_quatalor_toolbar_text_color_1 = 2131296295;
        public static final int com_quatalor_toolbar_text_color_2 = 2131296296;
        public static final int com_quatalor_transparent_button_white = 2131296297;
        public static final int toolbar_text_color = 2131296387;
    }

    public static final class drawable {
        public static final int com_quatalor_icon_keyboard_icon_selector = 2130837659;
        public static final int com_quatalor_icon_keyboard_sdk = 2130837660;
        public static final int com_quatalor_icon_keyboard_sdk_hit = 2130837661;
        public static final int com_quatalor_icon_toolbar__4g = 2130837662;
        public static final int com_quatalor_icon_toolbar__dpb = 2130837663;
        public static final int com_quatalor_icon_toolbar__fullscreen = 2130837664;
        public static final int com_quatalor_icon_toolbar__xbrowser = 2130837665;
        public static final int com_quatalor_install_button_bg_rounded = 2130837666;
        public static final int com_quatalor_install_button_bg_rounded_selected = 2130837667;
        public static final int com_quatalor_install_button_bg_rounded_selector = 2130837668;
        public static final int com_quatalor_install_fillr_view_bg = 2130837669;
        public static final int com_quatalor_intro_white_box = 2130837670;
        public static final int com_quatalor_intro_white_box_selected = 2130837671;
        public static final int com_quatalor_intro_white_box_selector = 2130837672;
        public static final int com_quatalor_keyboard_arrow_down = 2130837673;
        public static final int com_quatalor_keypad_button = 2130837674;
        public static final int com_quatalor_keypad_button_pressed = 2130837675;
        public static final int com_quatalor_navbarlogowhite = 2130837676;
        public static final int com_quatalor_passcode_keypad_button = 2130837677;
        public static final int com_quatalor_toolbar_button_bg = 2130837678;
        public static final int com_quatalor_toolbar_button_bg_selected = 2130837679;
        public static final int com_quatalor_toolbar_button_bg_selector = 2130837680;
    }

    public static final class id {
        public static final int dialog_content_text = 2131427561;
        public static final int dialog_title_text = 2131427560;
        public static final int fillr_browser_sdk_edittext_whats_this = 2131427332;
        public static final int id_btn_no = 2131427563;
        public static final int id_btn_yes = 2131427562;
        public static final int line_seperator = 2131427335;
    }

    public static final class layout {
        public static final int com_quatalor_autofill_toolbar = 2130903084;
        public static final int com_quatalor_dialog_fragment_install_fillr = 2130903085;
    }

    public static final class string {
        public static final int app_name = 2131623977;
        public static final int install_fillr_bar_bspec = 2131624155;
        public static final int install_fillr_button_no = 2131624156;
        public static final int install_fillr_button_yes = 2131624157;
        public static final int install_fillr_button_yes_bspec = 2131624158;
        public static final int install_fillr_content = 2131624159;
        public static final int install_fillr_title = 2131624160;
        public static final int install_fillr_title_bspec = 2131624161;
        public static final int install_fillr_tool_bar_text = 2131624162;
    }

    public static final class style {
        public static final int com_quatalor_activity_theme = 2131689772;
        public static final int f_image_logo = 2131689779;
        public static final int transparent_dialog = 2131689793;
    }
}
