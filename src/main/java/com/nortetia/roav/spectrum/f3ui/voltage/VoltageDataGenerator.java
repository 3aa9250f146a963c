/*
 * Builds random sample voltage readings, one per day going back from now, as a random walk that
 * starts between 12.3 and 12.6.
 */
package com.nortetia.roav.spectrum.f3ui.voltage;

import com.nortetia.roav.spectrum.model.VoltageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VoltageDataGenerator {

    private static Random radom = new Random();

    public static List<VoltageEntity> getDatas(int count) {

        List<VoltageEntity> voltageLevels = new ArrayList<>();

        long currentTime = System.currentTimeMillis();
        //初始电压在 12.3 - 12.6之间
        float voltage = 12.3f + radom.nextFloat() * 0.3f;

        // Twenty steps that are not recorded move the start away from the initial range before the
        // first reading is kept.
        for (int i = 0; i < 20; i++) {
            voltage = voltage + 0.6f * (0.5f - radom.nextFloat());
        }

        //生成指定的天数的数据
        for (int i = 0; i < count; i++) {
            //电压变动范围为+- 0.3;
            voltage = voltage + 0.6f * (0.5f - radom.nextFloat());

            // Entry i is stamped i days before now, so the list runs newest first; the voltage
            // type is always 0.
            VoltageEntity voltageEntity = new VoltageEntity.Builder().voltage(voltage).voltageType(0).time(currentTime - (i * 24L * 60 * 60 * 1000)).build();

            voltageLevels.add(voltageEntity);
        }
        return voltageLevels;

    }
}
