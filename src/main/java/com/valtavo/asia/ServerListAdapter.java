/*
 * Shows a list of servers split by header rows in a RecyclerView. The adapter holds the list it
 * was built with. getItemViewType reads each entry's type, so onCreateViewHolder inflates either a
 * server row or a separator row, and onBindViewHolder then fills it: headers get fixed text, and
 * server rows get a load colour, favourite star, flag, connected highlight, host label, percentage
 * and city. setConnectedServer, clearConnetedServers and updateItemList change that shared list
 * and then redraw everything. Taps on a server row's star or body go to the registered
 * ServerListClickListener, if one is set, with the server and its position.
 */
package com.valtavo.asia;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself, not a copy; every binding reads from it by adapter position.
     */
    ArrayList<ListAdapterItem> items;
    /**
     * May be null; both click handlers check it and do nothing when none is set.
     */
    public ServerListClickListener serverListClickListener;

    public void setServerListClickListener(ServerListClickListener serverListClickListener) {
        this.serverListClickListener = serverListClickListener;
    }

    public ServerListAdapter(ArrayList<ListAdapterItem> items) {
        this.items = items;
    }

    /**
     * Highlights each server row whose IP equals the argument. Every row is cleared first, so a
     * previously connected row loses its mark, and several rows sharing the IP are all marked. ip
     * must not be null while any server row exists, since equals is called on it.
     */
    public void setConnectedServer(String ip) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setConnected(false);
        }
        for (int j = 0; j < items.size(); j++) {
            if (items.get(j).getType() == ListAdapterItem.SERVER_ITEM && ip.equals(items.get(j).getServer().getIp())) {
                items.get(j).setConnected(true);
            }
        }
        this.notifyDataSetChanged();
    }

    public void clearConnetedServers() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setConnected(false);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents of the shared list rather than the reference, so the caller's original
     * list holds the new order too.
     */
    public void updateItemList(List<ListAdapterItem> itemsSorted) {
        this.items.clear();
        this.items.addAll(itemsSorted);
        this.notifyDataSetChanged();
    }

    // 3 = server, 2 = locations separator, 1 = favorites separator
    @Override
    public int getItemViewType(int position) {
        // Any type that is neither a server nor a location separator is treated as the favourites
        // separator.
        if (items.get(position).getType() == ListAdapterItem.SERVER_ITEM) {
            return ListAdapterItem.SERVER_ITEM;
        } else if (items.get(position).getType() == ListAdapterItem.LOCATION_SEPARATOR) {
            return ListAdapterItem.LOCATION_SEPARATOR;
        }
        return ListAdapterItem.FAVORITE_SEPARATOR;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Both separator kinds inflate the same layout; only the header text set during binding
        // tells them apart.
        if (viewType == ListAdapterItem.SERVER_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.asia_server_list_item, parent, false);
            return new MyServerViewHolder(v);
        } else if (viewType == ListAdapterItem.FAVORITE_SEPARATOR) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.asia_list_separator, parent, false);
            return new MySeparatorViewHolder(v, ListAdapterItem.FAVORITE_SEPARATOR);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.asia_list_separator, parent, false);
            return new MySeparatorViewHolder(v, ListAdapterItem.LOCATION_SEPARATOR);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every field is set on each bind because holders are recycled between positions, so a
        // skipped field would show the previous row's value.
        if (getItemViewType(position) == ListAdapterItem.LOCATION_SEPARATOR) {
            MySeparatorViewHolder separatorViewHolder = ((MySeparatorViewHolder) holder);
            separatorViewHolder.header.setText("Locations");
        } else if (getItemViewType(position) == ListAdapterItem.FAVORITE_SEPARATOR) {
            MySeparatorViewHolder separatorViewHolder = ((MySeparatorViewHolder) holder);
            separatorViewHolder.header.setText("Favorites");
        } else {
            MyServerViewHolder myViewHolder = ((MyServerViewHolder) holder);
            myViewHolder.defineIndicatorColor(items.get(position).getServer().getCapacity());
            myViewHolder.defineStarFilled(items.get(position).getServer().getType());
            myViewHolder.defineCountryBanner(items.get(position).getServer().getCountry().toLowerCase());
            myViewHolder.defineConnected(items.get(position).isConnected());
            myViewHolder.defineServerAdress(items.get(position).getServer().getServerName());
            myViewHolder.indicatorPercent.setText(String.valueOf(items.get(position).getServer().getCapacity())+"%");
            myViewHolder.cityName.setText(items.get(position).getServer().getCity());
            // The listeners capture the position from this bind and look the server up in items
            // when tapped, so they report whatever entry sits at that index at click time.
            myViewHolder.starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serverListClickListener != null) {
                        serverListClickListener.onFavoriteClick(items.get(position).getServer(), position);
                    }
                }
            });
            myViewHolder.itemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serverListClickListener != null) {
                        serverListClickListener.onConnectionClick(items.get(position).getServer(), position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyServerViewHolder extends RecyclerView.ViewHolder {
        View mainView;
        ImageView bannerImage;
        TextView cityName;
        ImageView indicator;
        TextView cityAdress;
        TextView indicatorPercent;
        ImageView starImage;
        RelativeLayout starButton;
        RelativeLayout itemButton;

        public MyServerViewHolder(View view) {
            super(view);
            mainView = view;
            bannerImage = (ImageView) view.findViewById(R.id.image_flag);
            cityName = (TextView) view.findViewById(R.id.city_text);
            indicator = (ImageView) view.findViewById(R.id.image_indicator);
            indicatorPercent = (TextView) view.findViewById(R.id.percentage_text);
            starImage = (ImageView) view.findViewById(R.id.favorite_image);
            starButton = (RelativeLayout) view.findViewById(R.id.favorite_layout);
            itemButton = (RelativeLayout) view.findViewById(R.id.container);
            cityAdress = (TextView) view.findViewById(R.id.city_text_above);

        }

        /**
         * Maps a load percentage to a dot colour: 0–33 green, 34–66 orange, 67–100 red, so 50
         * gives orange. A value outside 0–100 matches no branch and leaves the image the recycled
         * view already had.
         */
        public void defineIndicatorColor(int value) {
            if (value >= 0 && value <= 33) {
                indicator.setImageResource(R.drawable.oval_green);
            } else if (value >= 34 && value <= 66) {
                indicator.setImageResource(R.drawable.oval_orange);
            } else if (value >= 67 && value <= 100) {
                indicator.setImageResource(R.drawable.oval_red);
            }
        }

        public void defineStarFilled(String type) {
            if (type.equals(ServerXMLAttrTemplate.SERVER_TYPE_FAVORITE)) {
                starImage.setImageResource(R.drawable.star_fill);
            } else {
                starImage.setImageResource(R.drawable.star_empty);
            }
        }

        /**
         * Uses the country string, which onBindViewHolder lowercases first, as a drawable resource
         * name, so a country of "SG" loads the drawable named sg.
         */
        public void defineCountryBanner(String country) {
            int id = mainView.getContext().getResources().getIdentifier(country, "drawable",
                    mainView.getContext().getPackageName());
            bannerImage.setImageResource(id);
        }

        public void defineConnected(boolean isConneted) {
            // Both branches set a background because a recycled row may still carry the highlight
            // of a connected server.
            if (isConneted) {
                itemButton.setBackgroundColor(mainView.getContext().getResources().getColor(R.color.connected_item_list));
            } else {
                itemButton.setBackgroundResource(R.drawable.asia_list_item_color);
            }
        }

        // Shows the part after the dash in the first label of the server host name
        public void defineServerAdress(String adress) {
            // Cleared first so a host without a dash shows nothing instead of a recycled label.
            // For example, "ab-cd.host.net" splits on dots to "ab-cd", then on dashes to ab and
            // cd, and shows cd; "a-b-c.net" shows b.
            cityAdress.setText("");
            String[] parts = adress.split("\\.");
            if (parts[0] != null) {
                String[] parts2 = parts[0].split("\\-");
                if (parts2.length > 1 && parts2[1] != null) {
                    cityAdress.setText(parts2[1]);
                }
            }
        }

    }

    public class MySeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView header;

        public MySeparatorViewHolder(View view, int viewType) {
            super(view);
            header = (TextView) view.findViewById(R.id.text_separator);
        }
    }
}
