/*
 * Holds a named category, its matching SubService items and the one selected. The name must be set
 * before the list is filled, because the filter compares against it.
 */
package com.garvevo.takemycar.model.objects;

import java.util.ArrayList;

public class ServiceSectionCategory {

    private String name;
    private boolean selected;
    private SubService selectedService;

    private ArrayList<SubService> subservices;

    public ServiceSectionCategory() {
        subservices = new ArrayList<>();
        setName("");
        setSelected(false);
    }

    public String getName() {
        return name;
    }

    public boolean getSelected() {
        return selected;
    }

    public ArrayList<SubService> getSubservices() {
        return subservices;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedService(SubService selectedService) {
        this.selectedService = selectedService;
    }

    public SubService getSelectedService() {
        return selectedService;
    }

    /**
     * Appends and never clears. It adds each item whose name matches the argument and whose
     * category matches this name, ignoring case. With name "Wash" and argument "Basic", an item
     * named "basic" in category "wash" is added, and calling twice adds it twice.
     */
    public void setSubServices(String category, ArrayList<SubService> s){
        for(SubService subs : s){
            if(subs.getName().equalsIgnoreCase(category)&&subs.getCategory().equalsIgnoreCase(getName())){
                subservices.add(subs);
            }
        }
    }

    public void setSubservices(ArrayList<SubService> subservices) {
        this.subservices = subservices;
    }
}
