/*
 * One node in a tree of choices for region, function and industry, with subItems holding the next
 * level. subItems stays null until set, so code that walks the tree must check it before
 * iterating.
 */
package com.tordelio.app.entity;

import java.util.List;

/**
 * 地区、职能、行业的选项，subItems 为下一级。
 */
public class SelectItem {

    private String id;
    private String name;
    private String enname;
    private List<SelectItem> subItems;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnname() {
        return enname;
    }

    public void setEnname(String enname) {
        this.enname = enname;
    }

    public List<SelectItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(List<SelectItem> subItems) {
        this.subItems = subItems;
    }
}
