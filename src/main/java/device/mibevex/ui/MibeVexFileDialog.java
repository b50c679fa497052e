/*
 * Opens a Swing file chooser for MibeVex preset and grid files and returns the chosen absolute
 * path, or null when the user backs out. Each static helper builds a fresh chooser, starts it in a
 * directory read from the MibeVexConfiguration singleton, installs one of the nested extension
 * filters, and parents it on the main frame obtained from AppContext. The save helpers then add
 * the active filter's extension when it is missing and ask before overwriting an existing file.
 * The load helpers return the selection unchanged.
 */
package device.mibevex.ui;

import device.mibevex.MibeVexConfiguration;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import wavemanager.AppContext;

/**
 * Subclassed so the static helpers can create their own chooser; it declares no instance state,
 * and each helper constructs a new one, so no chooser settings carry over between calls.
 */
public class MibeVexFileDialog extends JFileChooser {
    /**
     * Lists directories, so the user can navigate into them, plus names ending in .wsstate in any
     * letter case; for example, Setup.WSSTATE passes because the name is lowercased before the
     * test.
     */
    public static class StateFileFilter extends FileFilter {
        public StateFileFilter() {
        }

        // for JFileChooser
        public String getDescription() {
            return "MibeVex state (*.wsstate)";
        }

        // for JFileChooser
        public boolean accept( File f ) {
            if ( f.isDirectory() ) {
                return true;
            } else if ( f.getName().toLowerCase().endsWith(".wsstate") ) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Matches the .wsp preset extension, case-insensitively; this is the filter both preset
     * helpers install.
     */
    public static class UCFXFileFilter extends FileFilter {
        public UCFXFileFilter() {
        }

        // for JFileChooser
        public String getDescription() {
            return "MibeVex Preset File (*.wsp)";
        }

        // for JFileChooser
        public boolean accept( File f ) {
            if ( f.isDirectory() ) {
                return true;
            } else if ( f.getName().toLowerCase().endsWith(".wsp") ) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Matches .xml names in the same case-insensitive way and always lets directories through.
     */
    public static class XmlFileFilter extends FileFilter {
        public XmlFileFilter() {
        }

        // for JFileChooser
        public String getDescription() {
            return "XML File (*.xml)";
        }

        // for JFileChooser
        public boolean accept( File f ) {
            if ( f.isDirectory() ) {
                return true;
            } else if ( f.getName().toLowerCase().endsWith(".xml") ) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Installed by the two grid helpers; matches .wsgrid names and directories.
     */
    public static class GridFileFilter extends FileFilter {
        public GridFileFilter() {
        }

        // for JFileChooser
        public String getDescription() {
            return "MibeVex Grid File (*.wsgrid)";
        }

        // for JFileChooser
        public boolean accept( File f ) {
            if ( f.isDirectory() ) {
                return true;
            } else if ( f.getName().toLowerCase().endsWith(".wsgrid") ) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the absolute path to save a preset to, or null if the chooser is not approved or the
     * user answers No at or closes the overwrite prompt; isModel only changes the title to
     * "Save Model".
     */
    public static String showSaveState(boolean isModel) {
        MibeVexFileDialog dlg = new MibeVexFileDialog();
        dlg.setDialogTitle("Save" + (isModel ? " Model" : ""));
        dlg.setDialogType(SAVE_DIALOG);

        dlg.setCurrentDirectory(new File( MibeVexConfiguration.getInstance().getWSPDir()));
        dlg.setFileFilter(new UCFXFileFilter());

        int rc =
            dlg.showDialog( AppContext.getInstance().getMainWinow().getMainFrame(),
                            "Save" );
        // Any result other than APPROVE_OPTION, such as Cancel or closing the window, leaves the
        // path null, so the extension and overwrite steps are skipped.
        File f = (rc == JFileChooser.APPROVE_OPTION) ? dlg.getSelectedFile() : null;
        String path = (f == null ? null : f.getAbsolutePath());
        if ( path != null ) {
            // The extension follows whichever filter is active when the chooser closes, not the
            // one installed; if the user switched to the accept-all filter, neither branch runs
            // and the name is kept as typed. Example: typing bank1 with the preset filter gives
            // .../bank1.wsp, while bank1.WSP is left alone because the path is lowercased for the
            // test.
            if ( dlg.getFileFilter() instanceof StateFileFilter ) {
                if ( !path.toLowerCase().endsWith(".wsstate") ) {
                    path += ".wsstate";
                }
            } else if ( dlg.getFileFilter() instanceof UCFXFileFilter ) {
                if ( !path.toLowerCase().endsWith(".wsp") ) {
                    path += ".wsp";
                }
            }
            // Checked after the extension is added, so the prompt concerns the file that would
            // really be written.
            if ( new File(path).exists() ) {
                int re = JOptionPane.showOptionDialog(
                    AppContext.getInstance().getMainWinow().getMainFrame(),
                    "Are you sure that you want to over write existing file?",
                    "WaveManager",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    new String[]{"Yes", "No", "Cancel"},
                    "Yes" );
                // The returned index lines up with YES, NO and CANCEL because the options are
                // listed in that order. Yes keeps the path, No or closing the prompt returns null,
                // and Cancel opens a new chooser by calling this method again and returns its
                // result.
                if ( re == JOptionPane.NO_OPTION || re == JOptionPane.CLOSED_OPTION ) {
                    path = null;
                } else if ( re == JOptionPane.CANCEL_OPTION ) {
                    return showSaveState(isModel);
                }
            }
        }

        return path;
    }

    /**
     * Opens the preset chooser in the configured preset directory and returns the selected file's
     * absolute path as picked, or null if not approved; no extension is added and existence is not
     * checked.
     */
    public static String showLoadState() {
        MibeVexFileDialog dlg = new MibeVexFileDialog();
        dlg.setDialogTitle("Open");
        dlg.setDialogType(OPEN_DIALOG);

        dlg.setCurrentDirectory(new File( MibeVexConfiguration.getInstance().getWSPDir() ));

        dlg.setFileFilter(new UCFXFileFilter());

        int rc =
            dlg.showDialog( AppContext.getInstance().getMainWinow().getMainFrame(),
                            "Load" );
        File f = (rc == JFileChooser.APPROVE_OPTION) ? dlg.getSelectedFile() : null;
        return (f == null ? null : f.getAbsolutePath());
    }

    /**
     * Same flow as showSaveState, but for grids: it starts in the configured grid directory, adds
     * .wsgrid while the grid filter is active, and reopens itself when Cancel is chosen at the
     * overwrite prompt.
     */
    public static String showSaveGrid() {
        MibeVexFileDialog dlg = new MibeVexFileDialog();
        dlg.setDialogTitle("Save");
        dlg.setDialogType(SAVE_DIALOG);

        dlg.setCurrentDirectory(new File( MibeVexConfiguration.getInstance().getGridDir()));
        dlg.setFileFilter(new GridFileFilter());

        int rc =
            dlg.showDialog( AppContext.getInstance().getMainWinow().getMainFrame(),
                            "Save" );
        File f = (rc == JFileChooser.APPROVE_OPTION) ? dlg.getSelectedFile() : null;
        String path = (f == null ? null : f.getAbsolutePath());
        if ( path != null ) {
            if ( dlg.getFileFilter() instanceof GridFileFilter ) {
                if ( !path.toLowerCase().endsWith(".wsgrid") ) {
                    path += ".wsgrid";
                }
            }
            if ( new File(path).exists() ) {
                int re = JOptionPane.showOptionDialog(
                    AppContext.getInstance().getMainWinow().getMainFrame(),
                    "Are you sure that you want to over write existing file?",
                    "WaveManager",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    new String[]{"Yes", "No", "Cancel"},
                    "Yes" );
                if ( re == JOptionPane.NO_OPTION || re == JOptionPane.CLOSED_OPTION ) {
                    path = null;
                } else if ( re == JOptionPane.CANCEL_OPTION ) {
                    return showSaveGrid();
                }
            }
        }
        return path;
    }

    /**
     * Grid counterpart of showLoadState; it returns the raw selection from the grid directory, or
     * null.
     */
    public static String showLoadGrid() {
        MibeVexFileDialog dlg = new MibeVexFileDialog();
        dlg.setDialogTitle("Load");
        dlg.setDialogType(OPEN_DIALOG);

        dlg.setCurrentDirectory(new File(MibeVexConfiguration.getInstance().getGridDir()));

        dlg.setFileFilter(new GridFileFilter());

        int rc =
            dlg.showDialog( AppContext.getInstance().getMainWinow().getMainFrame(),
                            "Load" );
        File f = (rc == JFileChooser.APPROVE_OPTION) ? dlg.getSelectedFile() : null;
        return (f == null ? null : f.getAbsolutePath());
    }
}
