/*
 * Base for screens hosted in MainActivity. It inflates the layout a subclass names, binds its
 * views, and then calls the subclass's init once the activity exists. Network calls made through
 * sendRequest go into one lazily created CompositeSubscription, which onDestroy cancels along with
 * the view bindings. Navigation is delegated to the host activity, and materialDialog tracks at
 * most one loading dialog at a time.
 */
package com.obneno.ring.bizzaroplus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obneno.ring.bizzaroplus.R;
import com.obneno.ring.bizzaroplus.activity.MainActivity;
import com.obneno.ring.bizzaroplus.http.ApiManager;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {
    protected static String EXTRA = "extra";
    protected MainActivity mainActivity;
    protected Bundle savedInstanceState;
    protected Context mContext;
    private Unbinder unbinder;
    protected CompositeSubscription compositeSubscription;
    protected MaterialDialog materialDialog;

    /**
     * Layout resource inflated by onCreateView; the subclass's bindings must find their ids in it.
     */
    protected abstract int getResourceId();

    /**
     * Runs from onActivityCreated after the views are bound, so bound fields are usable here.
     */
    protected abstract void init();

    @Override
    public void onAttach(Context context) {
        // The host must be a MainActivity, since any other activity throws ClassCastException
        // here; every navigation helper below depends on this reference.
        this.mainActivity = (MainActivity) context;
        mContext = getContext();
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with no parent means the root's XML layout parameters are not resolved against
        // the container.
        View view = inflater.inflate(getResourceId(), null);
        // The Unbinder is kept so onDestroy can clear the bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Stored before init runs, so subclasses can read the restored state there.
        this.savedInstanceState = savedInstanceState;
        init();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are cancelled first; the catch covers a null unbinder when no view was ever
        // created.
        try {
            if (compositeSubscription != null) {
                compositeSubscription.unsubscribe();
            }
            unbinder.unbind();
        } catch (NullPointerException e) {

        }
    }

    protected void pushFragment(Fragment toFragment) {
        // A null target is ignored, and this fragment is passed as the source.
        if (toFragment != null)
            mainActivity.pushFragment(this, toFragment);
    }

    protected void pushFragment(int layoutId, Fragment fromFragment, Fragment toFragment) {
        if (toFragment != null) {
            mainActivity.pushFragment(layoutId, fromFragment, toFragment);
        }
    }

    protected void popFragment() {
        mainActivity.popFragment();
    }

    protected void addSubscription(Subscription subscription) {
        // Created on first use; getSubscription creates or returns this same instance.
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        this.compositeSubscription.add(subscription);
    }

    protected CompositeSubscription getSubscription(Subscription subscription) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }
        return compositeSubscription;
    }

    protected <T> void sendRequest(Observable<T> observable, ApiManager.HttpCallback<T> callback) {
        // Tracked so the request is cancelled in onDestroy if the fragment goes away first.
        Subscription subscription = ApiManager.getInstance().execute(observable, callback);
        addSubscription(subscription);
    }

    /**
     * Each call closes the dialog before it and replaces materialDialog, so dismissDialog closes
     * the one on screen.
     */
    protected void showLoadingDialog() {
        dismissDialog();
        materialDialog = new MaterialDialog.Builder(mContext)
                .title(getString(R.string.please_wait))
                .content(getString(R.string.loading))
                .progress(true, 0)
                .show();
    }

    protected void dismissDialog() {
        // Does nothing when no dialog is open; clearing the field stops a later call from
        // dismissing the same dialog again.
        if (materialDialog != null) {
            materialDialog.dismiss();
            materialDialog = null;
        }
    }
}
