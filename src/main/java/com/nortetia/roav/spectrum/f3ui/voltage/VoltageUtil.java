/*
 * Grades a battery voltage as good, check or bad using bands that depend on the voltage type, and
 * maps each grade to a drawable and a color. It also keeps a per-device history of readings in
 * object storage. saveOrUpdateVoltage and getVoltageHistory share a storage key made of a fixed
 * prefix plus the device address: the first writes the pruned list and the second reads it back.
 * The argument-free isBadState applies the bad test to the latest reading saved in device
 * preferences.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.reflect.TypeToken;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
import com.nortetia.roav.spectrum.R;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.nortetia.roav.spectrum.util.ObjectStorageUtil;
import com.nortetia.roav.utils.storage.SPHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VoltageUtil {

  public static final int BAD_STATE = 0;
  public static final int CHECK_STATE = 1;
  public static final int GOOD_STATE = 2;

  /**
   * Lists the ten V_ thresholds below in ascending order: five lower-range values, then five
   * upper-range values.
   */
  public static final float JUDEG_LEVEL[] = {10.8f, 11.8f, 12.8f, 13.2f, 14.8f, 19.5f, 23.0f,
      26.2f, 27.0f, 29.8f};

  public static final int ABANDONEDY[] = {11, 12, 13, 15, 19, 20, 23, 26, 27, 30};

  public static float V_16_BAD_LOW = 10.8f;
  public static float V_16_FIRST_GOOD_LOW = 11.8f;
  public static float V_16_FIRST_GOOD_HIGH = 12.8f;
  public static float V_16_SECOND_GOOD_LOW = 13.2f;
  public static float V_16_SECOND_GOOD_HIGH = 14.8f;

  /**
   * Separates the lower bands from the upper bands in every classifier.
   */
  public static float V_TYPE_DIVIDER = 17f;//区分16V,20+

  public static float V_24_BAD_LOW = 19.5f;
  public static float V_24_FIRST_GOOD_LOW = 23f;
  public static float V_24_FIRST_GOOD_HIGH = 26.2f;
  public static float V_24_SECOND_GOOD_LOW = 27f;
  public static float V_24_SECOND_GOOD_HIGH = 29.8f;

  /**
   * Filled once at class load from the non-final floats above, so assigning to those fields later
   * does not change these arrays.
   */
  public final static float[] VOLTAGE_16_DISTANCE = {V_16_BAD_LOW, V_16_FIRST_GOOD_LOW,
      V_16_FIRST_GOOD_HIGH,
      V_16_SECOND_GOOD_LOW, V_16_SECOND_GOOD_HIGH};
  public final static float[] VOLTAGE_24_DISTANCE = {V_24_BAD_LOW, V_24_FIRST_GOOD_LOW,
      V_24_FIRST_GOOD_HIGH,
      V_24_SECOND_GOOD_LOW, V_24_SECOND_GOOD_HIGH};

  private static final String ONE_DECIMAL = "%.1f";

  /**
   * For type 0, a reading is healthy from 11.8 up to but not including 17, or at 23 and above. For
   * any other type it is healthy only in [13.2, 14.8) or [27, 29.8). For example, with type 1,
   * 14.0 is healthy and 15.0 is not.
   */
  public static boolean isHealthState(float volatge, int voltageType) {
    if (voltageType == 0) {//16V
      return (Float.compare(volatge, V_16_FIRST_GOOD_LOW) >= 0 && Float.compare(volatge,
          V_TYPE_DIVIDER) < 0)//16V
          || Float.compare(volatge, V_24_FIRST_GOOD_LOW) >= 0;//24V
    } else {//20+ 1
      return (Float.compare(volatge, V_16_SECOND_GOOD_LOW) >= 0 && Float.compare(volatge,
          V_16_SECOND_GOOD_HIGH) < 0)//16V
          || (Float.compare(volatge, V_24_SECOND_GOOD_LOW) >= 0 && Float.compare(volatge,
          V_24_SECOND_GOOD_HIGH) < 0);//24V
    }

  }


  /**
   * For type 0, a reading needs checking in [10.8, 11.8) or [19.5, 23). For other types it needs
   * checking in [12.8, 17), in [26.2, 27), or from 29.8 up. Note that the first of these ranges
   * contains the healthy band [13.2, 14.8).
   */
  public static boolean isCheckState(float volatge, int voltageType) {
    if (voltageType == 0) {//16V
      return (Float.compare(volatge, V_16_BAD_LOW) >= 0 && Float.compare(volatge,
          V_16_FIRST_GOOD_LOW) < 0)//16v
          || (Float.compare(volatge, V_24_BAD_LOW) >= 0 && Float.compare(volatge,
          V_24_FIRST_GOOD_LOW) < 0);//24v
    } else {//20+ 1
      return (Float.compare(volatge, V_16_FIRST_GOOD_HIGH) >= 0 && Float.compare(volatge,
          V_TYPE_DIVIDER) < 0)//16v
          || (Float.compare(volatge, V_24_FIRST_GOOD_HIGH) >= 0 && Float.compare(volatge,
          V_24_SECOND_GOOD_LOW) < 0)//24v
          || (Float.compare(volatge, V_16_SECOND_GOOD_HIGH) >= 0 && Float.compare(volatge,
          V_TYPE_DIVIDER) < 0)//16v
          || Float.compare(volatge, V_24_SECOND_GOOD_HIGH) >= 0;//24v
    }

  }

  /**
   * For type 0, a reading is bad below 10.8 or strictly between 17 and 19.5. For other types it is
   * bad below 12.8 or in [17, 26.2). getVoltageState does not call this method.
   */
  public static boolean isBadState(float volatge, int voltageType) {
    if (voltageType == 0) {//16v
      return Float.compare(volatge, V_16_BAD_LOW) < 0 || (Float.compare(volatge, V_TYPE_DIVIDER)
          > 0 && Float.compare(volatge, V_24_BAD_LOW) < 0);
    } else {//20+ 1
      return Float.compare(volatge, V_16_FIRST_GOOD_HIGH) < 0
          || Float.compare(volatge, V_TYPE_DIVIDER) >= 0 && Float.compare(volatge,
          V_24_FIRST_GOOD_HIGH) < 0;
    }
  }

  public static int getVoltageState(float volatge, int voltageType) {

    // Health must be tested first because the check bands for non-zero types overlap the healthy
    // band. Anything that fails both tests is BAD_STATE. With type 1: 13.0 gives CHECK, 14.0 GOOD,
    // 28.0 GOOD, 30.0 CHECK and 20.0 BAD.
    if (isHealthState(volatge, voltageType)) {
      return GOOD_STATE;
    }

    if (isCheckState(volatge, voltageType)) {
      return CHECK_STATE;
    }
    return BAD_STATE;

  }


  public static Drawable getVoltageStateDrawable(int state) {
    Context context = ContextUtils.getInstance().getContext();
    // Any state other than BAD_STATE or CHECK_STATE, including unknown values, gets the good
    // drawable. getVoltageStateColor follows the same rule.
    switch (state) {
      case BAD_STATE:
        return context.getResources().getDrawable(R.drawable.ic_voltage_bad);
      case CHECK_STATE:
        return context.getResources().getDrawable(R.drawable.ic_voltage_check);
      default:
        return context.getResources().getDrawable(R.drawable.ic_voltage_good);
    }
  }

  public static int getVoltageStateColor(int state) {
    Context context = ContextUtils.getInstance().getContext();
    switch (state) {
      case BAD_STATE:
        return context.getResources().getColor(R.color.voltage_state_bad);
      case CHECK_STATE:
        return context.getResources().getColor(R.color.voltage_state_check);
      default:
        return context.getResources().getColor(R.color.voltage_state_good);
    }
  }


  public static String getOneDecimal(Float voltage) {
    if (voltage == null) {
      return null;
    }
    // Rounds half up from the float's exact binary value and appends the unit, so 12.25f gives
    // "12.3V".
    return new BigDecimal(voltage).setScale(1, BigDecimal.ROUND_HALF_UP) + "V";
  }

  /**
   * 新增或者更新电压记录
   */
  public static Observable<List<VoltageEntity>> saveOrUpdateVoltage(final VoltageEntity voltageEntity) {

    return Observable.just(voltageEntity)
        .map(new Function<VoltageEntity, List<VoltageEntity>>() {
          @Override
          public List<VoltageEntity> apply(VoltageEntity entity) throws Exception {
            // Records are stored per device address, and getVoltageHistory must build the same key
            // to read them back.
            String key = "voltage_history_data" + entity.getAdviceAddress();
            Type infoList = new TypeToken<List<VoltageEntity>>() {
            }.getType();
            List<VoltageEntity> voltageEntityList = ObjectStorageUtil
                .readObject(key, infoList);
            if (voltageEntityList == null || voltageEntityList.isEmpty()) {
              voltageEntityList = new ArrayList<>();
              voltageEntityList.add(entity);
            } else {
              VoltageEntity dbEntity = null;
              long currentTime = entity.getTime();
              Iterator<VoltageEntity> it = voltageEntityList.iterator();
              // 保留92天内的记录，其余删除
              while (it.hasNext()) {
                VoltageEntity old = it.next();
                long interval = currentTime - old.getTime();
                // Each stored record is compared with the new one by timestamp. An equal time
                // updates that record in place instead of adding a duplicate. A record newer than
                // the new one (negative interval), or 92 days or more older, is removed;
                // 7948800000 ms is 92 × 86400000.
                if (interval == 0) {
                  old.setVoltage(entity.getVoltage());
                  old.setVoltageType(entity.getVoltageType());
                  dbEntity = old;
                } else if (interval >= 0 && interval < 7948800000l) {
                  //nothing
                } else {
                  it.remove();
                }
              }
              // A reading with no equal timestamp is inserted at the front of the list.
              if (dbEntity == null) {
                voltageEntityList.add(0, entity);
              }

            }
            ObjectStorageUtil.writeObject(key, voltageEntityList);
            return voltageEntityList;

          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.newThread());
  }

  public static Observable<List<VoltageEntity>> getVoltageHistory(final int voltageType,
      final String address) {
    // No scheduler is set, so storage is read on the subscribing thread. The result holds every
    // stored record for the address in stored order, or is empty.
    return Observable.just(address)
        .map(new Function<String, List<VoltageEntity>>() {
          @Override
          public List<VoltageEntity> apply(String s1) throws Exception {
            String key = "voltage_history_data" + address;
             Type infoList = new TypeToken<List<VoltageEntity>>() {
            }.getType();
            List<VoltageEntity> arrayList = ObjectStorageUtil
            .readObject(key, infoList);
            List<VoltageEntity> newList = new ArrayList<>();
            long currentTime = GraphUtils.getTimeInMill();

            if (arrayList != null && !arrayList.isEmpty()) {
              for (VoltageEntity entity : arrayList) {
                long time = entity.getTime() ;
                newList.add(entity);

              }
            }
            return  newList;
          }
        });

  }

  /**
   * 返回列表中非空的电压记录
   *
   * @return
   */
  public static List<VoltageEntity> getVoltageEntities(List<VoltageEntity> voltage,
      int voltageType) {
    // Null input gives an empty list, never null, and the order of the non-null records is kept.
    List<VoltageEntity> newList = new ArrayList<>();
    long currentTime = GraphUtils.getTimeInMill();
    if (voltage != null && !voltage.isEmpty()) {
      for (VoltageEntity entity : voltage) {
        if (entity != null) {
          long time = entity.getTime();
          newList.add(entity);
        }
      }
    }
    return newList;
  }


  /**
   * 判断当前保存的电压是否是坏的状态
   */
  public static boolean isBadState() {
    SPHelper spHelper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
    float voltage = spHelper
        .getFloat("latestVoltage", 0f);
    int type = spHelper.getInt("lastVoltageType", 0);
    // The positive check makes a missing or zero reading, which reads back as 0, count as not bad
    // even though 0 is below every threshold.
    return isBadState(voltage, type) && Float.compare(voltage, 0f) > 0;
  }


}
