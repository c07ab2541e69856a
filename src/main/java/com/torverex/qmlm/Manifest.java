/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.torverex.qmlm;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.torverex.qmlm.permission.JPUSH_MESSAGE";
  }
}
