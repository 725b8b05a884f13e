/*
 * Registers CalendarView with React Native and maps five JS props onto its setters, and exports
 * the native date change event as the onDateChange prop. createViewInstance reads two fallback
 * colors from resources into fields shared by every view this manager creates, and the two color
 * setters use them whenever the prop is null or -1. The color setters therefore depend on at least
 * one view having been created first.
 */
package com.evvirio.soft.react.calendarslide;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * @describe 继承SimpleViewManager 将原生的CalendarView暴露给RN，负责实例化视图并暴露属性
 * @update getExportedCustomDirectEventTypeConstants方法将原生层的日期变化事件暴露给JS层
 */

public class RNCalendarViewPageManager extends SimpleViewManager<CalendarView> {

    /**
     * @param PROP_daySelectColor              设置日期选中颜色
     * @param PROP_daySelectBorderColor        设置日期选中边框颜色
     * @param PROP_daySelectBorderWidth        设置日期选中边框宽度
     * @param PROP_defaultDay                  设置选中日期
     * @param PROP_isShowYear                  是否显示年份
     */
    public static final String PROP_daySelectColor = "daySelectColor";
    public static final String PROP_daySelectBorderColor =
            "daySelectBorderColor";
    public static final String PROP_daySelectBorderWidth =
            "daySelectBorderWidth";
    public static final String PROP_defaultDay = "defaultDay";
    /**
     * isShowYear falls back to false when the prop is absent.
     */
    public static final String PROP_isShowYear = "isShowYear";

    // 颜色属性为-1时使用的默认颜色
    private int mDayViewSelectColor;
    /**
     * Both fallback fields are overwritten on each view creation, always with the same resource
     * values.
     */
    private int mDayViewSelectBorderColor;

    @Override
    public String getName() {
        // JS looks up the native component by this name.
        return "RNCalendarViewPage";
    }

    /**
     * @param reactContext
     * @return 新的CalendarView实例
      */
    @Override
    protected CalendarView createViewInstance(final ThemedReactContext reactContext) {


        mDayViewSelectColor = reactContext.getResources().getColor(R.color.c_button);
        mDayViewSelectBorderColor = reactContext.getResources().getColor(R.color.c_borderColor);

        return new CalendarView(reactContext);
    }

    @ReactProp(name = PROP_isShowYear, defaultBoolean = false)
    public void setIsShowYear(final CalendarView view, @Nullable boolean isShow) {
        view.showYear(isShow);
    }

    @ReactProp(name = PROP_daySelectColor, customType = "Color")
    public void setDaySelectColor(final CalendarView view, @Nullable Integer color) {
        // No default is declared here, so an unset or cleared prop arrives as null; null and -1
        // both fall back to the resource color.
        view.setDayViewSelectColor(color == null || color == -1 ? mDayViewSelectColor : color);
    }

    @ReactProp(name = PROP_daySelectBorderColor, defaultInt = -1, customType = "Color")
    public void setDaySelectBorderColor(final CalendarView view,
                                        @Nullable Integer color) {
        // Same fallback rule as the fill color, using the border resource color.
        view.setDayViewSelectBorderColor(color == null || color == -1 ? mDayViewSelectBorderColor :
                color);
    }

    @ReactProp(name = PROP_daySelectBorderWidth, defaultInt = 0)
    public void setDaySelectBorderWidth(final CalendarView view, @Nullable int width) {
        // The integer width is widened to the float used for the ring's stroke.
        view.setDayViewSelectBorderWidth(width);
    }

    @ReactProp(name = PROP_defaultDay)
    public void setDefaultDay(final CalendarView view, @Nullable String day) {
        // The string is forwarded unchanged, including null when the prop is cleared.
        view.setMonthView(day);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Native events dispatched as topDateChange are delivered to the JS onDateChange callback
        // of this component.
        return MapBuilder.builder()
                .put("topDateChange", MapBuilder.of("registrationName", "onDateChange"))
                .build();
    }
}
