package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.nortetia.roav.spectrum.home.ui.HomeActivity;

import java.util.Map;

/**
 * Holds every route of group "roav_f1" (the Spectrum / Halo / Lite home); loaded into the shared
 * atlas on demand.
 */
public class ARouter$$Group$$roav_f1 implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group "roav_f1" must match this class's key in ARouter$$Root$$app, or the route is not
    // found.
    atlas.put("/roav_f1/main", RouteMeta.build(RouteType.ACTIVITY, HomeActivity.class, "/roav_f1/main", "roav_f1", null, -1, Integer.MIN_VALUE));
  }
}
