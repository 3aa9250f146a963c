/*
 * Explains the car voltage reading as a list: a title row, then one row per voltage state. The row
 * for the current state is highlighted and moved to the top. initData takes the voltage level and
 * type from the intent, picks the 16 or 24 model by comparing the level with
 * VoltageUtil.V_TYPE_DIVIDER, and maps VoltageUtil's state to a position in the resource arrays.
 * RecycleAdapter reads those fields when it is built and when it binds rows, so initData has to
 * run before the adapter is set. The states, tips and ranges come from parallel string arrays that
 * share the same index.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;

public class VoltageExplanationActivity extends BaseAppCompatActivity {
    private static final String TAG = "VoltageExplanationActivity";
    public static final String VOLTAGE_LEVEL = "voltageLevel";
    public static final String VOLTAGE_TYPE = "voltageType";
    /**
     * Values that voltageModel is compared against to choose which range array the adapter loads.
     */
    private static final int VOLTAGE_16 = 0;
    private static final int VOLTAGE_24 = 1;

    private RecyclerView mRecyclerView;

    private float voltageLevel;
    private int voltageType;
    private int voltageModel;
    private int voltageState;
    /**
     * Index into the parallel state, tip and range arrays for the current voltage state. It is
     * shown in the first content row and skipped in the rows after it.
     */
    private int selectedPosition = 0;
    TitleView titleView;

    /**
     * Extras are read from getIntent() in initData instead of here.
     */
    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_voltage_explanation;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = (TitleView) findViewById(R.id.title_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.voltage_tip_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Must come before the adapter is built, because the RecycleAdapter constructor branches
        // on voltageModel.
        initData();
        mRecyclerView.setAdapter(new RecycleAdapter());

        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View view) {
                finish();
            }

            @Override
            public void onCenterViewClick(View view) {

            }

            @Override
            public void onRightViewClick(View view) {

            }
        });

    }

    private void initData() {
        // Missing extras default to 0, which gives model 16 whenever 0 is below the divider.
        voltageLevel = getIntent().getFloatExtra(VOLTAGE_LEVEL, 0);
        voltageType = getIntent().getIntExtra(VOLTAGE_TYPE, 0);

        // Float.compare gives an ordering even for NaN, which compares above every other value, so
        // a NaN level lands in model 24.
        if (Float.compare(voltageLevel, VoltageUtil.V_TYPE_DIVIDER) < 0) {
            voltageModel = 0;
        } else {
            voltageModel = 1;
        }
        voltageState = VoltageUtil.getVoltageState(voltageLevel, voltageType);

        // State 2 maps to index 0, state 1 to index 1, and any other state to index 2. The string
        // arrays have to be ordered to match.
        if (voltageState == 2) {
            selectedPosition = 0;
        } else if (voltageState == 1) {
            selectedPosition = 1;
        } else {
            selectedPosition = 2;
        }

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComming(EventCenter event) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }


    /**
     * Row 0 is the title. Row 1 is the current state. Rows 2 and up list the other states in array
     * order with the current one left out, so the item count is stateArray.length + 1.
     */
    private class RecycleAdapter extends RecyclerView.Adapter {
        private static final int HEAD_SIZE = 1;
        private static final int TITLE_TYPE = 0;
        private static final int CONTENT_TYPE = 1;

        private String[] tipsArray;
        private String[] voltageRangeArray;
        private String[] stateArray;

        RecycleAdapter() {
            if (voltageModel == VOLTAGE_16) {
                voltageRangeArray = getResources().getStringArray(R.array.voltage_range_16);
            } else {
                voltageRangeArray = getResources().getStringArray(R.array.voltage_range_24);
            }
            tipsArray = getResources().getStringArray(R.array.voltage_tips_array);
            stateArray = getResources().getStringArray(R.array.volatge_level_array);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TITLE_TYPE) {
                View view = getLayoutInflater().inflate(R.layout.f3_explanation_title_view, null);
                RecyclerView.ViewHolder viewHolder = new VoltageTitleHolder(view);
                return viewHolder;
            }
            View view = getLayoutInflater().inflate(R.layout.f3_voltage_tip_item, null);
            RecyclerView.ViewHolder viewHolder = new VoltageHolder(view);
            return viewHolder;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The title row's text is set once in the VoltageTitleHolder constructor, so it needs
            // no binding here. Casting it to VoltageHolder would also fail.
            if (position == 0) {
                return;
            }
            int index;

            VoltageHolder voltageHolder = (VoltageHolder) holder;
            Drawable drawable;
            int color;
            int bg;

            if (position == 1) {
                //第一项显示当前电压状态
                drawable = VoltageUtil.getVoltageStateDrawable(voltageState);
                color = VoltageUtil.getVoltageStateColor(voltageState);
                index = selectedPosition;
                bg = R.drawable.f3_voltage_tip_item_bg_fisrt;
            } else {

                // Trace with 3 states and selectedPosition 1: row 1 shows index 1, row 2 gives 2 ≤
                // 2, so 1 - 1 = 0, and row 3 gives 3 > 2, so 3 - 1 = 2. The rows read 1, 0, 2. The
                // check skips over the selected entry, and the HEAD_SIZE subtraction removes the
                // title row offset.
                if (position <= selectedPosition + HEAD_SIZE) {
                    index = position - 1;
                } else {
                    index = position;
                }
                //除position 为1 之外的其他位置，都显示默认样式
                drawable = getResources().getDrawable(R.mipmap.f3_ic_voltage_normal);
                color = getResources().getColor(R.color.f3_voltage_state_init);
                bg = R.drawable.f3_voltage_tip_item_bg_second;
                index = index - HEAD_SIZE;
            }

            voltageHolder.voltageStateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            voltageHolder.voltageStateTextView.setTextColor(color);
            // tipsArray and voltageRangeArray must have at least as many entries as stateArray,
            // because the item count comes from stateArray alone.
            voltageHolder.voltageStateTextView.setText(stateArray[index]);
            voltageHolder.voltageTipTextView.setText(tipsArray[index]);
            voltageHolder.voltageRangeTextView.setText(voltageRangeArray[index]);
            voltageHolder.contentContainer.setBackground(getResources().getDrawable(bg));

        }


        @Override
        public int getItemCount() {
            // The row count follows stateArray; the other two arrays are only indexed with the
            // same index.
            return stateArray.length + HEAD_SIZE;
        }


        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return TITLE_TYPE;
            return CONTENT_TYPE;
        }

    }

    private class VoltageTitleHolder extends RecyclerView.ViewHolder {
        private TextView explanation;

        public VoltageTitleHolder(View itemView) {
            super(itemView);
            explanation = (TextView) itemView.findViewById(R.id.voltage_tip_tv);
            // The title text is built once when the holder is created, because it does not depend
            // on position.
            explanation.setText(getTipString());
        }
    }

    private SpannableString getTipString() {
        String str = getResources().getString(R.string.f3_voltage_tip);
        SpannableString ss = new SpannableString(str);
        // Both ranges get the same color, so only the size span below makes the first four
        // characters stand out. The resource string must be at least 4 characters long, or setSpan
        // throws.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f3_color_33)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f3_color_33)), 4, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second argument true means the size 20 is in density-independent pixels, not raw
        // pixels.
        ss.setSpan(new AbsoluteSizeSpan(20, true), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Holds the views of one state row: the state label with its leading icon, the range, the tip
     * text, and the container whose background marks the highlighted first row.
     */
    private class VoltageHolder extends RecyclerView.ViewHolder {
        private TextView voltageStateTextView;
        private TextView voltageRangeTextView;
        private TextView voltageTipTextView;
        private RelativeLayout contentContainer;

        public VoltageHolder(View itemView) {
            super(itemView);
            voltageStateTextView = (TextView) itemView.findViewById(R.id.voltage_level_tv);
            voltageRangeTextView = (TextView) itemView.findViewById(R.id.voltage_range_tv);
            voltageTipTextView = (TextView) itemView.findViewById(R.id.voltage_tip_tv);
            contentContainer = (RelativeLayout) itemView.findViewById(R.id.tip_content_container);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
