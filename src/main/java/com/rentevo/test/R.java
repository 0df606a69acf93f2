package com.rentevo.test;

/**
 * 소스에서 사용하게 될 R(resources)를 선언하는 부분 입니다.<br>
 * (주로 layout 객체들을 위한 파일...)
 */
public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int hold=0x7f040001;
        public static final int slide_down=0x7f040002;
        public static final int slide_up=0x7f040003;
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
        public static final int solid_blue=0x7f060010;
        public static final int solid_green=0x7f060011;
        public static final int solid_red=0x7f06000f;
        public static final int solid_white=0x7f060013;
        public static final int solid_yellow=0x7f060012;
    }
    public static final class drawable {
        public static final int bi_button=0x7f020000;
        public static final int bottom_bar=0x7f020001;
        public static final int bottom_bg=0x7f020002;
        public static final int icon=0x7f020006;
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
        public static final int red=0x7f02001e;
        public static final int screen_background_black=0x7f020022;
        public static final int title=0x7f02001d;
        public static final int translucent_background=0x7f020023;
        public static final int transparent2_background=0x7f020025;
        public static final int transparent_background=0x7f020024;
        public static final int yellow=0x7f020021;
        public static final int blue=0x7f02001f;
        public static final int green=0x7f020020;
    }
    public static final class id {
        public static final int FrameWelcomback=0x7f0a001f;
        public static final int IconWelcomback=0x7f0a0020;
        public static final int LiveLayout=0x7f0a0016;
        public static final int LiveLoginWeb=0x7f0a0014;
        public static final int LiveWeb=0x7f0a0017;
        public static final int WelcomText=0x7f0a0021;
        public static final int buttonA=0x7f0a0019;
        public static final int buttonB=0x7f0a001a;
        public static final int buttonC=0x7f0a001b;
        public static final int buttonD=0x7f0a001c;
        public static final int buttonLive=0x7f0a001e;
        public static final int frameLayout1=0x7f0a0015;
        public static final int radioGroupMain=0x7f0a0018;
    }
    public static final class layout {
        public static final int live_login=0x7f030002;
        public static final int live_main=0x7f030003;
        public static final int main=0x7f030004;
        public static final int progressbar=0x7f030007;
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
    }
    public static final class style {
        public static final int Transparent=0x7f080000;
    }
}
