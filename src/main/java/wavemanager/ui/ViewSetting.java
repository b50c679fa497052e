/*
 * Holds one view's display settings: preferred pane, visibility flag, tab text and close mode. The
 * main window reads these to decide where each view's tab goes. getTabComponent lazily builds the
 * tab header, whose close button either hides the view or removes it from the application context,
 * depending on the mode.
 */
package wavemanager.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import wavemanager.AppContext;
import wavemanager.IView;
import wavemanager.msg.SetViewVisibilityCmd;

public class ViewSetting {
    
    /**
     * Close modes: MODE_HIDE and MODE_CLOSE get a close button that hides the view or removes it
     * by id; any other mode gets no button.
     */
    public static final int MODE_NOCLOSE = 0;
    public static final int MODE_CLOSE = 1;
    public static final int MODE_HIDE = 2;
    
    /**
     * View prefered location, 1:left; 2:right; 3:center; 4:bottom.
     */
    private int fPreferedLocation;
    
    private boolean fVisible;
    
    private String fTabText;
    
    private Component fTabComponent;
    
    private IView fView;
    
    private int fMode;
        
    /**
     * Leaves the view null, so getTabComponent returns null unless one is set, and the main window
     * then shows the plain tab text.
     */
    public ViewSetting() {
        fVisible = true;
    }
    
    public ViewSetting(IView view, int location, String text, int mode) {
        fView = view;
        fPreferedLocation = location;
        fTabText = text;
        fMode = mode;
        fVisible = true;
    }

    public int getPreferedLocation() {
        return fPreferedLocation;
    }

    public void setPreferedLocation(int preferedLocation) {
        fPreferedLocation = preferedLocation;
    }

    public String getTabText() {
        return fTabText;
    }

    public void setTabText(String tabText) {
        fTabText = tabText;
    }

    public boolean isVisible() {
        return fVisible;
    }

    public void setVisible(boolean visible) {
        fVisible = visible;
    }
    
    public Component getTabComponent(){
        // Built once and cached; the label text is captured at that moment, so a later setTabText
        // doesn't change an already built header.
        if (fTabComponent == null && fView != null) {
            JPanel tabComponent = new JPanel();
            SpringLayout springlayout = new SpringLayout();
            tabComponent.setLayout(springlayout);     
            
            JLabel label = new JLabel(fTabText);
            label.setOpaque(false);
            tabComponent.add(label);
            tabComponent.setOpaque(false);
            
            
            springlayout.putConstraint(SpringLayout.WEST, label, 0, SpringLayout.WEST, tabComponent);
            springlayout.putConstraint(SpringLayout.NORTH, label, 3, SpringLayout.NORTH, tabComponent);        

            JButton btn = null;
            if (fMode == ViewSetting.MODE_HIDE || fMode == ViewSetting.MODE_CLOSE) {
                Icon closeIcon = IconManager.getIcon("close.bmp");
                btn = new JButton(closeIcon);
                btn.setFocusable(false);
                btn.setPreferredSize(new Dimension(closeIcon.getIconWidth(), closeIcon.getIconHeight()));
                tabComponent.add(btn);
                
                springlayout.putConstraint(SpringLayout.WEST, btn, 2, SpringLayout.EAST, label);
                springlayout.putConstraint(SpringLayout.VERTICAL_CENTER, btn, 0, SpringLayout.VERTICAL_CENTER, label);     
                btn.addActionListener(new ActionListener(){
                    @Override
                    public void actionPerformed(ActionEvent arg0) {
                        if (fMode == ViewSetting.MODE_HIDE) {
                            // Hiding keeps the view registered so it can be shown again, while
                            // closing asks the context to remove it by id.
                            AppContext.getInstance().handleCommand(new SetViewVisibilityCmd(fView, false));
                        } else {
                            AppContext.getInstance().removeView(fView.getId());
                        }
                    }
                });
            }
            
            // Sized by hand because no constraint ties the panel's east or south edge to its
            // children, which SpringLayout needs to compute a size. A 50-pixel label with a 16 by
            // 16 icon gives 50 + 16 + 5 = 71 by 16.
            tabComponent.setPreferredSize(new Dimension(label.getPreferredSize().width + (btn != null ? btn.getPreferredSize().width : 0) + 5, 
                                                        btn != null ? btn.getPreferredSize().height : label.getPreferredSize().height));
            fTabComponent = tabComponent;
        }        
        return fTabComponent;
    }

    /**
     * Replaces the lazily built header; setting null lets the next getTabComponent call rebuild
     * one when a view is set.
     */
    public void setTabComponent(Component c) {
        fTabComponent = c;
    }

}
