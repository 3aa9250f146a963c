package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zenvaria.app.roav.bt.activity.DeviceConnectActivity;

import java.util.Map;

/**
 * Holds every route of group "roav_bt" (the add-a-device screen); loaded into the shared atlas on
 * demand.
 */
public class ARouter$$Group$$roav_bt implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group "roav_bt" must match the key this class has in ARouter$$Root$$app. Renaming one
    // without the other hides the route.
    atlas.put("/roav_bt/device", RouteMeta.build(RouteType.ACTIVITY, DeviceConnectActivity.class, "/roav_bt/device", "roav_bt", null, -1, Integer.MIN_VALUE));
  }
}
