/*
 * Holds a status and a list of id and title pairs; the list is null, not empty, when nothing fills
 * it.
 */
package com.beltavia.Model;

import java.util.List;

public class YearListModel {

    private String status;
    private List<Data> data;

    public String getStatus() {
        return status;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
