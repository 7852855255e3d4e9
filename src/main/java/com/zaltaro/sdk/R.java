package com.zaltaro.sdk;

public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int float_menu_offset = 2130903040;
        public static final int float_view_size = 2130903041;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int btn_close = 2130968576;
        public static final int jverify_dialog_bg = 2130968577;
        public static final int logo_login_land = 2130968578;
        public static final int public_float_menu_bg = 2130968579;
        public static final int public_ic_float_cs = 2130968580;
        public static final int public_ic_float_uc = 2130968581;
        public static final int public_main_view_bg = 2130968582;
        public static final int public_sdk_float_icon = 2130968583;
        public static final int umcsdk_check_image = 2130968585;
        public static final int umcsdk_exception_bg = 2130968586;
        public static final int umcsdk_exception_icon = 2130968587;
        public static final int umcsdk_get_smscode_btn_bg = 2130968588;
        public static final int umcsdk_load_complete_w = 2130968589;
        public static final int umcsdk_load_dot_white = 2130968590;
        public static final int umcsdk_login_btn_bg = 2130968591;
        public static final int umcsdk_login_btn_normal = 2130968592;
        public static final int umcsdk_login_btn_press = 2130968593;
        public static final int umcsdk_login_btn_unable = 2130968594;
        public static final int umcsdk_mobile_logo = 2130968595;
        public static final int umcsdk_return_bg = 2130968596;
        public static final int umcsdk_shape_input = 2130968597;
        public static final int umcsdk_sms_normal = 2130968598;
        public static final int umcsdk_sms_press = 2130968599;
        public static final int umcsdk_sms_unable = 2130968600;
        public static final int umcsdk_toast_bg = 2130968601;
        public static final int umcsdk_uncheck_image = 2130968602;

        private drawable() {
        }
    }

    public static final class style {
        public static final int ActivityDialogStyle = 2131230720;

        private style() {
        }
    }

    public static final class layout {
        public static final int public_sdk_float_menu = 2131099649;

        private layout() {
        }
    }

    public static final class anim {
        public static final int umcsdk_anim_loading = 2130771968;

        private anim() {
        }
    }

    public static final class string {
        public static final int float_menu_cs = 2131165185;
        public static final int float_menu_uc = 2131165186;
        public static final int float_menu_zx = 2131165187;

        private string() {
        }
    }

    public static final class id {
        public static final int tv_cs = 2131034123;
        public static final int tv_uc = 2131034124;
        public static final int view_float = 2131034127;

        private id() {
        }
    }
}
