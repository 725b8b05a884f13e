/*
 * Title bar that builds itself in code from custom XML attributes: a left button, a right button
 * and a centred title inside a RelativeLayout. The constructor reads eleven attributes and creates
 * the three views. It places both buttons at the bottom edge, pushing the right one across with a
 * margin taken from the screen width. It then routes both buttons to one shared click listener.
 * Only the two-argument constructor exists, so the bar can be inflated from XML but not created
 * from a Context alone.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

public class CLJRelativeBar extends RelativeLayout {

    private int leftTextColor;
    private Drawable leftBackground;
    private String leftText;
    private float leftTextSize;

    private int rightTextColor;
    private Drawable rightBackground;
    private String rightText;
    private float rightTextSize;

    private float titleTextSize;
    private int titleTextColor;
    private String titleText;
    private Button leftButton;
    private Button rightButton;
    private TextView tvTitle;
    private LayoutParams leftParams;
    private LayoutParams rightParams;
    private LayoutParams titleParams;

    public interface CLJRelativeBarClickListener{
        public void leftClick();
        public void rightClick();
    }

    public CLJRelativeBarClickListener listener;
    public void setOnCLJRelativeBarClickListener(CLJRelativeBarClickListener listener){
        this.listener = listener;
    }

    public CLJRelativeBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, which sets the right button's start margin below.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CLJRelativeBar);

        // Attributes are read by position in R.styleable.CLJRelativeBar: 0 to 2 are title text,
        // size and colour, 3 to 6 the left button, and 7 to 10 the right button. A missing colour
        // falls back to 0, which is fully transparent, and a missing size falls back to 0.
        leftTextColor = typedArray.getColor(3, 0);
        leftBackground = typedArray.getDrawable(4);
        leftText = typedArray.getString(5);
        leftTextSize = typedArray.getDimension(6, 0);

        rightTextColor = typedArray.getColor(7, 0);
        rightBackground = typedArray.getDrawable(8);
        rightText = typedArray.getString(9);
        rightTextSize = typedArray.getDimension(10, 0);

        titleTextSize = typedArray.getDimension(1, 0);
        titleTextColor = typedArray.getColor(2, 0);
        titleText = typedArray.getString(0);

        // Must come after every read, since a recycled TypedArray can no longer be used.
        typedArray.recycle();

        leftButton = new Button(context);
        rightButton = new Button(context);
        tvTitle = new TextView(context);

        leftButton.setTextColor(leftTextColor);
        leftButton.setBackground(leftBackground);
        leftButton.setText(leftText);
        // getDimension returns pixels, so sizes are applied in pixel units.
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);

        rightButton.setTextColor(rightTextColor);
        rightButton.setBackground(rightBackground);
        rightButton.setText(rightText);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

        tvTitle.setTextColor(titleTextColor);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tvTitle.setText(titleText);
        tvTitle.setGravity(Gravity.CENTER);

        leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which switches on this verb rule.
        leftParams.addRule(ALIGN_PARENT_BOTTOM,-1);
        this.addView(leftButton,leftParams);

        rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_BOTTOM,-1);
        // Places the right button's start edge 230 px short of the screen width, so on a 1080 px
        // screen it starts at 850 px. This lines up only when the bar spans the full screen width.
        rightParams.setMarginStart(width-230);
        this.addView(rightButton,rightParams);

        titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        // The title fills the bar's height and is centred in the parent, and its CENTER gravity
        // then centres the text within that height.
        titleParams.addRule(CENTER_IN_PARENT,-1);
        this.addView(tvTitle,titleParams);


        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be set through setOnCLJRelativeBarClickListener before either
                // button is tapped, because it is called directly.
                listener.leftClick();
            }
        });


        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.rightClick();
            }
        });

    }

    public void setLeftIsVisable(boolean flag){
        if(flag){
            leftButton.setVisibility(VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            leftButton.setVisibility(GONE);
        }
    }

    public void setCLJBackGround(int resID){
        this.setBackgroundResource(resID);
    }

    public void setCLJBarTitle(String text){
        tvTitle.setText(text);
    }
}
