/*
 * Pager adapter that pairs a fixed list of SigningChildFragment pages with a parallel list of
 * SigningDatil records, whose address names become the tab titles, while the page count comes from
 * the fragment list.
 */
package com.evvirio.bpm.sign.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvirio.bpm.sign.fragment.SigningChildFragment;
import com.evvirio.bpm.sign.model.SigningDatil;

import java.util.ArrayList;

/**
 *
 * 功能描述　: 二级页面适配器
 *
 */
public class SignPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<SigningChildFragment> mFragments = new ArrayList<>();
    private ArrayList<SigningDatil>signingDate;
    public SignPagerAdapter(FragmentManager fm, ArrayList<SigningChildFragment> fragments,ArrayList<SigningDatil>datas) {
        super(fm);
        this.mFragments = fragments;
        this.signingDate = datas;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles index the data list by page position, so it needs at least as many entries as
        // there are fragments.
        return signingDate.get(position) .getAddrName();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

}
