package com.ixlefen.ywlogin;

public final class R {

    public static final class color {
        public static final int ywlogin_black = 2131690051;
        public final static int ywlogin_browser_top_title_bg = 2131690052;
        public final static int ywlogin_colorPrimary = 2131690054;
        public final static int ywlogin_colorAccent = 2131690053;
        public final static int ywlogin_colorPrimaryDark = 2131690055;
        public final static int ywlogin_white = 2131690077;
        public final static int ywlogin_color_2e2d32 = 2131690056;
        public final static int ywlogin_dialog_blue = 2131690064;
        public final static int ywlogin_dialog_gray = 2131690065;
        public final static int ywlogin_dialog_red = 2131690066;
        public final static int ywlogin_gray_hint = 2131690069;

        public static final int ywlogin_top_icon_bg_press = 2131690072;

        public static final int ywlogin_transparent = 2131690073;

    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131362080;
        public static final int activity_vertical_margin = 2131362194;
        public static final int length_10 = 2131362556;
        public static final int length_12 = 2131362558;
        public static final int length_14 = 2131362560;
        public static final int length_15 = 2131362561;
        public static final int length_16 = 2131362562;
        public static final int length_1px = 2131362566;
        public static final int length_2 = 2131362567;
        public static final int length_2_fu = 2131362579;
        public static final int length_34 = 2131362585;
        public static final int length_5 = 2131362602;
        public static final int length_50 = 2131362603;

        public static final int length_6 = 2131362613;

        public static final int textsize_17 = 2131362800;

    }

    public static final class drawable {
        public static final int ywlogin_edit_bg_border = 2130840434;
        public static final int ywlogin_top_navigation_icon_bg = 2130840462;
    }

    public static final class id {
        public static final int button_test = 2131759926;
        public static final int content = 2131755219;
        public static final int input = 2131759927;
        public final static int getPhoneValidateButton = 2131759933;
        public final static int getValidateCodeButton = 2131759931;
        public final static int imgValidateCode = 2131759929;
        public final static int imgValidateCodeLayout = 2131759928;
        public final static int linTip = 2131759943;
        public final static int mValidateCodeWebView = 2131759930;
        public final static int phoneValidateCode = 2131759932;
        public static final int split_line = 2131759924;
        public static final int browser_progress = 2131759922;
        public static final int btnBack = 2131759923;
        public static final int container = 2131755386;
        public final static int edtCode = 2131759944;
        public final static int mWebViewLayout = 2131759920;
        public final static int progressBar = 2131759938;
        public final static int tvSendSms = 2131759945;
        public final static int tvSubmit = 2131759946;
        public final static int tvTips = 2131759942;

        public static final int top_bar_layout = 2131759921;

        public static final int mTitle = 2131759925;

        public final static int imgClose = 2131759947;
    }

    public static final class layout {
        public static final int ywlogin_activity_main = 2130969821;
        public final static int ywlogin_activity_browser = 2130969820;

        public final static int ywlogin_dialog_verify_sms = 2130969825;

        public final static int ywlogin_activity_verify_popup = 2130969823;
    }

    public static final class string {
        public static final int tianxieyanzhengma = 2131427415;

        public final static int shuruduanxinyanzhengma = 2131427414;
        public final static int yanzhengshixiao = 2131427417;
        public final static int duanxinyanzhengma = 2131427397;
        public final static int quxiaodenglu = 2131427412;
        public final static int quxiaoyanzheng = 2131427413;
        public final static int dialog_sms_verify_tips_model = 2131427396;
        public final static int tijiao = 2131427416;
        public final static int tijiaozhong = 2131428833;
        public final static int chongxinfasong = 2131427395;

        public static final int edt_validate_code_hint = 2131428013;

    }

    public final static class mipmap {
        public final static int ywlogin_broswer_close_icon = 2130903040;
    }

    public static final class style {

        public static final int slider_dialog = 2131559025;

    }
}
