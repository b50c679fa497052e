/*
 * Lets the user pick one or more UCF or WSP files and copies them into the matching configured
 * folder. fType selects both the file filter and the destination. The user is asked before each
 * existing file is overwritten, and a failed copy is reported per file.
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

public class AddUCFDlg
{	private Component fParent;
	private String fType;
	
	public AddUCFDlg(Component parent,String type)
	{	fParent = parent;
		fType = type;
	}
	
	public void show()
	{	JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Add");
		fileChooser.setMultiSelectionEnabled(true);
		String destdir = null;
		// Any type other than "ucf" goes to the WSP folder.
		if(fType.equals("ucf"))
		{	destdir = MibeVexConfiguration.getInstance().getUCFDir();
		}
		else
		{	destdir = MibeVexConfiguration.getInstance().getWSPDir();
		}
		
		fileChooser.setFileFilter(new FileFilter(){

			@Override
			public String getDescription() 
			{	if(fType.equals("ucf"))
					return "UCF File (.ucf)";
				else
					return "MibeVex Preset File (.wsp)";
			}

			@Override
			public boolean accept(File f) 
			{	if(f.isDirectory())
					return true;
				// The suffix test has no dot, so any name ending in "ucf" or "wsp" matches.
				if(fType.equals("ucf") && f.getName().toLowerCase().endsWith("ucf"))
				{	return true;
				}
				if(fType.equals("wsp") && f.getName().toLowerCase().endsWith("wsp"))
				{	return true;
				}
				return false;
			}});
		
		// Show open file dialog
	    int rc = fileChooser.showOpenDialog(fParent);	    
	    if(rc == JFileChooser.APPROVE_OPTION)
        {   File[] files = fileChooser.getSelectedFiles();
            for(File f : files)
            {	try
				{	boolean docopyflag = true;
					if(new File(destdir + File.separator+f.getName()).exists() == true)
					{	rc = JOptionPane.showOptionDialog(fParent, "Are you sure that you want to over write existing file:"+f.getName()+"?",
	                    		"WaveManager", JOptionPane.YES_NO_OPTION,
	                    		JOptionPane.WARNING_MESSAGE, null, 
	                    		new String[]{"Yes","No"},"No");
						// Only the "Yes" choice at index 0 copies; "No" or closing the dialog
						// keeps the existing file.
						if(rc != 0)
						{	docopyflag = false;
						}
					}
					if(docopyflag == true)
					{	FileUtils.copyFileToDirectory(f, new File(destdir));
					}
				}
				catch(IOException e)
				{	String msg = e.getMessage();
					JOptionPane.showMessageDialog(fParent,"Failed to copy file:"+f.getName()+"\n"+msg,"Warning",JOptionPane.WARNING_MESSAGE);
				}
            }
        }
	}
}
