// Stand-in for the RSS Utilities library (com.sun.cnpi.rss), which no registry serves: only the
// members that RssAlert calls.
package com.sun.cnpi.rss.parser;

public class RssParserFactory {
    public static RssParser createDefault() {
        return new RssParser();
    }
}
