package com.nl.theme1;

public final class R {
	public static final class attr {
	}

	public static final class color {
		public static final int composing_text_color = 2131034112;
		public static final int pinyin_option_split = 2131034113;
		public static final int selected_composing_text_color = 2131034114;
		public static final int selector_candidate_text_color = 2131034117;
		public static final int selector_default_candidate_text_color = 2131034118;
		public static final int selector_key_enter_text_color = 2131034119;
		public static final int selector_key_function_text_color = 2131034120;
		public static final int selector_key_text_color = 2131034121;
		public static final int selector_keyboard_view_item_color = 2131034122;
		public static final int selector_pinyin_option_text_color = 2131034123;
		public static final int selector_popup_characters_text_color = 2131034124;
		public static final int setting_view_text_color = 2131034115;
		public static final int theme_view_text_color = 2131034116;
	}

	public static final class mipmap {
		public static final int ic_launcher = 2130903040;
	}

	public static final class drawable {
		public static final int bkg_key = 2130837504;
		public static final int bkg_key_down = 2130837505;
		public static final int bkg_key_enter = 2130837506;
		public static final int bkg_key_enter_down = 2130837507;
		public static final int bkg_key_enter_up = 2130837508;
		public static final int bkg_key_function = 2130837509;
		public static final int bkg_key_function_down = 2130837510;
		public static final int bkg_key_function_up = 2130837511;
		public static final int bkg_key_up = 2130837512;
		public static final int bkg_keyboard = 2130837513;
		public static final int bkg_keyboard_view_button = 2130837514;
		public static final int bkg_keyboard_view_button_off = 2130837515;
		public static final int bkg_keyboard_view_button_on = 2130837516;
		public static final int bkg_left_panel = 2130837517;
		public static final int bkg_panel = 2130837518;
		public static final int bkg_pinyin_option = 2130837519;
		public static final int bkg_pinyin_option_pressed = 2130837520;
		public static final int bkg_setting_view_button = 2130837521;
		public static final int ic_close = 2130837522;
		public static final int ic_emoji_nature_light = 2130837523;
		public static final int ic_emoji_nature_light_activated = 2130837524;
		public static final int ic_emoji_nature_light_normal = 2130837525;
		public static final int ic_emoji_objects_light = 2130837526;
		public static final int ic_emoji_objects_light_activated = 2130837527;
		public static final int ic_emoji_objects_light_normal = 2130837528;
		public static final int ic_emoji_people_light = 2130837529;
		public static final int ic_emoji_people_light_activated = 2130837530;
		public static final int ic_emoji_people_light_normal = 2130837531;
		public static final int ic_emoji_places_light = 2130837532;
		public static final int ic_emoji_places_light_activated = 2130837533;
		public static final int ic_emoji_places_light_normal = 2130837534;
		public static final int ic_key_backspace = 2130837535;
		public static final int ic_key_backspace_down = 2130837536;
		public static final int ic_key_backspace_up = 2130837537;
		public static final int ic_key_enter = 2130837538;
		public static final int ic_key_enter_down = 2130837539;
		public static final int ic_key_enter_up = 2130837540;
		public static final int ic_key_shift_off = 2130837541;
		public static final int ic_key_shift_off_down = 2130837542;
		public static final int ic_key_shift_off_up = 2130837543;
		public static final int ic_key_shift_on = 2130837544;
		public static final int ic_key_shift_on_down = 2130837545;
		public static final int ic_key_shift_on_up = 2130837546;
		public static final int ic_key_space = 2130837547;
		public static final int ic_key_space_down = 2130837548;
		public static final int ic_key_space_up = 2130837549;
		public static final int ic_panel_collapse = 2130837550;
		public static final int ic_panel_emoji = 2130837551;
		public static final int ic_panel_emoji_off = 2130837552;
		public static final int ic_panel_emoji_on = 2130837553;
		public static final int ic_panel_keyboard = 2130837554;
		public static final int ic_panel_keyboard_off = 2130837555;
		public static final int ic_panel_keyboard_on = 2130837556;
		public static final int ic_panel_setting = 2130837557;
		public static final int ic_panel_setting_off = 2130837558;
		public static final int ic_panel_setting_on = 2130837559;
		public static final int ic_panel_theme = 2130837560;
		public static final int ic_panel_theme_off = 2130837561;
		public static final int ic_panel_theme_on = 2130837562;
		public static final int ic_setting_view_font = 2130837563;
		public static final int ic_setting_view_help = 2130837564;
		public static final int ic_setting_view_share = 2130837565;
		public static final int ic_setting_view_sound = 2130837566;
		public static final int transparent = 2130837567;
	}

	public static final class dimen {
		public static final int setting_view_icon_background_corners = 2130968576;
		public static final int setting_view_icon_background_padding = 2130968577;
	}

	public static final class string {
		public static final int app_name = 2131099648;
	}
}
