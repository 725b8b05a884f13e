package q.rorbin.verticaltablayout;

public final class R {
    public static final class color {
        public static final int colorPrimary=2131623980;
        public static final int colorPrimaryDark=2131623981;
        public static final int colorAccent=2131623979;
    }

    public static final class drawable {
        public static final int man_01_none=2130838317;
        public static final int man_01_pressed=2130838318;
        public static final int man_02_none=2130838319;
        public static final int man_02_pressed=2130838320;
        public static final int man_03_none=2130838321;
        public static final int man_03_pressed=2130838322;
        public static final int man_04_none=2130838323;
        public static final int man_04_pressed=2130838324;
    }

    public static final class id {
        public static final int fixed=2131755174;
        public static final int fill=2131755050;
        public static final int scrollable=2131755175;
        public static final int left=2131755048;
        public static final int right=2131755049;
    }

    public static final class layout {
        public static final int item_qtabview=2130968871;
    }

    public static final class string {
        public static final int app_name=2131296533;
    }

    public static final class styleable {
        public static final int[] VerticalTabLayout={R.attr.indicator_color,R.attr.indicator_width,R.attr.indicator_corners,R.attr.indicator_gravity,R.attr.tab_margin,R.attr.tab_mode,R.attr.tab_height};
        public static final int VerticalTabLayout_indicator_color=0;
        public static final int VerticalTabLayout_indicator_corners=2;
        public static final int VerticalTabLayout_indicator_gravity=3;
        public static final int VerticalTabLayout_indicator_width=1;
        public static final int VerticalTabLayout_tab_height=6;
        public static final int VerticalTabLayout_tab_margin=4;
        public static final int VerticalTabLayout_tab_mode=5;
    }

    public static final class attr {
        public static final int indicator_color=2130772529;
        public static final int indicator_corners=2130772531;
        public static final int indicator_gravity=2130772532;
        public static final int indicator_width=2130772530;
        public static final int tab_height=2130772535;
        public static final int tab_margin=2130772533;
        public static final int tab_mode=2130772534;
    }
}
