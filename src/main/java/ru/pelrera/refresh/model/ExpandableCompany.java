/*
 * Wraps a Company and its services as one expandable group. The group's header title is the
 * company title, and its child items are the services list passed in.
 */
package ru.pelrera.refresh.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

import ru.pelrera.refresh.model.upsu.Company;
import ru.pelrera.refresh.model.upsu.Service;

public class ExpandableCompany extends ExpandableGroup<Service> {

    private Company company;
    private List<Service> services;

    public ExpandableCompany(Company company, List<Service> services) {
        super(company.getTitle(), services);
        this.company = company;
        this.services = services;
    }

    public Company getCompany() {
        return company;
    }

    public List<Service> getServices() {
        return services;
    }
}
