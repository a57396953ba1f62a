package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int notification_icon_background = 2131232085;
        public static final int notification_template_icon_bg = 2131232086;
        public static final int notification_template_icon_low_bg = 2131232087;
        public static final int notification_tile_bg = 2131232088;
        public static final int notify_panel_notification_icon_bg = 2131232089;
        public static final int notification_action_background = 2131232078;
        public static final int notification_bg = 2131232079;
        public static final int notification_bg_low = 2131232080;
        public static final int notification_bg_low_normal = 2131232081;
        public static final int notification_bg_low_pressed = 2131232082;
        public static final int notification_bg_normal = 2131232083;
        public static final int notification_bg_normal_pressed = 2131232084;

        private drawable() {
        }
    }

    public static final class attr {
        public static final int font = 2130968876;
        public static final int fontProviderAuthority = 2130968878;
        public static final int fontProviderCerts = 2130968879;
        public static final int fontProviderFetchStrategy = 2130968880;
        public static final int fontProviderFetchTimeout = 2130968881;
        public static final int fontProviderPackage = 2130968882;
        public static final int fontProviderQuery = 2130968883;
        public static final int fontStyle = 2130968884;
        public static final int fontWeight = 2130968886;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099837;
        public static final int notification_icon_bg_color = 2131099838;
        public static final int ripple_material_light = 2131099858;
        public static final int secondary_text_default_material_light = 2131099861;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165947;
        public static final int compat_button_inset_vertical_material = 2131165948;
        public static final int compat_button_padding_horizontal_material = 2131165949;
        public static final int compat_button_padding_vertical_material = 2131165950;
        public static final int compat_control_corner_material = 2131165951;
        public static final int notification_action_icon_size = 2131166090;
        public static final int notification_action_text_size = 2131166091;
        public static final int notification_big_circle_margin = 2131166092;
        public static final int notification_content_margin_start = 2131166093;
        public static final int notification_large_icon_height = 2131166094;
        public static final int notification_large_icon_width = 2131166095;
        public static final int notification_main_column_padding_top = 2131166096;
        public static final int notification_media_narrow_margin = 2131166097;
        public static final int notification_right_icon_size = 2131166098;
        public static final int notification_right_side_padding_top = 2131166099;
        public static final int notification_small_icon_background_padding = 2131166100;
        public static final int notification_small_icon_size_as_large = 2131166101;
        public static final int notification_subtext_size = 2131166102;
        public static final int notification_top_pad = 2131166103;
        public static final int notification_top_pad_large_text = 2131166104;

        private dimen() {
        }
    }

    public static final class id {
        public static final int action_container = 2131361820;
        public static final int action_divider = 2131361823;
        public static final int action_image = 2131361824;
        public static final int action_text = 2131361833;
        public static final int actions = 2131361835;
        public static final int async = 2131361888;
        public static final int blocking = 2131361904;
        public static final int chronometer = 2131361995;
        public static final int forever = 2131362142;
        public static final int icon = 2131362183;
        public static final int icon_group = 2131362184;
        public static final int info = 2131362209;
        public static final int italic = 2131362213;
        public static final int line1 = 2131362248;
        public static final int line3 = 2131362249;
        public static final int normal = 2131362342;
        public static final int notification_background = 2131362343;
        public static final int notification_main_column = 2131362344;
        public static final int notification_main_column_container = 2131362345;
        public static final int right_icon = 2131362453;
        public static final int right_side = 2131362454;
        public static final int text = 2131362553;
        public static final int text2 = 2131362554;
        public static final int time = 2131362571;
        public static final int title = 2131362574;
        public static final int dataBinding = 2131362034;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427343;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558582;
        public static final int notification_action_tombstone = 2131558583;
        public static final int notification_template_custom_big = 2131558590;
        public static final int notification_template_icon_group = 2131558591;
        public static final int notification_template_part_chronometer = 2131558595;
        public static final int notification_template_part_time = 2131558596;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131886384;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131951936;
        public static final int TextAppearance_Compat_Notification_Info = 2131951937;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131951939;
        public static final int TextAppearance_Compat_Notification_Time = 2131951942;
        public static final int TextAppearance_Compat_Notification_Title = 2131951944;
        public static final int Widget_Compat_NotificationActionContainer = 2131952121;
        public static final int Widget_Compat_NotificationActionText = 2131952122;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968876, 2130968884, 2130968885, 2130968886, 2130969248};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        private styleable() {
        }
    }
}
