package com.obneno.ring.bizzaroplus.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obneno.ring.bizzaroplus.R;

public class SleepDetailFragment extends BaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    public static SleepDetailFragment newInstance() {
        return new SleepDetailFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sleep_detail;
    }

    @Override
    protected void init() {
        tvTitle.setText(getString(R.string.sleep_detail));
    }

    @OnClick(R.id.ll_back)
    public void onClick(View view) {
        popFragment();
    }
}
