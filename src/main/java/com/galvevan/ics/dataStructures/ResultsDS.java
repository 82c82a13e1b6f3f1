package com.galvevan.ics.dataStructures;

// A board whose results the app links to.
public class ResultsDS {
    public int id;
    public String name;
    public String url;

    public ResultsDS(int id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }
}
