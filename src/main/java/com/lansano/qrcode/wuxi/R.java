package com.lansano.qrcode.wuxi;

public final class R {

    public static final class color {
        public static final int cancle_normal = 2131099660;
        public static final int cancle_pressed = 2131099661;
        public static final int contents_text = 2131099648;
        public static final int encode_view = 2131099649;
        public static final int possible_result_points = 2131099650;
        public static final int result_minor_text = 2131099651;
        public static final int result_points = 2131099652;
        public static final int result_text = 2131099653;
        public static final int result_view = 2131099654;
        public static final int second_class_color = 2131099659;
        public static final int status_text = 2131099655;
        public static final int transparent = 2131099656;
        public static final int viewfinder_laser = 2131099657;
        public static final int viewfinder_mask = 2131099658;
    }

    public static final class dimen {
        public static final int half_padding = 2131165185;
        public static final int standard_padding = 2131165184;
    }

    public static final class drawable {
        public static final int capture_frame_bg = 2130837533;
        public static final int capture_light_normal = 2130837534;
        public static final int capture_light_pressed = 2130837535;
        public static final int capture_menu_light_selector = 2130837536;
        public static final int capture_menu_photo_selector = 2130837537;
        public static final int capture_menu_qrcode_selector = 2130837538;
        public static final int capture_photo_normal = 2130837539;
        public static final int capture_photo_pressed = 2130837540;
        public static final int capture_qrcode_normal = 2130837541;
        public static final int capture_qrcode_pressed = 2130837542;
        public static final int capture_qrcode_scan_line = 2130837543;
        public static final int capture_scan_bg = 2130837544;
        public static final int ic_launcher = 2130837567;
        public static final int input_dlg_bg = 2130837594;
        public static final int title_back_img = 2130837653;
    }

    public static final class id {
        public static final int about_version_code = 2131230734;
        public static final int auto_focus = 2131230720;
        public static final int btn_scan = 2131230949;
        public static final int buttonLayout = 2131230943;
        public static final int cancelBtn = 2131230947;
        public static final int capture_crop_layout = 2131230919;
        public static final int capture_scan_line = 2131230920;
        public static final int decode = 2131230721;
        public static final int decode_failed = 2131230722;
        public static final int decode_succeeded = 2131230723;
        public static final int encode_failed = 2131230724;
        public static final int encode_succeeded = 2131230725;
        public static final int frameContainer = 2131230918;
        public static final int gridview = 2131230732;
        public static final int input = 2131230916;
        public static final int inputView = 2131230946;
        public static final int launch_product_query = 2131230726;
        public static final int line = 2131230942;
        public static final int line_bottom = 2131230939;
        public static final int linear_bottom = 2131230941;
        public static final int menu_light = 2131230922;
        public static final int menu_photo = 2131230921;
        public static final int menu_qrcode = 2131230923;
        public static final int qrcodeTitle = 2131230914;
        public static final int qrcodeTitleBack = 2131230915;
        public static final int quit = 2131230727;
        public static final int restart_preview = 2131230728;
        public static final int return_scan_result = 2131230729;
        public static final int search_book_contents_failed = 2131230730;
        public static final int search_book_contents_succeeded = 2131230731;
        public static final int split = 2131230735;
        public static final int submitBtn = 2131230948;
        public static final int surfaceView = 2131230917;
        public static final int titleLayout = 2131230935;
        public static final int webview = 2131230733;
    }

    public static final class layout {
        public static final int capture_scanner_layout = 2130903071;
        public static final int express_dialog_layout = 2130903077;
        public static final int input_code_layout = 2130903078;
    }

    public static final class raw {
        public static final int beep = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2131296380;
        public static final int app_picker_name = 2131296256;
        public static final int bookmark_picker_name = 2131296257;
        public static final int button_add_calendar = 2131296258;
        public static final int button_add_contact = 2131296259;
        public static final int button_back = 2131296260;
        public static final int button_book_search = 2131296261;
        public static final int button_cancel = 2131296262;
        public static final int button_custom_product_search = 2131296263;
        public static final int button_dial = 2131296264;
        public static final int button_done = 2131296265;
        public static final int button_email = 2131296266;
        public static final int button_get_directions = 2131296267;
        public static final int button_google_shopper = 2131296268;
        public static final int button_mms = 2131296269;
        public static final int button_ok = 2131296270;
        public static final int button_open_browser = 2131296271;
        public static final int button_product_search = 2131296272;
        public static final int button_search_book_contents = 2131296273;
        public static final int button_share_app = 2131296274;
        public static final int button_share_bookmark = 2131296275;
        public static final int button_share_by_email = 2131296276;
        public static final int button_share_by_sms = 2131296277;
        public static final int button_share_clipboard = 2131296278;
        public static final int button_share_contact = 2131296279;
        public static final int button_show_map = 2131296280;
        public static final int button_sms = 2131296281;
        public static final int button_web_search = 2131296282;
        public static final int button_wifi = 2131296283;
        public static final int contents_contact = 2131296284;
        public static final int contents_email = 2131296285;
        public static final int contents_location = 2131296286;
        public static final int contents_phone = 2131296287;
        public static final int contents_sms = 2131296288;
        public static final int contents_text = 2131296289;
        public static final int history_clear_one_history_text = 2131296291;
        public static final int history_clear_text = 2131296290;
        public static final int history_email_title = 2131296292;
        public static final int history_empty = 2131296293;
        public static final int history_empty_detail = 2131296294;
        public static final int history_send = 2131296295;
        public static final int history_title = 2131296296;
        public static final int menu_encode_mecard = 2131296297;
        public static final int menu_encode_vcard = 2131296298;
        public static final int menu_help = 2131296299;
        public static final int menu_history = 2131296300;
        public static final int menu_settings = 2131296301;
        public static final int menu_share = 2131296302;
        public static final int msg_bulk_mode_scanned = 2131296303;
        public static final int msg_camera_framework_bug = 2131296304;
        public static final int msg_default_format = 2131296305;
        public static final int msg_default_meta = 2131296306;
        public static final int msg_default_mms_subject = 2131296307;
        public static final int msg_default_status = 2131296308;
        public static final int msg_default_time = 2131296309;
        public static final int msg_default_type = 2131296310;
        public static final int msg_encode_contents_failed = 2131296311;
        public static final int msg_google_books = 2131296312;
        public static final int msg_google_product = 2131296313;
        public static final int msg_google_shopper_missing = 2131296314;
        public static final int msg_install_google_shopper = 2131296315;
        public static final int msg_intent_failed = 2131296316;
        public static final int msg_redirect = 2131296317;
        public static final int msg_sbc_book_not_searchable = 2131296318;
        public static final int msg_sbc_failed = 2131296319;
        public static final int msg_sbc_no_page_returned = 2131296320;
        public static final int msg_sbc_page = 2131296321;
        public static final int msg_sbc_results = 2131296322;
        public static final int msg_sbc_searching_book = 2131296323;
        public static final int msg_sbc_snippet_unavailable = 2131296324;
        public static final int msg_sbc_unknown_page = 2131296325;
        public static final int msg_share_explanation = 2131296326;
        public static final int msg_share_subject_line = 2131296327;
        public static final int msg_share_text = 2131296328;
        public static final int msg_sure = 2131296329;
        public static final int msg_unmount_usb = 2131296330;
        public static final int preferences_actions_title = 2131296331;
        public static final int preferences_auto_focus_title = 2131296332;
        public static final int preferences_bulk_mode_summary = 2131296333;
        public static final int preferences_bulk_mode_title = 2131296334;
        public static final int preferences_copy_to_clipboard_title = 2131296335;
        public static final int preferences_custom_product_search_summary = 2131296336;
        public static final int preferences_custom_product_search_title = 2131296337;
        public static final int preferences_decode_1D_title = 2131296338;
        public static final int preferences_decode_Data_Matrix_title = 2131296339;
        public static final int preferences_decode_QR_title = 2131296340;
        public static final int preferences_device_bug_workarounds_title = 2131296341;
        public static final int preferences_disable_continuous_focus_summary = 2131296342;
        public static final int preferences_disable_continuous_focus_title = 2131296343;
        public static final int preferences_disable_exposure_title = 2131296344;
        public static final int preferences_front_light_auto = 2131296347;
        public static final int preferences_front_light_off = 2131296348;
        public static final int preferences_front_light_on = 2131296349;
        public static final int preferences_front_light_summary = 2131296345;
        public static final int preferences_front_light_title = 2131296346;
        public static final int preferences_general_title = 2131296350;
        public static final int preferences_invert_scan_summary = 2131296352;
        public static final int preferences_invert_scan_title = 2131296351;
        public static final int preferences_name = 2131296353;
        public static final int preferences_play_beep_title = 2131296354;
        public static final int preferences_remember_duplicates_summary = 2131296355;
        public static final int preferences_remember_duplicates_title = 2131296356;
        public static final int preferences_result_title = 2131296357;
        public static final int preferences_scanning_title = 2131296358;
        public static final int preferences_search_country = 2131296359;
        public static final int preferences_supplemental_summary = 2131296362;
        public static final int preferences_supplemental_title = 2131296363;
        public static final int preferences_try_bsplus = 2131296360;
        public static final int preferences_try_bsplus_summary = 2131296361;
        public static final int preferences_vibrate_title = 2131296364;
        public static final int result_address_book = 2131296365;
        public static final int result_calendar = 2131296366;
        public static final int result_email_address = 2131296367;
        public static final int result_geo = 2131296368;
        public static final int result_isbn = 2131296369;
        public static final int result_product = 2131296370;
        public static final int result_sms = 2131296371;
        public static final int result_tel = 2131296372;
        public static final int result_text = 2131296373;
        public static final int result_uri = 2131296374;
        public static final int result_wifi = 2131296375;
        public static final int sbc_name = 2131296376;
        public static final int wifi_changing_network = 2131296377;
        public static final int wifi_ssid_label = 2131296378;
        public static final int wifi_type_label = 2131296379;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int dialog = 2131361794;
    }
}
