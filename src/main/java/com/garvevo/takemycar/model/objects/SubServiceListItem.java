/*
 * Pairs a title flag with a ServiceSection and a ServiceSectionCategory reference for one list
 * row. Title starts false, and both references stay null until their setters are called, so
 * readers must check for null.
 */
package com.garvevo.takemycar.model.objects;

public class SubServiceListItem {

    boolean title;
    ServiceSection section;
    ServiceSectionCategory category;

    public SubServiceListItem() {
        setTitle(false);
    }

    public ServiceSectionCategory getCategory() {
        return category;
    }

    public ServiceSection getSection() {
        return section;
    }

    public boolean isTitle() {
        return title;
    }

    public void setCategory(ServiceSectionCategory category) {
        this.category = category;
    }

    public void setSection(ServiceSection section) {
        this.section = section;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }
}
