/*
 * Adapts a list of Address objects to rows of R.layout.item_address, giving each row the address's
 * title and a second line with its address and city. The adapter keeps the list it was given, not
 * a copy, so changes made to that list show once the list view redraws.
 */
package com.garvevo.takemycar.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.model.objects.Address;

import java.util.ArrayList;

/**
 * Lists the user's addresses for the address choosers. It gets no Context, so rows are inflated
 * with the list's own.
 */
public class AddressesAdapter extends BaseAdapter {

    /**
     * The same list object the caller passed in, read directly by getCount, getItem and getView.
     */
    private ArrayList<Address> items;

    public AddressesAdapter(ArrayList<Address> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Address getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Address item = items.get(position);

        // A non-null convertView is a row the list is recycling. Both texts are set again below,
        // so no earlier address stays on a reused row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_address, null);
        } else {
            view = convertView;
        }

        TextView titleTextView = view.findViewById(R.id.itemAddressTitle);
        titleTextView.setText(item.getTitle());

        // Shown as "address, city", for example "1 Main St, Springfield".
        TextView addressTextView = view.findViewById(R.id.itemAddressText);
        addressTextView.setText(item.getAddress() + ", " + item.getCity());

        return view;
    }
}
