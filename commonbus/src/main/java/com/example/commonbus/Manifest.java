/*
 * Holds the package's custom permission name as a constant that code can reference.
 */
package com.example.commonbus;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.example.commonbus.permission.JPUSH_MESSAGE";
  }
}
