package com.obneno.ring.bizzaroplus.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obneno.ring.bizzaroplus.R;

public class SportDetail2Fragment extends BaseFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    public static SportDetail2Fragment newInsatnce() {
        return new SportDetail2Fragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_sport_detail;
    }

    @Override
    protected void init() {
        tvTitle.setText(getString(R.string.sport_detail));
    }

    @OnClick(R.id.ll_back)
    public void onClick(View view) {
        popFragment();
    }
}
