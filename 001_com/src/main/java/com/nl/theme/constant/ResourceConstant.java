/*
 * Names of theme resources, grouped as backgrounds, colours and icons, that are looked up by
 * string rather than by generated id. In the shown code, ThemeView hands BKG_KEYBOARD to
 * ResourceUtil.getDrawable and COLOR_THEME_VIEW_TEXT to ResourceUtil.getColor. The fields are
 * static and not final, so a reader gets whatever value is current when it reads them.
 */
package com.nl.theme.constant;

public class ResourceConstant {
    // Background
    public static String BKG_KEY_FUNCTION = "bkg_key_function";
    /**
     * Each value is a resource entry name, and a resource with exactly that name must exist for
     * the lookup to find it. ThemeView applies BKG_KEYBOARD to its grid through BackgroundHelper,
     * keeping the grid's padding.
     */
    public static String BKG_KEY = "bkg_key";
    public static String BKG_PANEL = "bkg_panel";
    public static String BKG_KEYBOARD = "bkg_keyboard";
    public static String BKG_LEFT_PANEL = "bkg_left_panel";
    public static String BKG_SETTING_VIEW_BUTTON = "bkg_setting_view_button";
    public static String BKG_KEYBOARD_VIEW_BUTTON = "bkg_keyboard_view_button";
    public static String BKG_PINYIN_OPTION = "bkg_pinyin_option";
    // Color
    public static String COLOR_KEY_TEXT = "selector_key_text_color";
    /**
     * COLOR_THEME_VIEW_TEXT becomes ThemeView's textColor, which every theme item label uses.
     */
    public static String COLOR_KEY_FUNCTION_TEXT = "selector_key_function_text_color";
    public static String COLOR_POPUP_CHARACTERS_TEXT = "selector_popup_characters_text_color";
    public static String COLOR_DEFAULT_CANDIDATE_TEXT = "selector_default_candidate_text_color";
    public static String COLOR_CANDIDATE_TEXT = "selector_candidate_text_color";
    public static String COLOR_PINYIN_OPTION_SPLIT = "pinyin_option_split";
    public static String COLOR_COMPOSING_TEXT = "composing_text_color";
    public static String COLOR_SELECTED_COMPOSING_TEXT = "selected_composing_text_color";
    public static String COLOR_PINYIN_OPTION_TEXT = "selector_pinyin_option_text_color";
    public static String COLOR_SETTING_VIEW_TEXT = "setting_view_text_color";
    public static String COLOR_THEME_VIEW_TEXT = "theme_view_text_color";
    public static String COLOR_KEYBOARD_VIEW_ITEM = "selector_keyboard_view_item_color";
    // Icon
    public static String IC_KEY_SHIFT_ON = "ic_key_shift_on";
    /**
     * Shift key icon names come as an on and off pair.
     */
    public static String IC_KEY_SHIFT_OFF = "ic_key_shift_off";
    public static String IC_PANEL_EMOJI = "ic_panel_emoji";
    public static String IC_PANEL_KEYBOARD = "ic_panel_keyboard";
    public static String IC_PANEL_SETTING = "ic_panel_setting";
    public static String IC_PANEL_THEME = "ic_panel_theme";
    public static String IC_PANEL_COLLAPSE = "ic_panel_collapse";
    public static String IC_CLOSE = "ic_close";
    // Icon of emoji
    public static String IC_EMOJI_NATURE_LIGHT = "ic_emoji_nature_light";
    /**
     * Light variants of the emoji category icons.
     */
    public static String IC_EMOJI_OBJECTS_LIGHT = "ic_emoji_objects_light";
    public static String IC_EMOJI_PLACES_LIGHT = "ic_emoji_places_light";
    public static String IC_EMOJI_PEOPLE_LIGHT = "ic_emoji_people_light";
    // Icon on setting view
    public static String IC_SETTING_VIEW_FONT = "ic_setting_view_font";
    /**
     * Icons for the setting view, one per setting entry.
     */
    public static String IC_SETTING_VIEW_HELP = "ic_setting_view_help";
    public static String IC_SETTING_VIEW_SHARE = "ic_setting_view_share";
    public static String IC_SETTING_VIEW_SOUND = "ic_setting_view_sound";
}
