/*
 * Supplies a fixed one-entry change-log list, using AppMeta fields to carry text: name holds the
 * title, path a short label, and both cachePath and label the same description.
 */
package com.tencent.cube.manager;

import com.tencent.cube.model.AppMeta;

import java.util.ArrayList;
import java.util.List;

public class ChangeLogProvider {

    public static List<AppMeta> getChangeLogs() {
        List<AppMeta> applist = new ArrayList<AppMeta>();
        AppMeta appmeta = new AppMeta();
        appmeta.setName("4.0.1版本更新详情");
        appmeta.setCachePath("新版本WeTest助手加入了Unity深度性能分析功能，此功能为Unity官方与WeTest中心联合推出的性能分析工具");
        appmeta.setPath("10月15号");
        appmeta.setLabel("新版本WeTest助手加入了Unity深度性能分析功能，此功能为Unity官方与WeTest中心联合推出的性能分析工具");
        applist.add(appmeta);
        return applist;
    }

}
