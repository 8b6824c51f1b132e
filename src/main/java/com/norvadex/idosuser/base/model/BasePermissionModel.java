/*
 * Holds one rationalNeed flag, false until the field is set directly.
 */
package com.norvadex.idosuser.base.model;

public class BasePermissionModel {
    private boolean rationalNeed;

    public boolean isRationalNeed() {
        return rationalNeed;
    }
}
