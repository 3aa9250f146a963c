/*
 * Explains the meaning of a voltage reading passed in the intent. initData picks the 16 or 24
 * range set by comparing the level with VoltageUtil.V_TYPE_DIVIDER. It also maps the state from
 * VoltageUtil.getVoltageState to an index into the adapter's string arrays. RecycleAdapter then
 * lists a header row with styled tip text and a highlighted row for the current state. The
 * remaining states follow in array order, with the current one skipped.
 */
package com.zenvaria.app.roav.fmplayer_f2.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.zenvaria.app.roav.fmplayer_f2.widget.TitleView;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;

public class VoltageExplanationActivity extends BaseAppCompatActivity {
    private static final String TAG = VoltageExplanationActivity.class.getSimpleName();
    /**
     * Values of voltageModel that choose between the voltage_range_16 and voltage_range_24 arrays;
     * they are selectors, not volts.
     */
    private static final int VOLTAGE_16 = 0;
    private static final int VOLTAGE_24 = 1;
    public static final String VOLTAGE_TYPE = "voltageType";
    public static final String VOLTAGE_LEVEL = "voltageLevel";
    TitleView titleView;
    private RecyclerView mRecyclerView;
    private float voltageLevel;
    private int voltageType;
    private int voltageModel;
    private int voltageState;
    /**
     * Index into stateArray, tipsArray and voltageRangeArray of the entry describing the current
     * state.
     */
    private int selectedPosition = 0;

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_activity_voltage_explanation;
    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        titleView = findViewById(R.id.title_view);
        mRecyclerView = findViewById(R.id.voltage_tip_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Must run before the adapter is created: the adapter's constructor picks its range array
        // from voltageModel, which initData sets.
        initData();
        mRecyclerView.setAdapter(new RecycleAdapter());

        titleView.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onLeftViewClick(View v) {
                VoltageExplanationActivity.this.finish();
            }

            @Override
            public void onCenterViewClick(View v) {

            }

            @Override
            public void onRightViewClick(View v) {

            }
        });
    }

    private void initData() {
        // Both extras default to 0 when absent from the intent.
        voltageLevel = getIntent().getFloatExtra(VOLTAGE_LEVEL, 0);
        voltageType = getIntent().getIntExtra(VOLTAGE_TYPE, 0);
        // Levels below the divider use the 16 set; a level equal to or above it uses the 24 set.
        if (Float.compare(voltageLevel, VoltageUtil.V_TYPE_DIVIDER) < 0) {
            voltageModel = VOLTAGE_16;
        } else {
            voltageModel = VOLTAGE_24;
        }

        voltageState = VoltageUtil.getVoltageState(voltageLevel, voltageType);
        // State 2 maps to index 0, state 1 to index 1, and every other state, including unexpected
        // values, to index 2.
        if (voltageState == 2) {
            selectedPosition = 0;
        } else if (voltageState == 1) {
            selectedPosition = 1;
        } else {
            selectedPosition = 2;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {
    }

    @Override
    protected void onNetworkDisConnected() {
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    /**
     * Row 0 is the header and rows 1 to stateArray.length show one state each, so tipsArray and
     * the chosen range array need at least as many entries as stateArray.
     */
    private class RecycleAdapter extends RecyclerView.Adapter {
        private static final int HEAD_SIZE = 1;
        private static final int TITLE_TYPE = 0;
        private static final int CONTENT_TYPE = 1;
        private String[] voltageRangeArray;
        private String[] tipsArray;
        private String[] stateArray;

        RecycleAdapter() {
            // voltageModel is read only here, at construction, so changing it later does not
            // change an existing adapter's ranges.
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
                View view = getLayoutInflater().inflate(R.layout.f2_explanation_title_view, null);
                return new VoltageTitleHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.f2_voltage_tip_item, null);
                return new VoltageHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //第一项为title
            if (position == 0) {
                return;
            }

            // Every position above 0 has CONTENT_TYPE, so the holder here is always a
            // VoltageHolder.
            VoltageHolder h = (VoltageHolder) holder;
            Drawable stateDrawable;
            int stateColor;
            int i;
            int backgroundRes;

            //表示这是当前电压状态
            if (position == 1) {
                // Only this row gets the state-specific icon and color; the other rows use the
                // normal icon and the f2_voltage_state_init color.
                stateDrawable = VoltageUtil.getVoltageStateDrawable(voltageState);
                stateColor = VoltageUtil.getVoltageStateColor(voltageState);
                //电压等级的表述
                i = selectedPosition;
                // The current-state row uses its own background drawable, distinct from the rows
                // below it.
                backgroundRes = R.drawable.f2_voltage_tip_item_bg_fisrt;
            } else {
                //跳过当前电压状态项，其余项依次对应电压等级数组位置
                if (position <= selectedPosition + 1) {
                    i = position - 1;
                } else {
                    i = position;
                }
                // Rows at or before the current state end up at position minus 2, and later rows
                // at position minus 1, which accounts for both the header and the current-state
                // row above them.
                i = i - 1;
                stateDrawable = getResources().getDrawable(R.mipmap.f2_ic_voltage_normal);
                stateColor = getResources().getColor(R.color.f2_voltage_state_init);
                backgroundRes = R.drawable.f2_voltage_tip_item_bg_second;
            }

            h.voltageStateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(stateDrawable, null, null, null);
            h.voltageStateTextView.setTextColor(stateColor);
            // All three arrays are read with the same i, so their entries must line up state by
            // state.
            h.voltageStateTextView.setText(stateArray[i]);
            h.voltageTipTextView.setText(tipsArray[i]);
            h.voltageRangeTextView.setText(voltageRangeArray[i]);
            h.contentContainer.setBackground(getResources().getDrawable(backgroundRes));
        }

        @Override
        public int getItemCount() {
            // One extra row for the header.
            return stateArray.length + HEAD_SIZE;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TITLE_TYPE;
            } else {
                return CONTENT_TYPE;
            }
        }
    }

    private class VoltageTitleHolder extends RecyclerView.ViewHolder {
        private TextView explanation;

        public VoltageTitleHolder(View itemView) {
            super(itemView);
            explanation = itemView.findViewById(R.id.voltage_tip_tv);
            // The tip text is set once when the holder is created, not on each bind.
            explanation.setText(getTipString());
        }
    }

    private class VoltageHolder extends RecyclerView.ViewHolder {
        private TextView voltageStateTextView;
        private TextView voltageRangeTextView;
        private TextView voltageTipTextView;
        private RelativeLayout contentContainer;

        public VoltageHolder(View itemView) {
            super(itemView);
            voltageStateTextView = itemView.findViewById(R.id.voltage_level_tv);
            voltageRangeTextView = itemView.findViewById(R.id.voltage_range_tv);
            voltageTipTextView = itemView.findViewById(R.id.voltage_tip_tv);
            contentContainer = itemView.findViewById(R.id.tip_content_container);
        }
    }

    /**
     * Colors the whole tip with f2_color_33 using two spans and enlarges its first four characters
     * to 20 dp. The string resource must have at least four characters, or setSpan throws
     * IndexOutOfBoundsException.
     */
    private SpannableString getTipString() {
        String content = getResources().getString(R.string.f2_voltage_tip);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f2_color_33)),
                0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.f2_color_33)),
                4, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(20, true),
                0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
