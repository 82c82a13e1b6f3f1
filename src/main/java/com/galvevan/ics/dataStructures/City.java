/*
 * It has no setters or constructor, so its fields are set by reflection, as Gson does.
 */
package com.galvevan.ics.dataStructures;

// A city of res/raw/cities.json.
public class City {
    private int id;
    private String name;

    public int getId() { return id; }

    public String getName() { return name; }
}
