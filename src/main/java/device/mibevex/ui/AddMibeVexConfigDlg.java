/*
 * Lets the user pick a single MibeVex configuration file and copies it into the configured
 * folder. A copy error is shown as a warning.
 */
package device.mibevex.ui;

import device.mibevex.MibeVexConfiguration;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FileUtils;

public class AddMibeVexConfigDlg
{	private Component fParent;
	
	public AddMibeVexConfigDlg(Component parent)
	{	fParent = parent;
	}
	
	public void show()
	{	JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Add");		
		String destdir = MibeVexConfiguration.getInstance().getWsconfigDir();
		
		fileChooser.setFileFilter(new FileFilter(){

			@Override
			public String getDescription() 
			{	return "MibeVex Configuration (.wsconfig)";
			}

			@Override
			public boolean accept(File f) 
			{	if(f.isDirectory())
					return true;
				// Matches any name ending in "wsconfig", dot or not.
				if(f.getName().toLowerCase().endsWith("wsconfig"))
				{	return true;
				}
				return false;
			}});
		
		// Show open file dialog
	    int rc = fileChooser.showOpenDialog(fParent);	    
	    if(rc == JFileChooser.APPROVE_OPTION)
        {   File f = fileChooser.getSelectedFile();
        	try
			{	FileUtils.copyFileToDirectory(f, new File(destdir));				
			}
			catch(IOException e)
			{	String msg = e.getMessage();
				JOptionPane.showMessageDialog(fParent,"Failed to copy MibeVex configuration\n"+msg,"Warning",JOptionPane.WARNING_MESSAGE);
			}
        }
	}
}
