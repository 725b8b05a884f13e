/*
 * Builds the title row: a "<" button, a centred month label filling the remaining width, and a ">"
 * button, all c_yearHeight tall. The buttons call the previous and next listeners, and do nothing
 * until those are set.
 */
package com.evvirio.soft.react.calendarslide;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CalendarYear extends LinearLayout {

    private int mCellHeight;
    private String[] mWeekDesc;
    private OnPreMonthListener mPreListener;
    private OnNextMonthListener mNextListener;
    private TextView mYear;

    public CalendarYear(Context context) {
        super(context);

        init(context);
    }

    public CalendarYear(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CalendarYear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mCellHeight = context.getResources().getDimensionPixelSize(R.dimen.c_yearHeight);
        mWeekDesc = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        setBackgroundColor(Color.WHITE);
        addButton();
    }

    /**
     * The order of the addView calls sets the left-to-right order. createButton adds each button
     * itself, so the label is added between the two buttons.
     */
    private void addButton() {
        Button button = createButton("<");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPreListener != null) {
                    mPreListener.preChange();
                }
            }
        });
        mYear = new TextView(getContext());
        mYear.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the label all the space the wrap-content buttons leave.
        addView(mYear, new LayoutParams(0, mCellHeight, 1));
        button = createButton(">");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNextListener != null) {
                    mNextListener.nextChange();
                }
            }
        });
    }

    /**
     * The text is shown as given; the caller supplies the formatted year-month.
     */
    public void setText(String date) {
        mYear.setText(date);
    }

    public void setPreListener(OnPreMonthListener preListener) {
        this.mPreListener = preListener;
    }

    public void setNextListener(OnNextMonthListener nextListener) {
        this.mNextListener = nextListener;
    }

    private Button createButton(String text) {
        Button button = new Button(getContext());
        button.setBackgroundResource(R.drawable.c_buttonbg);
        button.setText(text);
        button.setPadding(0, 0, 0, 0);
        button.setGravity(Gravity.CENTER);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, mCellHeight));
        return button;
    }

    public interface OnPreMonthListener {
        void preChange();
    }

    public interface OnNextMonthListener {
        void nextChange();
    }
}
