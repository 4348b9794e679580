/*
 * Turns a mixed list of SubServiceListItem entries into two kinds of rows. Title rows show a
 * section name. Sub service rows show a category name, its selected sub service with price, and a
 * check mark. getItemViewType sorts each position into type 0 or 1, and getView inflates and fills
 * the matching layout using the same isTitle test.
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
import com.garvevo.takemycar.model.objects.SubService;
import com.garvevo.takemycar.model.objects.SubServiceListItem;

import java.util.ArrayList;

public class SubServiceListAdapter extends BaseAdapter {

    private ArrayList<SubServiceListItem> items;
    private Context context;

    public SubServiceListAdapter(ArrayList<SubServiceListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SubServiceListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    // title rows and sub service rows use different layouts, so they must not be recycled into each other
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // View types must lie from 0 to getViewTypeCount() minus 1, so the values 0 and 1 fit the
        // count of 2.
        return items.get(position).isTitle() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SubServiceListItem listItem = items.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (listItem.isTitle()) {
                view = inflater.inflate(R.layout.item_subservice_title, null);
            } else {
                view = inflater.inflate(R.layout.item_subservice, null);
            }
        } else {
            // A recycled view already has the right layout because the list only hands back rows
            // of the same view type.
            view = convertView;
        }

        if (listItem.isTitle()) {
            // title item
            TextView serviceTitle = view.findViewById(R.id.subServiceItemTitleText);
            // Title rows read only the section; getCategory is never called for them.
            serviceTitle.setText(listItem.getSection().getName());
        } else {
            // sub service item

            TextView serviceNameTextView = view.findViewById(R.id.subServiceItemName);
            // A null category name shows as an empty string, which also clears the previous row's
            // text.
            serviceNameTextView.setText((listItem.getCategory().getName() == null) ? "" : listItem.getCategory().getName());

            TextView serviceDescriptionTextView = view.findViewById(R.id.subServiceItemQuantity);
            if (listItem.getCategory().getSelectedService() != null) {
                SubService selectedSubService = listItem.getCategory().getSelectedService();
                // Built as sub category, a space, a dollar sign, then price, so a sub category
                // "Oil" priced 30 shows "Oil $30".
                serviceDescriptionTextView.setText(selectedSubService.getSub_category() + " " + "$" + selectedSubService.getPrice());
            } else {
                // With no selected sub service the row shows three dashes instead of keeping the
                // old text.
                serviceDescriptionTextView.setText("---");
            }

            ImageView serviceCheckImageView = view.findViewById(R.id.subServiceItemCheck);
            if (listItem.getCategory().getSelected()) {
                serviceCheckImageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the check mark's space, so the row does not
                // shift when the mark toggles.
                serviceCheckImageView.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }
}
