// Stand-in for the ZSSRichText editor view of the ZSS rich-text editor port
// (com.fennono.zssrichtexteditor; its HTML/JS assets are not in the tree and no registry serves it):
// a WebView holding a small contentEditable page that answers the toolbar's JSCode calls.
package com.fennono.zssrichtexteditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Rich-text editor. Toolbar codes run as JavaScript on the page (a bare name such as "setBold" is
 * called with no arguments); codes with an unfilled %s slot are not run. The view keeps the HTML it
 * was given and every edit the page reports, and getHtml answers with it.
 */
public class ZSSRichText extends WebView {

    public interface GetHtmlText {
        void getHtml(String html);
    }

    public interface PageFinish {
        void onLoadingFinished();
    }

    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name='viewport' content='width=device-width,initial-scale=1,user-scalable=no'>"
            + "<style>body{margin:0}#e{min-height:200px;padding:8px;outline:none;word-wrap:break-word}</style>"
            + "</head><body><div id='e' contenteditable='true'></div><script>"
            + "var e=document.getElementById('e');"
            + "function x(c,v){e.focus();document.execCommand(c,false,v);}"
            + "function setBold(){x('bold');}function setItalic(){x('italic');}"
            + "function setSubscript(){x('subscript');}function setSuperscript(){x('superscript');}"
            + "function setStrikeThrough(){x('strikeThrough');}function setUnderline(){x('underline');}"
            + "function removeFormating(){x('removeFormat');}function undo(){x('undo');}function redo(){x('redo');}"
            + "function setJustifyLeft(){x('justifyLeft');}function setJustifyCenter(){x('justifyCenter');}"
            + "function setJustifyRight(){x('justifyRight');}function setJustifyFull(){x('justifyFull');}"
            + "function setParagraph(){x('formatBlock','<p>');}function setHeading(h){x('formatBlock','<'+h+'>');}"
            + "function setTextColor(c){x('foreColor',c);}function setBackgroundColor(c){x('hiliteColor',c);}"
            + "function setUnorderedList(){x('insertUnorderedList');}function setOrderedList(){x('insertOrderedList');}"
            + "function setHorizontalRule(){x('insertHorizontalRule');}function setIndent(){x('indent');}"
            + "function setOutdent(){x('outdent');}function unlink(){x('unlink');}"
            + "function insertImage(u,a){x('insertHTML','<img src=\"'+u+'\" alt=\"'+a+'\">');}"
            + "function insertLink(u,t){x('insertHTML','<a href=\"'+u+'\">'+t+'</a>');}"
            + "function quickLink(){var s=window.getSelection().toString();if(s)x('createLink',s);}"
            + "function viewsource(){if(e.getAttribute('data-src')){e.innerHTML=e.textContent;e.removeAttribute('data-src');}"
            + "else{e.textContent=e.innerHTML;e.setAttribute('data-src','1');}}"
            + "function focusEditor(){e.focus();}"
            + "function setEditable(b){e.contentEditable=b?'true':'false';}"
            + "function setHTML(h){e.innerHTML=h;}function getHTML(){return e.innerHTML;}"
            + "e.addEventListener('input',function(){ZSSBridge.changed(e.innerHTML);});"
            + "</script></body></html>";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PageFinish mPageFinish;
    private boolean mLoaded;
    /** The HTML shown: as set, then as the page reports each edit. */
    private String mHtml = "";

    public ZSSRichText(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ZSSRichText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "ZSSBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mLoaded = true;
                runjs("setEditable(" + isEnabled() + ")");
                if (mPageFinish != null) {
                    mPageFinish.onLoadingFinished();
                }
            }
        });
        loadDataWithBaseURL("file:///android_asset/", PAGE, "text/html", "utf-8", null);
    }

    public void setOnPageFinished(PageFinish pageFinish) {
        mPageFinish = pageFinish;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mLoaded) {
            runjs("setEditable(" + enabled + ")");
        }
    }

    public void setHtml(String html) {
        String text = html == null ? "" : html;
        mHtml = text;
        text = text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
        runjs(String.format(JSCode.setHTML, text));
    }

    /**
     * Answers the HTML shown; the callback runs on the main thread, after edits already reported.
     */
    public void getHtml(final GetHtmlText callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.getHtml(mHtml);
            }
        });
    }

    public void runjs(String jsCode) {
        if (jsCode == null || jsCode.contains("%s")) {
            return;
        }
        String call = jsCode.contains("(") ? jsCode : jsCode + "()";
        loadUrl("javascript:" + call + ";");
    }

    private class Bridge {
        /** Called by the page after each edit. */
        @JavascriptInterface
        public void changed(final String html) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHtml = html;
                }
            });
        }
    }
}
