package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zenvaria.app.roav.fmplayer_f2.activity.F2MainActivity;

import java.util.Map;

/**
 * Holds every route of group "roav_f2"; loaded into the shared atlas on demand.
 */
public class ARouter$$Group$$roav_f2 implements IRouteGroup {
  /**
   * Loaded only when a "/roav_f2/..." path is first used. The group name must stay "roav_f2" here
   * and in the root.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // "/roav_f2/main" opens the F2 home screen (from the Spectrum and F3 homes and the F2
    // MainPresenter's device switch).
    atlas.put("/roav_f2/main", RouteMeta.build(RouteType.ACTIVITY, F2MainActivity.class, "/roav_f2/main", "roav_f2", null, -1, Integer.MIN_VALUE));
  }
}
