package com.garvevo.takemycar.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.objects.Car;
import com.garvevo.takemycar.model.objects.ClientService;
import com.garvevo.takemycar.model.objects.Service;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A row per client service: service name, car, pick-up time and status. With a delegate each row
 * has a delete control that hands its service to the delegate; with a null delegate it is gone.
 */
public class CurrentServicesAdapter extends BaseAdapter {

    public interface ServicesListDelegate {
        void didSelectDelete(ClientService service);
    }

    private ArrayList<ClientService> items;
    private Context context;
    private ServicesListDelegate delegate;

    public CurrentServicesAdapter(ArrayList<ClientService> items, Context context, ServicesListDelegate delegate) {
        this.items = items;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ClientService getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ClientService item = items.get(position);

        // A recycled row is reused as it is, so every field below is set again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_current_service, null);
        } else {
            view = convertView;
        }

        // **** SET THE LIST ITEM FIELDS ****

        // The service and the car are looked up in Manager; an unknown one shows an empty text.
        Service service = Manager.shared().getServiceById(String.valueOf(item.getServiceId()));
        TextView nameTextView = view.findViewById(R.id.itemCurrentServiceName);
        nameTextView.setText(service != null ? service.getName() : "");

        Car car = Manager.shared().getCarById(String.valueOf(item.getCarId()));
        TextView carTextView = view.findViewById(R.id.itemCurrentServiceCar);
        carTextView.setText(car != null ? car.getMake() + " " + car.getModel() : "");

        // The pick-up time is epoch milliseconds held as a string. An unparsable value is shown
        // as it is.
        String pickUpTime = item.getPickUpTime();
        try {
            pickUpTime = DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(pickUpTime)));
        } catch (NumberFormatException e) {
            // keeps the raw text
        }
        TextView timeTextView = view.findViewById(R.id.itemCurrentServiceTime);
        timeTextView.setText(pickUpTime);

        TextView statusTextView = view.findViewById(R.id.itemCurrentServiceStatus);
        statusTextView.setText(item.getStatus());

        ImageView deleteImageView = view.findViewById(R.id.itemCurrentServiceDelete);
        if (delegate == null) {
            deleteImageView.setVisibility(View.GONE);
        } else {
            deleteImageView.setVisibility(View.VISIBLE);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.didSelectDelete(item);
                }
            });
        }

        return view;
    }
}
