/*
 * PLAIN DATA HOLDER FOR ONE SERVER ENTRY: NAME, TYPE, CAPACITY, CITY, COUNTRY, ICON, IP, STATUS
 * AND VISIBLE. CONSTRUCTORS OR SETTERS FILL THESE WITH NO CHECKS. IT ALSO HOLDS THE PREFERENCE
 * KEYS THAT APPACTIVITY USES FOR THE ACTIVE CONNECTION.
 */
package com.valtavo.asia;

public class ServerAsia {

    /**
     * THESE ARE KEYS IN THE CONNECTION PREFERENCES. APPACTIVITY TREATS A STORED CONNECTION_IP AS
     * CONNECTED, AND FORCEDISCONNECT REMOVES ALL THREE.
     */
    public static final String CONNECTION_LOCATION = "CONNECTION_LOCATION";
    public static final String CONNECTION_IP = "CONNECTION_IP";
    public static final String CONNECTION_TIME = "CONNECTION_TIME";
    private String serverName;
    private String type;
    private int capacity;
    private String city;
    private String country;
    private String icon;
    private String ip;
    private int status;
    private int visible;

    /**
     * LEAVES EVERY STRING NULL, TYPE INCLUDED, AND EVERY INT AT 0, FOR CALLERS THAT FILL THE
     * FIELDS THROUGH SETTERS.
     */
    public ServerAsia() {
    }

    /**
     * WITHOUT A TYPE ARGUMENT THE TYPE DEFAULTS TO SERVERXMLATTRTEMPLATE.SERVER_TYPE_NEW, AND ICON
     * STAYS NULL.
     */
    public ServerAsia(String serverName, int capacity, String city, String country, String ip, int status, int visible) {
        this.serverName = serverName;
        this.capacity = capacity;
        this.city = city;
        this.country = country;
        this.ip = ip;
        this.status = status;
        this.visible = visible;
        this.type = ServerXMLAttrTemplate.SERVER_TYPE_NEW;
    }

    /**
     * THE SAME AS ABOVE, BUT IT STORES THE GIVEN TYPE AS IT IS, NULL INCLUDED.
     */
    public ServerAsia(String serverName, int capacity, String city, String country, String ip, int status, int visible, String type) {
        this.serverName = serverName;
        this.capacity = capacity;
        this.city = city;
        this.country = country;
        this.icon = icon;
        this.ip = ip;
        this.status = status;
        this.visible = visible;
        this.type = type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getServerName() {
        return serverName;
    }

    public String getType() {
        return type;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getIcon() {
        return icon;
    }

    public String getIp() {
        return ip;
    }

    public int getStatus() {
        return status;
    }

    public int getVisible() {
        return visible;
    }


}
