/*
 * Static helpers for fastjson objects from login responses. parseAppConfig looks for an appConfig
 * object at the top level or under user and binds it to AppConfig. convertNav reshapes a nav array
 * into an appConfig.main list. It adds a menu value from selectedScheme only when no menu tab is
 * already stored in SystemShare_.
 */
package com.evvirio.bpm.login.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.SystemShare_;
import com.evvirio.bpm.model.AppConfig;

import org.apache.commons.lang.StringUtils;

public class AppConfigDao {
    public static AppConfig parseAppConfig(JSONObject resultJsonObj) {
        JSONObject appConfigJsonObj = null;
        // A top-level appConfig key wins even when its value is null; user is then not consulted
        // and the method returns null.
        if (resultJsonObj.containsKey("appConfig")) {
            appConfigJsonObj = resultJsonObj.getJSONObject("appConfig");   //获取appConfig对象
        } else if (resultJsonObj.containsKey("user")) {
            JSONObject userJsonObj = resultJsonObj.getJSONObject("user");
            if (userJsonObj != null) {
                appConfigJsonObj = userJsonObj.getJSONObject("appConfig");
            }
        }
        if (appConfigJsonObj == null || appConfigJsonObj.isEmpty()) {
            return null;
        }
        // Round-trips through a JSON string so fastjson binds the fields onto AppConfig by
        // property name.
        return JSON.parseObject(appConfigJsonObj.toJSONString(), AppConfig.class);
    }

    public static JSONObject convertNav(JSONObject jsonObject) {
        JSONArray navArray = jsonObject.getJSONArray("nav");
        JSONArray mainArray = new JSONArray();
        JSONObject mainJsonObject = new JSONObject();
        JSONObject appConfigJsonObject = new JSONObject();
        JSONObject propsObject = new JSONObject();
        int idx = 0;
        for (Object item : navArray) {
            JSONObject js = (JSONObject) item;
            JSONObject clj_js = new JSONObject();
            propsObject = js.getJSONObject("properties");
            // itemAttribute records each entry's position: 0 for the first nav item, 1 for the
            // next, and so on. objectName and type both copy the source type, and version copies
            // the source id.
            clj_js.put("itemAttribute", idx++);
            clj_js.put("objectName", js.getString("type"));
            clj_js.put("describe", js.getString("describe"));
            clj_js.put("type", js.getString("type"));
            // properties is stored as a JSON string, not a nested object; each nav item needs a
            // properties object, since a missing one leaves propsObject null and this call throws.
            clj_js.put("properties", propsObject.toJSONString());
            if (js.containsKey("modelName")) {
                clj_js.put("moduleName", js.getString("modelName"));
            }
            clj_js.put("url", js.getString("url"));
            clj_js.put("iconType", js.getString("icon"));
            clj_js.put("version", js.getString("id"));
            mainArray.add(clj_js);
        }
        mainJsonObject.put("main", mainArray);
        final SystemShare_ systemShare = new SystemShare_(LiveBosApplication.getApplication());
        String tabName = systemShare.menu().get();
        // menu is set only when the stored menu preference is empty, so an existing selection is
        // not replaced by selectedScheme.
        if (StringUtils.isEmpty(tabName)) {
            mainJsonObject.put("menu", jsonObject.getString("selectedScheme"));
        }
        appConfigJsonObject.put("appConfig", mainJsonObject);
        return appConfigJsonObject;
    }
}
