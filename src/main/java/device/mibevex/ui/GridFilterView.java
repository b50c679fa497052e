/*
 * Shows the grid configuration of the view model's grid filter as a nine-column table, with
 * buttons to fill a gap, remove, modify, clear, save it as XML and load it from XML. The table
 * model keeps no copy of the entries: it reads them through getGridConfig() on every call, so
 * redrawing the table is enough to show the current state. Selection changes go through
 * setButtonStatus, which enables each edit button only for a selection it can act on. After every
 * edit, onFilterChanged clears the selection, redraws the table, updates the filter, notifies the
 * view model and refreshes Clear and Save. onEvent goes through reloadFilter instead, which only
 * redraws and refreshes those two buttons.
 */
package device.mibevex.ui;

import device.mibevex.filter.GridConfig;
import device.mibevex.filter.GridEntry;
import device.mibevex.filter.GridFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.io.FileUtils;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;

// View of the flex grid table with its Add/Remove/Modify/Clear/Save/Load buttons
public class GridFilterView implements IEventListener {
	protected JPanel fBackPanel;
	protected JTable fGridTable;
	protected JPanel fButtonsPanel;
	protected JButton addButton;
	protected JButton removeButton;
	protected JButton modifyButton;
	protected JButton clearButton;
	protected JButton saveButton;
	protected JButton loadButton;
	
	protected MibeVexViewModel fViewModel;
	
	// Value of one table cell: the displayed text plus the port and gap state
	// of its entry, used by the cell renderer to pick font and color
	static class GridValue {
		// the text that is going to be displayed in the table
		public String text;
		
		// port of the entry, selects the text color
		public int port;
		
		// whether the entry is a gap, shown in gray italics
		public boolean gap;
		
		/**
		 * The port and gap state are copied from the entry, so the renderer needs only this value
		 * and never the entry; the entry must be non-null.
		 */
		public GridValue(String text, GridEntry entry) {
			this.text = text;
			port = entry.port;
			gap = entry.isGap();
		}
		
		// convert Integer to GridValue
		public GridValue(int i, GridEntry entry) {
			this("" + i, entry);
		}
		
		// convert Integer to GridValue
		public GridValue(int i, GridEntry entry, boolean isPort) {
			this("" + i, entry);
		}
		
		// convert float to GridValue
		public GridValue(float f, GridEntry entry) {
			this("" + f, entry);
		}
		
		// convert float to GridValue using the given format, trimmed
		public GridValue(float f, GridEntry entry, String format) {
			// Example: format "%10.4f" on 193.1 pads to width ten as "  193.1000", and trimming
			// leaves "193.1000".
			this(String.format(format, f).trim(), entry);
		}
		
		public String toString() {
			// A null text is shown as an empty label rather than "null".
			return text == null ? "" : "" + text;
		}
	}
	
	
	// Model for the grid table
	protected class GridTableModel extends AbstractTableModel{
		private static final long serialVersionUID = 1L;
		/**
		 * The " \n" inside a name is where GridHeaderRender splits it into an upper and a lower
		 * line, e.g. "Slice \nFinish" becomes "Slice " over "Finish".
		 */
		public final String[] columnNames = new String[] {"Channel \nID","Start","Slice \nFinish","Width","Start","Frequency \nFinish", "(THz) \nWidth", "Port","Atten(dB)" };
		
		@Override
		public int getColumnCount() {
			// Matches the nine entries of columnNames.
			return 9;
		}
		
		// one row less than the number of grid entries
		@Override
		public int getRowCount() {
			// Row r shows grid entry r, so the last grid entry never gets a row.
			return getGridConfig().getGridEntries().size() - 1;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			GridEntry entry = getGridConfig().getGridEntries().get(rowIndex);
			if(columnIndex == 0){
				return new GridValue(entry.id, entry); // Channel ID
			}else if(columnIndex == 1){
				return new GridValue(entry.startSlice, entry); // Slice Start
			}else if(columnIndex == 2){
				return new GridValue(entry.getEndSlice(), entry); // Slice Finish
			}else if(columnIndex == 3){
				return new GridValue(entry.sliceCount, entry); // Slice Width
			}else if(columnIndex == 4){
				// The frequencies are computed by the grid config from the entry and shown with
				// four decimals.
				return new GridValue(getGridConfig().getChannelStartFrequency(entry), entry, "%10.4f"); // Frequency Start
			}else if(columnIndex == 5){
				return new GridValue(getGridConfig().getChannelStopFrequency(entry), entry, "%10.4f"); // Frequency Finish
			}else if(columnIndex == 6){
				return new GridValue(getGridConfig().getChannelFrequencySpan(entry), entry, "%10.4f"); // Frequency Width (THz)
			}else if(columnIndex == 7){
				// on 64, 96 and 100 port devices the port is shown as "<group letter> - <index>"
				int port = entry.port;
				String portstr = "" + port;
				if(port > 0){
					if(fViewModel.getPortCount() == 64){
						// Example for 64 ports, 16 per group: port 20 gives (20-1)/16 = 1, letter
						// 'B', and (20-1)%16+1 = 4, so "B - 4". With 100 ports, port 100 gives 'J'
						// and 10, so "J - 10". Any other port count keeps the plain number.
						portstr = (char)('A' + (port-1)/16)+" - " + ((port-1)%16 +1);
					}else if(fViewModel.getPortCount() == 96){
						portstr = (char)('A' + (port-1)/12)+" - " + ((port-1)%12 +1);
					}else if(fViewModel.getPortCount() == 100){
						portstr = (char)('A' + (port-1)/10)+" - " + ((port-1)%10 +1);
					}
				}
				// The gap test comes first, so a gap shows "n/a" whatever its port; port 0
				// otherwise means "BLOCK".
				return new GridValue(entry.isGap() ? "n/a" : (entry.port == 0) ? "BLOCK" : portstr, entry);
			}else if(columnIndex == 8){// Atten
				if(entry.isGap()){
					return new GridValue("Unassigned", entry);
				}else{
					if(entry.port == 0){
						return new GridValue("BLOCK", entry);
					}else{
						// One decimal, e.g. an attenuation of 5 shows as "5.0".
						return new GridValue(entry.attenuation, entry, "%10.1f");
					}
				}
			}
			return "test";
		}
		
		public String getColumnName(int col) {
			return columnNames[col];
        }
	}
	
	
	public GridFilterView(MibeVexViewModel model){
		fViewModel = model;
		initialize();
	}
	
	private void initialize(){
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new BorderLayout());
		
		// set the model to the table
		fGridTable = new JTable(new GridTableModel());
		
		// two-line headers
		for(int i=0; i<fGridTable.getColumnModel().getColumnCount(); i++){
			// Each column gets its own renderer instance because the renderer keeps a per-column
			// line mode in its fields.
			fGridTable.getColumnModel().getColumn(i).setHeaderRenderer(new GridHeaderRender());
		}
		JTableHeader header = fGridTable.getTableHeader();
		// 36 pixels leaves room for the two header text lines.
		header.setPreferredSize(new Dimension(0, 36));
		header.setResizingAllowed(false);
		// The header renderer picks its separator style by column index, which holds only while
		// columns stay in their model order.
		header.setReorderingAllowed(false);
		
		fGridTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				setButtonStatus();
			}
		});
		
		// double click (two clicks within 300 ms) adds or modifies the selected entries
		fGridTable.addMouseListener(new MouseAdapter() {
			// -1 means no click has been seen yet.
			private long lastclick = -1;
			@Override
			public void mouseClicked(MouseEvent event) {
				if(lastclick == -1){
					lastclick = event.getWhen();
				}else if(Math.abs(event.getWhen() - lastclick) <= 300){
					// Add wins when exactly one gap is selected; otherwise Modify runs if any
					// non-gap entry is selected.
					if(addButton.isEnabled()){
						performAdd();
					}else if(modifyButton.isEnabled()){
						performModify();
					}
				}else{
					lastclick = event.getWhen();
				}
			}
		});
		
		// cell render
		Enumeration<TableColumn> columns = fGridTable.getColumnModel().getColumns();
		while(columns.hasMoreElements()){
			// gaps in gray italics, other entries in the color of their port
			TableColumn column = columns.nextElement();
			column.setCellRenderer(new TableCellRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value,
						boolean isSelected, boolean hasFocus, int row, int column) {
					// Every value GridTableModel returns for columns 0 to 8 is a GridValue.
					GridValue gvalue = (GridValue)value;
					JLabel lable = new JLabel(gvalue.toString());
					lable.setFont(new Font("SansSerif", gvalue.gap ? Font.ITALIC : Font.PLAIN, 10));
					lable.setHorizontalAlignment(SwingConstants.CENTER);
					// Port 0 ("BLOCK") uses the first entry of PortColors.
					lable.setForeground(gvalue.gap ? Color.GRAY : GraphView.PortColors[gvalue.port]);

					// Selected rows get an opaque cyan background; other labels stay transparent
					// so the table background shows through.
					if(isSelected){
						lable.setOpaque(true);
						lable.setBackground(Color.CYAN);

					}else{
						lable.setOpaque(false);
					}
					
					return lable;
				}
			});
		}
		
		JScrollPane scrollPane = new JScrollPane(fGridTable);
        fBackPanel.add(scrollPane, BorderLayout.CENTER);

        // buttons
		addButton = new JButton("Add");
		removeButton = new JButton("Remove");
		modifyButton = new JButton("Modify");
		clearButton = new JButton("Clear");
		// Clear and Save stay disabled until onFilterChanged or reloadFilter finds a non-empty
		// grid config.
		clearButton.setEnabled(false);
		saveButton = new JButton("Save");
		saveButton.setEnabled(false);
		loadButton = new JButton("Load");
		
		fButtonsPanel = new JPanel();
		fButtonsPanel.setLayout(new FlowLayout());
		fButtonsPanel.add(addButton);
		fButtonsPanel.add(removeButton);
		fButtonsPanel.add(modifyButton);
		fButtonsPanel.add(clearButton);
		fButtonsPanel.add(saveButton);
		fButtonsPanel.add(loadButton);
		
		addButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				performAdd();
			}
		});
		removeButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				performRemove();
			}
		});
		modifyButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				performModify();
			}
		});
		
		saveButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				String filepath = MibeVexFileDialog.showSaveGrid();
				if(filepath != null){
					// A null path skips saving; a failed write is printed and shown to the user.
					String xml = fViewModel.getGridFilter().toXml();
					try {
						FileUtils.writeStringToFile(new File(filepath), xml);
					} catch (IOException e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(AppContext.getInstance().getMainWinow().getMainFrame(), "Failed to save " + new File(filepath).getName() + ":\n" + e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		});
		loadButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				String filepath = MibeVexFileDialog.showLoadGrid();
				boolean isSuccess = false;
				if(filepath != null){
					try {
						String xml = FileUtils.readFileToString(new File(filepath));
						// Both a null result from fromXml and any exception end in the warning
						// dialog below.
						GridFilter filter = GridFilter.fromXml(xml);
						if(filter != null){
							// Only the loaded grid config is taken over; the current filter object
							// stays in place.
							fViewModel.getGridFilter().setGridConfig(filter.getGridConfig());
							onFilterChanged();
							isSuccess = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(!isSuccess){
						String filename = new File(filepath).getName();
						JOptionPane.showMessageDialog(AppContext.getInstance().getMainWinow().getMainFrame(), "The file " + filename + " is incorrectly formatted","Error", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		});
		clearButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				int re = JOptionPane.showOptionDialog(AppContext.getInstance().getMainWinow().getMainFrame(),
						"Are you sure that you want to clear all FlexGrid entries?",
						"WaveManager",	JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, new String[]{"Yes", "No"}, "Yes");
				// The first option, "Yes", is index 0, which equals YES_OPTION.
				if(re == JOptionPane.YES_OPTION){
					fViewModel.getGridFilter().clearGridConfig();
					onFilterChanged();
				}
			}
		});
		// With nothing selected yet, Add, Remove and Modify all start disabled.
		setButtonStatus();
		fBackPanel.add(fButtonsPanel, BorderLayout.SOUTH);
	}
	
	protected void performAdd(){
		ArrayList<GridEntry> list = getSelectedEntries();
		// Add needs exactly one selected gap, which is handed to the editor; the filter counts as
		// changed only if the editor reports OK.
		if(list.size() == 1 && list.get(0).isGap()){
			GridEntryEditor gedit = new GridEntryEditor(fViewModel.getPortCount(), getGridConfig(), list.get(0));
			if(gedit.isOK()){
				onFilterChanged();
			}
		}
	}
	
	protected void performRemove(){
		ArrayList<GridEntry> list = getSelectedNonGapEntries();
		if(list.size()> 0){
			// Entries are deleted by id; gap rows in the selection were already filtered out.
			for(GridEntry e : list){
				getGridConfig().deleteEntry(e.id);
			}
			//force to reset gaps
			getGridConfig().resetGaps();
			onFilterChanged();
		}
	}
	
	protected void performModify(){
		ArrayList<GridEntry> list = getSelectedNonGapEntries();
		if(list.size() > 0){
			// All selected non-gap entries go to one editor together, so they are modified as a
			// group.
			GridEntryEditor gedit = new GridEntryEditor(fViewModel.getPortCount(), getGridConfig(), list);
			if(gedit.isOK()){
				onFilterChanged();
			}
		}
	}
	
	protected void onFilterChanged(){
		// clear selection and reload the table
		fGridTable.getSelectionModel().clearSelection();
		// Clearing the selection before updateUI means no stale row indices survive the change in
		// row count.
		fGridTable.updateUI();
		// The filter is updated before the view model is notified of the change.
		fViewModel.getGridFilter().update();
		fViewModel.notifyFilterUpdate();
		
		// update button status
		clearButton.setEnabled(!getGridConfig().isEmpty());
		saveButton.setEnabled(!getGridConfig().isEmpty());
	}
	
	protected void setButtonStatus(){
		ArrayList<GridEntry> list = getSelectedNonGapEntries();
		removeButton.setEnabled(list.size() > 0); // single or multiple delete
		modifyButton.setEnabled(list.size() > 0); // accepts multi select


		list = getSelectedEntries();
		// The short-circuit && keeps get(0) from running on an empty list.
		addButton.setEnabled(list.size() == 1 && list.get(0).isGap()); // add needs exactly one selected gap
	}
	
	public Component getComponent() {
		return fBackPanel;
	}

	protected GridConfig getGridConfig(){
		return fViewModel.getGridFilter().getGridConfig();
	}
	
	// get the entries that selected
	protected ArrayList<GridEntry> getSelectedEntries(){
		GridConfig config = getGridConfig();
		ArrayList<GridEntry> list = new ArrayList<GridEntry>();
		// Selected view rows are used directly as entry indices; the table has no sorter, so view
		// and model rows match.
		for(int r : fGridTable.getSelectedRows()){
			list.add(config.getEntryAt(r));
		}
		return list;
	}
	
	// get the entries that selected, && not gap
	protected ArrayList<GridEntry> getSelectedNonGapEntries(){
		GridConfig config = getGridConfig();
		ArrayList<GridEntry> list = new ArrayList<GridEntry>();
		for(int r : fGridTable.getSelectedRows()){
			GridEntry e = config.getEntryAt(r);
			// Gaps are dropped, so Remove and Modify never act on a gap row.
			if(!e.isGap()){
				list.add(e);
			}
		}
		return list;
	}
	
	/**
	 * Unlike onFilterChanged, this neither updates the filter nor notifies the view model; it only
	 * redraws the table from the current config.
	 */
	public void reloadFilter(){
		// clear selection and reload the table
		fGridTable.getSelectionModel().clearSelection();
		fGridTable.updateUI();
		
		// update button status
		clearButton.setEnabled(!getGridConfig().isEmpty());
		saveButton.setEnabled(!getGridConfig().isEmpty());
	}

	@Override
	public void onEvent(IEvent event) {
		reloadFilter();
	}
	
	
}
