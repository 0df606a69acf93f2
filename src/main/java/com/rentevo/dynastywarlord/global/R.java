package com.rentevo.dynastywarlord.global;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int hold=0x7f040001;
        public static final int slide_down=0x7f040002;
        public static final int slide_up=0x7f040003;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int live_background=0x7f060014;
        public static final int live_background_gray=0x7f060015;
        public static final int live_background_lite_gray=0x7f060016;
        public static final int live_button_background=0x7f060017;
        public static final int live_cell_background=0x7f060018;
        public static final int live_cell_press=0x7f06000d;
        public static final int live_dark_36=0x7f06000c;
        public static final int live_gray_4d=0x7f060004;
        public static final int live_gray_60=0x7f06000b;
        public static final int live_gray_63=0x7f060002;
        public static final int live_gray_6e=0x7f060001;
        public static final int live_gray_70=0x7f06000a;
        public static final int live_gray_94=0x7f060005;
        public static final int live_gray_a1=0x7f060007;
        public static final int live_gray_b1=0x7f060009;
        public static final int live_gray_c7=0x7f060008;
        public static final int live_gray_e3=0x7f060000;
        public static final int live_gray_f2=0x7f060003;
        public static final int live_gray_list_header=0x7f060006;
        public static final int live_green=0x7f06000e;
        public static final int live_text_black=0x7f060019;
        public static final int live_text_gray=0x7f06001a;
        public static final int live_text_lite_gray=0x7f06001b;
        public static final int rgb_0_0_0=0x7f060026;
        public static final int rgb_0_0_0_0=0x7f060027;
        public static final int rgb_0_0_255=0x7f060022;
        public static final int rgb_0_119_162=0x7f060030;
        public static final int rgb_0_125_210=0x7f060029;
        public static final int rgb_0_255_0=0x7f06003e;
        public static final int rgb_0_74_128=0x7f06001c;
        public static final int rgb_105_105_105=0x7f060039;
        public static final int rgb_111_111_111=0x7f06001e;
        public static final int rgb_119_119_119=0x7f06002a;
        public static final int rgb_121_121_121=0x7f060035;
        public static final int rgb_124_124_124=0x7f060038;
        public static final int rgb_127_127_127=0x7f060023;
        public static final int rgb_128_0_64=0x7f06004e;
        public static final int rgb_128_128_128=0x7f06002b;
        public static final int rgb_129_0_127=0x7f060032;
        public static final int rgb_129_188_27=0x7f060033;
        public static final int rgb_136_187_255=0x7f060034;
        public static final int rgb_137_202_22=0x7f060051;
        public static final int rgb_143_143_143=0x7f060037;
        public static final int rgb_144_98_245=0x7f06004a;
        public static final int rgb_150_193_33=0x7f06004b;
        public static final int rgb_162_119_0=0x7f060031;
        public static final int rgb_166_122_251=0x7f060048;
        public static final int rgb_175_233_245=0x7f060050;
        public static final int rgb_184_185_185=0x7f060028;
        public static final int rgb_189_219_253=0x7f06005d;
        public static final int rgb_190_190_190=0x7f060020;
        public static final int rgb_198_4_99=0x7f06004c;
        public static final int rgb_206_206_206=0x7f06003b;
        public static final int rgb_210_215_222=0x7f060047;
        public static final int rgb_217_217_217=0x7f06001f;
        public static final int rgb_223_223_223=0x7f060024;
        public static final int rgb_237_237_237=0x7f060045;
        public static final int rgb_237_27_36=0x7f06002c;
        public static final int rgb_238_90_0=0x7f060036;
        public static final int rgb_251_213_69=0x7f060049;
        public static final int rgb_255_0_0=0x7f06003d;
        public static final int rgb_255_0_255=0x7f06004d;
        public static final int rgb_255_127_0=0x7f060042;
        public static final int rgb_255_127_38=0x7f06002d;
        public static final int rgb_255_201_13=0x7f06002e;
        public static final int rgb_255_255_0=0x7f06003f;
        public static final int rgb_255_255_255=0x7f060025;
        public static final int rgb_255_40_148=0x7f06004f;
        public static final int rgb_256_256_256=0x7f060021;
        public static final int rgb_290_0_5=0x7f060044;
        public static final int rgb_2_237_234=0x7f06003a;
        public static final int rgb_30_30_30=0x7f060043;
        public static final int rgb_313131=0x7f060055;
        public static final int rgb_35_177_77=0x7f06002f;
        public static final int rgb_3_140_140=0x7f06001d;
        public static final int rgb_474747=0x7f060053;
        public static final int rgb_59_17_06=0x7f060041;
        public static final int rgb_5d8932=0x7f060052;
        public static final int rgb_626464=0x7f060054;
        public static final int rgb_69_67_108=0x7f060040;
        public static final int rgb_6f6f6f=0x7f060057;
        public static final int rgb_70_70_70=0x7f06003c;
        public static final int rgb_818181=0x7f060056;
        public static final int rgb_838383=0x7f06005a;
        public static final int rgb_90_105_132=0x7f060046;
        public static final int rgb_bbbbbb=0x7f060058;
        public static final int rgb_ff8400=0x7f060059;
        public static final int rgb_orange=0x7f06005b;
        public static final int rgb_sky=0x7f06005c;
        public static final int solid_blue=0x7f060010;
        public static final int solid_green=0x7f060011;
        public static final int solid_red=0x7f06000f;
        public static final int solid_white=0x7f060013;
        public static final int solid_yellow=0x7f060012;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int bi_button=0x7f020000;
        public static final int blue=0x7f02001f;
        public static final int bottom_bar=0x7f020001;
        public static final int bottom_bg=0x7f020002;
        public static final int btn_all_recv=0x7f020003;
        public static final int btn_pop_close=0x7f020004;
        public static final int green=0x7f020020;
        public static final int ic_launcher=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int img_full_back=0x7f020007;
        public static final int img_full_close=0x7f020008;
        public static final int img_full_front=0x7f020009;
        public static final int live_button_a_selector=0x7f02000a;
        public static final int live_button_b_selector=0x7f02000b;
        public static final int live_button_c_selector=0x7f02000c;
        public static final int live_button_d_selector=0x7f02000d;
        public static final int live_button_friends1=0x7f02000e;
        public static final int live_button_friends2=0x7f02000f;
        public static final int live_button_games1=0x7f020010;
        public static final int live_button_games2=0x7f020011;
        public static final int live_button_home1=0x7f020012;
        public static final int live_button_home2=0x7f020013;
        public static final int live_button_mypage1=0x7f020014;
        public static final int live_button_mypage2=0x7f020015;
        public static final int live_login_base=0x7f020016;
        public static final int pop_bg=0x7f020017;
        public static final int pop_btn_all_down=0x7f020018;
        public static final int pop_btn_all_up=0x7f020019;
        public static final int pop_btn_close_down=0x7f02001a;
        public static final int pop_btn_close_up=0x7f02001b;
        public static final int pop_title_kr01=0x7f02001c;
        public static final int red=0x7f02001e;
        public static final int title=0x7f02001d;
        public static final int yellow=0x7f020021;
        public static final int screen_background_black=0x7f020022;
        public static final int translucent_background=0x7f020023;
        public static final int transparent_background=0x7f020024;
        public static final int transparent2_background=0x7f020025;
    }
    public static final class id {
        public static final int FrameWelcomback=0x7f0a001f;
        public static final int IconWelcomback=0x7f0a0020;
        public static final int LiveLayout=0x7f0a0016;
        public static final int LiveLoginWeb=0x7f0a0014;
        public static final int LiveWeb=0x7f0a0017;
        public static final int View01=0x7f0a000a;
        public static final int View02=0x7f0a000c;
        public static final int WelcomText=0x7f0a0021;
        public static final int btn_popup_allrecv=0x7f0a0025;
        public static final int btn_popup_close=0x7f0a0023;
        public static final int buttonA=0x7f0a0019;
        public static final int buttonB=0x7f0a001a;
        public static final int buttonC=0x7f0a001b;
        public static final int buttonD=0x7f0a001c;
        public static final int buttonLive=0x7f0a001e;
        public static final int close_btn_top=0x7f0a0002;
        public static final int frameLayout1=0x7f0a0015;
        public static final int frame_background=0x7f0a0000;
        public static final int frame_inner_message=0x7f0a0004;
        public static final int frame_message=0x7f0a0003;
        public static final int img_background=0x7f0a0001;
        public static final int mainLayout=0x7f0a001d;
        public static final int message_btn_left=0x7f0a000b;
        public static final int message_btn_right=0x7f0a000d;
        public static final int message_content=0x7f0a0009;
        public static final int message_icon=0x7f0a0005;
        public static final int message_title=0x7f0a0006;
        public static final int noti_icon=0x7f0a000e;
        public static final int noti_image_banner=0x7f0a000f;
        public static final int noti_message=0x7f0a0013;
        public static final int noti_message_body=0x7f0a0010;
        public static final int noti_sender=0x7f0a0011;
        public static final int noti_time=0x7f0a0012;
        public static final int notice_title=0x7f0a0022;
        public static final int progressMsg=0x7f0a0026;
        public static final int radioGroupMain=0x7f0a0018;
        public static final int scrollView1=0x7f0a0008;
        public static final int view1=0x7f0a0007;
        public static final int webview_noti=0x7f0a0024;
    }
    public static final class layout {
        public static final int custom_full_notification=0x7f030000;
        public static final int custom_notification=0x7f030001;
        public static final int live_login=0x7f030002;
        public static final int live_main=0x7f030003;
        public static final int main=0x7f030004;
        public static final int notice_view=0x7f030005;
        public static final int notice_webview=0x7f030006;
        public static final int progressbar=0x7f030007;
        public static final int rescheck=0x7f030008;
    }
    public static final class raw {
        public static final int desktop=0x7f050000;
        public static final int rentevo_ci_snd=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int live_close_message=0x7f070005;
        public static final int live_close_no=0x7f070003;
        public static final int live_close_title=0x7f070004;
        public static final int live_close_yes=0x7f070002;
        public static final int live_image_limit=0x7f070006;
        public static final int live_info_net=0x7f070001;
        public static final int live_welcom=0x7f070007;
        public static final int network_dnloaderr=0x7f07000c;
        public static final int network_sizeerr=0x7f07000f;
        public static final int noti_e_contents=0x7f070009;
        public static final int noti_e_title=0x7f070008;
        public static final int noti_s_contents=0x7f07000b;
        public static final int noti_s_title=0x7f07000a;
        public static final int notice_private_title=0x7f07000e;
        public static final int notice_public_title=0x7f07000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080001;
        public static final int AppTheme=0x7f080002;
        public static final int Transparent=0x7f080000;
    }
}
