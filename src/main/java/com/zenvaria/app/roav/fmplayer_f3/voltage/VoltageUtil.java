/*
 * Classifies a voltage reading as GOOD_STATE, CHECK_STATE or BAD_STATE, turns that state into an
 * icon or a color, formats readings to one decimal, and keeps a history of readings for each
 * device. Classification takes a reading plus a voltageType flag (0 or any other value) and tests
 * it against two threshold sets split at V_TYPE_DIVIDER; getVoltageState combines the predicates
 * and tests health first. History is kept in ObjectStorageUtil under "voltage_history_data" plus
 * the device address: saveOrUpdateVoltage rewrites that list, getVoltageHistory reads it, and
 * getVoltageEntities copies a list without its nulls. isBadState() classifies the last reading
 * stored in device preferences.
 */
package com.zenvaria.app.roav.fmplayer_f3.voltage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
import com.zenvaria.app.roav.fmplayer_f3.utils.ObjectStorageUtil;
import com.google.gson.reflect.TypeToken;
import com.qc.app.common.utils.DeviceSpUtil;
import com.qc.app.library.utils.other.ContextUtils;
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
    /**
     * State codes returned by getVoltageState and accepted by getVoltageStateDrawable and
     * getVoltageStateColor, ordered so that a higher value is a better state.
     */
    public static final int GOOD_STATE = 2;
    public static final int CHECK_STATE = 1;
    public static final int BAD_STATE = 0;
    /**
     * Both threshold sets in one array: the first five entries equal VOLTAGE_16_DISTANCE and the
     * last five equal VOLTAGE_24_DISTANCE.
     */
    public static final float[] JUDEG_LEVEL = new float[]{10.8f, 11.8f, 12.8f, 13.2f, 14.8f, 19.5f, 23.0f, 26.2f, 27.0f, 29.8f};
    public static final int[] ABANDONEDY = new int[]{11, 12, 13, 15, 19, 20, 23, 26, 27, 30};
    /**
     * Thresholds for readings below V_TYPE_DIVIDER. These are plain static fields, so an
     * assignment anywhere changes every later classification.
     */
    public static float V_16_BAD_LOW = 10.8f;
    public static float V_16_FIRST_GOOD_LOW = 11.8f;
    public static float V_16_FIRST_GOOD_HIGH = 12.8f;
    public static float V_16_SECOND_GOOD_LOW = 13.2f;
    public static float V_16_SECOND_GOOD_HIGH = 14.8f;
    /**
     * Splits the two ranges: the bands of the lower set stop short of 17.0, and the bands of the
     * upper set start at or just above it.
     */
    public static float V_TYPE_DIVIDER = 17.0f;
    /**
     * Upper-range counterparts of the V_16 thresholds, used for readings above V_TYPE_DIVIDER.
     */
    public static float V_24_BAD_LOW = 19.5f;
    public static float V_24_FIRST_GOOD_LOW = 23.0f;
    public static float V_24_FIRST_GOOD_HIGH = 26.2f;
    public static float V_24_SECOND_GOOD_LOW = 27.0f;
    public static float V_24_SECOND_GOOD_HIGH = 29.8f;

    /**
     * Five ascending thresholds per range with the same starting values as the matching V_16 and
     * V_24 fields; they are separate arrays, so assigning to those fields leaves these unchanged.
     */
    public static final float[] VOLTAGE_16_DISTANCE = {10.8f, 11.8f, 12.8f, 13.2f, 14.8f};
    public static final float[] VOLTAGE_24_DISTANCE = {19.5f, 23.0f, 26.2f, 27.0f, 29.8f};
    private static final String ONE_DECIMAL = "%.1f";


    /**
     * True when the reading lies in a good band. Type 0 accepts [11.8, 17.0) and anything from
     * 23.0 upward with no ceiling; any other type accepts only [13.2, 14.8) and [27.0, 29.8).
     * Example: 12.5 is good for type 0 but not for type 1. Float.compare orders NaN above every
     * number, so NaN passes the open-ended type-0 band.
     */
    public static boolean isHealthState(float voltage, int voltageType) {
        boolean result = false;
        if (voltageType == 0) {
            if ((Float.compare(voltage, V_16_FIRST_GOOD_LOW) >= 0 && Float.compare(voltage, V_TYPE_DIVIDER) < 0)
                    || (Float.compare(voltage, V_24_FIRST_GOOD_LOW) >= 0)) {
                result = true;
            }
        } else {
            if ((Float.compare(voltage, V_16_SECOND_GOOD_LOW) >= 0 && Float.compare(voltage, V_16_SECOND_GOOD_HIGH) < 0)
                    || (Float.compare(voltage, V_24_SECOND_GOOD_LOW) >= 0 && Float.compare(voltage, V_24_SECOND_GOOD_HIGH) < 0)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True for the warning bands. Type 0 covers [10.8, 11.8) and [19.5, 23.0); other types cover
     * [12.8, 17.0), [26.2, 27.0) and everything from 29.8 upward. For type 1, the band [12.8,
     * 17.0) contains the healthy band [13.2, 14.8), so 14.0 is both healthy and check.
     */
    public static boolean isCheckState(float voltage, int voltageType) {
        boolean result = false;
        if (voltageType == 0) {
            if ((Float.compare(voltage, V_16_BAD_LOW) >= 0 && Float.compare(voltage, V_16_FIRST_GOOD_LOW) < 0)
                    || (Float.compare(voltage, V_24_BAD_LOW) >= 0 && Float.compare(voltage, V_24_FIRST_GOOD_LOW) < 0)) {
                result = true;
            }
        } else {
            if ((Float.compare(voltage, V_16_FIRST_GOOD_HIGH) >= 0 && Float.compare(voltage, V_TYPE_DIVIDER) < 0)
                    || (Float.compare(voltage, V_24_FIRST_GOOD_HIGH) >= 0 && Float.compare(voltage, V_24_SECOND_GOOD_LOW) < 0)) {
                result = true;
            } else if ((Float.compare(voltage, V_16_SECOND_GOOD_HIGH) >= 0 && Float.compare(voltage, V_TYPE_DIVIDER) < 0)
                    || (Float.compare(voltage, V_24_SECOND_GOOD_HIGH) >= 0)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Type 0 is bad below 10.8 or strictly between 17.0 and 19.5; other types are bad below 12.8
     * or in [17.0, 26.2). getVoltageState does not call this method, so type 0 at exactly 17.0
     * matches none of the three predicates.
     */
    public static boolean isBadState(float voltage, int voltageType) {
        boolean result = false;
        if (voltageType == 0) {
            if (Float.compare(voltage, V_16_BAD_LOW) < 0
                    || (Float.compare(voltage, V_TYPE_DIVIDER) > 0 && Float.compare(voltage, V_24_BAD_LOW) < 0)) {
                result = true;
            }
        } else {
            if (Float.compare(voltage, V_16_FIRST_GOOD_HIGH) < 0
                    || (Float.compare(voltage, V_TYPE_DIVIDER) >= 0 && Float.compare(voltage, V_24_FIRST_GOOD_HIGH) < 0)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Health is tested before check because the type-1 bands overlap, and anything that is neither
     * good nor check becomes BAD_STATE without a call to isBadState. Examples: 14.0 with type 1
     * gives GOOD_STATE; 17.0 with type 0 gives BAD_STATE by fall-through.
     */
    public static int getVoltageState(float voltage, int voltageType) {
        if (isHealthState(voltage, voltageType)) {
            return GOOD_STATE;
        } else if (isCheckState(voltage, voltageType)) {
            return CHECK_STATE;
        }
        return BAD_STATE;
    }

    /**
     * Resolves the icon through the application-wide context from ContextUtils. Any state code
     * other than CHECK_STATE or BAD_STATE, unknown codes included, gets the good icon.
     */
    public static Drawable getVoltageStateDrawable(int state) {
        Context context = ContextUtils.getInstance().getContext();
        switch (state) {
            case CHECK_STATE:
                return context.getResources().getDrawable(R.mipmap.f3_ic_voltage_check);
            case BAD_STATE:
                return context.getResources().getDrawable(R.mipmap.f3_ic_voltage_bad);
            case GOOD_STATE:
            default:
                return context.getResources().getDrawable(R.mipmap.f3_ic_voltage_good);
        }
    }

    /**
     * Same mapping as getVoltageStateDrawable, but returns a resolved color int; unknown codes
     * fall to the good color.
     */
    public static int getVoltageStateColor(int state) {
        Context context = ContextUtils.getInstance().getContext();
        switch (state) {
            case CHECK_STATE:
                return context.getResources().getColor(R.color.f3_voltage_state_check);
            case BAD_STATE:
                return context.getResources().getColor(R.color.f3_voltage_state_bad);
            case GOOD_STATE:
            default:
                return context.getResources().getColor(R.color.f3_voltage_state_good);
        }
    }

    /**
     * Formats a reading as a one-decimal string with a "V" suffix, and returns null for null
     * input. The BigDecimal is built from the float's exact binary value, so half-up rounding
     * works on that value: 12.25f is exact and gives "12.3V", and 12.04f gives "12.0V".
     */
    public static String getOneDecimal(Float voltage) {
        if (voltage == null) return null;
        BigDecimal bigDecimal = new BigDecimal(voltage.floatValue());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP));
        stringBuilder.append("V");
        return stringBuilder.toString();
    }

    /**
     * 保存新的电压值
     */
    public static Observable<List<VoltageEntity>> saveOrUpdateVoltage(VoltageEntity voltageEntity) {
        // A cold Observable: nothing is read or written until subscription. The map runs on a new
        // thread and the updated list arrives on the Android main thread, so a subscriber can
        // update the UI directly.
        return Observable.just(voltageEntity)
                .map(new Function<VoltageEntity, List<VoltageEntity>>() {
                    @Override
                    public List<VoltageEntity> apply(VoltageEntity voltageEntityNew) throws Exception {
                        // Each device address has its own stored history under this key;
                        // getVoltageHistory reads the same key format.
                        String keyvortageHistory = "voltage_history_data" + voltageEntityNew.getAdviceAddress();
                        Type type = new TypeToken<List<VoltageEntity>>() {
                        }.getType();
                        // readObject may return null; both null and an empty list lead to a fresh
                        // one-entry list in the else branch.
                        List<VoltageEntity> listVoltage = (List<VoltageEntity>) ObjectStorageUtil.readObject(keyvortageHistory, type);
                        if (listVoltage != null && !listVoltage.isEmpty()) {
                            VoltageEntity oldVoltageEntity = null;
                            Iterator<VoltageEntity> iterator = listVoltage.iterator();
                            long nowTime = voltageEntityNew.getTime();
                            while (iterator.hasNext()) {
                                VoltageEntity voltageEntity = iterator.next();
                                // The age is measured against the new reading's timestamp, not
                                // against the wall clock.
                                long duration = nowTime - voltageEntity.getTime();
                                // An entry with exactly the same timestamp is updated in place
                                // instead of duplicated; every such match is updated, and the last
                                // one marks the reading as found.
                                if (duration == 0) {
                                    voltageEntity.setVoltage(voltageEntityNew.getVoltage());
                                    voltageEntity.setVoltageType(voltageEntityNew.getVoltageType());
                                    oldVoltageEntity = voltageEntity;
                                } else if (duration >= 0 && duration < 92 * DateUtils.DAY_IN_MILLIS) {//92天内的数据保存。
                                } else {
                                    // Removes, through the iterator so that removal during the
                                    // loop is allowed, entries at least 92 days (7,948,800,000 ms)
                                    // older than the new reading and entries newer than it
                                    // (negative duration). Example: with the new reading at T,
                                    // entries at T minus 100 days and at T plus 5 s are dropped,
                                    // while one at T minus 30 days stays.
                                    iterator.remove();
                                }
                            }
                            // A reading with a new timestamp goes in at index 0, so in a list
                            // built only through this method the latest insert comes first.
                            if (oldVoltageEntity == null) {
                                listVoltage.add(0, voltageEntityNew);
                            }
                        } else {
                            List<VoltageEntity> listVoltageNew = new ArrayList<>();
                            listVoltageNew.add(voltageEntityNew);
                            listVoltage = listVoltageNew;
                        }
                        // The whole pruned list is written back and also emitted, so the
                        // subscriber sees exactly what was stored.
                        ObjectStorageUtil.writeObject(keyvortageHistory, listVoltage);
                        return listVoltage;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * Reads the stored history for the address and returns it as a new list in stored order, or an
     * empty list when nothing is stored. No schedulers are set here, so unlike saveOrUpdateVoltage
     * the read runs on the subscribing thread.
     */
    public static Observable<List<VoltageEntity>> getVoltageHistory(int type, String address) {
        return Observable.just(address)
                .map(new Function<String, List<VoltageEntity>>() {
                    @Override
                    public List<VoltageEntity> apply(String adviceAddress) throws Exception {
                        //缓存读取
                        String voltageHistory = "voltage_history_data" + address;
                        Type historyType = new TypeToken<List<VoltageEntity>>() {
                        }.getType();
                        // Uses the same key as saveOrUpdateVoltage, so it sees the list as pruned
                        // by the last save; age filtering happens only when saving.
                        List<VoltageEntity> voltageHistoryStore = (List<VoltageEntity>) ObjectStorageUtil.readObject(voltageHistory, historyType);
                        List<VoltageEntity> voltageListNew = new ArrayList<>();
                        long nowTime = GraphUtils.getTimeInMill();
                        if (voltageHistoryStore != null && !voltageHistoryStore.isEmpty()) {
                            for (VoltageEntity voltageEntity : voltageHistoryStore) {
                                long distance = nowTime - voltageEntity.getTime();
                                voltageListNew.add(voltageEntity);
                            }
                        }
                        return voltageListNew;
                    }
                });
    }

    /**
     * Copies the given list without its null elements and returns an empty list for null or empty
     * input; the caller's list is only read.
     */
    public static List<VoltageEntity> getVoltageEntities(List<VoltageEntity> lastVoltageListHis, int type) {
        long nowTime = GraphUtils.getTimeInMill();
        List<VoltageEntity> voltageListNew = new ArrayList<>();
        if (lastVoltageListHis != null && !lastVoltageListHis.isEmpty()) {
            for (VoltageEntity voltageEntity : lastVoltageListHis) {
                if (voltageEntity != null) {
                    voltageListNew.add(voltageEntity);
                }
            }
        }
        return voltageListNew;
    }

    /**
     * Reports whether the last reading kept in device preferences under "latestVoltage" and
     * "lastVoltageType" is in a bad band. The check for a value above zero keeps the default 0.0,
     * returned when nothing was saved, from counting as bad, even though 0.0 is below 10.8.
     * Because this calls isBadState directly, type 0 at exactly 17.0 returns false here, while
     * getVoltageState gives BAD_STATE.
     */
    public static boolean isBadState() {
        SPHelper spHelper = DeviceSpUtil.getDeviceHelper(ContextUtils.getInstance().getContext());
        float voltageValue = spHelper.getFloat("latestVoltage", 0.0f);
        int voltageValueType = spHelper.getInt("lastVoltageType", 0);
        if (VoltageUtil.isBadState(voltageValue, voltageValueType) && Float.compare(voltageValue, 0.0f) > 0) {
            return true;
        }
        return false;
    }
}
