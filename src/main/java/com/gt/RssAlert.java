package com.gt;

import com.sun.cnpi.rss.elements.Item;
import com.sun.cnpi.rss.elements.Rss;
import com.sun.cnpi.rss.parser.RssParser;
import com.sun.cnpi.rss.parser.RssParserFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Purpose of this application is to subscribe to one or many RSS feeds having
 * alert or alarm type information (such as a news feed for severe weather 
 * conditions etc). This application will scan RSS feeds periodically and will
 * display the title for the feed along with message and a link to details.
 * <P>
 * Right now, the alerts are implemented as swing windows in lower right corner
 * of screen.
 */
public class RssAlert extends Thread {
    private String VERSION = "FREE";
    
    private String[] feeds;  // RSS feeds - http URLs
    private long pingTimeout; // RSS feed scan time in mSecs
    private String http_proxyHost, http_proxyPort;
    private String browserPath; // path to browser to be called on clicking link  
                                //in RSS Feed popup
    
    private RssParser rssParser;
    private ArrayList[] prevAlerts;
    
    /**
     * Read the RSS Feed URLs from a file
     */
    private void readFeeds(String filePath) throws Exception {
        BufferedReader br = new BufferedReader(new FileReader(filePath));
        ArrayList feedsList = new ArrayList();
        String aLine;
        while( (aLine = br.readLine())!=null)
            feedsList.add(aLine);
        br.close();
        
        // The free build keeps only the first two lines as feeds. For example, five lines give two
        // feeds and one line gives one. Blank lines count as feeds.
        if(VERSION.equals("FREE")) {
            this.feeds = 
                new String[feedsList.size()<=2 ? feedsList.size() : 2];            
        } else {
            this.feeds= new String[feedsList.size()];
        }
        
        System.arraycopy( feedsList.toArray(),0,this.feeds,0,this.feeds.length);
    }
    
    private void readConfigs(String filePath) throws Exception {
        Properties props = new Properties();
        FileInputStream in = new FileInputStream(filePath);
        props.load(in);
        in.close();
        // A missing PING_TIMEOUT_MS makes parseLong throw, and the constructor catches that.
        this.pingTimeout = 
                Long.parseLong(props.getProperty("PING_TIMEOUT_MS"));
        http_proxyHost = props.getProperty("HTTP_PROXY_HOST");
        // Proxy settings apply to every URL connection in the JVM, and are set only when
        // non-empty.
        if(http_proxyHost!= null && http_proxyHost.length()>0)
            System.setProperty("http.proxyHost",http_proxyHost);
        http_proxyPort = props.getProperty("HTTP_PROXY_PORT");
        if(http_proxyPort!= null && http_proxyPort.length()>0)
            System.setProperty("http.proxyPort",http_proxyPort);
        browserPath = props.getProperty("BROWSER_PATH");
        // With a null browser path, popups still show links but never launch a browser.
        if(browserPath == null || browserPath.length() <= 0 
                || !(new File(browserPath)).exists()) {
            browserPath = null;
        }
    }
    
    public RssAlert(String[] args) {
        try{
            readFeeds(args[0]);
            readConfigs(args[1]);
        }
        catch(Exception e){
            e.printStackTrace();
            return;
        }       
        prevAlerts = new ArrayList[feeds.length];   // previous alert titles, one list per feed
        for(int i=0;i<prevAlerts.length;i++)
            prevAlerts[i] = new ArrayList();
        try {
            rssParser = RssParserFactory.createDefault();
        } catch (Exception e) {
            e.printStackTrace();
            rssParser = null;
        }
    }
    
    public static void main(String[] args) {
        RssAlert r = new RssAlert(args);
        r.start();
        try{
            r.join();
        }
        catch(Exception e){e.printStackTrace();}
        System.exit(0);
    }
    
    public void run(){
        if(rssParser==null)
            return;
        while(true) {
            for(int i=0;i<this.feeds.length;i++){
                Rss rss = null;            
                try {                
                    rss = rssParser.parse(new URL(feeds[i]));
                } catch (Exception e) {
                    e.printStackTrace();    
                    rss = null;
                }
                process(rss, prevAlerts[i]);
            }
            
            try{
                // Runs after each full pass over all feeds. A negative timeout throws, is logged,
                // and the next pass starts without waiting.
                Thread.sleep(this.pingTimeout);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    private void process(Rss rss, ArrayList prevAlerts){
        if(rss==null)
            return;
        Object items[] = rss.getChannel().getItems().toArray();
        ArrayList alerts = new ArrayList();
        for (int i = 0; i < items.length; i++) {
            Item item = (Item) items[i];
            String title = item.getTitle().toString();
            String desc  = item.getDescription().toString();
            String link = item.getLink().toString();
            // Alerts are matched by title only. pop blocks this thread about three seconds per new
            // title.
            if(!prevAlerts.contains(title)){
                RssPopup.getInstance(browserPath).pop(title,desc,link);
                prevAlerts.add(title);
            }            
            alerts.add(title);
        }
        
        // Titles missing from this feed's current items are collected first and removed
        // afterwards, so the list does not change while it is indexed. A dropped title that
        // reappears pops again.
        ArrayList flushList = new ArrayList();
        for (int i = 0; i < prevAlerts.size(); i++) {
            if(!alerts.contains(prevAlerts.get(i)))
                flushList.add(prevAlerts.get(i));
        }
        for (int i = 0; i < flushList.size(); i++) {
            prevAlerts.remove(flushList.get(i));
        }
    }
}
