package bingo.touch.plugins.bistore;

public final class R {
    public static final class xml {
        public static final int config=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
        public static final int splashDialogAnim=0x7f090002;
    }
    public static final class string {
        public static final int FontBold=0x7f070018;
        public static final int FontUnderLine=0x7f070019;
        public static final int Position=0x7f07001a;
        public static final int Rotation=0x7f07001b;
        public static final int action_settings=0x7f070003;
        public static final int app_name=0x7f070001;
        public static final int bluetooth=0x7f070059;
        public static final int bt_not_enabled_leaving=0x7f070008;
        public static final int button_scan=0x7f070012;
        public static final int cancel=0x7f07001c;
        public static final int connect=0x7f070013;
        public static final int discoverable=0x7f070014;
        public static final int douban=0x7f070046;
        public static final int doubleheight=0x7f070016;
        public static final int doublewidth=0x7f070017;
        public static final int dropbox=0x7f070050;
        public static final int email=0x7f070041;
        public static final int evernote=0x7f070048;
        public static final int facebook=0x7f07003d;
        public static final int finish=0x7f07001d;
        public static final int flickr=0x7f07004e;
        public static final int foursquare=0x7f07004b;
        public static final int google_plus_client_inavailable=0x7f07002f;
        public static final int googleplus=0x7f07004a;
        public static final int hello_world=0x7f070004;
        public static final int instagram=0x7f070052;
        public static final int instagram_client_inavailable=0x7f070032;
        public static final int kaixin=0x7f070040;
        public static final int kakaostory=0x7f070057;
        public static final int kakaostory_client_inavailable=0x7f070036;
        public static final int kakaotalk=0x7f070056;
        public static final int kakaotalk_client_inavailable=0x7f070035;
        public static final int line=0x7f070058;
        public static final int line_client_inavailable=0x7f070034;
        public static final int linkedin=0x7f070049;
        public static final int list_friends=0x7f070025;
        public static final int mingdao=0x7f070055;
        public static final int mingdao_share_content=0x7f07005e;
        public static final int multi_share=0x7f070021;
        public static final int neteasemicroblog=0x7f070045;
        public static final int none_found=0x7f07000f;
        public static final int none_paired=0x7f07000e;
        public static final int not_connected=0x7f070007;
        public static final int number_translate_duration=0x7f070000;
        public static final int pinterest=0x7f07004d;
        public static final int pinterest_client_inavailable=0x7f070031;
        public static final int pocket=0x7f07005b;
        public static final int pull_to_refresh=0x7f070027;
        public static final int qq=0x7f07004c;
        public static final int qq_client_inavailable=0x7f070030;
        public static final int qr_code_tip=0x7f070005;
        public static final int qzone=0x7f070039;
        public static final int refreshing=0x7f070029;
        public static final int release_to_refresh=0x7f070028;
        public static final int renren=0x7f07003f;
        public static final int scanning=0x7f07000c;
        public static final int select_device=0x7f07000d;
        public static final int select_one_plat_at_least=0x7f070024;
        public static final int send=0x7f070006;
        public static final int shake2share=0x7f07002a;
        public static final int share=0x7f070020;
        public static final int share_canceled=0x7f070023;
        public static final int share_completed=0x7f070022;
        public static final int share_failed=0x7f070026;
        public static final int share_to=0x7f07001f;
        public static final int share_to_mingdao=0x7f07005f;
        public static final int share_to_qq=0x7f07005d;
        public static final int share_to_qzone=0x7f07005c;
        public static final int share_to_qzone_default=0x7f070060;
        public static final int sharing=0x7f07001e;
        public static final int shortmessage=0x7f070042;
        public static final int sinaweibo=0x7f070037;
        public static final int sohumicroblog=0x7f070043;
        public static final int sohusuishenkan=0x7f070044;
        public static final int tencentweibo=0x7f070038;
        public static final int testtext=0x7f070015;
        public static final int title_activity_c=0x7f070002;
        public static final int title_activity_template=0x7f070062;
        public static final int title_connected_to=0x7f07000a;
        public static final int title_connecting=0x7f070009;
        public static final int title_not_connected=0x7f07000b;
        public static final int title_other_devices=0x7f070011;
        public static final int title_paired_devices=0x7f070010;
        public static final int tumblr=0x7f07004f;
        public static final int twitter=0x7f07003e;
        public static final int use_login_button=0x7f070061;
        public static final int vkontakte=0x7f070051;
        public static final int website=0x7f07002c;
        public static final int wechat=0x7f07003a;
        public static final int wechat_client_inavailable=0x7f07002e;
        public static final int wechatfavorite=0x7f07003c;
        public static final int wechatmoments=0x7f07003b;
        public static final int weibo_oauth_regiseter=0x7f07002b;
        public static final int weibo_upload_content=0x7f07002d;
        public static final int whatsapp=0x7f07005a;
        public static final int yixin=0x7f070053;
        public static final int yixin_client_inavailable=0x7f070033;
        public static final int yixinmoments=0x7f070054;
        public static final int youdao=0x7f070047;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int custom_title=0x7f030001;
        public static final int device_list=0x7f030002;
        public static final int device_name=0x7f030003;
        public static final int main1=0x7f030004;
        public static final int message=0x7f030005;
        public static final int onewheel=0x7f030006;
        public static final int picturedialog=0x7f030007;
        public static final int qr_code_scan=0x7f030008;
    }
    public static final class id {
        public static final int action_settings=0x7f0b002b;
        public static final int auto_focus=0x7f0b0001;
        public static final int btn_flashlight=0x7f0b002a;
        public static final int btn_left=0x7f0b0029;
        public static final int button1=0x7f0b001f;
        public static final int button2=0x7f0b0020;
        public static final int button3=0x7f0b001e;
        public static final int button_scan=0x7f0b0016;
        public static final int button_send=0x7f0b001d;
        public static final int decode=0x7f0b0002;
        public static final int decode_failed=0x7f0b0003;
        public static final int decode_succeeded=0x7f0b0004;
        public static final int encode_failed=0x7f0b0005;
        public static final int encode_succeeded=0x7f0b0006;
        public static final int in=0x7f0b0017;
        public static final int innerImg=0x7f0b0026;
        public static final int launch_product_query=0x7f0b0007;
        public static final int logo=0x7f0b000e;
        public static final int new_devices=0x7f0b0015;
        public static final int oneWheelText=0x7f0b0025;
        public static final int paired_devices=0x7f0b0013;
        public static final int preview_view=0x7f0b0027;
        public static final int qrcode_img=0x7f0b000d;
        public static final int quit=0x7f0b0008;
        public static final int restart_preview=0x7f0b0009;
        public static final int return_scan_result=0x7f0b000a;
        public static final int scan_text=0x7f0b000f;
        public static final int scrollView1=0x7f0b0022;
        public static final int search_book_contents_failed=0x7f0b000b;
        public static final int search_book_contents_succeeded=0x7f0b000c;
        public static final int selected_view=0x7f0b0000;
        public static final int tableRow1=0x7f0b0018;
        public static final int tableRow2=0x7f0b0019;
        public static final int tableRow3=0x7f0b001a;
        public static final int tableRow4=0x7f0b0023;
        public static final int tableRow5=0x7f0b001b;
        public static final int tableRow6=0x7f0b0024;
        public static final int tableRow7=0x7f0b001c;
        public static final int tableRow8=0x7f0b0021;
        public static final int title_left_text=0x7f0b0010;
        public static final int title_new_devices=0x7f0b0014;
        public static final int title_paired_devices=0x7f0b0012;
        public static final int title_right_text=0x7f0b0011;
        public static final int viewfinder_view=0x7f0b0028;
    }
    public static final class drawable {
        public static final int actionbar_background=0x7f020000;
        public static final int auth_follow_cb_chd=0x7f020001;
        public static final int auth_follow_cb_unc=0x7f020002;
        public static final int auth_title_back=0x7f020003;
        public static final int btn_back_nor=0x7f020004;
        public static final int btn_cancel_back=0x7f020005;
        public static final int edittext_back=0x7f020006;
        public static final int flashlight=0x7f020007;
        public static final int gray_point=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int img_cancel=0x7f02000b;
        public static final int logo=0x7f02000c;
        public static final int logo_douban=0x7f02000d;
        public static final int logo_dropbox=0x7f02000e;
        public static final int logo_email=0x7f02000f;
        public static final int logo_evernote=0x7f020010;
        public static final int logo_facebook=0x7f020011;
        public static final int logo_flickr=0x7f020012;
        public static final int logo_foursquare=0x7f020013;
        public static final int logo_googleplus=0x7f020014;
        public static final int logo_instagram=0x7f020015;
        public static final int logo_kaixin=0x7f020016;
        public static final int logo_kakaostory=0x7f020017;
        public static final int logo_kakaotalk=0x7f020018;
        public static final int logo_line=0x7f020019;
        public static final int logo_linkedin=0x7f02001a;
        public static final int logo_mingdao=0x7f02001b;
        public static final int logo_neteasemicroblog=0x7f02001c;
        public static final int logo_pinterest=0x7f02001d;
        public static final int logo_qq=0x7f02001e;
        public static final int logo_qzone=0x7f02001f;
        public static final int logo_renren=0x7f020020;
        public static final int logo_shortmessage=0x7f020021;
        public static final int logo_sinaweibo=0x7f020022;
        public static final int logo_sohumicroblog=0x7f020023;
        public static final int logo_sohusuishenkan=0x7f020024;
        public static final int logo_tencentweibo=0x7f020025;
        public static final int logo_tumblr=0x7f020026;
        public static final int logo_twitter=0x7f020027;
        public static final int logo_vkontakte=0x7f020028;
        public static final int logo_wechat=0x7f020029;
        public static final int logo_wechatfavorite=0x7f02002a;
        public static final int logo_wechatmoments=0x7f02002b;
        public static final int logo_whatsapp=0x7f02002c;
        public static final int logo_yixin=0x7f02002d;
        public static final int logo_yixinmoments=0x7f02002e;
        public static final int logo_youdao=0x7f02002f;
        public static final int pin=0x7f020030;
        public static final int qr_code_content=0x7f020031;
        public static final int share_vp_back=0x7f020032;
        public static final int show_left=0x7f020033;
        public static final int splash=0x7f020034;
        public static final int ssdk_auth_title_back=0x7f020035;
        public static final int ssdk_back_arr=0x7f020036;
        public static final int ssdk_logo=0x7f020037;
        public static final int ssdk_oks_ptr_ptr=0x7f020038;
        public static final int ssdk_oks_shake_to_share_back=0x7f020039;
        public static final int ssdk_oks_yaoyiyao=0x7f02003a;
        public static final int ssdk_title_div=0x7f02003b;
        public static final int title_back=0x7f02003c;
        public static final int title_shadow=0x7f02003d;
        public static final int wheel_bg=0x7f02003e;
        public static final int wheel_val=0x7f02003f;
        public static final int white_point=0x7f020040;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class color {
        public static final int actionbar_background_end=0x7f0a0005;
        public static final int actionbar_background_start=0x7f0a0004;
        public static final int possible_result_points=0x7f0a0002;
        public static final int result_view=0x7f0a0003;
        public static final int viewfinder_frame=0x7f0a0000;
        public static final int viewfinder_mask=0x7f0a0001;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int Spinner1Array=0x7f0c0000;
        public static final int Spinner2Array=0x7f0c0001;
        public static final int Spinner3Array=0x7f0c0002;
    }
    public static final class anim {
        public static final int push_down_in=0x7f040000;
        public static final int push_down_out=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_right_in=0x7f040004;
        public static final int push_right_out=0x7f040005;
        public static final int push_up_in=0x7f040006;
        public static final int push_up_out=0x7f040007;
        public static final int splash_out=0x7f040008;
    }
}
