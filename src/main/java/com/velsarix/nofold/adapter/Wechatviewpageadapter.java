/*
 * Feeds a ViewPager one WechatmomentslistFragment per classify entry, each built from the entry at
 * its position.
 */
package com.velsarix.nofold.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velsarix.nofold.entity.Materialtypeentity;
import com.velsarix.nofold.view.sonview.material.WechatmomentslistFragment;

import java.util.List;

/**
 * One material list a classify.
 */
public class Wechatviewpageadapter extends FragmentPagerAdapter {
    private final List<Materialtypeentity.InfoBean> info;

    public Wechatviewpageadapter(FragmentManager fm, List<Materialtypeentity.InfoBean> info) {
        super(fm);
        this.info = info;
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment is made from the classify entry at this position.
        return WechatmomentslistFragment.getInstance(info.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a crash.
        return info == null ? 0 : info.size();
    }
}
