/*
 * Card stack view that answers Pullable queries from an enclosing pull layout. Pull-down is always
 * refused, and pull-up is offered only when the cards below the scroll position fit within the
 * show height and the canPullUp switch is on.
 */
package com.evvirio.bpm.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evvirio.bpm.custom.rxtools.view.cardstack.RxCardStackView;

public class LBCardView extends RxCardStackView implements Pullable{

    /**
     * Checked last in canPullUp(), so setting it false blocks pull-up even when the cards fit.
     */
    private boolean  canPullUp=true;
    private  boolean canPullDown=true;
    public LBCardView(Context context) {
        super(context);
    }

    public LBCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public boolean isCanPullUp() {
        return canPullUp;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    public boolean isCanPullDown() {
        return canPullDown;
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    /**
     * Returns a fixed false, so a pull-down never starts from this view.
     */
    @Override
    public boolean canPullDown() {


        return false;
    }

    /**
     * Remaining height is the last card's bottom minus the scroll offset. A bottom of 2000 with
     * scrollY 1300 leaves 700, so with a show height of 800 this returns true. Empty or selected
     * stacks return false first, which also keeps getChildAt(-1) from running.
     */
    @Override
    public boolean canPullUp() {

        //没有卡片或已有卡片被选中时不可上拉
        if((getChildCount()==0?true:false)|(getSelectPosition()!=-1?true:false) )
        {
            return false;
        }
        int totalLenth=this.getChildAt(getChildCount()-1).getBottom();
        int scollHeight=getRxScrollDelegate().getViewScrollY();
        int dif= totalLenth-scollHeight ;
        //当总长度少于一屏卡片时不可滑动，需要拦截到外层进行上下滑动
        if(dif<=getShowHeight(

        )&&canPullUp)
        {
            return true;
        }
        return false;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);//设置父类不拦截触摸事件

        return super.dispatchTouchEvent(ev);

    }

}
