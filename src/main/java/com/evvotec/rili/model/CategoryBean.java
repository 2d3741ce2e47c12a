/*
 * Serializable value pair compared by both fields, so equal categories collapse to one entry in
 * hash sets and maps.
 */
package com.evvotec.rili.model;

import java.io.Serializable;

/**
 * A category: its title and its colour as "#RRGGBB".
 */
public class CategoryBean implements Serializable {

    public String category_title;
    public String category_color;

    public CategoryBean() {
    }

    public CategoryBean(String category_title, String category_color) {
        this.category_title = category_title;
        this.category_color = category_color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CategoryBean)) {
            return false;
        }
        CategoryBean other = (CategoryBean) o;
        // Fields go through String.valueOf so a null field never throws; two null titles compare
        // equal.
        return String.valueOf(category_title).equals(String.valueOf(other.category_title))
                && String.valueOf(category_color).equals(String.valueOf(other.category_color));
    }

    @Override
    public int hashCode() {
        // Built from the same two String.valueOf texts that equals compares, which keeps equal
        // beans at equal hashes.
        return String.valueOf(category_title).hashCode() * 31 + String.valueOf(category_color).hashCode();
    }
}
