/*
 * Drives RssAlert end to end: each test writes RSS documents, a feeds list and a settings file
 * into one shared temporary directory, starts the alert thread, then checks which links the shared
 * RssPopup showed. A listener registered once records the link label each time the popup becomes
 * visible. Each test first waits for any earlier alert to close and then clears that record, so
 * the tests depend on running one at a time against the same popup. Every wait is a capped sleep
 * loop rather than a signal.
 */
package com.gt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs RssAlert as main does, on a daemon thread, with feeds given by file: URLs. Each alert
 * blocks its poller for three seconds, so a poller that is done sleeps long or sees no new title.
 */
class RssAlertTest {
    static final String LINK = "https://example.com/";
    /**
     * Created with a null browser path; the tests rely on later getInstance calls returning this
     * same popup, since mouse events always go to this instance's label.
     */
    static final RssPopup popup = RssPopup.getInstance(null);
    // the link of every alert shown since the test began, in order
    static final List<String> popped = Collections.synchronizedList(new ArrayList<>());

    @TempDir
    static Path dir;

    @BeforeAll
    static void recordPops() {
        popup.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                // The label is read at the moment the window shows, so the link must already be
                // set when the popup becomes visible.
                popped.add(popup.linkLabel.getText());
            }
        });
    }

    @BeforeEach
    void forgetPops() throws InterruptedException {
        // An alert stays up about three seconds, so without this wait a late show from the
        // previous test could land in this test's list.
        while (popup.isVisible()) // the last test's alert
            Thread.sleep(100);
        popped.clear();
    }

    static String rss(String... titles) {
        String xml = "<rss version=\"2.0\"><channel><title>t</title>";
        for (String title : titles)
            xml += "<item><title>" + title + "</title><description>About " + title
                    + "</description><link>" + LINK + title + "</link></item>";
        return xml + "</channel></rss>";
    }

    static String feed(String name, String... titles) throws IOException {
        // Reusing a name overwrites the file, so a running poller reads the new items on its next
        // pass; the return value is the file: URI for the feeds list.
        return Files.writeString(dir.resolve(name), rss(titles)).toUri().toString();
    }

    static RssAlert start(String settings, String... feeds) throws IOException {
        Path feedsFile = Files.writeString(dir.resolve("feeds.txt"), String.join("\n", feeds));
        Path settingsFile = Files.writeString(dir.resolve("settings.properties"), settings);
        RssAlert alert = new RssAlert(new String[] {feedsFile.toString(), settingsFile.toString()});
        // No test stops this thread, so daemon status keeps leftover pollers from holding the JVM
        // open after the suite.
        alert.setDaemon(true);
        alert.start();
        return alert;
    }

    static List<String> awaitPops(int count) throws InterruptedException {
        // At most 200 sleeps of 100 ms, about 20 s. The snapshot is returned even when the count
        // is not reached, so a failing assert shows what did arrive.
        for (int i = 0; i < 200 && popped.size() < count; i++)
            Thread.sleep(100);
        return new ArrayList<>(popped);
    }

    static void mouse(int id) {
        // The arguments are a time of 0, no modifiers, point (1, 1), one click and no popup
        // trigger. dispatchEvent runs the label's listeners on the calling thread.
        popup.linkLabel.dispatchEvent(new MouseEvent(popup.linkLabel, id, 0, 0, 1, 1, 1, false));
    }

    @Test
    void startKeepsTheFirstTwoLinesOfTheFeedsFile() throws Exception {
        // the blank first line counts as a feed, so the third line's feed is left out
        start("PING_TIMEOUT_MS=600000", "", feed("kept.xml", "X"), feed("capped.xml", "Z"));
        awaitPops(1);
        // Waits past one alert's display, so a feed from the third line would also have popped
        // before the check.
        Thread.sleep(4000);
        assertEquals(List.of(LINK + "X"), popped);
    }

    @Test
    void startEndsWithoutPollingWhenSettingsFail() throws Exception {
        // An empty BROWSER_PATH without a PING_TIMEOUT_MS, and a settings file that does not
        // exist, are each expected to end the thread before any feed is read.
        RssAlert noTimeout = start("BROWSER_PATH=", feed("unpolled.xml", "U"));
        RssAlert noSettings = new RssAlert(new String[] {
                dir.resolve("feeds.txt").toString(), dir.resolve("missing.properties").toString()});
        noSettings.start();
        noTimeout.join(5000);
        noSettings.join(5000);
        assertFalse(noTimeout.isAlive());
        assertFalse(noSettings.isAlive());
        assertEquals(List.of(), popped);
    }

    @Test
    void pollPopsNewTitlesOncePerFeedAndSkipsAFeedThatFails() throws Exception {
        String broken = Files.writeString(dir.resolve("broken.xml"), "<rss><channel>").toUri()
                .toString();
        // The broken feed comes first, so news.xml still popping shows that one failing feed does
        // not stop the pass. The 500 ms timeout keeps passes quick.
        start("PING_TIMEOUT_MS=500", broken, feed("news.xml", "A", "B"));
        assertEquals(List.of(LINK + "A", LINK + "B"), awaitPops(2));
        feed("news.xml", "B", "C");
        assertEquals(List.of(LINK + "A", LINK + "B", LINK + "C"), awaitPops(3));
        // A left the feed in the last pass, so it pops again when it comes back; C does not
        feed("news.xml", "C", "A");
        assertEquals(LINK + "A", awaitPops(4).get(3));
        // each feed keeps its own titles, so two working feeds pop only what is new in each
        feed("broken.xml", "D");
        awaitPops(5);
        // Leaves time for any wrong extra pop from either feed to show up before the full list is
        // compared.
        Thread.sleep(4000);
        assertEquals(List.of(LINK + "A", LINK + "B", LINK + "C", LINK + "A", LINK + "D"), popped);
    }

    @Test
    void proxySettingsCarryTheFeedFetches() throws Exception {
        // Port 0 lets the OS choose a free port. The handler serves the same feed for every path,
        // and the .invalid host never resolves, so popping P proves the fetch went through the
        // proxy.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = rss("P").getBytes("UTF-8");
        proxy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        try {
            start("PING_TIMEOUT_MS=600000\nHTTP_PROXY_HOST=127.0.0.1\nHTTP_PROXY_PORT="
                    + proxy.getAddress().getPort(), "http://feeds.invalid/rss");
            assertEquals(List.of(LINK + "P"), awaitPops(1));
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    void popShowsTheAlertInTheLowerRightForThreeSeconds() throws Exception {
        // pop blocks while the alert is shown, so it runs on its own thread while the test
        // inspects the window.
        Thread pop = new Thread(() -> popup.pop("Title", "Description", LINK + "T"));
        pop.start();
        while (!popup.isVisible())
            Thread.sleep(10);
        long shown = System.nanoTime();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920×1080 screen the expected corner is (1619, 970).
        assertEquals(new Point(screen.width - 301, screen.height - 110), popup.getLocation());
        assertEquals(new Dimension(300, 80), popup.getSize());
        Container pane = popup.getContentPane();
        String[] texts = {"RSS Alert - Alex Sample", "Title", "Description", LINK + "T"};
        for (int i = 0; i < texts.length; i++)
            assertEquals(texts[i], ((JLabel) pane.getComponent(i)).getText());
        pop.join();
        // 2.5 s in nanoseconds. The clock starts only once visibility is seen, so the bound leaves
        // slack below three seconds.
        assertTrue(System.nanoTime() - shown > 2_500_000_000L);
        assertFalse(popup.isVisible());
    }

    @Test
    void clickOnTheLinkStartsTheBrowserOnlyForWebLinks() throws Exception {
        Path browser = dir.resolve("browser.sh"), calls = dir.resolve("browser-calls.txt");
        // The script appends the argument count and then each argument, one per line, so one call
        // with one URL writes "1" and then that URL.
        Files.writeString(browser, "#!/bin/sh\nprintf '%s\\n' \"$#\" \"$@\" >> '" + calls + "'\n");
        browser.toFile().setExecutable(true);
        popup.linkLabel.setText(LINK + "no-browser");
        // No browser path is set yet, so the cursor should stay default and the click should call
        // nothing. The file: link clicked next, with a browser set, must not call it either.
        mouse(MouseEvent.MOUSE_ENTERED);
        assertEquals(Cursor.DEFAULT_CURSOR, popup.getCursor().getType());
        mouse(MouseEvent.MOUSE_CLICKED);
        RssPopup.getInstance(browser.toString()).linkLabel.setText("file:///etc/passwd");
        mouse(MouseEvent.MOUSE_CLICKED);

        // This run supplies the browser path; after the pop the label holds the link for L.
        start("PING_TIMEOUT_MS=600000\nBROWSER_PATH=" + browser, feed("linked.xml", "L"));
        awaitPops(1);
        mouse(MouseEvent.MOUSE_ENTERED);
        assertEquals(Cursor.HAND_CURSOR, popup.getCursor().getType());
        mouse(MouseEvent.MOUSE_CLICKED);
        for (int i = 0; i < 100 && !Files.exists(calls); i++)
            Thread.sleep(100);
        // An extra half second lets any second call reach the file, so the exact content shows
        // there was only one call.
        Thread.sleep(500);
        assertEquals("1\n" + LINK + "L\n", Files.readString(calls));
    }
}
