/*
 * Maps the two chat apps' package names to their tool or web process names and extension labels,
 * using parallel arrays in which the same index links related entries. Each mapping method first
 * calls isUnsupportedModel, which checks the device's Build.BRAND and Build.MODEL. On a matching
 * device it reads the mainPackageNames, webProcessNames and extensionDisplayNames set; otherwise
 * it reads packageNames, toolProcessNames and extensionNames. Input that matches no entry is
 * returned unchanged.
 */
package com.tencent.cube.util;

import android.os.Build;

/**
 * 微信QQ安装包名映射
 */
public class PackageMapper
{

    /**
     * Index order must line up with toolProcessNames and extensionNames: index 0 is the first app
     * and index 1 the second.
     */
    public static final String[] packageNames = new String[] {
      "com.tencent.mm", "com.tencent.mobileqq"
    };
    public static final String[] toolProcessNames = new String[] {
      "com.tencent.mm:tools", "com.tencent.mobileqq:tool"
    };

    public static final String[] extensionNames = new String[] {
      "微信-Extension", "QQ-Extension"
    };

    /**
     * Matched as substrings of BRAND and MODEL joined with no separator, so a BRAND of "Xiaomi"
     * and a MODEL of "MI 3W" give "XiaomiMI 3W", which matches.
     */
    public static final String[] unsupportedModels = new String[] {
      "MI 3W", "vivo X5Pro D"
    };

    public static final String[] mainPackageNames = new String[] {
      "com.tencent.mm", "com.tencent.mobileqq"
    };
    public static final String[] webProcessNames = new String[] {
      "com.tencent.mm:tools", "com.tencent.mobileqq:web"
    };

    public static final String[] extensionDisplayNames = new String[] {
      "微信-Extension", "QQ-Extension"
    };

    /***
     * 特殊型号标识
     */
    public static final String[] specialModels = new String[] {
        "MI 4LTE"};

    public static final String[] brands = new String[] {
        "xiaomi"
    };
    /**
     * 判断是否是特殊模型
     */
    public static boolean isSpecialModel()
    {
        boolean isSpecial = false;
        // Uses the same case-sensitive substring test as isUnsupportedModel and stops at the first
        // hit.
        for (int index = 0; index < specialModels.length; index++)
        {
            if((Build.BRAND + Build.MODEL).contains(specialModels[index]))
            {
                isSpecial = true;
                break;
            }
        }
        return isSpecial;
    }

    public static boolean isToolProcess(String s)
    {
        if (isUnsupportedModel())
        {
            // Exact, case-sensitive comparison; a null s returns false, because equals on a
            // non-null entry accepts null.
            for (String x : webProcessNames)
            {
                if (x.equals(s))
                    return true;
            }
        }
        else
        {
            for (String x : toolProcessNames)
            {
                if (x.equals(s))
                    return true;
            }
        }

        return false;
    }

    public static String toToolProcess(String s)
    {
        if (isUnsupportedModel())
        {
            for (int i = 0; i < mainPackageNames.length; i++)
            {
                // s must not be null here, since s.equals is called on it. Example:
                // "com.tencent.mobileqq" is at index 1, so the result is
                // "com.tencent.mobileqq:web" on a matching model and "com.tencent.mobileqq:tool"
                // otherwise.
                if (s.equals(mainPackageNames[i]))
                {
                    return webProcessNames[i];
                }
            }

        }
        else
        {
            for (int i = 0; i < packageNames.length; i++)
            {
                if (s.equals(packageNames[i]))
                {
                    return toolProcessNames[i];
                }
            }
        }

        return s;
    }

    public static String toPackage(String s)
    {
        if (isUnsupportedModel())
        {
            // Reverses toToolProcess: the process name at index i maps back to the package at
            // index i, so "com.tencent.mobileqq:web" only maps back on a matching model.
            for (int i = 0; i < webProcessNames.length; i++)
            {
                if (s.equals(webProcessNames[i]))
                {
                    return mainPackageNames[i];
                }
            }

        }
        else
        {
            for (int i = 0; i < toolProcessNames.length; i++)
            {
                if (s.equals(toolProcessNames[i]))
                {
                    return packageNames[i];
                }
            }
        }

        return s;
    }

    public static String toExtensionName(String s)
    {
        if (isUnsupportedModel())
        {
            for (int i = 0; i < mainPackageNames.length; i++)
            {
                if (s.equals(mainPackageNames[i]))
                {
                    return extensionDisplayNames[i];
                }
            }

        }
        else
        {
            for (int i = 0; i < packageNames.length; i++)
            {
                if (s.equals(packageNames[i]))
                {
                    return extensionNames[i];
                }
            }
        }

        return s;
    }

    public static boolean isUnsupportedModel()
    {
        boolean isUnsupported = false;

        for (int index = 0; index < unsupportedModels.length; index++)
        {
            if ((Build.BRAND + Build.MODEL).contains(unsupportedModels[index]))
            {
                isUnsupported = true;
                break;
            }
        }

        return isUnsupported;
    }

    public static boolean isXiaomi()
    {
        boolean bxiaomi = false;
        for (int index = 0; index < brands.length; index++)
        {
            // Unlike the other checks, this one lower-cases the joined string first, so "xiaomi"
            // matches in any letter case.
            if((Build.BRAND + Build.MODEL).toLowerCase().contains(brands[index]))
            {
                bxiaomi = true;
                break;
            }
        }
        return bxiaomi;
    }
}
