/*
 * Holds the name of the app's custom JPush message permission.
 */
package com.lansano.wuxi.baida;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lansano.wuxi.permission.JPUSH_MESSAGE";
  }
}
