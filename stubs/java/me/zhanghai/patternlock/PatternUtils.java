package me.zhanghai.patternlock;

import java.util.List;

/**
 * Stand-in for the pattern lock utilities under the package name the app imports: it hands on to
 * the served library (me.zhanghai.android.patternlock 2.1.2).
 */
public class PatternUtils {
    private PatternUtils() {
    }

    public static String patternToSha1String(List<me.zhanghai.android.patternlock.PatternView.Cell> pattern) {
        return me.zhanghai.android.patternlock.PatternUtils.patternToSha1String(pattern);
    }
}
