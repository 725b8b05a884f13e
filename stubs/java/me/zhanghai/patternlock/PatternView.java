package me.zhanghai.patternlock;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the pattern lock view under the package name the app imports: it is the served
 * library's view (me.zhanghai.android.patternlock 2.1.2), whose Cell and OnPatternListener it
 * inherits.
 */
public class PatternView extends me.zhanghai.android.patternlock.PatternView {
    public PatternView(Context context) {
        super(context);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
