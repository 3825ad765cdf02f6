/*
 * Holds one process-wide list of ServerAsia objects that is created on the first getInstance call;
 * setServerAsias replaces its contents in place, so the list returned by getServerAsias stays the
 * same object.
 */
package com.valtavo.asia;

import java.util.ArrayList;

public class ServersSaver {
    private ArrayList<ServerAsia> serverAsias;
    private static ServersSaver mInstance;

    private ServersSaver(){
        serverAsias = new ArrayList<>();
    }
    public static ServersSaver getInstance() {
        if (mInstance == null) {
            mInstance = new ServersSaver();
        }
        return mInstance;
    }

    public ArrayList<ServerAsia> getServerAsias() {
        return serverAsias;
    }

    public void setServerAsias(ArrayList<ServerAsia> serverAsias) {
        if (this.serverAsias!=null && this.serverAsias.size()>0) this.serverAsias.clear();
        this.serverAsias.addAll(serverAsias);
    }
}
