/*
 * Resolves image sources met by Html.fromHtml into scaled face drawables, and returns null for any
 * source that does not contain a face gif path.
 */
package com.evvirio.bpm.common.widget.inputface;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.ImageConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Html 匹配表情图片地址并且返回对应的Drawable资源
 */
public class ConvertFaceFormHtml implements Html.ImageGetter {
    @Override
    public Drawable getDrawable(String source) {
        // The lazy group takes the shortest name before the first ".gif" that follows the face
        // path.
        Pattern pattern = Pattern.compile("/feed/images/face/(.*?)\\.gif");
        Matcher matcher = pattern.matcher(source);

        while (matcher.find()) {
            int matchCount = matcher.groupCount();
            if (matchCount >= 1) {
                // The captured name gets the lbdface prefix to form the icon key, so a source
                // ending in /feed/images/face/01.gif gives the key lbdface01.
                String key = "lbdface" + matcher.group(1);
                Drawable drawable = LiveBosApplication.getApplication().getResources().getDrawable(ImageConfig.getIcon(key));
                // The face is drawn at two thirds of its intrinsic size, so a 36 by 36 image gets
                // 24 by 24 bounds.
                drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / 1.5), (int) (drawable.getIntrinsicHeight() / 1.5));
                return drawable;
            }
        }
        return null;
    }
}
