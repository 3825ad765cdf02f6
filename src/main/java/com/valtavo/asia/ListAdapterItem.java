/*
 * DESCRIBES ONE ROW OF THE SERVER LIST, EITHER A SEPARATOR HEADER OR A SERVER ENTRY, TOLD APART BY
 * TYPE AND THE SEPARATOR FLAG. BOTH SEPARATOR POSITIONS START AT NO_SEPARATOR AND CONNECTED STARTS
 * FALSE UNTIL THE SETTERS CHANGE THEM.
 */
package com.valtavo.asia;

public class ListAdapterItem {

    /**
     * NO_SEPARATOR MARKS AN UNSET SEPARATOR POSITION. THE OTHER THREE ARE THE VALUES THAT TYPE
     * TAKES.
     */
    public static final int NO_SEPARATOR = -1;
    public static final int FAVORITE_SEPARATOR = 1;
    public static final int LOCATION_SEPARATOR = 2;
    public static final int SERVER_ITEM = 3;

    private int type;
    private ServerAsia server;
    private int favoriteSeparatorPos;
    private int locationSeparatorPos;
    boolean separator;
    boolean connected;

    // CONSTRUCTOR TO BE USED ONLY FOR SEPARATORS //
    public ListAdapterItem(int inputType) {
        // PASS FAVORITE_SEPARATOR OR LOCATION_SEPARATOR HERE. THE SERVER STAYS NULL, SO GETSERVER
        // RETURNS NULL FOR THESE ROWS.
        type = inputType;
        favoriteSeparatorPos = NO_SEPARATOR;
        locationSeparatorPos = NO_SEPARATOR;
        separator = true;
        connected = false;
    }

    // CONSTRUCTOR TO BE USED ONLY FOR SERVER ITEMS //
    public ListAdapterItem(ServerAsia locationObject) {
        // TYPE IS SET TO SERVER_ITEM AND SEPARATOR TO FALSE. SETTYPE AND SETSEPARATOR EACH CHANGE
        // ONLY THEIR OWN FIELD.
        server = locationObject;
        type = SERVER_ITEM;
        favoriteSeparatorPos = NO_SEPARATOR;
        locationSeparatorPos = NO_SEPARATOR;
        separator = false;
        connected = false;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setLocationSeparatorPos(int locationSeparatorPos) {
        this.locationSeparatorPos = locationSeparatorPos;
    }

    public void setFavoriteSeparatorPos(int favoriteSeparatorPos) {
        this.favoriteSeparatorPos = favoriteSeparatorPos;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public boolean isSeparator() {
        return separator;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setServer(ServerAsia server) {
        this.server = server;
    }

    public int getType() {
        return type;
    }

    public ServerAsia getServer() {
        return server;
    }

    public int getFavoriteSeparatorPos() {
        return favoriteSeparatorPos;
    }

    public int getLocationSeparatorPos() {
        return locationSeparatorPos;
    }

    public boolean isConnected() {
        return connected;
    }
}
