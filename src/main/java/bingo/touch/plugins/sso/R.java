package bingo.touch.plugins.sso;

public final class R {

    public static final class xml {
        public static final int config = 2131034112;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int splashDialogAnim = 2131296258;
    }

    public static final class string {
        public static final int FontBold = 2131165208;
        public static final int FontUnderLine = 2131165209;
        public static final int Position = 2131165210;
        public static final int Rotation = 2131165211;
        public static final int action_settings = 2131165187;
        public static final int app_name = 2131165185;
        public static final int bluetooth = 2131165273;
        public static final int bt_not_enabled_leaving = 2131165192;
        public static final int button_scan = 2131165202;
        public static final int cancel = 2131165212;
        public static final int connect = 2131165203;
        public static final int discoverable = 2131165204;
        public static final int douban = 2131165254;
        public static final int doubleheight = 2131165206;
        public static final int doublewidth = 2131165207;
        public static final int dropbox = 2131165264;
        public static final int email = 2131165249;
        public static final int evernote = 2131165256;
        public static final int facebook = 2131165245;
        public static final int finish = 2131165213;
        public static final int flickr = 2131165262;
        public static final int foursquare = 2131165259;
        public static final int google_plus_client_inavailable = 2131165231;
        public static final int googleplus = 2131165258;
        public static final int hello_world = 2131165188;
        public static final int instagram = 2131165266;
        public static final int instagram_client_inavailable = 2131165234;
        public static final int kaixin = 2131165248;
        public static final int kakaostory = 2131165271;
        public static final int kakaostory_client_inavailable = 2131165238;
        public static final int kakaotalk = 2131165270;
        public static final int kakaotalk_client_inavailable = 2131165237;
        public static final int line = 2131165272;
        public static final int line_client_inavailable = 2131165236;
        public static final int linkedin = 2131165257;
        public static final int list_friends = 2131165221;
        public static final int mingdao = 2131165269;
        public static final int mingdao_share_content = 2131165278;
        public static final int multi_share = 2131165217;
        public static final int neteasemicroblog = 2131165253;
        public static final int none_found = 2131165199;
        public static final int none_paired = 2131165198;
        public static final int not_connected = 2131165191;
        public static final int number_translate_duration = 2131165184;
        public static final int pinterest = 2131165261;
        public static final int pinterest_client_inavailable = 2131165233;
        public static final int pocket = 2131165275;
        public static final int pull_to_refresh = 2131165223;
        public static final int qq = 2131165260;
        public static final int qq_client_inavailable = 2131165232;
        public static final int qr_code_tip = 2131165189;
        public static final int qzone = 2131165241;
        public static final int refreshing = 2131165225;
        public static final int release_to_refresh = 2131165224;
        public static final int renren = 2131165247;
        public static final int scanning = 2131165196;
        public static final int select_device = 2131165197;
        public static final int select_one_plat_at_least = 2131165220;
        public static final int send = 2131165190;
        public static final int shake2share = 2131165226;
        public static final int share = 2131165216;
        public static final int share_canceled = 2131165219;
        public static final int share_completed = 2131165218;
        public static final int share_failed = 2131165222;
        public static final int share_to = 2131165215;
        public static final int share_to_mingdao = 2131165279;
        public static final int share_to_qq = 2131165277;
        public static final int share_to_qzone = 2131165276;
        public static final int share_to_qzone_default = 2131165280;
        public static final int sharing = 2131165214;
        public static final int shortmessage = 2131165250;
        public static final int sinaweibo = 2131165239;
        public static final int sohumicroblog = 2131165251;
        public static final int sohusuishenkan = 2131165252;
        public static final int tencentweibo = 2131165240;
        public static final int testtext = 2131165205;
        public static final int title_activity_c = 2131165186;
        public static final int title_activity_template = 2131165282;
        public static final int title_connected_to = 2131165194;
        public static final int title_connecting = 2131165193;
        public static final int title_not_connected = 2131165195;
        public static final int title_other_devices = 2131165201;
        public static final int title_paired_devices = 2131165200;
        public static final int tumblr = 2131165263;
        public static final int twitter = 2131165246;
        public static final int use_login_button = 2131165281;
        public static final int vkontakte = 2131165265;
        public static final int website = 2131165228;
        public static final int wechat = 2131165242;
        public static final int wechat_client_inavailable = 2131165230;
        public static final int wechatfavorite = 2131165244;
        public static final int wechatmoments = 2131165243;
        public static final int weibo_oauth_regiseter = 2131165227;
        public static final int weibo_upload_content = 2131165229;
        public static final int whatsapp = 2131165274;
        public static final int yixin = 2131165267;
        public static final int yixin_client_inavailable = 2131165235;
        public static final int yixinmoments = 2131165268;
        public static final int youdao = 2131165255;
    }

    public static final class raw {
        public static final int beep = 2131099648;
    }

    public static final class menu {
        public static final int main = 2131558400;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int custom_title = 2130903041;
        public static final int device_list = 2130903042;
        public static final int device_name = 2130903043;
        public static final int main1 = 2130903044;
        public static final int message = 2130903045;
        public static final int onewheel = 2130903046;
        public static final int picturedialog = 2130903047;
        public static final int qr_code_scan = 2130903048;
    }

    public static final class id {
        public static final int action_settings = 2131427371;
        public static final int auto_focus = 2131427329;
        public static final int btn_flashlight = 2131427370;
        public static final int btn_left = 2131427369;
        public static final int button1 = 2131427359;
        public static final int button2 = 2131427360;
        public static final int button3 = 2131427358;
        public static final int button_scan = 2131427350;
        public static final int button_send = 2131427357;
        public static final int decode = 2131427330;
        public static final int decode_failed = 2131427331;
        public static final int decode_succeeded = 2131427332;
        public static final int encode_failed = 2131427333;
        public static final int encode_succeeded = 2131427334;
        public static final int in = 2131427351;
        public static final int innerImg = 2131427366;
        public static final int launch_product_query = 2131427335;
        public static final int logo = 2131427342;
        public static final int new_devices = 2131427349;
        public static final int oneWheelText = 2131427365;
        public static final int paired_devices = 2131427347;
        public static final int preview_view = 2131427367;
        public static final int qrcode_img = 2131427341;
        public static final int quit = 2131427336;
        public static final int restart_preview = 2131427337;
        public static final int return_scan_result = 2131427338;
        public static final int scan_text = 2131427343;
        public static final int scrollView1 = 2131427362;
        public static final int search_book_contents_failed = 2131427339;
        public static final int search_book_contents_succeeded = 2131427340;
        public static final int selected_view = 2131427328;
        public static final int tableRow1 = 2131427352;
        public static final int tableRow2 = 2131427353;
        public static final int tableRow3 = 2131427354;
        public static final int tableRow4 = 2131427363;
        public static final int tableRow5 = 2131427355;
        public static final int tableRow6 = 2131427364;
        public static final int tableRow7 = 2131427356;
        public static final int tableRow8 = 2131427361;
        public static final int title_left_text = 2131427344;
        public static final int title_new_devices = 2131427348;
        public static final int title_paired_devices = 2131427346;
        public static final int title_right_text = 2131427345;
        public static final int viewfinder_view = 2131427368;
    }

    public static final class drawable {
        public static final int actionbar_background = 2130837504;
        public static final int auth_follow_cb_chd = 2130837505;
        public static final int auth_follow_cb_unc = 2130837506;
        public static final int auth_title_back = 2130837507;
        public static final int btn_back_nor = 2130837508;
        public static final int btn_cancel_back = 2130837509;
        public static final int edittext_back = 2130837510;
        public static final int flashlight = 2130837511;
        public static final int gray_point = 2130837512;
        public static final int ic_launcher = 2130837513;
        public static final int icon = 2130837514;
        public static final int img_cancel = 2130837515;
        public static final int logo = 2130837516;
        public static final int logo_douban = 2130837517;
        public static final int logo_dropbox = 2130837518;
        public static final int logo_email = 2130837519;
        public static final int logo_evernote = 2130837520;
        public static final int logo_facebook = 2130837521;
        public static final int logo_flickr = 2130837522;
        public static final int logo_foursquare = 2130837523;
        public static final int logo_googleplus = 2130837524;
        public static final int logo_instagram = 2130837525;
        public static final int logo_kaixin = 2130837526;
        public static final int logo_kakaostory = 2130837527;
        public static final int logo_kakaotalk = 2130837528;
        public static final int logo_line = 2130837529;
        public static final int logo_linkedin = 2130837530;
        public static final int logo_mingdao = 2130837531;
        public static final int logo_neteasemicroblog = 2130837532;
        public static final int logo_pinterest = 2130837533;
        public static final int logo_qq = 2130837534;
        public static final int logo_qzone = 2130837535;
        public static final int logo_renren = 2130837536;
        public static final int logo_shortmessage = 2130837537;
        public static final int logo_sinaweibo = 2130837538;
        public static final int logo_sohumicroblog = 2130837539;
        public static final int logo_sohusuishenkan = 2130837540;
        public static final int logo_tencentweibo = 2130837541;
        public static final int logo_tumblr = 2130837542;
        public static final int logo_twitter = 2130837543;
        public static final int logo_vkontakte = 2130837544;
        public static final int logo_wechat = 2130837545;
        public static final int logo_wechatfavorite = 2130837546;
        public static final int logo_wechatmoments = 2130837547;
        public static final int logo_whatsapp = 2130837548;
        public static final int logo_yixin = 2130837549;
        public static final int logo_yixinmoments = 2130837550;
        public static final int logo_youdao = 2130837551;
        public static final int pin = 2130837552;
        public static final int qr_code_content = 2130837553;
        public static final int share_vp_back = 2130837554;
        public static final int show_left = 2130837555;
        public static final int splash = 2130837556;
        public static final int ssdk_auth_title_back = 2130837557;
        public static final int ssdk_back_arr = 2130837558;
        public static final int ssdk_logo = 2130837559;
        public static final int ssdk_oks_ptr_ptr = 2130837560;
        public static final int ssdk_oks_shake_to_share_back = 2130837561;
        public static final int ssdk_oks_yaoyiyao = 2130837562;
        public static final int ssdk_title_div = 2130837563;
        public static final int title_back = 2130837564;
        public static final int title_shadow = 2130837565;
        public static final int wheel_bg = 2130837566;
        public static final int wheel_val = 2130837567;
        public static final int white_point = 2130837568;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
    }

    public static final class color {
        public static final int actionbar_background_end = 2131361797;
        public static final int actionbar_background_start = 2131361796;
        public static final int possible_result_points = 2131361794;
        public static final int result_view = 2131361795;
        public static final int viewfinder_frame = 2131361792;
        public static final int viewfinder_mask = 2131361793;
    }

    public static final class attr {
    }

    public static final class array {
        public static final int Spinner1Array = 2131492864;
        public static final int Spinner2Array = 2131492865;
        public static final int Spinner3Array = 2131492866;
    }

    public static final class anim {
        public static final int push_down_in = 2130968576;
        public static final int push_down_out = 2130968577;
        public static final int push_left_in = 2130968578;
        public static final int push_left_out = 2130968579;
        public static final int push_right_in = 2130968580;
        public static final int push_right_out = 2130968581;
        public static final int push_up_in = 2130968582;
        public static final int push_up_out = 2130968583;
        public static final int splash_out = 2130968584;
    }
}
