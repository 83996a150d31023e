package com.evvanor.common;

public final class R {
    private R() {
    }


    public static final class color {

        private color() {
        }

        public static final int colorAccent = 2130837504;

        public static final int colorPrimaryDark = 2130837506;

        public static final int color_base_line = 2130837507;

        public static final int color_black = 2130837508;

        public static final int color_blue = 2130837509;

        public static final int color_gary = 2130837510;

        public static final int color_gift_dialog = 2130837511;

        public static final int color_high_light_orange = 2130837512;

        public static final int color_light_orange = 2130837513;

        public static final int color_line = 2130837514;

        public static final int color_orange = 2130837515;

        public static final int color_progress = 2130837516;

        public static final int color_red = 2130837517;

        public static final int color_sign_background_canchoose = 2130837518;

        public static final int color_sign_background_dischoose = 2130837519;

        public static final int color_sign_background_ischoose = 2130837520;

        public static final int color_sign_clander = 2130837521;

        public static final int color_sign_text = 2130837522;

        public static final int color_status_bar = 2130837523;

        public static final int color_text_dischoose = 2130837524;

        public static final int color_transparent = 2130837525;

        public static final int color_white = 2130837526;

        public static final int dis_choose = 2130837527;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int white_oval = 2130903065;
    }

    public static final class id {

        private id() {
        }

        public static final int btnUpdateLater = 2130968578;

        public static final int btnUpdateNow = 2130968579;

        public static final int update_content_lb = 2130968587;

        public static final int update_title = 2130968588;
    }

    public static final class layout {

        private layout() {
        }

        public static final int update_dialog = 2131034117;
    }


    public static final class string {

        private string() {
        }

        public static final int app_name = 2131099648;
    }

    public static final class xml {
        private xml() {
        }

        public static final int filepaths = 2131230720;
    }
}
