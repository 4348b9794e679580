/*
 * Supplies a list widget with one row per Service from the list passed to the constructor, which
 * is kept by reference. getCount and getItem read that list by position. getView inflates or
 * reuses an item_select_service row, fills in the name and price, and has Picasso load the service
 * image from Configuration.baseUrl joined to the item's image path.
 */
package com.garvevo.takemycar.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.model.objects.Service;
import com.garvevo.takemycar.model.utils.Configuration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class SelectServiceAdapter extends BaseAdapter {

    private ArrayList<Service> items;
    private Context context;

    public SelectServiceAdapter(ArrayList<Service> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Service getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        Service item = items.get(position);

        // BaseAdapter reports a single view type by default, so any recycled row already has this
        // layout and can be reused as is.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent, the parent's layout parameters are not applied to the row's root
            // view.
            view = inflater.inflate(R.layout.item_select_service, null);
        } else {
            view = convertView;
        }

        // **** SET THE LIST ITEM FIELDS ****

        TextView nameTextView = view.findViewById(R.id.itemSelectServiceName);
        // Every field is set on each call because a recycled row still shows the previous item's
        // values.
        nameTextView.setText(item.getName());

        TextView priceTextView = view.findViewById(R.id.itemSelectServicePrice);
        priceTextView.setText(item.getPrice());

        // The two parts are joined with no separator, so a base of "A/" and an image of "b.png"
        // give "A/b.png". Any slash must come from one of the parts.
        String imagePath = String.format(Locale.getDefault(), "%s%s",
                Configuration.baseUrl,
                item.getImage());
        ImageView serviceImageView = view.findViewById(R.id.itemSelectServiceImageView);
        // Picasso shows the placeholder drawable until the image arrives in the reused ImageView.
        Picasso.with(context)
                .load(imagePath)
                .placeholder(R.drawable.placeholder)
                .into(serviceImageView);

        return view;
    }
}
