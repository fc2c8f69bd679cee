// Stand-in for the RSS Utilities library (com.sun.cnpi.rss), which no registry serves: only the
// members that RssAlert calls.
package com.sun.cnpi.rss.elements;

public class Rss {
    private Channel channel;

    public Rss(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
