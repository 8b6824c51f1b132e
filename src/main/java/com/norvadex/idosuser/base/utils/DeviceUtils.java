/*
 * Stores up to five device address strings in a private SharedPreferences file, one fixed key per
 * slot, and reads all five back in the same slot order.
 */
package com.norvadex.idosuser.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作SharedPreferences工具类
 *
 */
public class DeviceUtils {
  private static final String CONNCET_MAC1 = "conncet_mac1";
  private static final String CONNCET_MAC2 = "conncet_mac2";
  private static final String CONNCET_MAC3 = "conncet_mac3";
  private static final String CONNCET_MAC4 = "conncet_mac4";
  private static final String CONNCET_MAC5 = "conncet_mac5";
  /**
   * Slot order shared by save and read; its length caps storage at five entries.
   */
  private static final String[]deviceStr=new String[]{CONNCET_MAC1,CONNCET_MAC2,CONNCET_MAC3,CONNCET_MAC4,CONNCET_MAC5};

  /*文件名*/
  private static final String CONFIG_NAME = "AdPlatform";

  private static SharedPreferences getSharedPreferences(Context mContext) {
    SharedPreferences settref = mContext.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    return settref;
  }

  private static SharedPreferences.Editor getEditor(Context mContext) {
    SharedPreferences pref = getSharedPreferences(mContext);
    SharedPreferences.Editor editor = pref.edit();
    return editor;
  }

  public static void saveDeviceList(Context mContext,List<String>lists) {
    SharedPreferences.Editor editor = getEditor(mContext);
   // More than five entries index past deviceStr and throw before commit, saving nothing; a
   // shorter list leaves later slots with their old values.
   for(int i=0;i<lists.size();i++){
     editor.putString(deviceStr[i], lists.get(i));
   }

    editor.commit();
  }

  public static List<String> getDeviceList(Context mContext) {
    SharedPreferences pref = getSharedPreferences(mContext);
    List<String>strList=new ArrayList<>();
    for(int i=0;i<deviceStr.length;i++){
      // Unset slots read as empty strings, so the list always has five elements.
      strList.add(pref.getString(deviceStr[i], ""));
    }
    return strList;
  }
}
