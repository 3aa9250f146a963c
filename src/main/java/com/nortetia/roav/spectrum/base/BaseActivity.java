package com.nortetia.roav.spectrum.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.nortetia.roav.base.vo.ErrorVo;
import com.nortetia.roav.base.ui.Transactions;
import com.nortetia.roav.base.util.WeakHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>类描述：基类</p>
 */
public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {

    /**
     * <p>日志标签</p>
     */
    protected String TAG;

    /**
     * <p>是否第一启动</p>
     */
    protected boolean isFirstLaunch = true;

    /**
     * <p>处理器</p>
     */
    protected WeakHandler handler;

    /**
     * <p>命令</p>
     */
    protected Transactions transactions;

    /**
     * Base for activities. onCreate sets TAG to the concrete class name, inflates the layout
     * returned by getLayout, calls initViews, binds views with ButterKnife, registers with the
     * default EventBus, and creates a WeakHandler with this activity as its callback. onDestroy
     * undoes the bus registration and the handler. ErrorVo events from the bus are delivered on
     * the main thread and handed to this activity's Transactions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = this.getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        transactions = new Transactions();
        setContentView(getLayout());
        initViews();
        // Binding runs after initViews, so fields bound by ButterKnife are still null inside
        // initViews.
        ButterKnife.bind(this);
        // 注册事件总线
        EventBus.getDefault().register(this);
        handler = new WeakHandler(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Cleared on the first focus change, whether focus was gained or lost, so subclasses can
        // tell the first window focus from later ones.
        if (isFirstLaunch) {
            isFirstLaunch = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Pending messages are removed so none reach a destroyed activity; because handler is then
        // set to null, any use of it after onDestroy throws a NullPointerException.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning false reports the message as unhandled; subclasses override this to act on
        // messages from handler.
        return false;
    }

    protected void onReceive(Context context, Intent intent) {

    }

    protected abstract int getLayout();

    protected abstract void initViews();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(ErrorVo vo) {
        transactions.isMyTransaction(vo);
    }
}
