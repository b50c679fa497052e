/*
 * Lists the names of the managed WSP preset files and keeps the list selection in step with the
 * view model's WSP selection. Picking a list entry passes its name to setWSPSelection. Events from
 * the view model reload the names and select the file the view model reports, unless it is already
 * selected. The view registers itself as a listener in the constructor, before initialize builds
 * the list.
 */
package device.mibevex.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.IEvent;
import wavemanager.IEventListener;

/**
 * List of the preset (WSP) filter files,
 * ViewModel: MibeVexViewModel
 */
public class PresetFilterView implements IEventListener {
	private static Logger logger = LoggerFactory.getLogger("presetview");
	
	// the list
	private JList fFileList;
	private JPanel fBackPanel;
	
	// model holding the file names shown in the list
	private FileListModel fListModel;
	
	// view model providing the files and the selection
	private MibeVexViewModel fViewModel;
	
	/**
	 * List model holding the names of all managed WSP files.
	 */
	class FileListModel extends AbstractListModel{
		private static final long serialVersionUID = 1L;
		private ArrayList<String> filelist = new ArrayList<String>();		

		/**
		 * This method returns the element at the index position from the model. 
		 */
		 @Override
		 public Object getElementAt(int index){
			// An index past the end gets "N.A." instead of an exception.
			if(index < filelist.size()){
				String name = filelist.get(index);
				return name;
			}
			return "N.A.";
		}
		 	
		/**
		 * This method returns the length of the list. 
		 */
		@Override
		public int getSize() {
			return filelist.size();
		}
		
		public boolean contains(String name) {
			return filelist.contains(name);
        }
		
		// reloads the file names from the view model and notifies the list
		public void changed(){
			String[] files = fViewModel.listAllManagedWSPFiles();
			filelist.clear();
			for(String file : files){
				// Only the file name is kept, so the selection passed to the view model is a name
				// and not a path.
				filelist.add(new File(file).getName());
			}
			// With no files the end index passed is -1.
			fireContentsChanged(this, 0, filelist.size() - 1);
		}
	}
	
	public PresetFilterView(MibeVexViewModel model){
		fViewModel = model;
		fViewModel.addEventListener(this);
		initialize();
	}
	
	// initialize and bind for events
	private void initialize(){
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new BorderLayout());
		
		fListModel = new FileListModel();
		fFileList = new JList(fListModel);
		JScrollPane scrollPane = new JScrollPane(fFileList);
		fBackPanel.add(scrollPane, BorderLayout.CENTER);
		
		fFileList.addListSelectionListener(new ListSelectionListener() {
			
			/**
			 * Called whenever the value of the selection changes.
			 */
			@Override
			public void valueChanged(ListSelectionEvent event) {
				// getSelectedValue is null when nothing is selected, and that null goes to the
				// view model as well.
				updateFilter((String) fFileList.getSelectedValue());
			}
		});
		
		fListModel.changed();
		if(fListModel.getSize() > 0){
			// Selecting the first file fires the selection listener, so the view model starts with
			// that file selected.
			fFileList.setSelectedIndex(0);
		}
	}
	
	public Component getComponent() {
		return fBackPanel;
	}
	
	// pass the selected file to the view model
	private void updateFilter(String selectedValue) {
		fViewModel.setWSPSelection(selectedValue);
	}
	
	/*
	 * Called by MibeVexViewModel on changes.
	 */
	@Override
	public void onEvent(IEvent event) {
		updateView();
	}
	
	// reload the list and select the view model's current file
	private void updateView() {
		String wspfile = fViewModel.getWSPSelection();
		
		// The names are reloaded before the comparison, so a new file can be selected.
		fListModel.changed();
		
		if(wspfile != null){
			try{
				String filename = new File(wspfile).getName();
				
				// Skipping an already selected name avoids a selection change that would call
				// setWSPSelection again.
				if(!filename.equals(fFileList.getSelectedValue())){
					// true scrolls the list so the selected name is visible.
					fFileList.setSelectedValue(filename, true);
				}
			}catch (Throwable e){
				logger.error("Failed to update PresetView", e);
			}
		}
	}
}
