/*
 * Sorts voltage readings into bad, check and good states using fixed volt bands below and above
 * V_TYPE_DIVIDER, with different bands for type 0 and for any other type. It then maps those
 * states to drawables and colors through the shared app context. getVoltageState combines the
 * health and check predicates, while isBadState stands apart and also backs the no-argument check
 * of the stored latest reading. Readings are kept per device address as a list with the latest
 * save at the front: saveOrUpdateVoltage rewrites it off the main thread, and getVoltageHistory
 * reads the same key back.
 */
package com.zenvaria.app.roav.fmplayer_f2.voltage;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.utils.ObjectStorageUtil;
import com.zenvaria.app.roav.fmplayer_f2.widget.charts.GraphUtils;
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
     * 电池状态 0:亏电；1：需充电；2：良好
     */
    public static final int BAD_STATE = 0;
    public static final int CHECK_STATE = 1;
    public static final int GOOD_STATE = 2;
    private static final String ONE_DECIMAL = "%.1f";

    /**
     * 电量刻度由低至高，一共10格
     */
    public static final float[] JUDEG_LEVEL = {
            10.8f, 11.8f, 12.8f, 13.2f, 14.8f,
            19.5f, 23.0f, 26.2f, 27.0f, 29.8f
    };
    public static final int[] ABANDONEDY = {
            11, 12, 13, 15, 19,
            20, 23, 26, 27, 30
    };

    /**
     * Band edges in volts used by every predicate below; the lower scale ends at V_TYPE_DIVIDER
     * and the upper scale lies above it.
     */
    public static float V_16_BAD_LOW = 10.8f;
    public static float V_16_FIRST_GOOD_LOW = 11.8f;
    public static float V_16_FIRST_GOOD_HIGH = 12.8f;
    public static float V_16_SECOND_GOOD_LOW = 13.2f;
    public static float V_16_SECOND_GOOD_HIGH = 14.8f;
    public static float V_TYPE_DIVIDER = 17.0f;
    public static float V_24_BAD_LOW = 19.5f;
    public static float V_24_FIRST_GOOD_LOW = 23.0f;
    public static float V_24_FIRST_GOOD_HIGH = 26.2f;
    public static float V_24_SECOND_GOOD_LOW = 27.0f;
    public static float V_24_SECOND_GOOD_HIGH = 29.8f;

    /**
     * These fields are not final, but both arrays copy their values once at class initialisation,
     * so reassigning a field later changes the predicates and not the arrays.
     */
    public static final float[] VOLTAGE_16_DISTANCE = {
            V_16_BAD_LOW,
            V_16_FIRST_GOOD_LOW,
            V_16_FIRST_GOOD_HIGH,
            V_16_SECOND_GOOD_LOW,
            V_16_SECOND_GOOD_HIGH
    };
    public static final float[] VOLTAGE_24_DISTANCE = {
            V_24_BAD_LOW,
            V_24_FIRST_GOOD_LOW,
            V_24_FIRST_GOOD_HIGH,
            V_24_SECOND_GOOD_LOW,
            V_24_SECOND_GOOD_HIGH
    };

    /**
     * Type 0 is healthy in [11.8, 17.0) or at 23.0 and above; any other type only in [13.2, 14.8)
     * or [27.0, 29.8). Example: 12.5 V is healthy for type 0 but not for type 1.
     */
    public static boolean isHealthState(float latestVoltage, int lastVoltageType) {
        boolean result = true;
        if (lastVoltageType == 0) {
            result = (!(Float.compare(latestVoltage, V_16_FIRST_GOOD_LOW) < 0 ||
                    Float.compare(latestVoltage, V_TYPE_DIVIDER) >= 0))
                    || !(Float.compare(latestVoltage, V_24_FIRST_GOOD_LOW) < 0);
        } else {
            result = !(Float.compare(latestVoltage, V_16_SECOND_GOOD_LOW) < 0 ||
                    Float.compare(latestVoltage, V_16_SECOND_GOOD_HIGH) >= 0)
                    || !(Float.compare(latestVoltage, V_24_SECOND_GOOD_LOW) < 0 ||
                    Float.compare(latestVoltage, V_24_SECOND_GOOD_HIGH) >= 0);
        }
        return result;
    }

    /**
     * Type 0 needs a check in [10.8, 11.8) or [19.5, 23.0); any other type in [12.8, 17.0), [26.2,
     * 27.0) or at 29.8 and above. For non-zero types [12.8, 17.0) contains the healthy [13.2,
     * 14.8), so 13.5 V is true here as well.
     */
    public static boolean isCheckState(float latestVoltage, int lastVoltageType) {
        boolean result = false;
        if (lastVoltageType == 0) {
            result = (Float.compare(latestVoltage, V_16_BAD_LOW) >= 0
                    &&
                    Float.compare(latestVoltage, V_16_FIRST_GOOD_LOW) < 0)
                    || (Float.compare(latestVoltage, V_24_BAD_LOW) >= 0
                    &&
                    Float.compare(latestVoltage, V_24_FIRST_GOOD_LOW) < 0);
        } else {
            result = (Float.compare(latestVoltage, V_16_FIRST_GOOD_HIGH) >= 0
                    &&
                    Float.compare(latestVoltage, V_TYPE_DIVIDER) < 0)
                    ||
                    (Float.compare(latestVoltage, V_24_FIRST_GOOD_HIGH) >= 0
                            &&
                            Float.compare(latestVoltage, V_24_SECOND_GOOD_LOW) < 0)
                    ||
                    (Float.compare(latestVoltage, V_16_SECOND_GOOD_HIGH) >= 0
                            &&
                            Float.compare(latestVoltage, V_TYPE_DIVIDER) < 0)
                    ||
                    (Float.compare(latestVoltage, V_24_SECOND_GOOD_HIGH) >= 0);
        }
        return result;
    }

    /**
     * Type 0 is bad below 10.8 or strictly between 17.0 and 19.5; any other type is bad below 12.8
     * or in [17.0, 26.2).
     */
    public static boolean isBadState(float latestVoltage, int lastVoltageType) {
        boolean result = false;
        if (lastVoltageType == 0) {
            result = Float.compare(latestVoltage, V_16_BAD_LOW) < 0
                    ||
                    (Float.compare(latestVoltage, V_TYPE_DIVIDER) > 0 &&
                            Float.compare(latestVoltage, V_24_BAD_LOW) < 0);
        } else {
            result = Float.compare(latestVoltage, V_16_FIRST_GOOD_HIGH) < 0
                    ||
                    (Float.compare(latestVoltage, V_TYPE_DIVIDER) >= 0 &&
                            Float.compare(latestVoltage, V_24_FIRST_GOOD_HIGH) < 0);
        }
        return result;
    }

    /**
     * Health is tested before check, so 13.5 V with type 1 ends up GOOD_STATE despite also
     * matching a check band. BAD_STATE is whatever remains and isBadState is never consulted, so
     * 17.0 V with type 0 gives BAD_STATE although isBadState returns false for it.
     */
    public static int getVoltageState(float latestVoltage, int type) {
        int state = GOOD_STATE;
        if (isHealthState(latestVoltage, type)) {
            state = GOOD_STATE;
        } else if (isCheckState(latestVoltage, type)) {
            state = CHECK_STATE;
        } else {
            state = BAD_STATE;
        }
        return state;
    }

    /**
     * Any state other than BAD_STATE or CHECK_STATE, including out-of-range ints, gets the good
     * icon; resources come from the context held by ContextUtils, not a caller's.
     */
    public static Drawable getVoltageStateDrawable(int state) {
        Context mContext = ContextUtils.getInstance().getContext();
        Drawable drawable = null;

        switch (state) {
            case BAD_STATE:
                drawable = mContext.getResources().getDrawable(R.mipmap.f2_ic_voltage_bad);
                break;
            case CHECK_STATE:
                drawable = mContext.getResources().getDrawable(R.mipmap.f2_ic_voltage_check);
                break;
            default:
                drawable = mContext.getResources().getDrawable(R.mipmap.f2_ic_voltage_good);
                break;
        }

        return drawable;
    }

    /**
     * Same mapping as the drawable: unknown states fall into the good color, so the initial 0 is
     * always replaced.
     */
    public static int getVoltageStateColor(int state) {
        Context mContext = ContextUtils.getInstance().getContext();
        int color = 0;

        switch (state) {
            case BAD_STATE:
                color = mContext.getResources().getColor(R.color.f2_voltage_state_bad);
                break;
            case CHECK_STATE:
                color = mContext.getResources().getColor(R.color.f2_voltage_state_check);
                break;
            case GOOD_STATE:
            default:
                color = mContext.getResources().getColor(R.color.f2_voltage_state_good);
                break;
        }
        return color;
    }

    /**
     * Null returns null. BigDecimal(float) widens to double and keeps its exact binary value, then
     * rounds half-up to one place: 12.25f gives "12.3V" and 12.0f gives "12.0V".
     */
    public static String getOneDecimal(Float latestVoltage){
        if(latestVoltage == null){
            return null;
        }
        BigDecimal bg = new BigDecimal(latestVoltage);
        return bg.setScale(1, BigDecimal.ROUND_HALF_UP) + "V";
    }

    /**
     * Nothing runs until subscribed; the map then executes on a new thread and the list arrives on
     * the Android main thread. RxJava 2's just rejects null, so the entity must be non-null.
     */
    public static Observable<List<VoltageEntity>> saveOrUpdateVoltage(VoltageEntity curVoltageEntity) {

        return Observable.just(curVoltageEntity)
                .map(new Function<VoltageEntity, List<VoltageEntity>>() {
                    @Override
                    public List<VoltageEntity> apply(VoltageEntity temCurVoltageEntity) throws Exception {
                        // The key is per device address, and getVoltageHistory builds the
                        // identical key, so each device keeps its own list.
                        String voltageHistoryKey = "voltage_history_data" + temCurVoltageEntity.getAdviceAddress();
                        // The anonymous TypeToken subclass captures the full List<VoltageEntity>
                        // type, which a plain class literal cannot express after erasure.
                        Type type = new TypeToken<List<VoltageEntity>>() {
                        }.getType();
                        List<VoltageEntity> voltages = (List<VoltageEntity>) ObjectStorageUtil.readObject(voltageHistoryKey, type);
                        VoltageEntity existVoltage = null;
                        if (null == voltages || voltages.isEmpty()) {
                            voltages = new ArrayList<VoltageEntity>();
                            voltages.add(temCurVoltageEntity);
                        } else {
                            // Iterator.remove lets entries be dropped mid-loop without
                            // ConcurrentModificationException; the age cutoff 7948800000 ms is 92
                            // × 86,400,000.
                            Iterator<VoltageEntity> voltageIterator = voltages.iterator();
                            long curTime = temCurVoltageEntity.getTime();
                            while (voltageIterator.hasNext()) {
                                VoltageEntity voltageInList = voltageIterator.next();
                                // Stored times [1000, 500] with a new time 1200 keep both
                                // (differences 200 and 700) and give [1200, 1000, 500]; a new time
                                // 800 drops 1000 (difference -200) and gives [800, 500].
                                long timeDif = curTime - voltageInList.getTime();
                                // An equal timestamp updates the stored entry in place instead of
                                // adding a duplicate; if several share it, each is updated and the
                                // last one is remembered.
                                if (timeDif == 0) {
                                    voltageInList.setVoltage(temCurVoltageEntity.getVoltage());
                                    voltageInList.setVoltageType(temCurVoltageEntity.getVoltageType());
                                    existVoltage = voltageInList;
                                } else if (timeDif < 0 || timeDif >= 7948800000L) {
                                    // drop entries newer than the current one or older than 92 days
                                    voltageIterator.remove();
                                }
                            }
                            // Inserting at index 0 keeps the latest save at the front, since any
                            // newer entries were just removed.
                            if (null == existVoltage) {
                                voltages.add(0, temCurVoltageEntity);
                            }
                        }
                        // The list is written back on every call, including the first, and the
                        // same list is emitted.
                        ObjectStorageUtil.writeObject(voltageHistoryKey, voltages);
                        return voltages;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread());
    }

    /**
     * No schedulers are set, so the read runs on the subscribing thread unless the caller adds
     * subscribeOn. It emits a fresh ArrayList with the stored entries in stored order, or an empty
     * one when nothing is stored. just rejects a null address.
     */
    public static Observable<List<VoltageEntity>> getVoltageHistory(final int type, final String address) {
        return Observable.just(address)
                .map(new Function<String, List<VoltageEntity>>() {
                    @Override
                    public List<VoltageEntity> apply(String addressStr) throws Exception {
                        String voltageHistoryKey = "voltage_history_data" + address;
                        Type type = new TypeToken<List<VoltageEntity>>() {
                        }.getType();
                        List<VoltageEntity> voltages = (List<VoltageEntity>) ObjectStorageUtil.readObject(voltageHistoryKey, type);
                        List<VoltageEntity> result = new ArrayList<>();
                        long timeInMill = GraphUtils.getTimeInMill();
                        if (null != voltages && !voltages.isEmpty()) {
                            for (VoltageEntity voltage : voltages) {
                                long curTime = voltage.getTime();
                                result.add(voltage);
                            }
                        }

                        return result;
                    }
                });
    }

    /**
     * Copies the entries into a new ArrayList in the same order, skipping null elements; null or
     * empty input yields an empty list.
     */
    public static List<VoltageEntity> getVoltageEntities(List<VoltageEntity> voltages, int type) {
        List<VoltageEntity> result = new ArrayList<>();
        long timeInMill = GraphUtils.getTimeInMill();
        if (null != voltages && !voltages.isEmpty()) {
            for (VoltageEntity voltage : voltages) {
                if(voltage == null){
                    continue;
                }
                long curTime = voltage.getTime();
                result.add(voltage);
            }
        }
        return result;
    }

    /**
     * Reads the last reading and type from the device preferences, defaulting to 0.0 and type 0.
     * The positive-voltage test matters because isBadState(0.0f, 0) is true (0 < 10.8), so a
     * device with no stored reading would otherwise report bad.
     */
    public static boolean isBadState(){
        Context context = ContextUtils.getInstance().getContext();
        SPHelper spUtil = DeviceSpUtil.getDeviceHelper(context);
        float latestVoltage = spUtil.getFloat("latestVoltage", 0.0f);
        int lastVoltageType = spUtil.getInt("lastVoltageType", 0);
        boolean badState = VoltageUtil.isBadState(latestVoltage, lastVoltageType);
        return badState && Float.compare(latestVoltage,0.0f)>0;
    }
}
