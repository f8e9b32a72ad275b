package com.lanrenia.sdk.market;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int MixSDK_Dialog = 2131427489;
        public static final int MixSDK_Loading_Dialog = 2131427490;

        private style() {
        }
    }

    public static final class string {
        public static final int mix_dialog_privacy_describe = 2131361823;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_splash_channel = 2131296283;
        public static final int mix_activity_web = 2131296284;
        public static final int mix_dialog_loading = 2131296285;
        public static final int mix_dialog_privacy = 2131296286;

        private layout() {
        }
    }

    public static final class id {
        public static final int at_splash_img = 2131165215;
        public static final int mix_title_back = 2131165267;
        public static final int mix_tv_privacy_agree = 2131165268;
        public static final int mix_tv_privacy_describe = 2131165269;
        public static final int mix_tv_privacy_refuse = 2131165270;
        public static final int mix_web_container = 2131165271;
        public static final int progressBar = 2131165280;

        private id() {
        }
    }

    public static final class drawable {
        public static final int mix_dialog_loading_bg = 2131099735;
        public static final int mix_dialog_loading_ic = 2131099736;
        public static final int mix_dialog_privacy_bg = 2131099737;
        public static final int mix_dialog_privacy_btn_agree_bg = 2131099738;
        public static final int mix_dialog_privacy_btn_refuse_bg = 2131099739;
        public static final int mix_ic_arrows_right = 2131099740;
        public static final int splash_img = 2131099754;

        private drawable() {
        }
    }
}
