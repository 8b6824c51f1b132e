/*
 * Holds string constants naming the app's custom permissions, all grouped under one nested class
 * named permission.
 */
package com.norvadex.idosuser;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.norvadex.idosuser.permission.C2D_MESSAGE";

    public static final String JPUSH_MESSAGE = "com.norvadex.idosuser.permission.JPUSH_MESSAGE";

    public static final String MESSAGE = "com.norvadex.idosuser.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.norvadex.idosuser.permission.MIPUSH_RECEIVE";
  }
}
