/*
 * Groups ServiceSectionCategory items under a section name. The constructor starts with an empty
 * list and an empty name. getCategories returns that same list, so callers add categories by
 * changing it directly.
 */
package com.garvevo.takemycar.model.objects;

import java.util.ArrayList;

public class ServiceSection  {

    private String name;
    private ArrayList<ServiceSectionCategory> categories;

    public ServiceSection() {

        categories = new ArrayList<>();
        setName("");

    }

    public ArrayList<ServiceSectionCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<ServiceSectionCategory> categories) {
        this.categories = categories;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
