package com.evvirio.bpm.object.fragment;

import com.evvirio.bpm.common.fragment.BaseFragment;

import org.androidannotations.annotations.EFragment;

/**
 * Page for app items of type ExPage/exPage/Chart/lbChart (AppFragmentFactory). The tree holds no
 * code for its content; it only takes the item arguments that AppFragmentFactory sets.
 */
@EFragment
public class ExPageFragment extends BaseFragment {
}
