package com.peldetia.meitu.wheelviewdemo;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361824;
        public static final int activity_vertical_margin = 2131361892;
    }

    public static final class layout {
        public static final int activity_main = 2130968618;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903050;
    }

    public static final class string {
        public static final int action_settings = 2131296531;
        public static final int app_name = 2131296533;
        public static final int hello_world = 2131296613;
    }
}
