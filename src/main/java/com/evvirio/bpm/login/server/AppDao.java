/*
 * Saves the single configured server and its user as a JSON file, restores them into AppSession,
 * and resolves the app's storage folders. initAppSession reads the file through readServerConfig
 * and marks the session as set up only when a server could be rebuilt. deleteServer resets the
 * session and removes the file. saveServerConfig and readServerConfig both use getConfigFilePath,
 * so on a given device and OS level they reach the same file.
 */
package com.evvirio.bpm.login.server;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.evvirio.bpm.common.utils.FileUtil;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.ServerInfo;
import com.evvirio.bpm.model.UserInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppDao {

    public static void initAppSession(Context appContext) {
        ServerInfo currentServer = readServerConfig(appContext);
        // setSetting gets whether a server was loaded, so a missing or unreadable file leaves the
        // session unconfigured and its current server untouched.
        AppSession.getInstance().setSetting(currentServer != null);
        if (currentServer != null) {
            AppSession.getInstance().setCurrentServer(currentServer);
        }
    }

    public static void deleteServer(Context context) {
        // The session is reset first, and it is reset even when no file exists.
        AppSession.getInstance().reset();
        String configFilePath = getConfigFilePath(context);
        File file = new File(configFilePath);
        if (file.exists()) {
            FileUtil.deleteFile(file);
        }
    }

    public static String getConfigFilePath(Context context) {
        String packageName = context.getPackageName();
        String persistentRoot;
        // From API 23 onward, devices where isMIUI is false use the app-specific external files
        // folder. Other devices use a LiveBPM folder on mounted shared storage, or else under
        // /data/data/<package>. For example, a non-MIUI API 26 device gets <external files
        // dir>/app.json, with no LiveBPM folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isMIUI()) {
            persistentRoot = context.getExternalFilesDir("").getAbsolutePath();
        } else if (Environment.getExternalStorageState().equals("mounted")) {
            persistentRoot = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            persistentRoot = persistentRoot + File.separator + "LiveBPM";
        } else {
            persistentRoot = "/data/data/" + packageName;
            persistentRoot = persistentRoot + File.separator + "LiveBPM";
        }
        return persistentRoot + File.separator + "app.json";
    }

    public static boolean saveServerConfig(Context context, ServerInfo serverInfo) {
        String filePath=getConfigFilePath(context);
        final File configFile = new File(filePath);
        // Creates the parent folder on first save, because FileOutputStream fails when the folder
        // is missing.
        if (!configFile.getParentFile().exists()) {
            configFile.getParentFile().mkdirs();
        }
        BufferedOutputStream bos = null;
        try {
            // Writes the layout readServerConfig expects,
            // {"servers":[{appName,url,user:{uid,userId,userName,photoCode,lastLogin?}}],"lastIndex":0},
            // with exactly one server entry, so any earlier file content is replaced.
            JSONObject serversJson = new JSONObject();
            JSONArray arrayData = new JSONArray();
            JSONObject obj2 = new JSONObject();
            obj2.put("appName", serverInfo.getAppName());
            obj2.put("url", serverInfo.getUrl());
            UserInfo userInfo = serverInfo.getUser();
            JSONObject obj3 = new JSONObject();
            obj3.put("uid", userInfo.getUid());
            obj3.put("userId", userInfo.getUserId());
            obj3.put("userName", userInfo.getUserName());
            obj3.put("photoCode", userInfo.getPhotoCode());
            // lastLogin is written only when non-empty, and readServerConfig never reads it back.
            if (StringUtils.isNotEmpty(userInfo.getLastLogin())) {
                obj3.put("lastLogin", userInfo.getLastLogin());
            }
            obj2.put("user", obj3);
            arrayData.put(obj2);
            serversJson.put("servers", arrayData);
            serversJson.put("lastIndex", 0);
            String jsonStr = serversJson.toString();
            FileOutputStream fos = new FileOutputStream(configFile);
            bos = new BufferedOutputStream(fos);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            bos.write(jsonStr.getBytes());
            bos.flush();
            fos.close();
        } catch (Exception e) {
            // Any failure returns false, including a null user, a JSON error or an I/O error; the
            // finally block still closes the stream.
            e.printStackTrace();
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only after the write completed, so the result shows that it worked.
        return true;
    }

    public static ServerInfo readServerConfig(Context context) {
        String filePath=getConfigFilePath(context);
        final File configFile = new File(filePath);
        if (configFile.exists()) {
            // A read error leaves res empty, which the blank check below turns into a null result.
            String res = "";
            try {
                // readFileToString without a charset decodes with the platform default encoding.
                res = FileUtils.readFileToString(configFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtils.isNotBlank(res)) {
                try {
                    JSONObject serversJson = new JSONObject(res.toString());
                    JSONArray serversArray = serversJson.getJSONArray("servers");
                    if (serversArray.length() > 0) {
                        // Only the first server entry is read; lastIndex is ignored.
                        JSONObject serverJson = serversArray.getJSONObject(0);
                        // getString throws when a key is absent, so any missing field, photoCode
                        // included, makes the method return null through the catch.
                        String url = serverJson.getString("url");
                        String appName = serverJson.getString("appName");
                        JSONObject userJson = serverJson.getJSONObject("user");
                        String uid = userJson.getString("uid");
                        String userId = userJson.getString("userId");
                        String userName = userJson.getString("userName");
                        String photoCode = userJson.getString("photoCode");
                        if (url == null || appName == null || userId == null) {
                            return null;
                        }
                        ServerInfo serverInfo = new ServerInfo();
                        serverInfo.setAppName(appName);
                        serverInfo.setUrl(url);
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUid(uid);
                        userInfo.setUserId(userId);
                        userInfo.setUserName(userName);
                        // photoCode is copied only when the new UserInfo's getPhotoCode equals the
                        // empty string. A null from getPhotoCode throws and, through the catch,
                        // makes the method return null.
                        if(userInfo.getPhotoCode().equals("")){
                            userInfo.setPhotoCode(photoCode);
                        }
                        serverInfo.setUser(userInfo);
                        return serverInfo;
                    }
                } catch (Exception e) {
                    return null;
                }
            }
        }
        // Also reached when the file is absent or blank, or when the servers array has no entries.
        return null;
    }

    /**
     * 获取应用程序的LiveBPM目录,不存在时创建.
     * <p>
     * <pre>
     * 如果SDCard可以使用,路径为(SDCard根)/LiveBPM
     * 如果SDCard不可用,路径为"/data/data/(包名)/LiveBPM"
     * </pre>
     */
    public static String getApplicationDir(Context context) {
        String applicationDir;
        String packageName = context.getPackageName();
        String persistentRoot;
        // Unlike getConfigFilePath, this ignores the API level and isMIUI, so on newer devices the
        // two can resolve to different roots.
        if (Environment.getExternalStorageState().equals("mounted")) {
            persistentRoot = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            applicationDir = persistentRoot + "/LiveBPM";
        } else {
            persistentRoot = "/data/data/" + packageName;
            applicationDir = persistentRoot + "/LiveBPM";
        }
        File file = new File(applicationDir);
        if (!file.exists()) {
            // Creation is tried once, and the path is returned whether or not mkdirs succeeded.
            file.mkdirs();
        }
        return applicationDir;
    }

    /**
     * @Description: 在LiveBPM目录下创建dirname目录并返回目录路径
     */
    public static String createDir(Context context, String dirname) {
        String dirPath = getApplicationDir(context);
        // dirname is appended as given, so a value containing separators creates nested folders.
        File file = new File(dirPath + File.separator + dirname);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath();
    }

    /**
     * 判断是否是小米设备
     */
    public static boolean isMIUI() {
        // Compares Build.MANUFACTURER to one exact, case-sensitive string; any other casing
        // returns false.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

}
