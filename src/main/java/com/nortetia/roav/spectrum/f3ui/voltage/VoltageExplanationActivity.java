/*
 * Shows an explanation list for a battery voltage reading passed in the launching Intent: a title
 * row with styled tip text, followed by one row per voltage state. initData reads the level and
 * type extras, picks the 16 or 24 range table by comparing the level with
 * VoltageUtil.V_TYPE_DIVIDER, and maps the state from VoltageUtil.getVoltageState to a
 * selectedPosition. RecycleAdapter draws the current state's row first, with its own icon, color
 * and background, and then the other states in their array order with neutral styling. initData
 * must run before the adapter is built, because the adapter's constructor reads voltageModel.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetia.roav.spectrum.R;

public class VoltageExplanationActivity extends AppCompatActivity {


  private static final String TAG = "VoltageExplanationActivity";
  /**
   * Intent extra keys, filled by VoltageFragment; a missing level extra reads as 0 and a missing
   * type as 0.
   */
  public static final String VOLTAGE_LEVEL = "voltageLevel";
  public static final String VOLTAGE_TYPE = "voltageType";

  /**
   * Range table selectors: VOLTAGE_16 is used for levels below V_TYPE_DIVIDER, VOLTAGE_24 for
   * levels at or above it.
   */
  private static final int VOLTAGE_16 = 0;
  private static final int VOLTAGE_24 = 1;

  ImageView backIv;

  private RecyclerView mRecyclerView;
  //12v->24 v之间的电压区
  private float voltageLevel;
  private int voltageType;
  private int voltageModel;

  /**
   * State code from VoltageUtil.getVoltageState; states 2, 1 and any other value map to
   * selectedPosition 0, 1 and 2.
   */
  private int voltageState;

  /**
   * Index into the state, tip and range arrays of the row shown first after the title.
   */
  private int selectedPosition = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_voltage_explanation);
    backIv = findViewById(R.id.back_iv);
    mRecyclerView = findViewById(R.id.voltage_tip_list);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Runs before the adapter is created, since RecycleAdapter's constructor picks its range array
    // from voltageModel.
    initData();
    mRecyclerView.setAdapter(new RecycleAdapter());
    backIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        VoltageExplanationActivity.this.finish();
      }
    });

  }

  private void initData(){

    voltageLevel = getIntent().getFloatExtra(VOLTAGE_LEVEL,0);
    voltageType = getIntent().getIntExtra(VOLTAGE_TYPE,0);

    // A level equal to the divider counts as the 24 range; with no level extra the level is 0 and
    // the 16 range is used.
    if(Float.compare(voltageLevel,VoltageUtil.V_TYPE_DIVIDER) < 0){
      voltageModel = VOLTAGE_16;
    }
    else {
      voltageModel = VOLTAGE_24;
    }
    voltageState = VoltageUtil.getVoltageState( voltageLevel,voltageType);
    if(voltageState == 2) {
      selectedPosition = 0;
    }
    else if(voltageState == 1){
      selectedPosition = 1;
    }
    else {
      selectedPosition = 2;
    }

  }

  private SpannableString getTipString(){

    String tip = getResources().getString(R.string.voltage_tip);
    SpannableString spannableString = new SpannableString(tip);
    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_33));
    // The whole tip is colored color_33 by two spans split at index 4, and the first four
    // characters also get a 20 dp size span; the tip string needs at least four characters or
    // setSpan throws.
    spannableString.setSpan(foregroundColorSpan,0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_33));
    spannableString.setSpan(foregroundColorSpan1,4,tip.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20,true);
    spannableString.setSpan(absoluteSizeSpan,0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    return spannableString;
  }

  private class RecycleAdapter extends RecyclerView.Adapter{

    private static final int TITLE_TYPE = 0;

    private static final int CONTENT_TYPE = 1;

    /**
     * Number of rows before the state rows, which is just the title row.
     */
    private static final int HEAD_SIZE = 1;

    private String[] stateArray;
    private String[] voltageRangeArray;
    private String[] tipsArray;

    RecycleAdapter(){
      if(voltageModel == VOLTAGE_16){
        voltageRangeArray = getResources().getStringArray(R.array.voltage_range_16);
      }
      else {
        voltageRangeArray = getResources().getStringArray(R.array.voltage_range_24);
      }
      tipsArray = getResources().getStringArray(R.array.voltage_tips_array);

      stateArray = getResources().getStringArray(R.array.volatge_level_array);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder mHolder;
      if(viewType == TITLE_TYPE){
        View view = getLayoutInflater().inflate(R.layout.explanation_title_view,null);
        mHolder = new VoltageTitleHolder(view);
      }
      else {
        View view = getLayoutInflater().inflate(R.layout.voltage_tip_item, null);
        mHolder = new VoltageHolder(view);
      }
      return mHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

      int index = 0;
      //title holder, do nothing
      if(position == 0){
        return;
      }
      // Only position 0 has the title view type, so every other position holds a VoltageHolder and
      // the cast succeeds.
      VoltageHolder mVoltageHolder = (VoltageHolder) holder;

      Drawable drawable;
      int color;
      int bgId;

      // the current state is always shown first, the other states follow
      if(position == 1) {
        index = selectedPosition;
        drawable = VoltageUtil.getVoltageStateDrawable(voltageState);
        color = VoltageUtil.getVoltageStateColor(voltageState);
        bgId = R.drawable.voltage_tip_item_bg_fisrt;
      }
      else {
        // Both branches skip the title row and the selected row. With selectedPosition 1: position
        // 2 gives 1, then 0 after the decrement; position 3 gives 3, then 2, so index 1, already
        // shown in row 1, is skipped. With selectedPosition 0, positions 2 and 3 give indexes 1
        // and 2.
        if(position <= selectedPosition + 1) {
          index = position - 1;
        }
        else {
          index = position;
        }
        index -- ;
        drawable = getResources().getDrawable(R.drawable.ic_voltage_normal);
        color = getResources().getColor(R.color.voltage_state_init);
        bgId = R.drawable.voltage_tip_item_bg_second;
      }

      mVoltageHolder.voltageStateTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,null,null,null);
      mVoltageHolder.voltageStateTextView.setTextColor(color);
      mVoltageHolder.voltageStateTextView.setText(stateArray[index]);
      mVoltageHolder.voltageTipTextView.setText(tipsArray[index]);
      mVoltageHolder.voltageRangeTextView.setText(voltageRangeArray[index]);

      mVoltageHolder.contentContainer.setBackground(getResources().getDrawable(bgId));

    }

    @Override
    public int getItemCount() {
      // One title row plus one row per state; tipsArray and voltageRangeArray are read with the
      // same index, so they must be at least as long as stateArray.
      return stateArray.length + HEAD_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
      if (position == 0){
        return TITLE_TYPE;
      }
      else {
        return CONTENT_TYPE;
      }
    }
  }

  private class VoltageHolder extends RecyclerView.ViewHolder {

    private TextView voltageStateTextView;
    private TextView voltageRangeTextView;
    private TextView voltageTipTextView;
    private RelativeLayout contentContainer;

    public VoltageHolder(@NonNull View itemView) {
      super(itemView);
      voltageStateTextView = itemView.findViewById(R.id.voltage_level_tv);
      voltageRangeTextView = itemView.findViewById(R.id.voltage_range_tv);
      voltageTipTextView = itemView.findViewById(R.id.voltage_tip_tv);
      contentContainer = itemView.findViewById(R.id.tip_content_container);
    }

  }

  private class VoltageTitleHolder extends RecyclerView.ViewHolder{

    private TextView explanation;

    public VoltageTitleHolder(@NonNull View itemView) {
      super(itemView);
      // The title text is set once here, because onBindViewHolder returns early for the title row.
      explanation = itemView.findViewById(R.id.voltage_tip_tv);

      explanation.setText(getTipString());

    }

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }
}
