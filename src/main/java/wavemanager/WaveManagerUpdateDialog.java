/*
 * Shows a modal update notice over the main frame: a bold headline with the new version, the
 * release text in a read-only scrolling area, a note, a checkbox bound to the startup-check
 * setting, and Update and Cancel buttons. The constructor builds and positions the whole dialog,
 * but nothing appears until show() is called. Update disposes the dialog and opens the stored link
 * in the desktop browser, and Cancel only disposes it. The checkbox saves the configuration on
 * every toggle, whichever button is pressed.
 */
package wavemanager;

import device.mibevex.MibeVexConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import wavemanager.ui.IconManager;

public class WaveManagerUpdateDialog {
    
    protected JDialog dlg;
    protected JPanel contentpane;
    protected JPanel centerpane;
    protected JPanel bottompane;
    protected JPanel bottompane0;
    protected JButton okbutton;
    protected JButton cancelbutton;
    protected JCheckBox startupCheck;

    protected String information;
    /**
     * Read only by the Update handler, which turns it into a URI after the dialog is disposed.
     */
    protected String thelink;    
    protected String newverion;
    
    public WaveManagerUpdateDialog(String newver, String link, String info) {
        newverion = newver;
        thelink = link;
        information = info;
        
        // Modal and owned by the main frame, so show() blocks the caller until one of the buttons
        // disposes the dialog.
        dlg = new JDialog(AppContext.getInstance().getMainWinow().getMainFrame(), true);
        
        // setup properties of message dialog
        contentpane = new JPanel();
        dlg.setContentPane(contentpane);
        dlg.setResizable(false);
        dlg.setTitle("WaveManager Update Check");
        dlg.setIconImage(IconManager.getImage("WaveManager.png"));
                
        // setup the layout of content pane
        contentpane.setLayout(new BorderLayout());
        centerpane = new JPanel();
        // With no layout manager each child needs explicit bounds, which is why the label is sized
        // from its preferred size and the scroll pane is placed only after pack().
        centerpane.setLayout(null);        
        JLabel text0 = new JLabel("WaveManager " + newver + " available:");
        text0.setFont(new Font(text0.getFont().getFamily(), Font.BOLD, 12));
        centerpane.add(text0);
        text0.setBounds(10, 10, text0.getPreferredSize().width, text0.getPreferredSize().height);
                
        JTextArea textArea = new JTextArea();
        textArea.setText(info);
        textArea.setLineWrap( true );
        textArea.setFont(new Font(text0.getFont().getFamily(), Font.PLAIN, 12));
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setBackground(new Color(228,228,228));
        
        JScrollPane editorScrollPane = new JScrollPane(textArea);
        editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        editorScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        centerpane.add(editorScrollPane);
        
        contentpane.add(centerpane, BorderLayout.CENTER);

        bottompane0 = new JPanel();
        // Zero rows and one column stack the note row above the button row at equal heights.
        bottompane0.setLayout((new GridLayout(0, 1, 0,0)));
        JPanel bottompane1 = new JPanel();
        JLabel closenote = new JLabel("Please shut down WaveManager before running the installer.           ");
        closenote.setHorizontalAlignment(SwingConstants.LEFT);
        bottompane1.add(closenote);
        bottompane = new JPanel();
        bottompane.setLayout(new FlowLayout());        
        bottompane0.add(bottompane1);
        bottompane0.add(bottompane);
        contentpane.add(bottompane0, BorderLayout.SOUTH);        
        
        // update-at-start check
        startupCheck = new JCheckBox("Perform check during startup");
        // Only the exact configuration value "yes" ticks the box; any other value, including null,
        // leaves it unchecked.
        startupCheck.setSelected("yes".equals(MibeVexConfiguration.getInstance().getAllowUpdateCheck()));
        bottompane.add(startupCheck);
        
        startupCheck.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                if (startupCheck.isSelected()) {
                    MibeVexConfiguration.getInstance().setAllowUpdateCheck("yes");
                } else {
                    MibeVexConfiguration.getInstance().setAllowUpdateCheck("no");
                }
                // The choice is persisted at once on each toggle, whether or not Update or Cancel
                // is pressed later.
                MibeVexConfiguration.saveConfiguration(MibeVexConfiguration.getInstance());
            }
        });
        // create Update button
        okbutton = new JButton("Update");
        bottompane.add(okbutton);                        
        cancelbutton = new JButton("Cancel");
        bottompane.add(cancelbutton);
        
        // event handling
        okbutton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Disposing first removes the modal dialog before the browser is launched; if the
                // link is malformed or the browser can't be started, the error is only printed and
                // the dialog stays closed.
                close();
                try {
                    Desktop.getDesktop().browse(new URI(thelink));
                } catch (IOException e1) {
                    e1.printStackTrace();		
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
            }});

        cancelbutton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }});
        
        // initialize the size of this dialog
        contentpane.setPreferredSize(new Dimension(360, 240));
        dlg.pack();
        // Must follow pack(), because only then does the null-layout center pane have a real size.
        // The scroll pane starts 50 pixels down, below the headline, with 10-pixel margins, so a
        // center pane 360 wide and 170 high yields a 340 by 110 area.
        editorScrollPane.setBounds(10,50, centerpane.getWidth() - 20, centerpane.getHeight() - 60);
        
        //position this dialog based on main window
        Point mainlocation = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
        Dimension mainsize = AppContext.getInstance().getMainWinow().getMainFrame().getSize();
        // Centers the dialog on the main frame: a frame at (100, 50) sized 900 by 720 with a
        // dialog 360 by 260 gives (100 + 450 - 180, 50 + 360 - 130) = (370, 280).
        dlg.setLocation(new Point(mainlocation.x + mainsize.width/2 - dlg.getSize().width/2, 
                          mainlocation.y + mainsize.height/2 - dlg.getSize().height/2));
    }
    
    public void show() {
        dlg.setVisible(true);
    }    
    
    public void close() {	
        dlg.dispose();
    }
}
