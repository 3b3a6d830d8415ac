package net.duohuo.dhroid;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class anim {
		public static final int array_down = 0x7f040001;
		public static final int array_up = 0x7f040002;
		public static final int cycle_7 = 0x7f040003;
		public static final int dialog_enter = 0x7f040004;
		public static final int dialog_exit = 0x7f040005;
		public static final int fade_in = 0x7f040006;
		public static final int fade_out = 0x7f040007;
		public static final int progress_in = 0x7f04000d;
		public static final int progress_out = 0x7f04000e;
		public static final int push_left_in = 0x7f04000f;
		public static final int push_left_out = 0x7f040010;
		public static final int push_right_in = 0x7f040011;
		public static final int push_right_out = 0x7f040012;
		public static final int shake = 0x7f040013;
		public static final int slide_down_out = 0x7f040014;
		public static final int slide_up_in = 0x7f040015;
	}

	public static final class attr {
		public static final int direction = 0x7f010000;
		public static final int heightToWidth = 0x7f010001;
	}

	public static final class color {
		public static final int black = 0x7f080002;
		public static final int nothing = 0x7f080012;
		public static final int text_hui999999 = 0x7f08001c;
		public static final int white = 0x7f080023;
	}

	public static final class drawable {
		public static final int arrow_up = 0x7f020005;
		public static final int btn_bright_f = 0x7f020014;
		public static final int btn_bright_n = 0x7f020015;
		public static final int btn_close_f = 0x7f020018;
		public static final int btn_close_n = 0x7f020019;
		public static final int btn_grey_f = 0x7f02001b;
		public static final int btn_grey_n = 0x7f02001c;
		public static final int dialog_body_bg = 0x7f020049;
		public static final int dialog_btn_cancel_s = 0x7f02004a;
		public static final int dialog_btn_close_s = 0x7f02004b;
		public static final int dialog_btn_confirm_s = 0x7f02004c;
		public static final int dialog_head_bg = 0x7f02004d;
		public static final int dialog_style_xml_icon = 0x7f02004e;
		public static final int down_arrow = 0x7f020050;
		public static final int ic_launcher = 0x7f020065;
		public static final int icon_black_about_n = 0x7f02006e;
		public static final int loading_icon_1 = 0x7f0200bb;
		public static final int my_progressbar_style_icon = 0x7f0200be;
		public static final int progress_bg = 0x7f0200ca;
		public static final int progress_in = 0x7f0200cb;
		public static final int progress_out = 0x7f0200cd;
		public static final int spinner_black_16 = 0x7f0200db;
		public static final int toast_frame = 0x7f0200df;
		public static final int xlistview_arrow = 0x7f0200e9;
	}

	public static final class id {
		public static final int array = 0x7f0a016b;
		public static final int both = 0x7f0a0000;
		public static final int bottom = 0x7f0a0001;
		public static final int cancel = 0x7f0a00fb;
		public static final int confirm = 0x7f0a00f9;
		public static final int content = 0x7f0a00f8;
		public static final int contentPanel = 0x7f0a00f7;
		public static final int customlayout = 0x7f0a00f5;
		public static final int date_picker = 0x7f0a0187;
		public static final int footer_image_view = 0x7f0a0154;
		public static final int footer_pb_view = 0x7f0a0153;
		public static final int footer_text_view = 0x7f0a0152;
		public static final int head_container = 0x7f0a0151;
		public static final int icon = 0x7f0a0060;
		public static final int image_view = 0x7f0a0157;
		public static final int layout_include_title = 0x7f0a00f6;
		public static final int list = 0x7f0a00fd;
		public static final int mid = 0x7f0a00fa;
		public static final int name = 0x7f0a0077;
		public static final int pb_view = 0x7f0a0156;
		public static final int progressBar = 0x7f0a0167;
		public static final int pull_to_refresh_load_progress = 0x7f0a0169;
		public static final int pull_to_refresh_loadmore_text = 0x7f0a016a;
		public static final int root = 0x7f0a0166;
		public static final int text_view = 0x7f0a0155;
		public static final int tips = 0x7f0a0168;
		public static final int title = 0x7f0a008b;
		public static final int top = 0x7f0a0002;
		public static final int yes = 0x7f0a00fc;
	}

	public static final class layout {
		public static final int dh_alert_dialog = 0x7f03002a;
		public static final int dh_list_dialog = 0x7f03002b;
		public static final int hr_alert_dialog = 0x7f030039;
		public static final int layout_footer = 0x7f030050;
		public static final int layout_head = 0x7f030051;
		public static final int list_more_view = 0x7f03005b;
		public static final int list_more_view1 = 0x7f03005c;
		public static final int list_refresh_head = 0x7f03005e;
		public static final int simple_dialog_list_item = 0x7f030065;
		public static final int time_dialog = 0x7f030066;
	}

	public static final class string {
		public static final int app_name = 0x7f090001;
		public static final int listview_last_loading_time = 0x7f090005;
		public static final int listview_loading = 0x7f090006;
		public static final int listview_nomore_data = 0x7f090007;
		public static final int listview_pulldown_frist_loading = 0x7f090008;
		public static final int listview_pulldown_toload = 0x7f090009;
		public static final int listview_release_to_loading = 0x7f09000a;
		public static final int listview_time_formart = 0x7f09000b;
		public static final int listview_to_loadmore = 0x7f09000c;
		public static final int listview_to_xiala = 0x7f09000d;
	}

	public static final class style {
		public static final int AppTheme = 0x7f060001;
		public static final int blackshadowStyle = 0x7f060008;
		public static final int mystyle = 0x7f060016;
		public static final int whiteshadowStyle = 0x7f060022;
	}

	public static final class styleable {
		public static final int[] SwipyRefreshLayout = { 0x7f010000 };
		public static final int SwipyRefreshLayout_direction = 0;
		public static final int[] YToXImageView = { 0x7f010001 };
		public static final int YToXImageView_heightToWidth = 0;
	}
}
