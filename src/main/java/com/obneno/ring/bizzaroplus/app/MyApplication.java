package com.obneno.ring.bizzaroplus.app;

import android.app.Application;
import android.content.Intent;

import com.obneno.ring.bizzaroplus.model.UserModel;
import com.obneno.ring.bizzaroplus.service.BluetoothLeService;
import com.obneno.ring.bizzaroplus.utils.SPUtils;

import org.litepal.LitePal;

/**
 * Opens the database, starts the band's service and keeps the logged-in user's model.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private UserModel userModel;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        startService(new Intent(this, BluetoothLeService.class));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    /**
     * Logs out: the user model and the server token are dropped.
     */
    public void exitApp() {
        userModel = null;
        SPUtils.remove(this, "token");
    }
}
