/*
 * Lists device families, each with an inclusive SDK range and an optional exact model, and builds
 * the compatibility optimizers that apply to the running device. getOptimizers caches per constant
 * the list that createOptimizers produces. createOptimizers gives null when the SDK level or model
 * does not match, and otherwise a list, possibly empty, of the optimizers whose canOptimize check
 * passed.
 */
package com.nortetia.roav.keepalive.optimize;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置实际的api逻辑，新增机型硬编码于此。
 */
public enum OptimizeApi {
    /* SP */
    SAMSUNG(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.O_MR1, null),
    /* SP */
    MIUI(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.O_MR1, null),
    ;

    private final String TAG = this.getClass().getSimpleName();

    private int minVersion;
    private int maxVersion;
    private String model;

    /* 为了避免该机型频繁new Optimizer */
    private List<ICompatOptimizer> mCacheOptimizer;

    OptimizeApi(int minVersion, int maxVersion, String model) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.model = model;
    }

    /**
     * Only a non-null result is cached: on an unmatched device every call runs createOptimizers
     * again, while a stored list is never rebuilt even if canOptimize would now answer
     * differently.
     */
    public List<ICompatOptimizer> getOptimizers(Context context) {
        if (mCacheOptimizer == null) {
            mCacheOptimizer = createOptimizers(context);
        }
        return mCacheOptimizer;
    }

    private List<ICompatOptimizer> createOptimizers(Context context) {
        // Both bounds are inclusive; for the current constants that is API 21 through 27.
        if (Build.VERSION.SDK_INT >= minVersion && Build.VERSION.SDK_INT <= maxVersion) {
            // A null model matches every device; otherwise Build.MODEL must equal it exactly.
            if (model == null || model.equals(Build.MODEL)) {
                List<ICompatOptimizer> optimizersArray = new ArrayList<>();
                switch (this) {
                    case MIUI:
                        if (MiUiOptimizer.canOptimize(context)) {
                            Log.d(TAG, "MiUiOptimizer");
                            optimizersArray.add(new MiUiOptimizer(context));
                        }
                        if (MiUiOptimizer2.canOptimize(context)) {
                            Log.d(TAG, "MiUiOptimizer2");
                            optimizersArray.add(new MiUiOptimizer2());
                        }
                        break;
                    case SAMSUNG:
                        // Unlike the MIUI branch, this logs before the check, so it appears even
                        // when no optimizer is added.
                        Log.d(TAG, "SamsungOptimizer");
                        if (SamsungOptimizer.canOptimize(context)) {
                            optimizersArray.add(new SamsungOptimizer());
                        }
                        break;
                }
                return optimizersArray;
            }
        }
        return null;
    }

    /**
     * For example, "miui" gives "/miui/guide.html".
     */
    static String getWebPath(String path) {
        return String.format("/%s/guide.html", path);
    }
}
