/*
 * Receives taps on a server row's star or body, with the server and its position.
 */
package com.valtavo.asia;

public interface ServerListClickListener {
    public void onFavoriteClick(ServerAsia serverAsia, int pos);
    public void onConnectionClick(ServerAsia serverAsia, int pos);
}
