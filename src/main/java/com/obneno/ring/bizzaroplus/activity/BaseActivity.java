package com.obneno.ring.bizzaroplus.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base for the app's activities. Subclasses supply a layout id and an init() that runs once the
 * layout is set.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;

    protected abstract int getResourceId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getResourceId());
        init();
    }
}
