/*
 * Exposes SegmentedControlView to React under the name SegmentedControlAndroid. The values prop
 * fills the segments. A listener added in addEventEmitters turns each selection change into a
 * SegmentedControlEvent queued on the UIManager's event dispatcher. The dispatcher delivers that
 * event to JavaScript as topChange, carrying selectedSegmentIndex for the view's tag.
 */
package com.evvirio.bpm.react.view;

import android.os.SystemClock;

import com.evvirio.bpm.react.ReactUtils;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

import javax.annotation.Nullable;

public class SegmentedControlViewManager extends SimpleViewManager<SegmentedControlView> {

    @Override
    public String getName() {
        return "SegmentedControlAndroid";
    }

    @Override
    protected SegmentedControlView createViewInstance(ThemedReactContext themedReactContext) {
        SegmentedControlView segment = new SegmentedControlView(themedReactContext);
        return segment;
    }

    @ReactProp(defaultInt = 0, name = "selectedIndex")
    public void setSelectedIndex(final SegmentedControlView view, int selectedIndex){
    }

    @ReactProp(name = "values")
    public void setValues(final SegmentedControlView view, ReadableArray values) {
        // A null array leaves the current segments as they are.
        if (values == null) {
            return;
        }
        String[] items = ReactUtils.toStringArray(values);
        // Each new values array resets the selection to the first segment; for example [A, B, C]
        // shows three segments with A selected.
        view.setItems(items, 0);
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final SegmentedControlView view) {
        super.addEventEmitters(reactContext, view);

        // The dispatcher is looked up once per view and captured by the listener, which may fire
        // many times.
        final EventDispatcher mEventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        view.setOnItemChangeListener(new SegmentedControlView.OnItemChangeListener() {
            @Override
            public void onChanged(SegmentedControlView v, int selectedIndex) {
                // v.getId() is the view's React tag, so the event reaches the component that owns
                // this control.
                mEventDispatcher.dispatchEvent(new SegmentedControlEvent(v.getId(), SystemClock.uptimeMillis(), selectedIndex));
            }
        });
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Returns the inherited map unchanged; no extra bubbling event names are added here.
        return super.getExportedCustomBubblingEventTypeConstants();
    }

    /**
     * Carries the chosen index from the native change listener to JavaScript.
     */
    class SegmentedControlEvent extends Event<SegmentedControlEvent> {
        private int selectIndex;

        public SegmentedControlEvent(int viewTag, long timestampMs, int index) {
            super(viewTag);
            selectIndex = index;
        }

        @Override
        public String getEventName() {
            return "topChange";
        }

        @Override
        public void dispatch(RCTEventEmitter rctEventEmitter) {
            // The payload has a single field; for example, choosing the third segment sends
            // selectedSegmentIndex 2.
            WritableNativeMap event = new WritableNativeMap();
            event.putInt("selectedSegmentIndex", selectIndex);
            rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
        }
    }
}
