// Stand-in for the RSS Utilities library (com.sun.cnpi.rss), which no registry serves: only the
// members that RssAlert calls. Each getter gives the element's text.
package com.sun.cnpi.rss.elements;

public class Item {
    private String title, description, link;

    public Item(String title, String description, String link) {
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
