/*
 * Turns a string into spanned text in which face markers become picture spans, then shows it in
 * this TextView. insertGif finds drawable names with its own pattern and resolves each one by
 * resource name. setSpanText finds face codes with FaceData's pattern and looks each one up in
 * FaceData's map. Both size every picture to 1.3 times the text size and leave unmatched or
 * unknown markers as plain text.
 */
package com.evvirio.bpm.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvirio.bpm.smack.utils.FaceData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view for chat and notice text that shows faces as their pictures, sized to the text: the
 * drawable names that FaceData.convertNormalStringToSpannableString leaves ("f001" ... "f120"),
 * or the face codes of a text ("[:001]" ...).
 */
public class GifTextView extends TextView {

    /**
     * An "f" followed by three digits, found anywhere in the text; a match becomes a picture only
     * if a drawable of exactly that name exists.
     */
    private static final Pattern FACE_NAME = Pattern.compile("f\\d{3}");

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void insertGif(String text) {
        if (text == null) {
            setText(null);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // Picture side in pixels, truncated: a text size of 40 px gives 52 px squares, a little
        // taller than the letters.
        int size = (int) (getTextSize() * 1.3f);
        Matcher matcher = FACE_NAME.matcher(text);
        while (matcher.find()) {
            // Looks the matched text up as a drawable name in the app's own package; 0 means there
            // is no such drawable, and that match stays as text.
            int id = getResources().getIdentifier(matcher.group(), "drawable", getContext().getPackageName());
            if (id == 0) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(getContext(), id);
            // An ImageSpan draws its drawable within the drawable's bounds, so without this call
            // the picture would have no size.
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
    }

    /**
     * Shows text with its face codes as pictures. The faces are drawn still (first frame), so
     * handler and isGif, which would drive an animation, change nothing.
     */
    public void setSpanText(Handler handler, String text, boolean isGif) {
        if (text == null) {
            setText(null);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int size = (int) (getTextSize() * 1.3f);
        Matcher matcher = FaceData.EMOTION_URL.matcher(text);
        while (matcher.find()) {
            // Codes missing from the map are left as written text.
            Integer drawableId = FaceData.gifFaceInfo.get(matcher.group());
            if (drawableId == null) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
    }
}
