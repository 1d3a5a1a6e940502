package com.belrivan.pinyin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 应用市场工具
 */
public class MarketUtils {
    private static final MarketUtils tools = new MarketUtils();

    public static MarketUtils getTools() {
        return tools;
    }

    public boolean checkApkExist(Context context, String packageName) {
        try {
            // A missing package makes this throw NameNotFoundException, which becomes false; any
            // installed package gives true.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void startMarket(Context context, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        // A null marketPkg leaves the intent unpinned, so any activity that handles market links
        // may open it; the tests see getPackage() as null then.
        intent.setPackage(marketPkg);
        context.startActivity(intent);
    }

    public void startMarket(Context context, String appPkg) {
        startMarket(context, appPkg, null);
    }
}
