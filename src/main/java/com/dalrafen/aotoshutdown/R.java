package com.dalrafen.aotoshutdown;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int A_orange = 0x7f040000;
		public static final int D_black_light_1 = 0x7f040001;
		public static final int bisque = 0x7f04000c;
		public static final int black = 0x7f04000d;
		public static final int blue = 0x7f040009;
		public static final int darkgray = 0x7f04000f;
		public static final int default_color = 0x7f040003;
		public static final int dimgrey = 0x7f04000e;
		public static final int full_transparent = 0x7f040019;
		public static final int half_transparent = 0x7f04001a;
		public static final int head_text = 0x7f040002;
		public static final int lightgrey = 0x7f040007;
		public static final int list_other_bg = 0x7f040006;
		public static final int login_button_normal_background_color = 0x7f04001f;
		public static final int login_button_pressed_background_color = 0x7f04001e;
		public static final int recommend_list_divider_source = 0x7f04001c;
		public static final int recommend_list_divider_source_bottom = 0x7f04001d;
		public static final int red = 0x7f040005;
		public static final int register_button_normal_background_color = 0x7f040021;
		public static final int register_button_pressed_background_color = 0x7f040020;
		public static final int renren_sdk_edittext_bg = 0x7f040015;
		public static final int renren_sdk_edittext_border = 0x7f040016;
		public static final int renren_sdk_pay_repair_bg = 0x7f040013;
		public static final int renren_sdk_pay_repair_btn_text = 0x7f040012;
		public static final int renren_sdk_pay_repair_item_bg = 0x7f040011;
		public static final int renren_sdk_pay_repair_list_bg = 0x7f040014;
		public static final int renren_sdk_title_bg = 0x7f040017;
		public static final int renren_sdk_title_border = 0x7f040018;
		public static final int rosybrown = 0x7f040010;
		public static final int text_default = 0x7f040008;
		public static final int transparent = 0x7f04001b;
		public static final int white = 0x7f040004;
		public static final int z_clear_dimgrey = 0x7f04000b;
		public static final int z_white = 0x7f04000a;
	}

	public static final class drawable {
		public static final int ic_action_search = 0x7f020000;
		public static final int ic_launcher = 0x7f020001;
		public static final int ic_launcher_alarmclock = 0x7f020002;
	}

	public static final class id {
		public static final int button1 = 0x7f080000;
		public static final int MonSleeptime = 0x7f080001;
		public static final int MonWakeUptime = 0x7f080002;
		public static final int Monswitch = 0x7f080003;
		public static final int TueSleeptime = 0x7f080004;
		public static final int TueWakeUptime = 0x7f080005;
		public static final int Tueswitch = 0x7f080006;
		public static final int WedSleeptime = 0x7f080007;
		public static final int WedWakeUptime = 0x7f080008;
		public static final int Wedswitch = 0x7f080009;
		public static final int ThurSleeptime = 0x7f08000a;
		public static final int ThurWakeUptime = 0x7f08000b;
		public static final int Thurswitch = 0x7f08000c;
		public static final int FirSleeptime = 0x7f08000d;
		public static final int FirWakeUptime = 0x7f08000e;
		public static final int Firswitch = 0x7f08000f;
		public static final int StaSleeptime = 0x7f080010;
		public static final int StaWakeUptime = 0x7f080011;
		public static final int Staswitch = 0x7f080012;
		public static final int SunSleeptime = 0x7f080013;
		public static final int SunWakeUptime = 0x7f080014;
		public static final int Sunswitch = 0x7f080015;
		public static final int date = 0x7f080016;
		public static final int adb = 0x7f080017;
		public static final int Sleeptime = 0x7f080018;
		public static final int WakeUptime = 0x7f080019;
		public static final int Savetime = 0x7f08001a;
		public static final int clock_off = 0x7f08001b;
		public static final int menu_settings = 0x7f08001c;
	}

	public static final class layout {
		public static final int activity_main = 0x7f030000;
		public static final int clock = 0x7f030001;
		public static final int layout_main = 0x7f030002;
	}

	public static final class menu {
		public static final int activity_main = 0x7f070000;
	}

	public static final class string {
		public static final int fir2show = 0x7f050011;
		public static final int thur2show = 0x7f050010;
		public static final int sta2show = 0x7f050012;
		public static final int sun2show = 0x7f050013;
		public static final int mon2show = 0x7f05000d;
		public static final int tue2show = 0x7f05000e;
		public static final int wed2show = 0x7f05000f;
		public static final int fir = 0x7f05000a;
		public static final int thur = 0x7f050009;
		public static final int sta = 0x7f05000b;
		public static final int sun = 0x7f05000c;
		public static final int mon = 0x7f050006;
		public static final int tue = 0x7f050007;
		public static final int wed = 0x7f050008;
		public static final int app_name = 0x7f050000;
		public static final int hello_world = 0x7f050001;
		public static final int title_activity_main = 0x7f050003;
		public static final int defultsleeptime = 0x7f050004;
		public static final int defultwakeuptime = 0x7f050005;
		public static final int menu_settings = 0x7f050002;
		public static final int success1 = 0x7f05001c;
		public static final int width = 0x7f05001d;
		public static final int success = 0x7f05001e;
		public static final int off = 0x7f050020;
		public static final int on = 0x7f05001f;
		public static final int setting = 0x7f050021;
		public static final int save = 0x7f050022;
		public static final int adb_debug = 0x7f050024;
		public static final int check_app = 0x7f050023;
		public static final int ready2close = 0x7f050025;
		public static final int ready2close_message = 0x7f050026;
		public static final int ontime = 0x7f050014;
		public static final int offtime = 0x7f050015;
		public static final int message = 0x7f050016;
		public static final int message1 = 0x7f050017;
		public static final int message2 = 0x7f050018;
		public static final int message3 = 0x7f050019;
		public static final int message4 = 0x7f05001a;
		public static final int message5 = 0x7f05001b;
		public static final int toastRejectLess3 = 0x7f050027;
		public static final int toastRejectCurrentTime = 0x7f050028;
	}

	public static final class style {
		public static final int AppTheme = 0x7f060000;
	}
}
