/*
 * Registers the "f1" route group by putting one entry into the shared map, which links the path
 * "/f1/guide" to an activity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zenvaria.app.roav.fmplayer.activity.F1GuideActivity;

import java.util.Map;

public class ARouter$$Group$$f1 implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key repeats the path given to RouteMeta, so looking up that path finds this entry.
    atlas.put("/f1/guide", RouteMeta.build(RouteType.ACTIVITY, F1GuideActivity.class, "/f1/guide", "f1", null, -1, Integer.MIN_VALUE));
  }
}
