// Stand-in for the RSS Utilities library (com.sun.cnpi.rss), which no registry serves: only the
// members that RssAlert calls.
package com.sun.cnpi.rss.parser;

import com.sun.cnpi.rss.elements.Channel;
import com.sun.cnpi.rss.elements.Item;
import com.sun.cnpi.rss.elements.Rss;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RssParser {
    /**
     * Reads the document through java.net.URL (so the JVM's proxy settings apply) and keeps the
     * items of its rss/channel in document order. A document that can't be read or parsed throws.
     */
    public Rss parse(URL url) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(url.toString());
        Element channel = (Element) doc.getElementsByTagName("channel").item(0);
        if (!doc.getDocumentElement().getTagName().equals("rss") || channel == null)
            throw new IOException("not an RSS document: " + url);
        List<Item> items = new ArrayList<>();
        NodeList itemElements = channel.getElementsByTagName("item");
        for (int i = 0; i < itemElements.getLength(); i++) {
            Element item = (Element) itemElements.item(i);
            items.add(new Item(text(item, "title"), text(item, "description"),
                    text(item, "link")));
        }
        return new Rss(new Channel(items));
    }

    // The text of the first element of that name, or "" when there is none.
    private static String text(Element parent, String name) {
        NodeList found = parent.getElementsByTagName(name);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }
}
