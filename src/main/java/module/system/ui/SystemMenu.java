/*
 * Adds the File and Help menus and a toolbar button to the main window, in two stages driven by
 * application events. The constructor only subscribes. An "init0" event creates and attaches the
 * File menu, and a later "init9" fills it and builds the Help menu and toolbar, so init9 depends
 * on init0 having run first. Help opens the user manual PDF from a folder under the working
 * directory.
 */
package module.system.ui;

import device.mibevex.MibeVexConfiguration;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import module.system.SystemModule;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.msg.ShutdownCmd;
import wavemanager.ui.IconManager;

public class SystemMenu implements IEventListener {
	private JMenu fFileMenu;
	private JMenu fHelpMenu;

	/**
	 * Added to the toolbar disabled and with no action listener.
	 */
	private JButton saveButton;

	public SystemMenu(SystemModule systemModule) {
		AppContext.getInstance().registerEvent(AppContext.TOPIC_SYSTEM, this);
		AppContext.getInstance().registerEvent(AppContext.TOPIC_VIEWSELECTION, this);
	}

	private void initialize0() {
		JMenuBar menuBar = AppContext.getInstance().getMainWinow().getMenuBar();
		fFileMenu = new JMenu("File");
		fFileMenu.setMnemonic(KeyEvent.VK_F);
		menuBar.add(fFileMenu);
	}

	/**
	 * fFileMenu is set by initialize0; calling this method first would throw NullPointerException
	 * when the first item is added.
	 */
	private void initialize9() {
		JMenuBar menuBar = AppContext.getInstance().getMainWinow().getMenuBar();

		
        JMenuItem menuItem = new JMenuItem("Open WaveManager Data Folder", KeyEvent.VK_D);
        fFileMenu.add(menuItem);
        
        menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				// When Desktop is unsupported, the menu item does nothing.
				if( Desktop.isDesktopSupported() )
				  {
				    try {
						Desktop.getDesktop().open(new File(MibeVexConfiguration.getInstance().getApplicationDataDirectory()));
					}
				    catch (Exception ex) {  
				    	ex.printStackTrace();
					} 
				  }
			}
        });

		menuItem = new JMenuItem("Exit");
		menuItem.setMnemonic(KeyEvent.VK_X);
		fFileMenu.add(menuItem);

		menuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// Shutdown is routed through the application's command handler rather than handled
				// here.
				AppContext.getInstance().handleCommand(new ShutdownCmd());
			}
		});

		fHelpMenu = new JMenu("Help");
		fHelpMenu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(fHelpMenu);

		menuItem = new JMenuItem("WaveManager Help", KeyEvent.VK_H);
		fHelpMenu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				help();
			}
		});	

		menuItem = new JMenuItem("About", KeyEvent.VK_A);
		fHelpMenu.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				(new AboutDialog()).setVisible(true);
			}
		});

		// add some useful components
		JToolBar toolBar = AppContext.getInstance().getMainWinow().getToolBar();

		saveButton = new JButton(IconManager.getIcon("dummy.bmp"));
		saveButton.setDisabledIcon(IconManager.getIcon("dummy_disable.bmp"));
		saveButton.setEnabled(false);
		toolBar.add(saveButton);
		toolBar.setFloatable(false);
	}

	/**
	 * Looks for the manual under ./documentation first and then ./doc, relative to the working
	 * directory; if neither exists, nothing happens. The file is opened through rundll32, and only
	 * if starting that throws does the method fall back to Desktop.open. Any IOException from
	 * Desktop.open is caught by the outer handler.
	 */
	protected void help() {
		try {
			String helpfilename = "MibeVex User Manual.pdf";
			File helpfile = null;
			if (new File("." + File.separator + "documentation" + File.separator + helpfilename).exists()) {
				helpfile = new File("." + File.separator + "documentation" + File.separator + helpfilename);
			} else if (new File("." + File.separator + "doc" + File.separator + helpfilename).exists()) {
				helpfile = new File("." + File.separator + "doc" + File.separator + helpfilename);
			}
			if (helpfile != null) {
				try {
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + helpfile.getPath());
				} catch (Exception e) {
					Desktop d = Desktop.getDesktop();
					d.open(helpfile);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onEvent(IEvent event) {
		// Only "init0" and "init9" act; other init ids and "start" are ignored.
		if (event.getId().startsWith(AppContext.EVENT_INIT)) {
			if (event.getId().equals("init0")) {
				initialize0();
			} else if (event.getId().equals("init9")) {
				initialize9();
			}
		} else if (event.getId().equals(AppContext.EVENT_START)) {
		}
	}
}
