package com.nl.theme2;

public final class R {
	public static final class attr {}
	public static final class color {
		public static final int composing_text_color = 0x7f050000;
		public static final int pinyin_option_split = 0x7f050001;
		public static final int selected_composing_text_color = 0x7f050002;
		public static final int selector_candidate_text_color = 0x7f050005;
		public static final int selector_default_candidate_text_color = 0x7f050006;
		public static final int selector_key_enter_text_color = 0x7f050007;
		public static final int selector_key_function_text_color = 0x7f050008;
		public static final int selector_key_text_color = 0x7f050009;
		public static final int selector_keyboard_view_item_color = 0x7f05000a;
		public static final int selector_pinyin_option_text_color = 0x7f05000b;
		public static final int selector_popup_characters_text_color = 0x7f05000c;
		public static final int setting_view_text_color = 0x7f050003;
		public static final int theme_view_text_color = 0x7f050004;
	}
	public static final class dimen {
		public static final int setting_view_icon_background_corners = 0x7f040000;
		public static final int setting_view_icon_background_padding = 0x7f040001;
	}
	public static final class drawable {
		public static final int bkg_key = 0x7f020000;
		public static final int bkg_key_down = 0x7f020001;
		public static final int bkg_key_enter = 0x7f020002;
		public static final int bkg_key_enter_down = 0x7f020003;
		public static final int bkg_key_enter_up = 0x7f020004;
		public static final int bkg_key_function = 0x7f020005;
		public static final int bkg_key_function_down = 0x7f020006;
		public static final int bkg_key_function_up = 0x7f020007;
		public static final int bkg_key_up = 0x7f020008;
		public static final int bkg_keyboard = 0x7f020009;
		public static final int bkg_keyboard_view_button = 0x7f02000a;
		public static final int bkg_keyboard_view_button_off = 0x7f02000b;
		public static final int bkg_keyboard_view_button_on = 0x7f02000c;
		public static final int bkg_left_panel = 0x7f02000d;
		public static final int bkg_panel = 0x7f02000e;
		public static final int bkg_pinyin_option = 0x7f02000f;
		public static final int bkg_pinyin_option_pressed = 0x7f020010;
		public static final int bkg_setting_view_button = 0x7f020011;
		public static final int ic_close = 0x7f020012;
		public static final int ic_emoji_nature_light = 0x7f020013;
		public static final int ic_emoji_nature_light_activated = 0x7f020014;
		public static final int ic_emoji_nature_light_normal = 0x7f020015;
		public static final int ic_emoji_objects_light = 0x7f020016;
		public static final int ic_emoji_objects_light_activated = 0x7f020017;
		public static final int ic_emoji_objects_light_normal = 0x7f020018;
		public static final int ic_emoji_people_light = 0x7f020019;
		public static final int ic_emoji_people_light_activated = 0x7f02001a;
		public static final int ic_emoji_people_light_normal = 0x7f02001b;
		public static final int ic_emoji_places_light = 0x7f02001c;
		public static final int ic_emoji_places_light_activated = 0x7f02001d;
		public static final int ic_emoji_places_light_normal = 0x7f02001e;
		public static final int ic_key_backspace = 0x7f02001f;
		public static final int ic_key_backspace_down = 0x7f020020;
		public static final int ic_key_backspace_up = 0x7f020021;
		public static final int ic_key_enter = 0x7f020022;
		public static final int ic_key_enter_down = 0x7f020023;
		public static final int ic_key_enter_up = 0x7f020024;
		public static final int ic_key_shift_off = 0x7f020025;
		public static final int ic_key_shift_off_down = 0x7f020026;
		public static final int ic_key_shift_off_up = 0x7f020027;
		public static final int ic_key_shift_on = 0x7f020028;
		public static final int ic_key_shift_on_down = 0x7f020029;
		public static final int ic_key_shift_on_up = 0x7f02002a;
		public static final int ic_key_space = 0x7f02002b;
		public static final int ic_key_space_down = 0x7f02002c;
		public static final int ic_key_space_up = 0x7f02002d;
		public static final int ic_panel_collapse = 0x7f02002e;
		public static final int ic_panel_emoji = 0x7f02002f;
		public static final int ic_panel_emoji_off = 0x7f020030;
		public static final int ic_panel_emoji_on = 0x7f020031;
		public static final int ic_panel_keyboard = 0x7f020032;
		public static final int ic_panel_keyboard_off = 0x7f020033;
		public static final int ic_panel_keyboard_on = 0x7f020034;
		public static final int ic_panel_setting = 0x7f020035;
		public static final int ic_panel_setting_off = 0x7f020036;
		public static final int ic_panel_setting_on = 0x7f020037;
		public static final int ic_panel_theme = 0x7f020038;
		public static final int ic_panel_theme_off = 0x7f020039;
		public static final int ic_panel_theme_on = 0x7f02003a;
		public static final int ic_setting_view_font = 0x7f02003b;
		public static final int ic_setting_view_help = 0x7f02003c;
		public static final int ic_setting_view_share = 0x7f02003d;
		public static final int ic_setting_view_sound = 0x7f02003e;
		public static final int transparent = 0x7f02003f;
	}
	public static final class mipmap {
		public static final int ic_launcher = 0x7f030000;
	}
	public static final class string {
		public static final int app_name = 0x7f060000;
	}
}
