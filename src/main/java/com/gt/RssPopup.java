package com.gt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Creates a pop-up window for alerts. 
 * Click on link within the label to call browser with path to the html page.
 */
public class RssPopup extends JWindow{
    private static final long serialVersionUID = 1L;
    private static RssPopup ownInstance=null;    
    private JLabel 
        titleLabel = new JLabel(),
        descLabel = new JLabel();
    JLabel linkLabel = new JLabel();
    String browserPath;

    public RssPopup() {
        setSize(300, 80);
        // Anchors the 300 by 80 window to the lower right. On a 1920 by 1080 screen it sits at
        // 1619, 970.
        setLocation(
            Toolkit.getDefaultToolkit().getScreenSize().width - getSize().width - 1,
            Toolkit.getDefaultToolkit().getScreenSize().height - getSize().height - 30);
        // Four rows: the fixed heading, then the item title, description and link.
        getContentPane().setLayout(new GridLayout(4, 1));
        JLabel title = new JLabel("RSS Alert - Alex Sample");
        title.setForeground(Color.BLUE);
        title.setHorizontalAlignment(JLabel.CENTER);
        title.setBorder(BorderFactory.createLineBorder(Color.blue));
        getContentPane().add(title);
        getContentPane().add(titleLabel);
        getContentPane().add(descLabel);
        getContentPane().add(linkLabel);
        getRootPane().setBorder(BorderFactory.createLineBorder(Color.black));
        
        linkLabel.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent me) {
                try {                      
                    // pass the link as a single argument so feed text cannot add arguments
                    String link = linkLabel.getText();
                    // The browser starts only when one is configured and the link is http or
                    // https.
                    if(browserPath!=null && isWebLink(link))
                        Runtime.getRuntime().exec(new String[] {browserPath, 
                                link.trim()});
                } catch (Exception e) {
                    e.printStackTrace();                    
                }
            }
            
            public void mouseEntered(MouseEvent me) {
                if(browserPath!=null)
                    RssPopup.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
            
            public void mouseExited(MouseEvent me) {
                RssPopup.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }            
        });
    }
        
    private static boolean isWebLink(String link) {
        if(link == null)
            return false;
        try {
            String scheme = new URI(link.trim()).getScheme();
            return scheme != null && (scheme.equalsIgnoreCase("http")
                    || scheme.equalsIgnoreCase("https"));
        } catch (URISyntaxException e) {
            return false;
        }
    }
    
    /**
     * Retrieve an instance of this class
     * @param pathTobrowser path to browser 
     * @return the shared popup instance
     */
    public static RssPopup getInstance(String pathTobrowser){
        if(ownInstance==null)
            ownInstance = new RssPopup();
        // The path is replaced on every call, so the latest caller's value applies to the shared
        // window.
        ownInstance.browserPath = pathTobrowser;
        return ownInstance;
    }
    
    /**
     * Display a popup alert message containing the alert title, description and
     * a link to the story details
     * 
     * @param title title for alert
     * @param desc description of alert
     * @param link link to alert details
     */
    public void pop(String title, String desc, String link){
        // The window changes on the event thread, where clicks read the link, and shows for three
        // seconds; the calling thread blocks until it hides. A click on the link only works during
        // that time.
        try {
            SwingUtilities.invokeAndWait(() -> {
                titleLabel.setText(title);
                descLabel.setText(desc);
                linkLabel.setText(link);
                this.setVisible(true);
            });
        }
        catch(Exception e){e.printStackTrace();}
        Toolkit.getDefaultToolkit().beep();
        try {
            Thread.sleep(3000);
        }
        catch(Exception e){e.printStackTrace();}
        try {
            SwingUtilities.invokeAndWait(() -> this.setVisible(false));
        }
        catch(Exception e){e.printStackTrace();}
    }
}
