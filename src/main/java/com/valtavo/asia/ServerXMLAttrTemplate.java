/*
 * String constants shared across the package; the two type values, favorite and new, are the ones
 * ServerListFragment switches a server's type between when its favorite is toggled.
 */
package com.valtavo.asia;

public class ServerXMLAttrTemplate {
    public static final String SERVER_NAME = "name";
    public static final String SERVER_IP = "ip";
    public static final String SERVER_COUNTRY = "country";
    public static final String SERVER_ICON = "icon";
    public static final String SERVER_CITY = "city";
    public static final String SERVER_STATUS = "status";
    public static final String SERVER_VISIBLE = "visible";
    public static final String SERVER_CAPACITY = "capacity";


    public static final String SERVER_TYPE_FAVORITE = "favorite";
    public static final String SERVER_TYPE_NEW = "new";

}
