package com.valtavo.asia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * GENERATED FROM THE PERMISSION DECLARED IN THE APP MANIFEST. CHANGE IT THERE, NOT HERE.
     */
    public static final String REMOTE_API="de.blinkt.openvpn.REMOTE_API";
  }
}
