/*
 * Turns the shared sub service list into list rows when the screen is created, and lets the user
 * pick one option per category from a dialog. A pick changes the selected flags on the SubService
 * objects and on the category, then redraws the list. ServiceResumeActivity later books every
 * selected SubService whose service id matches the selected service, so nothing needs to be passed
 * on. Next opens the pick-up step whether or not anything was chosen.
 */
package com.garvevo.takemycar.controller.addservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.base.BaseActivity;
import com.garvevo.takemycar.model.objects.ServiceSection;
import com.garvevo.takemycar.model.objects.ServiceSectionCategory;
import com.garvevo.takemycar.model.objects.SubService;
import com.garvevo.takemycar.model.objects.SubServiceListItem;
import com.garvevo.takemycar.model.utils.AddServiceManager;
import com.garvevo.takemycar.view.adapter.SubServiceListAdapter;

import java.util.ArrayList;

/**
 * Sub services of the selected service: a title row per section (SubService name) and a row per
 * category, where the user picks one option. The choice is kept on the SubService objects held
 * by AddServiceManager.
 */
public class SubServicesActivity extends BaseActivity {

    /**
     * Set once in onCreate; the row click handler and the option dialog both use it, the dialog to
     * redraw rows after a pick.
     */
    private SubServiceListAdapter adapter;

    //**************************************************
    // Private methods
    //**************************************************

    /**
     * Groups the sub services into sections and categories, in the order they first appear, and
     * flattens them into list rows: each section's title row followed by its category rows.
     */
    private ArrayList<SubServiceListItem> buildItems(ArrayList<SubService> subServices) {
        // Sections stay in the order their names first appear, which is the order of the title
        // rows.
        ArrayList<ServiceSection> sections = new ArrayList<>();
        for (SubService sub : subServices) {
            ServiceSection section = null;
            // The name match ignores case, so "Wash" and "wash" share one section, named after the
            // first one seen. A section is only added when none matched, so at most one can match.
            for (ServiceSection s : sections) {
                if (s.getName().equalsIgnoreCase(sub.getName()))
                    section = s;
            }
            if (section == null) {
                section = new ServiceSection();
                section.setName(sub.getName());
                sections.add(section);
            }

            // A category already in the section is skipped, so each category, compared without
            // case, is built once per section.
            boolean found = false;
            for (ServiceSectionCategory c : section.getCategories()) {
                if (c.getName().equalsIgnoreCase(sub.getCategory()))
                    found = true;
            }
            if (!found) {
                // The name is set first, as setSubServices matches against it.
                ServiceSectionCategory category = new ServiceSectionCategory();
                category.setName(sub.getCategory());
                // Gets the whole list plus the section name, not just the current sub service.
                category.setSubServices(section.getName(), subServices);
                section.getCategories().add(category);
            }
        }

        // For example, A/Interior, A/Exterior and B/Interior give five rows: title A, Interior,
        // Exterior, title B, Interior.
        ArrayList<SubServiceListItem> items = new ArrayList<>();
        for (ServiceSection section : sections) {
            SubServiceListItem title = new SubServiceListItem();
            title.setTitle(true);
            title.setSection(section);
            items.add(title);

            for (ServiceSectionCategory category : section.getCategories()) {
                SubServiceListItem item = new SubServiceListItem();
                item.setSection(section);
                item.setCategory(category);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Lists the category's options, for example "Full $20". The chosen one is the only selected
     * SubService of that category.
     */
    private void showOptions(final ServiceSectionCategory category) {
        final ArrayList<SubService> options = category.getSubservices();
        // names[i] describes options.get(i), so the dialog's which index picks the matching
        // SubService.
        String[] names = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            names[i] = options.get(i).getSub_category() + " $" + options.get(i).getPrice();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(category.getName());
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears every option first, so only one stays selected. Otherwise an earlier pick
                // would also be booked by ServiceResumeActivity.
                for (SubService option : options) {
                    option.setSelected(false);
                }
                options.get(which).setSelected(true);
                category.setSelectedService(options.get(which));
                category.setSelected(true);
                // Redraws the rows so the category shows its new choice.
                adapter.notifyDataSetChanged();
            }
        });
        // Cancel just closes the dialog and leaves the earlier choice in place.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    //**************************************************
    // Protected methods
    //**************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_services);
        setTitle("Step 2");

        ListView list = findViewById(R.id.subServicesListView);
        Button nextButton = findViewById(R.id.subServicesNextButton);

        ArrayList<SubService> subServices = AddServiceManager.shared().getSubServices();
        // A null shared list becomes an empty one, so the screen shows no rows instead of
        // throwing.
        adapter = new SubServiceListAdapter(buildItems(subServices == null ? new ArrayList<SubService>() : subServices), this);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Title rows have no options.
                SubServiceListItem item = adapter.getItem(position);
                if (!item.isTitle())
                    showOptions(item.getCategory());
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No choice is required; with nothing selected, the summary lists no sub services.
                startActivity(new Intent(SubServicesActivity.this, ServicePickUpActivityActivity.class));
            }
        });
    }
}
