// Stand-in for com.jude:rollviewpager (not served by a registry): the page-indicator contract.
package com.jude.rollviewpager;

/**
 * Indicator shown over a RollPagerView: told the page count once, then the current page.
 */
public interface HintView {

    void initView(int length, int gravity);

    void setCurrent(int current);
}
