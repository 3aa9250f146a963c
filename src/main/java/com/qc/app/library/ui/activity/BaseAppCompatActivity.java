package com.qc.app.library.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.qc.app.library.ui.BaseAppManager;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetChangeObserver;
import com.qc.app.library.utils.netstatus.NetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the F2/F3 screens. onCreate reads the intent extras, sets the layout, registers the
 * screen with {@link BaseAppManager}, on EventBus (if the screen asks) and for network changes,
 * and then lets the screen set up its views. Finishing removes it from the manager again.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /** Screen change animation a screen may ask for. */
    public enum TransitionMode {
        FADE
    }

    /** This activity, for code that needs a context. */
    protected Context mContext;

    private final NetChangeObserver netChangeObserver = new NetChangeObserver() {
        @Override
        public void onNetConnected(NetUtils.NetType type) {
            onNetworkConnected(type);
        }

        @Override
        public void onNetDisConnect() {
            onNetworkDisConnected();
        }
    };

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for this sticky broadcast delivers the current state at once; that first
            // delivery is skipped so the callbacks report only later changes.
            if (isInitialStickyBroadcast()) {
                return;
            }
            if (NetUtils.isNetworkConnected(context)) {
                netChangeObserver.onNetConnected(NetUtils.getAPNType(context));
            } else {
                netChangeObserver.onNetDisConnect();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The opening transition is chosen before super.onCreate, ahead of the first frame.
        if (toggleOverridePendingTransition()) {
            overrideTransition(getOverridePendingTransitionMode());
        }
        super.onCreate(savedInstanceState);

        // Extras are read before the layout and initViewsAndEvents, so both can use them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        // isBindEventBusHere must give the same answer here and in onDestroy so registering and
        // unregistering pair up.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        BaseAppManager.getInstance().addActivity(this);
        mContext = this;

        if (isApplyStatusBarTranslucency()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (getContentViewLayoutID() == 0) {
            throw new IllegalArgumentException("You must return a right contentView layout resource Id");
        }
        setContentView(getContentViewLayoutID());

        // Registered after the layout is set, so the network callbacks can touch views;
        // unregistered in onDestroy.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initViewsAndEvents();
    }

    @Override
    public void finish() {
        super.finish();
        // Removed as soon as the screen closes; onDestroy removes it again for screens destroyed
        // without finish.
        BaseAppManager.getInstance().removeActivity(this);
        // overridePendingTransition has to follow super.finish to apply to the closing animation.
        if (toggleOverridePendingTransition()) {
            overrideTransition(getOverridePendingTransitionMode());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netReceiver);
        BaseAppManager.getInstance().removeActivity(this);
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void overrideTransition(TransitionMode mode) {
        // Only FADE has an animation; a null mode keeps the system default.
        if (mode == TransitionMode.FADE) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /** Delivers EventBus messages to {@link #onEventComming} on the main thread. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComming(eventCenter);
        }
    }

    /** Starts the screen with the extras and closes this one. */
    protected void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        finish();
    }

    protected void readyGoThenKill(Class<?> clazz) {
        readyGoThenKill(clazz, null);
    }

    /** Reads the extras of the starting intent (called only when there are some). */
    protected abstract void getBundleExtras(Bundle extras);

    protected abstract int getContentViewLayoutID();

    /** The view that a loading, empty or error layout would take the place of (may be null). */
    protected abstract View getLoadingTargetView();

    protected abstract void initViewsAndEvents();

    /** Whether this screen gets EventBus messages through {@link #onEventComming}. */
    protected abstract boolean isBindEventBusHere();

    protected abstract void onEventComming(EventCenter eventCenter);

    protected abstract void onNetworkConnected(NetUtils.NetType type);

    protected abstract void onNetworkDisConnected();

    /** Whether the status bar is drawn over the layout. */
    protected abstract boolean isApplyStatusBarTranslucency();

    /** Whether opening and closing use {@link #getOverridePendingTransitionMode()}. */
    protected abstract boolean toggleOverridePendingTransition();

    protected abstract TransitionMode getOverridePendingTransitionMode();
}
