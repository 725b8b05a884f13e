/*
 * Splits the face table into pages of 21 faces and builds one FaceFragment per page, passing it
 * the page index and the page size.
 */
package com.evvirio.bpm.common.widget.inputface;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FaceFragmentAdapter extends FragmentPagerAdapter {
    private int mCount = 0;     //总共有多少页
    private int mNum = 21;      //表情图片的pageSize

    public FaceFragmentAdapter(FragmentManager fm) {
        super(fm);
        //计算总共有多少页
        mCount = (int)Math.ceil(FaceConfig.getInstance().getSize() * 1.0 / mNum);
    }

    @Override
    public Fragment getItem(int position) {
        return FaceFragment.newInstance(position, mNum);
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
