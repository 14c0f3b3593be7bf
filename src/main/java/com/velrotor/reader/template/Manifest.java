/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.velrotor.reader.template;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "no.norbevex.reader.permission.C2D_MESSAGE";
  }
}
