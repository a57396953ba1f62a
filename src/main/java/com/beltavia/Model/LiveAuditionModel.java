/*
 * Holds one list whose elements are typed only as Object.
 */
package com.beltavia.Model;

import java.util.List;

public class LiveAuditionModel {

    private List<Object> data;

    public List<Object> getData() {
        return data;
    }
}
