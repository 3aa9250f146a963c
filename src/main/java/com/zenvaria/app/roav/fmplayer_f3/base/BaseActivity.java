/*
 * Abstract activity base that builds the screen in onCreate and then hands control to the subclass
 * through initData. Subclasses supply getLayout and initData. ErrorVo events arrive on the main
 * thread and are passed to a per-activity Transactions object. onDestroy unregisters from EventBus
 * and clears the handler's pending work.
 */
package com.zenvaria.app.roav.fmplayer_f3.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.nortetia.roav.base.ui.Transactions;
import com.nortetia.roav.base.util.WeakHandler;
import com.nortetia.roav.base.vo.ErrorVo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {
    protected String TAG;

    protected WeakHandler handler;

    //事务
    protected Transactions transactions;
    //在焦点先前，必然会执行一个
    protected boolean isFirstLaunch = true;
    private long activityStartTime;


    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that TAG is already usable in any code that super.onCreate
        // reaches.
        TAG = getClass().getSimpleName();
        // Recorded at the very start of creation, before the layout is inflated.
        activityStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        transactions = new Transactions();
        // The content view must exist before ButterKnife.bind, because binding looks up the views
        // in this layout.
        setContentView(getLayout());
        ButterKnife.bind(this);
        // Registration and the handler both come before initData, so subclass setup code can post
        // to the handler and receive events.
        EventBus.getDefault().register(this);
        handler = new WeakHandler(this);
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Cleared on the first focus change only; later focus changes leave it false.
        if (isFirstLaunch) {
            isFirstLaunch = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(ErrorVo error) {
        // Every ErrorVo posted on the default bus reaches each registered activity, and the return
        // value of isMyTransaction is ignored here.
        transactions.isMyTransaction(error);
    }

    protected void onReceive(Context context, Intent intent) {
    }

    protected abstract void initData();

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports the message as not handled; subclasses override this to process
        // messages.
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate; without it the bus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
        // Passing null as the token asks the handler to drop all of its pending callbacks and
        // messages.
        handler.removeCallbacksAndMessages(null);
    }


}
