/*
 * Owns the single application frame with its menu bar, toolbar and three tabbed panes (left,
 * center, bottom) arranged by split panes, and keeps a list of registered views. Views are not
 * placed directly: on "viewadded" and "viewremoved" events from the "sys" channel it syncs its
 * list with the application context. On those events and on "viewchged" it moves each view's
 * component into the pane named by the view's setting, or removes it when the setting is
 * invisible. A transparent glass pane and a key dispatcher let callers lock out user input, and
 * closing the frame issues a shutdown command instead of closing the window.
 */
package wavemanager.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.SimpleEvent;
import wavemanager.msg.ShutdownCmd;

public class MainWindow implements IEventListener {
    
    /**
     * Location codes shared with ViewSetting's preferred location; locateView returns these
     * values, and getTabbedPaneFromLocation maps LEFT, CENTER and BOTTOM to panes and any other
     * code to no pane.
     */
    public static final int NOTFOUND = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int CENTER = 3;
    public static final int BOTTOM = 4;
    public static final int FLOATING = 9;
    
    private JFrame fFrame;
    private JPanel fGlass;
    
    private JMenuBar menuBar;    
    private JToolBar toolBar;
    
    private JTabbedPane fLeftPanel;
    private JTabbedPane fCenterPanel;
    private JTabbedPane fBottomPanel;
    
    private JComponent fCurrentContent;    
    private boolean fShowLeftPanel;
    private boolean fShowBottomPanel;
    
    private ArrayList<IView> fViews = new ArrayList<IView>();
    
    private static MainWindow g_instance;
    
    public static MainWindow getInstance() {
        if (g_instance == null) {
            g_instance = new MainWindow();
        }
        return g_instance;
    }
    
    private MainWindow(){
        // Assigned before initilaize runs so that any getInstance call made during initialization
        // returns this object instead of constructing a second window.
        g_instance = this;
        initilaize();
    }
    
    private void initilaize() {
        try {
            // shrink default fonts on non-Windows systems, use the system look and feel on Windows
            String OS = System.getProperty("os.name").toLowerCase();
            // On non-Windows systems the label, radio button and text field defaults shrink by two
            // points, e.g. 13 to 11; failures here are printed and the frame is still built with
            // the current look and feel.
            if (!OS.startsWith("windows")) {
                Font oldFont = (Font) UIManager.get("Label.font");
                Font newFont = new Font(oldFont.getName(), oldFont.getStyle(), oldFont.getSize() - 2);
                UIManager.put("Label.font", newFont);
                oldFont = (Font) UIManager.get("RadioButton.font");
                newFont = new Font(oldFont.getName(), oldFont.getStyle(), oldFont.getSize() - 2);
                UIManager.put("RadioButton.font", newFont);
                oldFont = (Font) UIManager.get("TextField.font");
                newFont = new Font(oldFont.getName(), oldFont.getStyle(), oldFont.getSize() - 2);
                UIManager.put("TextField.font", newFont);                
            } else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch ( Exception e) {
            e.printStackTrace();            
        }
        
        /** Create main Frame **************************************************/
        fFrame = new JFrame();
        fFrame.getContentPane().setLayout(new BorderLayout());
        // Swing does nothing on close; the listener below routes the close request to the shutdown
        // command, which decides how the application ends.
        fFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        fFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                AppContext.getInstance().handleCommand(new ShutdownCmd());
            }
        });
        fFrame.setSize(900, 720);
        fFrame.setMinimumSize(new Dimension(300, 400)); 
        fFrame.setIconImage(IconManager.getImage("WaveManager.png"));
        fFrame.setTitle("WaveManager Application Suite"); 
        fFrame.setLocationRelativeTo(null);
        
        /** Add components *****************************************************/
        menuBar = new JMenuBar();
        fFrame.setJMenuBar(menuBar);
        
        // tool bar
        toolBar = new JToolBar();
        fFrame.getContentPane().add(toolBar, BorderLayout.PAGE_START);         
        
        // tabs
        fLeftPanel = new JTabbedPane();
        fCenterPanel = new JTabbedPane();
        fBottomPanel = new JTabbedPane();
        
        fCenterPanel.addChangeListener(new ChangeListener() {
            
            @Override
            public void stateChanged(ChangeEvent cevent) {
                // Fires on every change of the selected center tab, including changes caused when
                // tabs are added or removed, so listeners on "viewsel" can refresh whatever
                // depends on the active view.
                AppContext.getInstance().postEvent(AppContext.TOPIC_VIEWSELECTION, new SimpleEvent(AppContext.EVENT_VIEWSELECTION));
            }
        });
        
        fGlass = new JPanel();
        fGlass.setOpaque(false);
        fFrame.setGlassPane(fGlass);
        // The glass pane stays visible but transparent over the content; it only intercepts mouse
        // input once lockMainWindow gives it a listener.
        fGlass.setVisible(true);
        
        // initial mode
        setMode(true, false);
        
        // Subscribes to the "sys" channel, whose "viewadded", "viewremoved" and "viewchged" events
        // drive onEvent.
        AppContext.getInstance().registerEvent(AppContext.TOPIC_SYSTEM, this);
        
    }
    
    public JFrame getMainFrame() {
        return fFrame;
    }
    
    public JMenuBar getMenuBar() {
        return menuBar;
    }
    
    public JToolBar getToolBar() {
        return toolBar;
    }
    
    /**
     * Keyboard event dispatcher that swallows all key events.
     */
    private static KeyEventDispatcher dispatcher = new KeyEventDispatcher() {
        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            // Returning true tells the focus manager the event is handled, so no component in the
            // application receives it while this dispatcher is installed.
            return true;
        }        
    };
    
    /**
     * Mouse event swallow.
     */
    private static MouseAdapter mouseadapter = new MouseAdapter() {};
    
    /**
     * Locking main window, so that users can't interact with the MainWindow.
     */
    public void lockMainWindow() {
        // A glass pane with any mouse listener receives the mouse events that would otherwise
        // reach the components beneath it, and the empty adapter discards them. Each lock must be
        // matched by unlockMainWindow, which removes these same static instances.
        fGlass.addMouseListener(mouseadapter);
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.addKeyEventDispatcher(dispatcher);
    }
    
    /**
     * Unlock the MainWindow.
     */
    public void unlockMainWindow() {
        fGlass.removeMouseListener(mouseadapter);
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.removeKeyEventDispatcher(dispatcher);
    }
    
    /**
     * Set the layout mode of main panels
     * @param left left panel
     * @param bottom bottom panel
     */
    public void setMode(boolean left, boolean bottom) {
        
        this.fShowLeftPanel = left;
        this.fShowBottomPanel = bottom;
        
        // Removes the previous arrangement so that only one layout is in the content pane; the
        // tabbed panes themselves are reused, so their tabs survive a mode change.
        if (fCurrentContent != null) {
            fFrame.getContentPane().remove(fCurrentContent);
        }
        
        JComponent rightPart = fCenterPanel;
        if (fShowBottomPanel) {
            JSplitPane splitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, fCenterPanel, fBottomPanel);                
            splitPane1.setDividerLocation(240);
            splitPane1.setDividerSize(3);
            rightPart = splitPane1;
        }
        
        fCurrentContent = rightPart;
        if (fShowLeftPanel) {
            // With both flags true the result nests the left pane beside a split of center over
            // bottom; with both false the center pane alone fills the frame. A pane left out keeps
            // its tabs but is not in the component tree.
            JSplitPane splitPane0 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, fLeftPanel, rightPart);
            splitPane0.setDividerLocation(240);
            splitPane0.setDividerSize(10);
            splitPane0.setOneTouchExpandable(true);                        
            fCurrentContent = splitPane0;
        }        
        
        fFrame.getContentPane().add(fCurrentContent, BorderLayout.CENTER);
        fFrame.validate();
    }
    
    /**
     * Add new view to main window.
     * @param view
     */
    public void addView(IView view, int location) {
        // Only registers the view; its component is placed into a tab pane later by
        // onViewSettingChanged according to its setting.
        fViews.add(view);
    }
    
    /**
     * Remove view from main window.
     * @param view
     */
    public void removeView(IView view) {

        // Locating the view first means removal works whichever pane holds it; a view in no pane
        // is just unregistered.
        int location = locateView(view);
        JTabbedPane tabPane = getTabbedPaneFromLocation(location);
        if (tabPane != null) {
            tabPane.remove(view.getComponent());
        }
        
        fViews.remove(view);
    }
    
    public int locateView(IView view) {
        JComponent component = view.getComponent();
        int index;
        // Panes are checked center, then left, then bottom; the final 0 is the NOTFOUND code used
        // when the component is in none of them.
        index = fCenterPanel.indexOfComponent(component);
        if (index >= 0) {
            return MainWindow.CENTER;
        }
        index = fLeftPanel.indexOfComponent(component);
        if (index >= 0) {
            return MainWindow.LEFT;
        }
        index = fBottomPanel.indexOfComponent(component);            
        if (index >= 0) {
            return MainWindow.BOTTOM;
        }
        return 0;
    }
    
    private JTabbedPane getTabbedPaneFromLocation(int location) {
        switch (location) {
            case MainWindow.LEFT: return fLeftPanel;                    
            case MainWindow.CENTER: return fCenterPanel;                    
            case MainWindow.BOTTOM: return fBottomPanel;
            default: return null;
        }
    }
    
    /**
     * Open a view.
     * @param view
     * @param location view location. 
     * [1]:left; [3]:center; [4]:bottom; other locations display nothing.
     */
    public void displayView(IView view, int location) {
        JTabbedPane tabPane = getTabbedPaneFromLocation(location);
        if (tabPane != null) {
            // addTab uses the plain tab text, then a custom tab component, when the setting
            // supplies one, replaces that title's rendering at the same index. A location that
            // maps to no pane adds nothing, though the frame is still revalidated.
            tabPane.addTab(view.getViewSetting().getTabText(), view.getComponent());
            int index = tabPane.indexOfComponent(view.getComponent());
            if (index >= 0 && view.getViewSetting().getTabComponent() != null) {
                tabPane.setTabComponentAt(index, view.getViewSetting().getTabComponent());
            }
        }
        fFrame.validate();
    }
    
    /**
     * Hide a view by removing its component from its tab pane. The view stays registered in the main window.
     * @param view
     */
    public void hideView(IView view) {
        // Only detaches the component from its pane; the view stays in fViews, so a later settings
        // pass can display it again.
        int location = locateView(view);
        JTabbedPane tabPane = getTabbedPaneFromLocation(location);
        if (tabPane != null) {
            tabPane.remove(view.getComponent());
        }
        fFrame.validate();
    }
    
    /**
     * Bring a view to foreground.
     * @param view
     */
    public void pushViewToFront(IView view) {
        int location = locateView(view);
        JTabbedPane tabbedpane;
        tabbedpane = getTabbedPaneFromLocation(location);
        if (tabbedpane != null) {
            // A view not in any pane is ignored, since locateView then yields a code with no pane.
            tabbedpane.setSelectedComponent(view.getComponent());
        }
    }
    
    public IView getActiveView(int location) {
        
        IView view = null;
        Component selcomp = null;

        // Only the center pane is consulted; for any other location no tab is looked up. The loop
        // keeps the last registered view whose component is the selected tab.
        if (location == MainWindow.CENTER) {
            selcomp = fCenterPanel.getSelectedComponent();
        }
        
        for (IView v : fViews) {
            if (v.getComponent() == selcomp) {
                view = v;
            }
        }
        
        return view;
    }
    
    /**
     * Set the visibility of the main window.
     * @param isVisible
     */
    public void setVisible(boolean isVisible) {
        fFrame.setVisible(isVisible);
    }
    
    /**
     * Set a view visibility. This will hide or show the view component in the MainWindow, which is different from  
     * displayView() and hideView(). This method actually calls getViewSetting().setVisible() method of the view.
     * @param view
     * @param isVisible
     */
    public void setViewVisibiltiy(IView view, boolean isVisible) {        
        // Changes only the flag; the tab is actually added or removed when the posted "viewchged"
        // event reaches onEvent, which runs onViewSettingChanged.
        view.getViewSetting().setVisible(isVisible);
        
        AppContext.getInstance().postEvent(AppContext.TOPIC_SYSTEM, new SimpleEvent("viewchged"));
    }

    @Override
    public void onEvent(IEvent event) {
        // List changes need both steps, and fViews is synced first so that new views exist before
        // their settings are applied.
        if (event.getId().equals(AppContext.EVENT_VIEWADDED)) {
            onViewListChanged();
            onViewSettingChanged();
        } else if (event.getId().equals(AppContext.EVENT_VIEWREMOVED)) {
            onViewListChanged();
            onViewSettingChanged();            
        } else if (event.getId().equals("viewchged")) {
            onViewSettingChanged();
        }
    }
    
    private void onViewListChanged() {

        // Differences are collected before acting because removeView removes from fViews, and
        // doing that inside a loop over fViews would make the ArrayList iterator throw. For
        // example, if the context lists A and C while fViews holds A and B, C is added and B
        // removed.
        ArrayList<IView> views = AppContext.getInstance().listViews();
        ArrayList<IView> toadd;
        ArrayList<IView> toremove;

        toadd = new ArrayList<IView>();
        for (IView v : views) {
            if (!fViews.contains(v)) {
                toadd.add(v);
            }
        }
        for (IView v : toadd) {
            addView(v, 0);
        }
        
        toremove = new ArrayList<IView>();
        for (IView v : fViews) {
            if (!views.contains(v)) {
                toremove.add(v);
            }
        }        
        for (IView v : toremove) {
            removeView(v);
        }    
    }
    
    private void onViewSettingChanged() {
        for (IView v : fViews) {
            ViewSetting setting = v.getViewSetting();
            // For a visible view whose current pane differs from its preferred one, hideView then
            // displayView moves it. A newly added view has location 0, so it is simply displayed;
            // a view preferring 3 goes into the center pane. Invisible views still in a pane are
            // removed from it.
            int location = locateView(v);
            if (setting.isVisible()) {
                if (location != setting.getPreferedLocation()) {
                    this.hideView(v);
                    this.displayView(v, setting.getPreferedLocation());
                }
            } else {
                if (location != 0) {
                    this.hideView(v);
                }
            }
        }
    }
}
