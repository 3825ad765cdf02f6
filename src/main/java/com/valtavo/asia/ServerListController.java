/*
 * Turns server list XML into ServerAsia objects, wraps them as list items and orders them for
 * display. getXMLData reads the bundled raw resource into a string, and parseXML builds one server
 * per server element. ServersToVM wraps each server in a ListAdapterItem. sortAdaperData then
 * rebuilds an item list into a favourites section and a locations section, each sorted by city and
 * headed by its separator. All methods are static and keep no state between calls.
 */
package com.valtavo.asia;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerListController {

    /**
     * A null input yields an empty list rather than null, so callers can pass the result straight
     * on.
     */
    public static ArrayList<ListAdapterItem> ServersToVM(ArrayList<ServerAsia> serverList) {
        ArrayList<ListAdapterItem> vmServerList = new ArrayList<ListAdapterItem>();
        if (serverList != null) {
            for(ServerAsia server : serverList) {
                vmServerList.add(new ListAdapterItem(server));
            }
        }
        return vmServerList;
    }

    /**
     * Rebuilds items in place. Only server items of the favourite or new type are kept; separators
     * already present and servers of any other type are dropped, so running it again on its own
     * output gives the same layout.
     */
    public static void sortAdaperData(ArrayList<ListAdapterItem> items) {
        ListAdapterItem favoriteSeparator = new ListAdapterItem(ListAdapterItem.FAVORITE_SEPARATOR);
        ListAdapterItem locationSeparator = new ListAdapterItem(ListAdapterItem.LOCATION_SEPARATOR);

        ArrayList<ListAdapterItem> favList = new ArrayList<ListAdapterItem>();
        ArrayList<ListAdapterItem> locationList = new ArrayList<ListAdapterItem>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSeparator()) {
                if (items.get(i).getServer().getType().equals(ServerXMLAttrTemplate.SERVER_TYPE_FAVORITE)) {
                    favList.add(items.get(i));
                }
            }
        }
        ArrayList<ListAdapterItem> sortedFavList = itemsSort(favList);

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSeparator()) {
                if (items.get(i).getServer().getType().equals(ServerXMLAttrTemplate.SERVER_TYPE_NEW)) {
                    locationList.add(items.get(i));
                }
            }
        }
        ArrayList<ListAdapterItem> sortedLocationList = itemsSort(locationList);

        // Favourites only, or locations only, gets a single header at position 0. Otherwise both
        // headers appear, and when both lists are empty the result is just the two headers. For 2
        // favourites and 3 locations: the favourites header is at 0, the favourites at 1–2, the
        // locations header is stored as position 3, and the locations are at 4–6.
        if (sortedFavList.size() > 0 && sortedLocationList.size() == 0) {
            items.clear();
            favoriteSeparator.setFavoriteSeparatorPos(0);
            items.add(favoriteSeparator);
            items.addAll(sortedFavList);
        } else if (sortedLocationList.size() > 0 && sortedFavList.size() == 0) {
            items.clear();
            locationSeparator.setLocationSeparatorPos(0);
            items.add(locationSeparator);
            items.addAll(sortedLocationList);
        } else {
            items.clear();
            favoriteSeparator.setFavoriteSeparatorPos(0);
            items.add(favoriteSeparator);
            items.addAll(sortedFavList);

            locationSeparator.setLocationSeparatorPos(items.size());
            items.add(locationSeparator);
            items.addAll(sortedLocationList);
        }
    }

    /**
     * Sorts the given list in place by city with String.compareTo, which is case-sensitive, and
     * returns that same list. Collections.sort is stable, so servers in the same city keep their
     * prior order. A server with a null city makes the comparison throw.
     */
    public static ArrayList<ListAdapterItem> itemsSort(ArrayList<ListAdapterItem> items) {
        Collections.sort(items, new Comparator<ListAdapterItem>() {
            @Override
            public int compare(ListAdapterItem lhs, ListAdapterItem rhs) {
                return lhs.getServer().getCity().compareTo(rhs.getServer().getCity());
            }
        });
        return items;
    }

    /**
     * Walks the pull-parser events until the document ends; only start tags named server are read,
     * whatever their nesting, and all other events are skipped.
     */
    public static ArrayList<ServerAsia> parseXML(String xmlString) throws XmlPullParserException, IOException {
        ArrayList<ServerAsia> allServers = new ArrayList<ServerAsia>();
        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        xmlFactoryObject.setNamespaceAware(false);

        XmlPullParser myparser = xmlFactoryObject.newPullParser();
        myparser.setInput(new StringReader(xmlString));
        int event;
        String name;
        event = myparser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    System.out.println("Start document ");
                    break;

                case XmlPullParser.START_TAG:
                    name = myparser.getName();
                    if (name.equals("server")) {
                        ServerAsia srv = new ServerAsia();
                        // Capacity, status and visible go through Integer.parseInt, so a missing
                        // or non-numeric value makes the whole parse fail with
                        // NumberFormatException.
                        srv.setCapacity(Integer.parseInt(myparser.getAttributeValue(null, ServerXMLAttrTemplate.SERVER_CAPACITY)));
                        srv.setCity(myparser.getAttributeValue(null, ServerXMLAttrTemplate.SERVER_CITY));
                        srv.setCountry(myparser.getAttributeValue(null, ServerXMLAttrTemplate.SERVER_COUNTRY));
                        srv.setIcon(myparser.getAttributeValue(null, ServerXMLAttrTemplate.SERVER_ICON));
                        srv.setIp(myparser.getAttributeValue(null, ServerXMLAttrTemplate.SERVER_IP));
                        srv.setServerName(myparser.getAttributeValue(null, ServerXMLAttrTemplate.SERVER_NAME));
                        srv.setStatus(Integer.parseInt(myparser.getAttributeValue(null, ServerXMLAttrTemplate.SERVER_STATUS)));
                        srv.setVisible(Integer.parseInt(myparser.getAttributeValue(null, ServerXMLAttrTemplate.SERVER_VISIBLE)));
                        // Every parsed server gets the new type, which sortAdaperData places under
                        // the locations header.
                        srv.setType(ServerXMLAttrTemplate.SERVER_TYPE_NEW);
                        allServers.add(srv);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:
                    break;
            }
            // Advancing at the end of the loop lets the first event, read before the loop, be
            // handled too.
            event = myparser.next();
        }
        System.out.println("End document");
        return allServers;
    }

    private static String SERVERLIST_URL = "https://servers.example/feeds/servers.xml";

    /**
     * Reads the bundled servers raw resource. Its bytes are copied as they are and decoded as
     * UTF-8; the encoding logged is only the reader's platform default.
     */
    public static String getXMLData(Context context) throws IOException, XmlPullParserException,KeyManagementException, NoSuchAlgorithmException {
        InputStream in = context.getResources().openRawResource(R.raw.servers);
        InputStreamReader inpstreamReader = new InputStreamReader(in);
        Log.d("FILE FROM URL ", inpstreamReader.getEncoding());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(10000);
        // Closing this reader at the end also closes the raw stream beneath it.
        BufferedReader br= new BufferedReader(inpstreamReader);

        int nextByte;
        // Bytes come straight from the stream, not through the reader, and are all collected
        // before decoding, so a multi-byte UTF-8 character is never split; the 10000-byte buffer
        // grows as needed.
        while((nextByte = in.read()) != -1) {
            byteArrayOutputStream.write(nextByte);
        }

        br.close();
        return new String(byteArrayOutputStream.toByteArray(), Charset.forName("utf-8"));
    }

}
