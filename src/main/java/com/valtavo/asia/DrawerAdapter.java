package com.valtavo.asia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * LIST ADAPTER FOR THE DRAWER ROWS. IT READS FROM THE LIST IT WAS GIVEN, SO CHANGES TO THAT LIST
 * SHOW ON THE NEXT REDRAW.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    private ArrayList<DrawerItem> items = null;

    public DrawerAdapter(Context context, int textViewResourceId, ArrayList<DrawerItem> drawerItems) {
        // NO ITEMS ARE PASSED TO ARRAYADAPTER. ANY ARRAYADAPTER METHOD NOT OVERRIDDEN HERE SEES AN
        // EMPTY LIST.
        super(context, textViewResourceId);
        items = drawerItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    // ADAPTER'S GETVIEW OVERRIDE //
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // IF THE CONVERTER VIEW IS PRESENT THEN DO NOT CHANGE THE LAYOUT BUT JUST CHANGE THE CONTENT //
        if (convertView == null) {
            // ON THE FIRST CREATE BUILD THE CONVERTER VIEW //
            holder = new ViewHolder();

            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.asia_drawer_item, parent, false);

            holder.textView = (TextView) convertView.findViewById(R.id.drawer_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.drawer_image);
            holder.Holderid = 1;

            // HOLD THE VIEW FOR REUSE //
            convertView.setTag(holder);
        } else {
            // USE PREVIOUSLY CREATED CONVERTER VIEW AND CHANGE CONTENT //
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(items.get(position).getItemText());
        holder.imageView.setImageResource(items.get(position).getItemResource());

        return convertView;
    }

    /**
     * CACHES THE ROW'S VIEWS SO FINDVIEWBYID RUNS ONLY WHEN A ROW IS FIRST INFLATED.
     */
    public static class ViewHolder {
        int Holderid;
        ImageView imageView;
        TextView textView;
    }
}
