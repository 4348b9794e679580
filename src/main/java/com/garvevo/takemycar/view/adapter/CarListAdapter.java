/*
 * Adapts a list of Car objects to rows of R.layout.item_car_list: make and model on one line, the
 * plate, and the car's photo loaded by Picasso over a placeholder. Rows are inflated with the
 * parent's Context. The Context passed to the constructor is used only for Picasso.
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
import com.garvevo.takemycar.model.objects.Car;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the user's cars with their photo, make, model and plate.
 */
public class CarListAdapter extends BaseAdapter {

    private ArrayList<Car> items;
    /**
     * Passed to Picasso.with on each getView. Inflation uses parent.getContext() instead.
     */
    private Context context;

    public CarListAdapter(ArrayList<Car> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Car getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Car item = items.get(position);

        // A recycled row is reused as it is. The name, the plate and the image are all set again
        // below, so nothing from the car shown before remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_car_list, null);
        } else {
            view = convertView;
        }

        TextView nameTextView = view.findViewById(R.id.itemCarListName);
        // One space joins make and model. An empty model leaves a trailing space, which the row
        // still shows.
        nameTextView.setText(item.getMake() + " " + item.getModel());

        TextView plateTextView = view.findViewById(R.id.itemCarListPlate);
        plateTextView.setText(item.getPlate());

        ImageView carImageView = view.findViewById(R.id.itemCarListImage);
        // Picasso refuses an empty path; a null one cancels any earlier load into this recycled
        // row and shows just the placeholder (a car without a photo).
        Picasso.with(context)
                .load(item.getImage().isEmpty() ? null : item.getImage())
                .placeholder(R.drawable.placeholder)
                .into(carImageView);

        return view;
    }
}
