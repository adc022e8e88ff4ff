/*
 * Handles a tap on the app list by copying the chosen installed package's details into the
 * activity's shared repository, then closing the list. It looks up the tapped entry, reads its
 * PackageInfo, and stores the icon, label, package name, version name and code, and application
 * info. It uses the activity's listView, repository and packageManager fields, so those must be
 * set before the list can be tapped. A null entry or a package with no PackageInfo changes nothing
 * and keeps the list open.
 */
package com.tencent.cube.activity;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.cube.manager.AppManager;
import com.tencent.cube.model.AppEntry;
import com.tencent.cube.util.PackageMapper;

class AppListItemClickListener implements AdapterView.OnItemClickListener
{
    final AppListActivity activity;

    AppListItemClickListener(AppListActivity activity)
    {
        this.activity = activity;
    }

    /**
     * 列表项目的点击事件回调
     * @param adapterView   触发该事件的 AdapterView
     * @param view  列表项目视图
     * @param index 列表项目的编号
     * @param id    列表项目的 ID
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id)
    {
        AppEntry appEntry = (AppEntry) this.activity.listView.getItemAtPosition(index);
        if (appEntry != null)
        {
            String package_name = appEntry.getPackageName();

            // 获取已安装应用的 PackageInfo
            PackageInfo packageInfo = AppManager.getPackageInfo(PackageMapper.toPackage(package_name));

            if (packageInfo != null)
            {
                // 设置图标
                this.activity.repository.setIcon(packageInfo.applicationInfo.loadIcon(this.activity.packageManager));

                // Entries that PackageMapper flags as tool processes are stored under a mapped
                // label and a mapped package name, not the installed app's own label and name.
                if (PackageMapper.isToolProcess(package_name))
                {
                    // 设置插件名
                    this.activity.repository.setLabel(PackageMapper.toExtensionName(packageInfo.packageName));
                    // 设置包名
                    this.activity.repository.setPackageName(PackageMapper.toToolProcess(packageInfo.packageName));
                }
                else
                {
                    // 设置应用名
                    this.activity.repository.setLabel(packageInfo.applicationInfo.loadLabel(this.activity.packageManager).toString());
                    // 设置包名
                    this.activity.repository.setPackageName(packageInfo.packageName);
                }

                // 设置版本号
                this.activity.repository.setVersionName(packageInfo.versionName);

                // 设置内部版本号
                this.activity.repository.setVersionCode(packageInfo.versionCode);

                // 设置应用信息
                this.activity.repository.setApplicationInfo(packageInfo.applicationInfo);

                // The activity finishes only after every repository field is written. A failed
                // lookup above leaves the list on screen so another app can be picked.
                this.activity.finish();
            }
        }
    }
}
