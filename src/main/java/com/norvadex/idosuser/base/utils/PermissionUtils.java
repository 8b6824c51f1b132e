/*
 * Checks and requests runtime permissions. isPermissionGrant sends devices that isMIUI flags to an
 * AppOpsManager check and others to a runtime check, while requireAllPermission and
 * forceRequireAllPermission read the app's declared permissions from PackageManager and have the
 * activity request them. Results arrive in the activity's permission callback under the
 * BaseActivity request codes.
 */
package com.norvadex.idosuser.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.LogUtils;
import com.norvadex.idosuser.base.activity.BaseActivity;
import com.norvadex.idosuser.base.model.BasePermissionModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PermissionUtils {
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private  static  final String  KEY_MIUI_INTERNAL_STORAGE="ro.miui.internal.storage";
    private  static  final  String tag=PermissionUtils.class.getSimpleName();




    /**
     * manifestPermissions feed the AppOps path when isMIUI is true; permissions feed the runtime
     * path otherwise.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isPermissionGrant(Context context,
                                            String[] permissions, String [] manifestPermissions) {
        if (isMIUI()) {
            return isPermissionGrantForMiui(context, manifestPermissions);
        } else {
            return isPermissionGrant(context, permissions);
        }
    }



    public static boolean isPermissionGrant(Context context, String[] permissions) {
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        //小于的版本，无需判断
        if (apiLevel < Build.VERSION_CODES.M) {
            return true;
        } else {
            List<String> denyPermissions = findDeniedPermissions(context, permissions);
            // Grant is reported only when findDeniedPermissions returns an empty list.
            if (denyPermissions.size() > 0)
                return false;
            return true;
        }
    }

    public static boolean isMIUI() {
        boolean flag = false;
        String manufacturer = Build.MANUFACTURER;

        System.out.println("Build.MANUFACTURER = " + manufacturer);
        // Exact, case-sensitive match; any other manufacturer returns false without reading
        // build.prop.
        if (manufacturer.equals("Xiaomi")) {
            System.out.println("this is activity_receipt_scan xiaomi device");
            try {
                Properties prop = new Properties();
                // Any one of the three keys present, whatever its value, marks the device; an
                // IOException reading the file returns false.
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));

                boolean miuiCodeBol= prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null;
                boolean miuiNameBol= prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null;
                boolean miuiStoreBol= prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;

                if(miuiCodeBol || miuiNameBol || miuiStoreBol){
                    flag=true;
                }


            } catch (final IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return flag;
    }




    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isPermissionGrantForMiui(Context ctx, String[] manifest_permissions) {

        // A null or empty array counts as granted.
        if (manifest_permissions != null && manifest_permissions.length > 0) {
            AppOpsManager appOpsManager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);

            //依次取出全部权限
            for (String o : manifest_permissions) {


                int result = appOpsManager.checkOp(AppOpsManager.OPSTR_FINE_LOCATION,
                        Binder.getCallingUid(), ctx.getPackageName());
                // Only MODE_IGNORED counts as denial; MODE_ALLOWED or MODE_DEFAULT let the check
                // pass.
                if (result == AppOpsManager.MODE_IGNORED) {
                    return false;
                }
            }
        }


        return true;
    }


    @TargetApi(value = Build.VERSION_CODES.M)
    public static List<String> findDeniedPermissions(Context context, String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        return needRequestPermissionList;
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    public static List<BasePermissionModel> findRationalePermissions(Activity activity, String... permissions) {
        List<BasePermissionModel> list = new ArrayList<>();

        for (String perm : permissions) {
        }

        return list;
    }


    /**
     * 申请权限
     */

    @TargetApi(value = Build.VERSION_CODES.M)
    public static void requireAllPermission(Activity activity) {

        String[] requestPermission = null;
        int version = Build.VERSION.SDK_INT;
        // Greater than LOLLIPOP_MR1 means API 23 or later, where requestPermissions exists.
        if (version > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PackageInfo packageInfo = null;
            PackageManager packageManager = activity.getPackageManager();
            try {
                LogUtils.iTag(tag, activity.getPackageName());

                // GET_PERMISSIONS fills requestedPermissions with every declared permission; if
                // the lookup fails packageInfo stays null and nothing is requested.
                packageInfo = packageManager.getPackageInfo(activity.getPackageName(),
                        PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {

            }
            if (packageInfo != null) {

                requestPermission = packageInfo.requestedPermissions;
                for(String  permission : packageInfo.requestedPermissions){
                    LogUtils.iTag(tag,permission);
                }


                // Requests every declared permission, granted or not, under
                // CODE_REQUIRE_ALL_PERMISSION.
                activity.requestPermissions(requestPermission, BaseActivity.CODE_REQUIRE_ALL_PERMISSION);

            }
        }

    }


    /**
     * 判断是否有权限则申请权限  弹出AlertDialog
     *
     * @param activity
     */

    @TargetApi(value = Build.VERSION_CODES.M)
    public static void forceRequireAllPermission(Activity activity) {
        String[] requestPermission = null;

        int version = Build.VERSION.SDK_INT;

        if (version > Build.VERSION_CODES.LOLLIPOP_MR1) {
            PackageInfo packageInfo = null;
            PackageManager packageManager = activity.getPackageManager();
            try {
                LogUtils.iTag(tag, activity.getPackageName());
                packageInfo = packageManager.getPackageInfo(activity.getPackageName(),
                        PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {

            }
            if (packageInfo != null) {
                requestPermission = packageInfo.requestedPermissions;

                List<String> permissions = new ArrayList<>();

                for (String permisson : requestPermission) {
                    LogUtils.iTag(tag, permisson);

                    // Keeps only currently denied permissions, so granted ones are not asked
                    // again.
                    int hasPermission = activity.checkSelfPermission
                            (permisson);
                    if (hasPermission == PackageManager.PERMISSION_DENIED) {
                        permissions.add(permisson);
                    }
                }

                // With nothing denied no request is made and no dialog appears.
                if (permissions.size() > 0) {
                    String[] perminsonStrList = new String[permissions.size()];
                    for (int i = 0; i < perminsonStrList.length; i++) {
                        perminsonStrList[i] = permissions.get(i);
                    }
                    activity.requestPermissions(perminsonStrList, BaseActivity.CODE_FORCE_REQUIRE_ALL_PERMISSION);

                }

            }
        }

    }


}
