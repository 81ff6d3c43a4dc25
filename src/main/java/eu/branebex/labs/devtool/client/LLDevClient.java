/*
 * Reports whether a specific developer-tool package is installed on the device. The answer is
 * cached in static fields, so the installed-application list is scanned at most once per
 * five-minute window, and every caller in the process shares that result.
 */
package eu.branebex.labs.devtool.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class LLDevClient
{
    private static long lastDeveloperModeCheck = 0;
    private static final long DeveloperModeCacheLifetimeMin = 5;
    private static boolean developerMode = false;

    public static boolean isDeveloperMode(Context ctx)
    {
        // The lifetime is in minutes, so the window is 5*60*1000 = 300000 ms. The initial
        // timestamp of 0 forces a scan on the first call.
        if (System.currentTimeMillis()-lastDeveloperModeCheck>DeveloperModeCacheLifetimeMin*60*1000)
        {
            lastDeveloperModeCheck = System.currentTimeMillis();
            List<ApplicationInfo> availableApps = ctx.getPackageManager().getInstalledApplications(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            developerMode = false;
            for (ApplicationInfo ai : availableApps)
            {
                // The package name is matched case-insensitively, and the loop stops at the first
                // match.
                if ("eu.branebex.labs.devtool".equalsIgnoreCase(ai.packageName))
                {
                    developerMode = true;
                    break;
                }
            }
        }

        return developerMode;
    }
}
