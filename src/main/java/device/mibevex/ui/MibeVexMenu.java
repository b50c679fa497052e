/*
 * Adds a MibeVex menu, entries in the existing File menu and toolbar buttons to the main
 * window, and keeps their visibility and enabled state in step with the active view. The
 * constructor only subscribes to three event channels on AppContext. The widgets are built later,
 * when onEvent receives init6, and each viewsel or undoredo event refreshes them from the active
 * MibeVexView's view model. Most handlers turn a click into a command passed to
 * AppContext.handleCommand, carrying fCurrentDeviceId; the refresh sets that field to the active
 * view's device id, or clears it when no MibeVex view is active.
 */
package device.mibevex.ui;

import device.mibevex.BlockTransmitCmd;
import device.mibevex.ConnectRemoteMibeVexCmd;
import device.mibevex.LoadSaveWSPCmd;
import device.mibevex.UndoRedoCmd;
import device.mibevex.MibeVexConfigChangedEvent;
import device.mibevex.MibeVexConfiguration;
import device.mibevex.MibeVexGlobalConfiguration;
import device.mibevex.MibeVexModule;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.ui.IconManager;
import wavemanager.ui.MainWindow;

public class MibeVexMenu implements IEventListener
{
  /**
   * Used by the wavelength-unit handler to log a failed configuration save.
   */
  private static Logger logger = LoggerFactory.getLogger("wsmenu");

  /**
   * Set during initialize only if the menu bar holds a menu titled exactly "File"; when none is
   * found, the Save, Open, Import and Save Model items are not created.
   */
  private JMenu           fFileMenu;
  private JMenu           fMibeVexMenu;
  private JMenuItem       saveMenuItem;
  private JMenuItem       restoreMenuItem;
  private JMenuItem       nmMenuItem;
  private JMenuItem       wsketchMenuItem;
  private JMenuItem       fourierMenuItem;
  private JMenuItem       saveModelMenuItem;
  private JButton         saveButton;
  private JButton         restoreButton;
  private JButton         undoButton;
  private JButton         redoButton;
  private JButton         blockButton;
  private JButton         transmitButton;
  private JButton         FinisarButton;

  /**
   * Device that every command from these handlers targets; it is null while no MibeVex view is
   * active. The listeners read it at click time, so a click acts on the device recorded by the
   * latest refresh.
   */
  private String          fCurrentDeviceId = null;

  /**
   * Nothing is built here, because the main window's menu bar and toolbar are fetched only when
   * the init6 event arrives.
   */
  public MibeVexMenu(MibeVexModule module)
  {
    AppContext.getInstance().registerEvent( AppContext.TOPIC_SYSTEM, this );
    AppContext.getInstance().registerEvent( AppContext.TOPIC_VIEWSELECTION, this );
    AppContext.getInstance().registerEvent( AppContext.TOPIC_MIBEVEX_MODULE, this );
  }

  /**
   * Called from onEvent on init6; calling it again would add a second MibeVex menu and a
   * duplicate set of toolbar buttons.
   */
  private void initialize()
  {
    JMenuBar menuBar = AppContext.getInstance().getMainWinow().getMenuBar();

    fMibeVexMenu = new JMenu( "MibeVex" );
    fMibeVexMenu.setMnemonic( KeyEvent.VK_W );
    menuBar.add( fMibeVexMenu );

    // locate the File menu to add the save/open items to
    int i = 0;
    // The loop does not stop at the first match, so if several menus are titled "File" the last
    // one is used; null entries, which getMenu returns for non-menu components, are skipped.
    for( i = 0; i < menuBar.getMenuCount(); i++ ) {
      JMenu tempMenu = menuBar.getMenu( i );
      if( tempMenu != null ) {
        if( tempMenu.getText().equals( "File" ) ) {
          fFileMenu = tempMenu;
        }
      }
    }

    if( fFileMenu != null ) {
      JMenuItem menuItem = new JMenuItem( "Save", KeyEvent.VK_S );
      saveMenuItem = menuItem;
      // Save, Open and Save Model start hidden; displayToolButtons shows them only while a
      // MibeVex view is active.
      saveMenuItem.setVisible( false );
      fFileMenu.add( menuItem );
      menuItem.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // The same command class serves three items: the second flag is true only for Save
          // Model, and the third only for Open.
          AppContext.getInstance().handleCommand( new LoadSaveWSPCmd( fCurrentDeviceId, false, false ) );
        }
      } );

      menuItem = new JMenuItem( "Open", KeyEvent.VK_O );
      restoreMenuItem = menuItem;
      restoreMenuItem.setVisible( false );
      fFileMenu.add( menuItem );
      menuItem.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          AppContext.getInstance().handleCommand( new LoadSaveWSPCmd( fCurrentDeviceId, false, true ) );
        }
      } );

      JMenu importMenu = new JMenu( "Import" );
      importMenu.setMnemonic( KeyEvent.VK_I );
      fFileMenu.add( importMenu );
      menuItem = new JMenuItem( "Import User Configured Filter (UCF)", KeyEvent.VK_U );
      importMenu.add( menuItem );
      menuItem.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // Both import items open the same dialog class, told apart only by the "ucf" or "wsp"
          // string passed in.
          AddUCFDlg dlg = new AddUCFDlg( AppContext.getInstance().getMainWinow().getMainFrame(), "ucf" );
          dlg.show();
        }
      } );
      menuItem = new JMenuItem( "Import MibeVex Preset (WSP)", KeyEvent.VK_W );
      importMenu.add( menuItem );
      menuItem.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          AddUCFDlg dlg = new AddUCFDlg( AppContext.getInstance().getMainWinow().getMainFrame(), "wsp" );
          dlg.show();
        }
      } );

      menuItem = new JMenuItem( "Save Model" );
      saveModelMenuItem = menuItem;
      saveModelMenuItem.setVisible( false );
      fFileMenu.add( menuItem );
      menuItem.addActionListener( new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          AppContext.getInstance().handleCommand( new LoadSaveWSPCmd( fCurrentDeviceId, true, false ) );
        }
      } );
    }

    // add the remaining menu item - option
    JMenuItem menuItem = new JMenuItem( "Options", KeyEvent.VK_O );
    fMibeVexMenu.add( menuItem );
    menuItem.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        MibeVexOptionDialog dlg = new MibeVexOptionDialog();
        dlg.show();
      }
    } );

    // add menu item "Add MibeVex Configuration File"
    menuItem = new JMenuItem("Add MibeVex Configuration File (*.wsconfig)", KeyEvent.VK_C);
    fMibeVexMenu.add(menuItem);
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        (new AddMibeVexConfigDlg(AppContext.getInstance().getMainWinow().getMainFrame())).show();
      }
    });

    // add menu item for remote connect
    menuItem = new JMenuItem("Connect Remote MibeVex", KeyEvent.VK_R);
    // The remote entry is shown only when a remote extension class is configured; this is read
    // once, when the menu is built.
    if (MibeVexGlobalConfiguration.getInstance().getRemoteExtensionClass() != null) {
      menuItem.setVisible(true);
    } else {
      menuItem.setVisible(false);
    }
    fMibeVexMenu.add(menuItem);
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        ConnectRemoteMibeVexDlg dlg = new ConnectRemoteMibeVexDlg();
        dlg.setVisible(true);
        // A connect command is sent only if the dialog reports that apply was chosen, using the
        // URL it collected.
        if (dlg.isApplySelected()) {
          AppContext.getInstance().handleCommand(new ConnectRemoteMibeVexCmd(dlg.getURL()));
        }
      }
    });

    nmMenuItem = new JCheckBoxMenuItem("In nm");
    nmMenuItem.setMnemonic(KeyEvent.VK_N);
    // The checkbox starts ticked when the stored unit is NM; unticking it switches the unit to
    // THZ.
    nmMenuItem.setSelected(MibeVexConfiguration.getInstance().getWavelengthUnit() == MibeVexConfiguration.NM);
    fMibeVexMenu.add(nmMenuItem);
    nmMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent event)
    {
        try {
            // Stores the new unit, then writes the configuration. A failure in either step is
            // logged and swallowed, and the change event is still posted, so listeners on
            // "wspmodule" redraw with whatever unit is now held in memory.
            MibeVexConfiguration.getInstance().setWavelengthUnit(nmMenuItem.isSelected() ? MibeVexConfiguration.NM : MibeVexConfiguration.THZ);
            MibeVexConfiguration.saveConfiguration(MibeVexConfiguration.getInstance());
        }
        catch (Throwable ex) {
            logger.error("Failed to save configuration, when set wavelength unit", ex);
        }
        AppContext.getInstance().postEvent(AppContext.TOPIC_MIBEVEX_MODULE, new MibeVexConfigChangedEvent());
    }});

    // Each path comes from an environment variable and is null when that variable is unset or
    // empty; the values are read once, when the menu is built.
    final String wsketchpath = (System.getenv("WAVESKETCH_HOME") != null && System.getenv("WAVESKETCH_HOME").isEmpty() == false) ? System.getenv("WAVESKETCH_HOME") : null;
    final String wspowpath = (System.getenv("WSPOLPROC_HOME") != null && System.getenv("WSPOLPROC_HOME").isEmpty() == false) ? System.getenv("WSPOLPROC_HOME") : null;
    final String wsfourierpath = (System.getenv("WSFOURIER_HOME") != null && System.getenv("WSFOURIER_HOME").isEmpty() == false) ? System.getenv("WSFOURIER_HOME") : null;
    
    wsketchMenuItem = new JMenuItem("Run WaveSketch");
    wsketchMenuItem.addActionListener(new ActionListener()
    {

        public void actionPerformed(ActionEvent event)
        {
            // First tries to run the variable's value itself, then the fixed executable name
            // appended to it after a backslash. The warning dialog appears only when both exec
            // calls throw.
            String[] cmd = { wsketchpath };
            try {
                Runtime.getRuntime().exec(cmd);
            } catch (Throwable e) {
                String[] cmd2 = { wsketchpath + "\\WaveSketch.exe" };
                try {
                    Runtime.getRuntime().exec(cmd2);
                }  catch (Throwable e2) {
                Object[] options = {"Close"};
                JOptionPane.showOptionDialog(null, "WaveSketch is not found.\nPlease reinstall WaveManager package.",
                            "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                            null, options, options[0]); 
                }
            }
        }});
    fourierMenuItem = new JMenuItem("Run Fourier Processor");
    fourierMenuItem.addActionListener(new ActionListener()
      {

      public void actionPerformed(ActionEvent event)
        {
        // Same two-step launch as the sketch item, with the Fourier tool's executable name as the
        // fallback.
        String[] cmd = { wsfourierpath };
        try
          {
          Runtime.getRuntime().exec(cmd);
          } catch (Throwable e)
          {
          String[] cmd2 = { wsfourierpath + "\\WSFourierProcessor.exe" };
          try
            {
            Runtime.getRuntime().exec(cmd2);
            } catch (Throwable e2)
            {
            Object[] options = {"Close"};
            JOptionPane.showOptionDialog(null, "Fourier Processor is not found.\nPlease reinstall WaveManager package.",
                    "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    null, options, options[0]);
            }
          }
        }
      });

    // Both launcher items are added below a separator, after the options, import-config, remote
    // and unit entries.
    fMibeVexMenu.addSeparator();
    fMibeVexMenu.add( wsketchMenuItem );
    fMibeVexMenu.add( fourierMenuItem );

    // add tool buttons
    JToolBar toolBar = AppContext.getInstance().getMainWinow().getToolBar();

    saveButton = new JButton( IconManager.getIcon( "Save.bmp" ) );
    saveButton.setDisabledIcon( IconManager.getIcon( "Save_disable.bmp" ) );
    restoreButton = new JButton( IconManager.getIcon( "Restore.bmp" ) );
    restoreButton.setDisabledIcon( IconManager.getIcon( "Restore_disable.bmp" ) );
    undoButton = new JButton( IconManager.getIcon( "Undo.bmp" ) );
    undoButton.setDisabledIcon( IconManager.getIcon( "Undo_disable.bmp" ) );
    redoButton = new JButton( IconManager.getIcon( "Redo.bmp" ) );
    redoButton.setDisabledIcon( IconManager.getIcon( "Redo_disable.bmp" ) );
    blockButton = new JButton( IconManager.getIcon( "BlockAll.bmp" ) );
    blockButton.setDisabledIcon( IconManager.getIcon( "BlockAll_disable.bmp" ) );
    transmitButton = new JButton( IconManager.getIcon( "TransmitAll.bmp" ) );
    transmitButton.setDisabledIcon( IconManager.getIcon( "TransmitAll_disable.bmp" ) );
    // Borderless and not focusable; it is placed after horizontal glue, so it sits at the far
    // right of the toolbar, and it opens a fixed web page in the system browser.
    FinisarButton = new  JButton ( IconManager.getIcon( "finisar_small.bmp" ) );
    Border emptyBorder =  BorderFactory.createEmptyBorder();
    FinisarButton.setBorder( emptyBorder );
    FinisarButton.setFocusable(false);

    // All six action buttons start disabled; the displayToolButtons call that follows initialize
    // sets their real state.
    saveButton.setEnabled( false );
    restoreButton.setEnabled( false );
    undoButton.setEnabled( false );
    redoButton.setEnabled( false );
    blockButton.setEnabled( false );
    transmitButton.setEnabled( false );

    toolBar.add( saveButton );
    toolBar.add( restoreButton );
    toolBar.add( undoButton );
    toolBar.add( redoButton );
    toolBar.add( blockButton );
    toolBar.add( transmitButton );
    toolBar.add( Box.createHorizontalGlue());
    toolBar.add( FinisarButton );

    saveButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        AppContext.getInstance().handleCommand( new LoadSaveWSPCmd( fCurrentDeviceId, false, false ) );
      }
    } );

    restoreButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        AppContext.getInstance().handleCommand( new LoadSaveWSPCmd( fCurrentDeviceId, false, true ) );
      }
    } );

    undoButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        AppContext.getInstance().handleCommand( new UndoRedoCmd( fCurrentDeviceId, false ) );
      }
    } );

    redoButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        AppContext.getInstance().handleCommand( new UndoRedoCmd( fCurrentDeviceId, true ) );
      }
    } );

    blockButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        AppContext.getInstance().handleCommand( new BlockTransmitCmd( fCurrentDeviceId, true ) );
      }
    } );

    transmitButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        AppContext.getInstance().handleCommand( new BlockTransmitCmd( fCurrentDeviceId, false ) );
      }
    } );
    FinisarButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        Desktop d = Desktop.getDesktop ();
        try
        {
          // Failures to build the URI or to open the browser are only printed to the error stream.
          d.browse (new URI ("http://www.vendor.example/instruments"));
        } catch (IOException e)
        {
          e.printStackTrace();
        } catch (URISyntaxException e)
        {
          e.printStackTrace();
        }
      }
    } );
  }

  /**
   * Reads the active view of the center pane. For a MibeVexView it records the device id, shows
   * the six buttons and the File items, and copies each enabled flag from the view model.
   * Otherwise it clears the device id, hides and disables Save, Open and Save Model, and hides the
   * buttons.
   */
  private void displayToolButtons()
  {
    IView view = AppContext.getInstance().getMainWinow().getActiveView( MainWindow.CENTER );
    if( view instanceof MibeVexView ) {
      MibeVexView wsview = (MibeVexView)view;
          MibeVexViewModel viewmodel = wsview.getViewModel();

          // The id is updated before any control is enabled, so an enabled control always sends
          // commands for the view whose flags it shows.
          fCurrentDeviceId = viewmodel.getDeviceId();

      saveButton.setVisible(true);
      restoreButton.setVisible(true);
          undoButton.setVisible(true);
          redoButton.setVisible(true);
      blockButton.setVisible(true);
      transmitButton.setVisible(true);

      saveButton.setEnabled( viewmodel.isSaveAllowed() );
      restoreButton.setEnabled( viewmodel.isRestoreAllowed() );

      saveMenuItem.setVisible( true );
      saveMenuItem.setEnabled( viewmodel.isSaveAllowed() );
      restoreMenuItem.setEnabled( viewmodel.isRestoreAllowed() );
      restoreMenuItem.setVisible( true );
      // Save Model follows the view model's modeling flag rather than the save flag used by Save.
      saveModelMenuItem.setEnabled( viewmodel.isModelingEabled() );
      saveModelMenuItem.setVisible( true );

      undoButton.setEnabled( viewmodel.isUndoAllowed() );
          redoButton.setEnabled( viewmodel.isRedoAllowed() );
      blockButton.setEnabled( viewmodel.isBlockallAllowed() );
          transmitButton.setEnabled( viewmodel.isTransmitAllowed() );
    }
    else {
      fCurrentDeviceId = null;

      saveMenuItem.setEnabled( false );
      saveMenuItem.setVisible( false );
      restoreMenuItem.setEnabled( false );
      restoreMenuItem.setVisible( false );
      saveModelMenuItem.setEnabled( false );
      saveModelMenuItem.setVisible( false );

      saveButton.setVisible(false);
      restoreButton.setVisible(false);
      undoButton.setVisible(false);
      redoButton.setVisible(false);
      blockButton.setVisible(false);
      transmitButton.setVisible(false);
    }
  }

  public void onEvent(IEvent event)
  {

    // Of the init-prefixed events, only init6 builds the widgets, and it refreshes them
    // immediately; other init stages and start are ignored.
    if( event.getId().startsWith( AppContext.EVENT_INIT ) ) {
      if( event.getId().equals( "init6" ) ) {
        initialize();
        displayToolButtons();
      }
    } else if( event.getId().equals( AppContext.EVENT_START ) ) {
      // nothing to do on start
    } else if( event.getId().equals( AppContext.EVENT_VIEWSELECTION ) ) {
      // A change of view can change the target device and every flag, so the whole set of controls
      // is refreshed.
      displayToolButtons();
    } else if (event.getId().equals("undoredo")) {
      // After an undo or redo the view model's undo and redo flags may change, so the same full
      // refresh runs.
      displayToolButtons();
    }
  }
}
