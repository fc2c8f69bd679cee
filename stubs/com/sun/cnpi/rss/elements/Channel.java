// Stand-in for the RSS Utilities library (com.sun.cnpi.rss), which no registry serves: only the
// members that RssAlert calls.
package com.sun.cnpi.rss.elements;

import java.util.List;

public class Channel {
    private List<Item> items;

    public Channel(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }
}
