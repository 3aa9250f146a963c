package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The route root of the app: each route group by its name.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Each key must equal the group name in that group's routes. A group missing here is never
    // loaded, so its paths are not found.
    routes.put("app", ARouter$$Group$$app.class);
    routes.put("f1", ARouter$$Group$$f1.class);
    routes.put("roav_bt", ARouter$$Group$$roav_bt.class);
    routes.put("roav_f1", ARouter$$Group$$roav_f1.class);
    routes.put("roav_f2", ARouter$$Group$$roav_f2.class);
    routes.put("roav_f3", ARouter$$Group$$roav_f3.class);
  }
}
