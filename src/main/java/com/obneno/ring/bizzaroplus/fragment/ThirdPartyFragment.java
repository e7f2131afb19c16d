package com.obneno.ring.bizzaroplus.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obneno.ring.bizzaroplus.R;

/**
 * Third-party services: the WeRun row registers the band with WeChat's WeRun.
 */
public class ThirdPartyFragment extends BaseFragment {
    /**
     * True while WerunApi's requests are under way, so a second tap starts no second registration.
     */
    public static boolean isWerunGetting = false;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    public static ThirdPartyFragment newInstance() {
        return new ThirdPartyFragment();
    }

    @Override
    protected int getResourceId() {
        return R.layout.fragment_third_party;
    }

    @Override
    protected void init() {
        tvTitle.setText(getString(R.string.third_party));
    }

    @OnClick({R.id.ll_back, R.id.rl_werun})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                popFragment();
                break;
            case R.id.rl_werun:
                if (!isWerunGetting) {
                    mainActivity.werunRegister();
                }
                break;
        }
    }
}
