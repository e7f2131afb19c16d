/*
 * Hosts the two home cards in a two-page ViewPager and handles the toolbar icons: settings pushes
 * the settings screen, and share shows a three-item dialog that pushes a ShareFragment. The sport
 * and sleep fragments are created once in init and kept in fields, so the share dialog can read
 * their current figures. The first dialog item depends on the page showing at click time. Page 0
 * shares steps; page 1 shares sleep time, restless time and awake count.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obneno.ring.bizzaroplus.R;

/**
 * Home screen: the sport card and the sleep card as two pages, a settings button, and a share
 * button for the card on show, heart rate or blood pressure.
 */
public class HomePageFragment extends BaseFragment {

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Held so that the share dialog reads these exact instances. The adapter returns them instead
     * of building new ones.
     */
    private SportFragment sportFragment;
    private SleepFragment sleepFragment;

    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void init() {
        sportFragment = SportFragment.newInstance();
        sleepFragment = SleepFragment.newInstance();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 maps to the sleep card, and getCount limits positions
                // to 0 and 1.
                return position == 0 ? sportFragment : sleepFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @OnClick({R.id.iv_setting, R.id.iv_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_setting:
                pushFragment(SettingFragment.newInstance());
                break;
            case R.id.iv_share:
                // Captured at click time, so the dialog's first item and its callback agree even
                // if the page is swiped while the dialog is open.
                final boolean sport = viewPager.getCurrentItem() == 0;
                new MaterialDialog.Builder(getContext())
                        .items(getString(sport ? R.string.today_sport_steps : R.string.today_sleep_time),
                                getString(R.string.current_hr), getString(R.string.current_blood_pressure))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // which is the item's index: 0 is the card's own figure, 1 is
                                // heart rate, 2 is blood pressure. For example, on page 1, tapping
                                // item 0 sends TYPE_SLEEP with {sleep time, restless time, awake
                                // count}.
                                if (which == 0 && sport) {
                                    pushFragment(ShareFragment.newInstance(ShareFragment.TYPE_SPORT,
                                            new int[]{sportFragment.getSteps()}));
                                } else if (which == 0) {
                                    pushFragment(ShareFragment.newInstance(ShareFragment.TYPE_SLEEP,
                                            new int[]{(int) sleepFragment.getSleepTime(),
                                                    (int) sleepFragment.getRestlessTime(), sleepFragment.getAwakeCnt()}));
                                } else {
                                    // Heart rate and blood pressure are shared with a null data
                                    // array.
                                    pushFragment(ShareFragment.newInstance(which == 1 ? ShareFragment.TYPE_HEART
                                            : ShareFragment.TYPE_BLOODPRESSURE, null));
                                }
                            }
                        }).show();
                break;
        }
    }
}
