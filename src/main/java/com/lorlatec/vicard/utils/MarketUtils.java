/*
 * Finds app-store apps and opens an app's store page. queryMarketPackages lists the packages whose
 * activities handle the app-market main intent, and filterInstalledPackages keeps the names found
 * among the device's installed packages. openMarketDetail launches a store page for one app,
 * optionally through a chosen store.
 */
package com.lorlatec.vicard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用市场工具类
 */

public class MarketUtils {
    /**
     * 获取应用市场包名
     */
    public static ArrayList<String> queryMarketPackages(Context context) {
        ArrayList<String> pkgList = new ArrayList<String>();
        if (context == null) {
            return pkgList;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        // ACTION_MAIN with CATEGORY_APP_MARKET matches store launcher activities. Package names
        // are not de-duplicated, so a store with several matching activities appears more than
        // once.
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            return pkgList;
        }
        int resolveInfoSize = resolveInfoList.size();
        for (int i = 0; i < resolveInfoSize; i++) {
            String pkgName = "";
            // If reading one entry fails, or the name is empty, that entry is skipped and the rest
            // of the list is still built.
            try {
                pkgName = resolveInfoList.get(i).activityInfo.packageName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(pkgName)) {
                pkgList.add(pkgName);
            }
        }
        return pkgList;
    }

    /**
     * 检查应用市场是否安装
     */
    public static ArrayList<String> filterInstalledPackages(Context context, ArrayList<String> pkgArray) {
        ArrayList<String> pkgList = new ArrayList<String>();
        if (context == null || pkgArray == null || pkgArray.size() == 0) {
            return pkgList;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);
        int packageSize = packageList.size();
        int pkgArraySize = pkgArray.size();
        // The output follows pkgArray's order. The break stops at the first installed match, and a
        // name repeated in pkgArray is added once per occurrence. The cost is pkgArray's size
        // times the number of installed packages.
        for (int i = 0; i < pkgArraySize; i++) {
            for (int j = 0; j < packageSize; j++) {
                String pkgName = "";
                String pkg = pkgArray.get(i);
                try {
                    pkgName = packageList.get(j).applicationInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(pkgName)) {
                    if (pkgName.equals(pkg)) {
                        pkgList.add(pkgName);
                        break;
                    }
                }
            }
        }
        return pkgList;
    }

    public static void openMarketDetail(Context context, String packageName, String marketPackage) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // packageName is the app id in the store URI, not a link that is fetched.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // An empty marketPackage leaves the choice of store to the system.
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            // NEW_TASK lets a context that is not an Activity start the page. Any failure, such as
            // no app handling market URIs, is only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
