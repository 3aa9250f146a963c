package com.nortetia.roav.auth.google;

public final class R {
    private R() {
    }

    public static final class attr {
        public final static int buttonSize = 2130968738;
        public final static int circleCrop = 2130968816;
        public final static int colorScheme = 2130968885;
        public final static int imageAspectRatio = 2130969202;
        public final static int imageAspectRatioAdjust = 2130969203;
        public final static int scopeUris = 2130969732;

        private attr() {
        }
    }

    public static final class color {
        public final static int common_google_signin_btn_text_dark = 2131099800;
        public final static int common_google_signin_btn_text_dark_default = 2131099801;
        public final static int common_google_signin_btn_text_dark_disabled = 2131099802;
        public final static int common_google_signin_btn_text_dark_focused = 2131099803;
        public final static int common_google_signin_btn_text_dark_pressed = 2131099804;
        public final static int common_google_signin_btn_text_light = 2131099805;
        public final static int common_google_signin_btn_text_light_default = 2131099806;
        public final static int common_google_signin_btn_text_light_disabled = 2131099807;
        public final static int common_google_signin_btn_text_light_focused = 2131099808;
        public final static int common_google_signin_btn_text_light_pressed = 2131099809;
        public final static int common_google_signin_btn_tint = 2131099810;

        private color() {
        }
    }

    public static final class drawable {
        public final static int common_full_open_on_phone = 2131230932;
        public final static int common_google_signin_btn_icon_dark = 2131230933;
        public final static int common_google_signin_btn_icon_dark_focused = 2131230934;
        public final static int common_google_signin_btn_icon_dark_normal = 2131230935;
        public final static int common_google_signin_btn_icon_dark_normal_background = 2131230936;
        public final static int common_google_signin_btn_icon_disabled = 2131230937;
        public final static int common_google_signin_btn_icon_light = 2131230938;
        public final static int common_google_signin_btn_icon_light_focused = 2131230939;
        public final static int common_google_signin_btn_icon_light_normal = 2131230940;
        public final static int common_google_signin_btn_icon_light_normal_background = 2131230941;
        public final static int common_google_signin_btn_text_dark = 2131230942;
        public final static int common_google_signin_btn_text_dark_focused = 2131230943;
        public final static int common_google_signin_btn_text_dark_normal = 2131230944;
        public final static int common_google_signin_btn_text_dark_normal_background = 2131230945;
        public final static int common_google_signin_btn_text_disabled = 2131230946;
        public final static int common_google_signin_btn_text_light = 2131230947;
        public final static int common_google_signin_btn_text_light_focused = 2131230948;
        public final static int common_google_signin_btn_text_light_normal = 2131230949;
        public final static int common_google_signin_btn_text_light_normal_background = 2131230950;
        public final static int googleg_disabled_color_18 = 2131231073;
        public final static int googleg_standard_color_18 = 2131231074;

        private drawable() {
        }
    }

    public static final class id {
        public final static int adjust_height = 2131296371;
        public final static int adjust_width = 2131296372;
        public final static int auto = 2131296394;
        public final static int dark = 2131296529;
        public final static int icon_only = 2131296686;
        public final static int light = 2131296745;
        public final static int none = 2131296902;
        public final static int standard = 2131297107;
        public final static int wide = 2131297267;

        private id() {
        }
    }

    public static final class integer {
        public final static int google_play_services_version = 2131361802;

        private integer() {
        }
    }

    public static final class string {
        public final static int common_google_play_services_enable_button = 2131886226;
        public final static int common_google_play_services_enable_text = 2131886227;
        public final static int common_google_play_services_enable_title = 2131886228;
        public final static int common_google_play_services_install_button = 2131886229;
        public final static int common_google_play_services_install_text = 2131886230;
        public final static int common_google_play_services_install_title = 2131886231;
        public final static int common_google_play_services_notification_channel_name = 2131886232;
        public final static int common_google_play_services_notification_ticker = 2131886233;
        public final static int common_google_play_services_unknown_issue = 2131886234;
        public final static int common_google_play_services_unsupported_text = 2131886235;
        public final static int common_google_play_services_update_button = 2131886236;
        public final static int common_google_play_services_update_text = 2131886237;
        public final static int common_google_play_services_update_title = 2131886238;
        public final static int common_google_play_services_updating_text = 2131886239;
        public final static int common_google_play_services_wear_update_text = 2131886240;
        public final static int common_open_on_phone = 2131886243;
        public final static int common_signin_button_text = 2131886244;
        public final static int common_signin_button_text_long = 2131886245;

        private string() {
        }
    }

    public static final class styleable {
        public final static int LoadingImageView_circleCrop = 0;
        public final static int LoadingImageView_imageAspectRatio = 1;
        public final static int LoadingImageView_imageAspectRatioAdjust = 2;
        public final static int[] LoadingImageView = {2130968816, 2130969202, 2130969203};
        public final static int SignInButton_buttonSize = 0;
        public final static int SignInButton_colorScheme = 1;
        public final static int SignInButton_scopeUris = 2;
        public final static int[] SignInButton = {2130968738, 2130968885, 2130969732};

        private styleable() {
        }
    }
}
