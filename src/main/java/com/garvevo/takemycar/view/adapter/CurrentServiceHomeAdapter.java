package com.garvevo.takemycar.view.adapter;

import android.content.Context;

import com.garvevo.takemycar.model.objects.ClientService;

import java.util.ArrayList;

/**
 * The rows of CurrentServicesAdapter without a delete control, for the services of today.
 */
public class CurrentServiceHomeAdapter extends CurrentServicesAdapter {

    public CurrentServiceHomeAdapter(ArrayList<ClientService> items, Context context) {
        super(items, context, null);
    }
}
