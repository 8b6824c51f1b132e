/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.norvadex.idosuser.utils;

public class BottomNavigationViewHelper {
}
