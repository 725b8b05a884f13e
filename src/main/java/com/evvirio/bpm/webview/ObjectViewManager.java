/*
 * Routes a tapped app item to the screen that shows it, and opens workflow and news detail views.
 * showObject maps the item's type string through AppItemType.valueOf. News, workflow, notification
 * and feed items open ViewActivity_ on their own; QRScan opens the scanner; WebView opens
 * ViewActivity_ in a new task hosting the named web fragment. Any other type becomes a JSON config
 * that opens MenuActivity_ in app mode 0, or otherwise is handed to the activity's ObjectWebView.
 * The one shared instance keeps no other state.
 */
package com.evvirio.bpm.webview;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.main.MenuActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.AppItemType;
import com.evvirio.bpm.news.fragment.NewsDetailFragment_;
import com.evvirio.bpm.qr.QRScanActivity;

public class ObjectViewManager {
    private static ObjectViewManager one;
    
    /**
     * Creates the shared instance lazily on the first call and returns the same one afterwards.
     */
    public static ObjectViewManager getInstance(){
        if( one ==null )
            one = new ObjectViewManager();
        return one;
    }
    private ObjectViewManager(){}
    ///跳转到对应界面 参数
    public void showObject( Activity activity,AppItem appItem ){
        // Enum.valueOf throws IllegalArgumentException for a string that is not a constant name,
        // and NullPointerException for null, so the type must match an AppItemType exactly.
        AppItemType type = AppItemType.valueOf(appItem.getType());
        
        if( type == AppItemType.News || type == AppItemType.Workflow|| type == AppItemType.Notification || type == AppItemType.Feed ){
            ViewActivity_.intent(activity)
            .extra("type", 0)
            .extra("appitem", appItem)
            .extra("isAlone", true)
            .start();
        }else if( type==AppItemType.QRScan ){
            Intent it = new Intent(activity,
                    QRScanActivity.class);
            activity.startActivity(it);
        }else if( type == AppItemType.WebView ){
            ViewActivity_.intent(activity)
            .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .extra("type", 0)
            .extra("appitem", appItem)
            .extra("isAlone", true)
            .extra("className", "com.evvirio.bpm.qr.fragment.WebFragment_")
            .start();
        }else{
            // The JSON copies the item's type, name, description, icon type and attributes; it is
            // built in both modes but only read in the non-zero mode.
            JSONObject jobj = new JSONObject();
            jobj.put("type", appItem.getType() );
            jobj.put("objectName", appItem.getObjectName());
            jobj.put("describe", appItem.getDescribe());
            jobj.put("iconType", appItem.getIconType());
            jobj.put("itemAttribute",appItem.getItemAttribute());
            if( LiveBosApplication.getApplication().getAppMode() == 0 ){
                MenuActivity_.intent(activity).appItem(appItem).start();
            }else{
                // An activity that does not implement ObjectWebViewInterface gets nothing in this
                // mode.
                if(activity instanceof ObjectWebViewInterface){
                    ((ObjectWebViewInterface) activity).getObjectWebView().setObjectConfig(jobj.toString());
                }
            }
        }
    }
    ///查看流程具体内容
    public void showWorkflowDetail( Activity activity,String url ){
        // A fixed workflow config with viewDetail true and viewUrl set, so the receiving
        // ObjectWebView is asked for a detail view of that url.
        JSONObject jobj = new JSONObject();
        jobj.put("type", "Workflow" );
        jobj.put("objectName", "WF-MyTask");
        jobj.put("describe", "流程");
        jobj.put("iconType", "Process");
        jobj.put("viewDetail", true );
        jobj.put("viewUrl", url);
        if(activity instanceof ObjectWebViewInterface){
            ((ObjectWebViewInterface) activity).getObjectWebView().setObjectConfig(jobj.toString());
        }
    }
    
    ///查看新闻内容
    public void showNewsDetails( Activity activity,String url ){
        // The url is appended after '&' as further query parameters; for example "id=5" gives
        // "/UIProcessor?Table=tBlog&UIMode=UIMODE.NEWSBOARD.RECORD&id=5", a relative path.
        String sUrl = "/UIProcessor?Table=tBlog&UIMode=UIMODE.NEWSBOARD.RECORD&"+url;
        ViewActivity_.intent(activity)
        .extra("type", 1)
        .extra("className", NewsDetailFragment_.class.getName())
        .extra("url", sUrl)
        .start();
    }
}
