package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zenvaria.app.roav.fmplayer_f3.activity.F3MainActivity;

import java.util.Map;

/**
 * Holds every route of group "roav_f3"; loaded into the shared atlas on demand.
 */
public class ARouter$$Group$$roav_f3 implements IRouteGroup {
  /**
   * Loaded only when a "/roav_f3/..." path is first used. The group name must match the root's
   * key.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // "/roav_f3/main" opens the F3 home screen.
    atlas.put("/roav_f3/main", RouteMeta.build(RouteType.ACTIVITY, F3MainActivity.class, "/roav_f3/main", "roav_f3", null, -1, Integer.MIN_VALUE));
  }
}
