/*
 * Holds a list of SelectItem values that starts empty, so getData is non-null unless setData is
 * given null.
 */
package com.tordelio.app.entity;

import java.util.ArrayList;
import java.util.List;

public class LocationObject {
    private List<SelectItem> data = new ArrayList<>();

    public List<SelectItem> getData() {
        return data;
    }

    public void setData(List<SelectItem> data) {
        this.data = data;
    }
}
