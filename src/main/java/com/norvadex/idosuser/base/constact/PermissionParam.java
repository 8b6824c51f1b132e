package com.norvadex.idosuser.base.constact;

import android.Manifest;

/**
 * Permission groups asked for at run time.
 */
public class PermissionParam {

    /**
     * Scanning: the camera, and reading storage.
     */
    public static final String[] PERMISSIONS_CAMERA_READ = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
}
