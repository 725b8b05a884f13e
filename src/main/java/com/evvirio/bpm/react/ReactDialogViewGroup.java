/*
 * A FrameLayout that stacks full-size overlay views above React content, each keyed by an integer
 * dialog ID. showDialog builds a view from an options map (only type 1, a form view, exists), tags
 * it with its ID, adds it as a child and records it in dialogs. The map and the child list have to
 * stay in step, so every removal goes through the overridden removeView, which also hides the
 * group once it is empty. initReact must run before a form dialog is shown, because createFormView
 * hands reactContext and reactProvider to the form.
 */
package com.evvirio.bpm.react;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evvirio.bpm.form.model.FormObject;
import com.evvirio.bpm.react.form.LBRCTFormView;
import com.evvirio.bpm.react.form.LBRCTFormView_;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;

public class ReactDialogViewGroup extends FrameLayout {
    /**
     * Maps each dialog ID to its view. The same ID is also stored as the view's tag, which lets
     * removeView and onBackPressed find the map entry.
     */
    private ArrayMap<Integer, View> dialogs = new ArrayMap<>();
    private ReactContext reactContext;
    private LBReactProvider reactProvider;

    public ReactDialogViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactDialogViewGroup(Context context) {
        this(context, null);
    }

    public void initReact(ReactContext context, LBReactProvider provider) {
        reactContext = context;
        reactProvider = provider;
    }

    public int showDialog(ArrayMap<String, Object> options) {
        try {
            // The options must hold an Integer "dialogID" and an Integer "type". A missing or
            // wrongly typed value throws during the cast or unboxing, is caught below, and the
            // method returns -1.
            int dlgID = (Integer) options.get("dialogID");
            View dlgView = createDialogView(options);
            if (dlgView != null) {
                dlgView.setTag(dlgID);
                // Makes the group visible again after removeView hid it because its last child was
                // removed.
                if (getVisibility() != View.VISIBLE)
                    setVisibility(View.VISIBLE);
                addView(dlgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                dialogs.put(dlgID, dlgView);
                return dlgID;
            }
        } catch (Exception e) {
        }
        return -1;
    }

    private View createDialogView(ArrayMap<String, Object> options) {
        int type = (Integer) options.get("type");
        // Any type other than 1 returns null, so showDialog adds nothing and returns -1.
        if (type == 1) {
            return createFormView(options);
        }
        return null;
    }

    public void closeDialogView(int dlgId) {
        int count = getChildCount();
        if (count > 0) {
            View view = dialogs.get(dlgId);
            if (view != null) {
                removeView(view);
                dialogs.remove(dlgId);
            }
        }
    }

    public LBRCTDialogInterface getDialog(int id) {
        View view = dialogs.get(id);
        if (view instanceof LBRCTDialogInterface) {
            return (LBRCTDialogInterface) view;
        }
        return null;
    }

    public void showDialogView(ArrayMap<String, Object> options, Callback callback) {
        int id = showDialog(options);
        // The callback runs only on success, so JavaScript hears nothing when the dialog could not
        // be created.
        if (id != -1) {
            callback.invoke(id);
        }
    }

    public void closeDialogView(ReactContext context, ArrayMap<String, Object> options) {
        int id = (Integer) options.get("dialogID");
        if (id != -1) {
            closeDialogView(id);
        }
    }

    public void reloadDialogView(int id, ReadableMap args) {
        View view = dialogs.get(id);
        if (view instanceof LBRCTDialogInterface) {
            LBRCTDialogInterface dialog = (LBRCTDialogInterface) view;
            // Views that do not implement LBRCTDialogInterface ignore reload requests.
            dialog.reload(args);
        }
    }

    private View createFormView(ArrayMap<String, Object> options) {
        FormObject formObject = (FormObject) options.get("form");
        List<String> items = (List<String>) options.get("items");
        LBRCTFormView formView = LBRCTFormView_.build(getContext());
        formView.setForm(formObject, items, reactContext, reactProvider);
        return formView;
    }

    public boolean onBackPressed() {
        if (getVisibility() == View.VISIBLE) {
            int count = getChildCount();
            if (count > 0) {
                // Only the topmost, most recently added child is considered. Returning true
                // consumes the back press, while false lets the caller handle it.
                View view = getChildAt(count - 1);
                if (view.getTag() instanceof Integer) {
                    Integer key = (Integer) view.getTag();
                    LBRCTDialogInterface dialog = getDialog(key);
                    if (dialog != null) {
                        dialogs.remove(key);
                        removeView(dialog.getView());
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void removeView(View view) {
        // Overridden so that every removal path also drops the map entry. Once no children remain,
        // the group becomes GONE until showDialog makes it visible again.
        if (view.getTag() instanceof Integer) {
            Integer key = (Integer) view.getTag();
            dialogs.remove(key);
        }
        super.removeView(view);
        int count = getChildCount();
        if (count == 0) {
            setVisibility(View.GONE);
        }
    }

    public void onActivityResult(int requestCode, int resultcode, Intent intent) {
    }
}
