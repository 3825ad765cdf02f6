/*
 * HOLDS ONE DRAWER ROW, A LABEL AND A DRAWABLE RESOURCE ID. DRAWERADAPTER BINDS THEM INTO ITS TEXT
 * AND IMAGE VIEWS BY LIST POSITION.
 */
package com.valtavo.asia;

public class DrawerItem {

    String itemText;
    int itemResource;

    public DrawerItem(String text, int resource) {
        itemText = text;
        itemResource = resource;
    }

    public int getItemResource() {
        return itemResource;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemResource(int imageID) {
        itemResource = imageID;
    }

    public void setItemText(String Text) {
        itemText = Text;
    }

}
