/*
 * Checks, under Robolectric, the server-list logic that runs without a live screen: turning server
 * XML into ServerAsia objects, reading the bundled list through a context's resources, ordering
 * adapter items into a favorites section and a locations section, and the row holder's capacity
 * colour and host label. The helpers server and order build adapter items and flatten them back
 * into labels. Each sort case can then be checked as one list, with section headers shown as
 * Favorites or Locations.
 */
package com.valtavo.asia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerListControllerTest {

    /**
     * Only the city and the type vary between items, and the sort cases below depend on nothing
     * else; the city is passed in two argument positions.
     */
    private static ListAdapterItem server(String city, String type) {
        return new ListAdapterItem(new ServerAsia("asia-x.provider.example", 10, city, "SG", city, 1, 1, type));
    }

    private static List<String> order(List<ListAdapterItem> items) {
        List<String> order = new ArrayList<>();
        for (ListAdapterItem item : items) {
            // A separator item becomes its section title and any other item becomes its server's
            // city, so a whole order compares with one assertEquals.
            order.add(item.getType() == ListAdapterItem.FAVORITE_SEPARATOR ? "Favorites"
                    : item.getType() == ListAdapterItem.LOCATION_SEPARATOR ? "Locations" : item.getServer().getCity());
        }
        return order;
    }

    @Test
    public void parseXmlMakesANewServerOfEachServerElementOnly() throws Exception {
        // The note element and the group wrapper check that only server elements become servers,
        // even when nested. Busan's status of 2 shows that the second element is parsed in its own
        // right.
        List<ServerAsia> servers = ServerListController.parseXML("<servers><note text=\"x\"/>"
                + "<server name=\"asia-kr1.provider.example\" ip=\"203.0.113.30\" country=\"KR\" city=\"Seoul\""
                + " capacity=\"40\" status=\"1\" visible=\"0\"/><group><server name=\"b\" ip=\"i\" country=\"c\""
                + " city=\"Busan\" capacity=\"1\" status=\"2\" visible=\"1\"/></group></servers>");
        assertEquals(2, servers.size());
        ServerAsia seoul = servers.get(0);
        assertEquals("asia-kr1.provider.example", seoul.getServerName());
        assertEquals("203.0.113.30", seoul.getIp());
        assertEquals("KR", seoul.getCountry());
        assertEquals("Seoul", seoul.getCity());
        assertEquals(40, seoul.getCapacity());
        assertEquals(0, seoul.getVisible());
        // No type attribute is given, so the parser sets the type to new, the value that places a
        // server in the Locations section of the sort.
        assertEquals("new", seoul.getType());
        assertEquals(2, servers.get(1).getStatus());
    }

    @Test
    public void bundledListKeepsCityNamesBeyondAscii() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Any id yields this UTF-8 XML, and its city ends in a character beyond ASCII, so
        // getXMLData must decode the bytes as UTF-8 for the assertion to hold.
        Resources raw = new Resources(app.getAssets(), null, null) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(("<servers><server name=\"asia-vn1\" city=\"Hu\u1ebf\" capacity=\"1\""
                        + " status=\"1\" visible=\"1\"/></servers>").getBytes(StandardCharsets.UTF_8));
            }
        };
        // getXMLData is reached through this wrapper, so it reads the overridden resources while
        // everything else comes from the test application.
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return raw;
            }
        };
        assertEquals("Hu\u1ebf", ServerListController.parseXML(ServerListController.getXMLData(context)).get(0).getCity());
    }

    @Test
    public void sortPutsFavoritesThenLocationsEachByCityAndDropsEmptySection() {
        // First case: a favorite separator with no favorites after it is dropped, and a Locations
        // header is added ahead of the two new servers, which sort by city, Osaka before Tokyo.
        ArrayList<ListAdapterItem> items = new ArrayList<>(List.of(new ListAdapterItem(ListAdapterItem.FAVORITE_SEPARATOR),
                server("Tokyo", "new"), server("Osaka", "new")));
        ServerListController.sortAdaperData(items);
        assertEquals(List.of("Locations", "Osaka", "Tokyo"), order(items));

        // Second case, the reverse: two favorites get a Favorites header and no Locations header,
        // since no new server exists.
        items = new ArrayList<>(List.of(server("Tokyo", "favorite"), server("Osaka", "favorite")));
        ServerListController.sortAdaperData(items);
        assertEquals(List.of("Favorites", "Osaka", "Tokyo"), order(items));

        // Third case: sorting a list that already holds a header does not duplicate Favorites. The
        // two new servers form a Locations section, and the server of type other appears nowhere
        // in the result.
        items.add(server("Seoul", "new"));
        items.add(server("Busan", "new"));
        items.add(server("Hidden", "other"));
        ServerListController.sortAdaperData(items);
        assertEquals(List.of("Favorites", "Osaka", "Tokyo", "Locations", "Busan", "Seoul"), order(items));
        // The item at index 3 is the Locations separator itself, after Favorites, Osaka and Tokyo,
        // and it records its own index, 3.
        assertEquals(3, items.get(3).getLocationSeparatorPos());
    }

    @Test
    public void rowShowsCapacityBandAndHostPartAfterTheDash() {
        // The holder is built from the inflated row layout without binding any item, so its
        // methods can be called directly; the adapter's empty list only serves to create the
        // inner-class instance.
        ServerListAdapter.MyServerViewHolder row = new ServerListAdapter(new ArrayList<>()).new MyServerViewHolder(
                LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.asia_server_list_item, null));
        // Each pair is a capacity and its expected drawable, taken at the edges of each band: up
        // to 33 is green, 34 to 66 is orange, and 67 and above is red.
        int[][] bands = {{0, R.drawable.oval_green}, {33, R.drawable.oval_green}, {34, R.drawable.oval_orange},
                {66, R.drawable.oval_orange}, {67, R.drawable.oval_red}, {100, R.drawable.oval_red}};
        for (int[] band : bands) {
            row.defineIndicatorColor(band[0]);
            assertEquals("capacity " + band[0], band[1],
                    shadowOf(row.indicator.getDrawable()).getCreatedFromResId());
        }
        // 101 lies above 100 and still gives red, so values past the top of the range are not
        // rejected.
        row.defineIndicatorColor(101);
        assertEquals(R.drawable.oval_red, shadowOf(row.indicator.getDrawable()).getCreatedFromResId());

        // The label is the text between the dash and the next dot, so asia-sg1.provider.example
        // gives sg1, and a host with no dash gives empty text.
        row.defineServerAdress("asia-sg1.provider.example");
        assertEquals("sg1", row.cityAdress.getText().toString());
        row.defineServerAdress("plainhost.provider.example");
        assertEquals("", row.cityAdress.getText().toString());
    }
}
