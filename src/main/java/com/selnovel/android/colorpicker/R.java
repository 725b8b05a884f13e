package com.selnovel.android.colorpicker;

public final class R {
    public static final class attr {
        public static final int color_pointerDrawable=0x7f010146;
        /** Radius
         */
        public static final int color_radius=0x7f010147;
        /** locks pointer inside view bounds
         */
        public static final int color_lockPointerInBounds=0x7f010148;
    }
    public static final class styleable {
        /** Attributes that can be used with a GradientView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GradientView_color_lockPointerInBounds com.selnovel.android.colorpicker:color_lockPointerInBounds}</code></td><td>locks pointer inside view bounds</td></tr>
           <tr><td><code>{@link #GradientView_color_pointerDrawable com.selnovel.android.colorpicker:color_pointerDrawable}</code></td><td>pointer drawable</td></tr>
           <tr><td><code>{@link #GradientView_color_radius com.selnovel.android.colorpicker:color_radius}</code></td><td>Radius</td></tr>
           </table>
           @see #GradientView_color_lockPointerInBounds
           @see #GradientView_color_pointerDrawable
           @see #GradientView_color_radius
         */
        public static final int[] GradientView = {
            0x7f010146, 0x7f010147, 0x7f010148
        };
        /**
          <p>This symbol is the offset where the {@link com.selnovel.android.colorpicker.R.attr#color_lockPointerInBounds}
          attribute's value can be found in the {@link #GradientView} array.


          <p>The actual XML attribute that can be specified is {@link com.selnovel.android.colorpicker.R.attr#color_lockPointerInBounds}.
          @attr name com.selnovel.android.colorpicker:color_lockPointerInBounds
        */
        public static final int GradientView_color_lockPointerInBounds = 2;
        /**
          <p>This symbol is the offset where the {@link com.selnovel.android.colorpicker.R.attr#color_pointerDrawable}
          attribute's value can be found in the {@link #GradientView} array.


          <p>The actual XML attribute that can be specified is {@link com.selnovel.android.colorpicker.R.attr#color_pointerDrawable}.
          @attr name com.selnovel.android.colorpicker:color_pointerDrawable
        */
        public static final int GradientView_color_pointerDrawable = 0;
        /**
          <p>This symbol is the offset where the {@link com.selnovel.android.colorpicker.R.attr#color_radius}
          attribute's value can be found in the {@link #GradientView} array.


          <p>The actual XML attribute that can be specified is {@link com.selnovel.android.colorpicker.R.attr#color_radius}.
          @attr name com.selnovel.android.colorpicker:color_radius
        */
        public static final int GradientView_color_radius = 1;
    }
    public static final class string {
        public static final int app_name=0x7f090115;
        public static final int hello_world=0x7f090165;
    }
    public static final class layout {
        public static final int activity_main=0x7f04002a;
    }
    public static final class id {
        public static final int bottom=0x7f100054;
        public static final int top=0x7f10005b;
    }
    public static final class drawable {
        public static final int gradient_background=0x7f020234;
        public static final int pointer_arrows=0x7f02037c;
        public static final int pointer_simple=0x7f02037d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0020;
        public static final int activity_vertical_margin=0x7f0a0064;
        public static final int gap=0x7f0a00a6;
        public static final int gap_large=0x7f0a00a7;
        public static final int gap_small=0x7f0a00a8;
        public static final int radius=0x7f0a00d6;
        public static final int text=0x7f0a00d9;
    }
    public static final class color {
        public static final int picker_background=0x7f0e007e;
    }
}
