/*
 * Gives typed, named access to the app's default SharedPreferences: each reader method returns a
 * field object for one key with the default used when that key is absent, and edit() returns a
 * DataShareEditor_ whose methods return writer fields for the same keys. A read goes through the
 * field's get; a write chains the editor's fields, each put returning the editor, and nothing is
 * saved until the editor's apply is called. Every key string appears twice, once in each half, and
 * must match the other half and DataShare exactly, or reads and writes land on different entries.
 */
package com.evvirio.bpm.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evvirio.bpm.app.R;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * 自动生成指定数据层
 */
public final class DataShare_ extends SharedPreferencesHelper {
    /**
     * Opens the default preferences file for the context, the same one PreferenceManager-based
     * settings screens use, so values set there are seen here under the same keys.
     */
    public DataShare_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Each call starts a new editor over the same preferences; changes made through separate
     * editors are independent until each is applied.
     */
    public DataShareEditor_ edit() {
        return new DataShareEditor_(getSharedPreferences());
    }

    // 允许刷新
    public BooleanPrefField allowWorkflowRefresh() {
        // A field is created on every call and holds only the key and default; the value is
        // fetched from SharedPreferences when get is called, so a field never holds a stale copy.
        return booleanField("allowWorkflowRefresh", false);
    }

    // 工作流id
    public StringPrefField workflowId() {
        return stringField("workflowId", "");
    }

    // 工作流结果
    public BooleanPrefField workflowResult() {
        return booleanField("workflowResult", false);
    }

    // 图案锁
    public BooleanPrefField showLock() {
        return booleanField("showLock", false);
    }

    // 图案锁
    public StringPrefField lock() {
        return stringField("lock", "");
    }

    // 忽略图案锁
    public BooleanPrefField stopShowLock() {
        return booleanField("stopShowLock", false);
    }

    // 自动更新
    public BooleanPrefField openAutoUpdate() {
        return booleanField("openAutoUpdate", true);
    }

    public BooleanPrefField settingNotifyVoice() {
        return booleanField("settingNotifyVoice", true);
    }

    public BooleanPrefField settingNotifyVibrate() {
        return booleanField("settingNotifyVibrate", true);
    }

    // 主题模板
    public IntPrefField theme() {
        return intField("theme", R.style.blue_theme);
    }

    // 表单模式
    public IntPrefField formType() {
        return intField("formType", 0);
    }

    public BooleanPrefField themeChange() {
        return booleanField("themeChange", false);
    }

    // 表情主题
    public StringPrefField showFace() {
        return stringField("showFace", "default");
    }

    public StringPrefField desKey() {
        return stringField("desKey", "apexsoft");
    }

    public StringPrefField xmppDocIP() {
        return stringField("xmppDocIP", "");
    }

    public StringPrefField xmppDomain() {
        return stringField("xmppDomain", "");
    }

    public StringPrefField introRight() {
        return stringField("introRight", "");
    }

    public StringPrefField introUrl() {
        return stringField("introUrl", "");
    }

    public StringPrefField introName() {
        return stringField("introName", "");
    }

    public BooleanPrefField CCSwitch() {
        return booleanField("CCSwitch", false);
    }

    /**
     * Writer half; its constructor is package-private, so outside code gets one only through
     * edit(). The type parameter makes every field's put return this editor, which is what allows
     * chained writes.
     */
    public static final class DataShareEditor_ extends EditorHelper<DataShareEditor_> {
        DataShareEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        // 允许刷新
        public BooleanPrefEditorField<DataShareEditor_> allowWorkflowRefresh() {
            // Editor fields carry no default; defaults matter only when reading, through the
            // reader methods above.
            return booleanField("allowWorkflowRefresh");
        }

        // 工作流id
        public StringPrefEditorField<DataShareEditor_> workflowId() {
            return stringField("workflowId");
        }

        // 工作流结果
        public BooleanPrefEditorField<DataShareEditor_> workflowResult() {
            return booleanField("workflowResult");
        }

        // 图案锁
        public BooleanPrefEditorField<DataShareEditor_> showLock() {
            return booleanField("showLock");
        }

        // 图案锁
        public StringPrefEditorField<DataShareEditor_> lock() {
            return stringField("lock");
        }

        // 忽略图案锁
        public BooleanPrefEditorField<DataShareEditor_> stopShowLock() {
            return booleanField("stopShowLock");
        }

        // 自动更新
        public BooleanPrefEditorField<DataShareEditor_> openAutoUpdate() {
            return booleanField("openAutoUpdate");
        }

        public BooleanPrefEditorField<DataShareEditor_> settingNotifyVoice() {
            return booleanField("settingNotifyVoice");
        }

        public BooleanPrefEditorField<DataShareEditor_> settingNotifyVibrate() {
            return booleanField("settingNotifyVibrate");
        }

        // 主题模板
        public IntPrefEditorField<DataShareEditor_> theme() {
            // Stored as an int, so it must be read back through the IntPrefField from theme();
            // SharedPreferences throws ClassCastException when a key is read as a different type
            // than it was written.
            return intField("theme");
        }

        // 表单模式
        public IntPrefEditorField<DataShareEditor_> formType() {
            return intField("formType");
        }

        public BooleanPrefEditorField<DataShareEditor_> themeChange() {
            return booleanField("themeChange");
        }

        // 表情主题
        public StringPrefEditorField<DataShareEditor_> showFace() {
            return stringField("showFace");
        }

        public StringPrefEditorField<DataShareEditor_> desKey() {
            return stringField("desKey");
        }

        public StringPrefEditorField<DataShareEditor_> xmppDocIP() {
            return stringField("xmppDocIP");
        }

        public StringPrefEditorField<DataShareEditor_> xmppDomain() {
            return stringField("xmppDomain");
        }

        public StringPrefEditorField<DataShareEditor_> introRight() {
            return stringField("introRight");
        }

        public StringPrefEditorField<DataShareEditor_> introUrl() {
            return stringField("introUrl");
        }

        public StringPrefEditorField<DataShareEditor_> introName() {
            return stringField("introName");
        }

        public BooleanPrefEditorField<DataShareEditor_> CCSwitch() {
            // A new preference needs a reader method, an editor method with the same key string,
            // and a matching entry in DataShare.
            return booleanField("CCSwitch");
        }
    }

}
