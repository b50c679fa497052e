/*
 * Builds the device view: a vertical split pane with a tabbed set of filter editors and an Apply
 * button on top, and a graph below, all sharing one MibeVexViewModel created per device id.
 * Events from the model arrive in onEvent, which refreshes the Apply button's icon and enabled
 * state, drives a looping progress bar while a filter is applying, forwards the event to every
 * created filter view and the graph, and selects the tab matching the model's filter type. Tab
 * changes go the other way and set the model's selected filter. Which tabs exist depends on the
 * model number reported by the view model.
 */
package device.mibevex.ui;

import device.mibevex.ApplyFilterCmd;
import device.mibevex.MibeVexDevice;
import device.mibevex.StatusChangedEvent;
import device.mibevex.MibeVexStatus;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.ui.IconManager;
import wavemanager.ui.MainWindow;
import wavemanager.ui.ViewSetting;

/**
 * <p>
 * This class implements the view for the MibeVex device.  MibeVex
 * is a request and response system, where the user selects or sets
 * the filter curve through the GUI UI component views (i.e. basic
 * filter, advanced filter, preset filter, or grid filter views) and clicks
 * the "Apply" button, then the filter curve data are sent over to 
 * the MibeVex and the resulting filter curve will respond and
 * graphed in the GraphView component.
 * </p>
 * <p>
 * In MibeVex, the state changes of filter curves, MibeVex 
 * connection status, or filter apply status are implemented
 * as events.  The MibeVexViewModel class registers a group of
 * event listeners in the events and notifies this class when the
 * event happens. 
 * </p>
 * <p>
 * Implementation-wise, this class creates a MibeVexViewModel (i.e.
 * the MibeVex model), creates all the UI component views: i.e.
 * the BasicFilterView, AdvancedFilterView, PresetFilterView and 
 * GridFilterView, the UI views share the same MibeVexViewModel
 * reference. And creates a GraphView to show the curve in the graph.
 * Finally, an apply button + progress bar is used to send the filter
 * data to the MibeVex.
 * </p>
 * 
 * @see MibeVexViewModel, IView, IEventListener
 */
public class MibeVexView implements IView, IEventListener 
{
	private JPanel fBackPanel;
	
	//Split pane of upper panel and graph panel.
	private JSplitPane   fSplitPane;
	//Upper panel.
	private JPanel 		 fUpperPanel;
	
	//Tab pane of various filter views.
	private JTabbedPane  fTabPane;
	//The graph view and the four filter views
	private GraphView	 fGraphView;
	private BasicFilterView fBasicFilterView;
	private AdvancedFilterView  fAdvancedFilterView;
	private PresetFilterView    fPresetFilterView;
	private GridFilterView      fGridFilterView;
	
	private JProgressBar fProgress;
	//LED showing the MibeVex connection status.
	private MibeVexStatusView fStatusView;
	//Apply button to send the filter to MibeVex
	private JButton fApplyButton;
	//Timer
	private Timer fTimer;
	
	//View setting of the UI component.
	private ViewSetting fDisplaySettig;
	//The indication for the MibeVex device Id.
	private String	fDeviceId;
	
	//The view model.
	private MibeVexViewModel fMibeVexViewModel;
	
	/**
	 * Leaves every field null; only the device-id constructor builds a usable view.
	 */
	private MibeVexView()
	{
		
	}
	
	/**
	 * Constructor for MibeVexView with the device Id.
	 * @param devId -- The indication for MibeVex device Id.
	 */
	public MibeVexView(String devId)
	{
		fDeviceId = devId;
		
		fMibeVexViewModel = new MibeVexViewModel(fDeviceId);
		fMibeVexViewModel.addEventListener(this);
		
		fDisplaySettig = new ViewSetting(this, MainWindow.CENTER, 
											   fMibeVexViewModel.getTabText(), 
											   ViewSetting.MODE_HIDE);
		
		// initialize() runs after the model is created and this view is added as its listener,
		// because it reads the model number, tab text and sub-view models from it.
		initialize();
		
		//Register for view selection changed event.
		AppContext.getInstance().registerEvent(AppContext.TOPIC_VIEWSELECTION, this);
	}
	
	/**
	 * Deinitialize.
	 */
	public void deinitialize()
	{
		// Reverses the constructor: the progress timer is stopped, the model is deinitialised when
		// present and the view-selection registration is removed.
		fTimer.stop();
		if (fMibeVexViewModel != null)
			fMibeVexViewModel.deinitialze();
		
		//Un-register for view selection changed event.
		AppContext.getInstance().deregisterEvent(AppContext.TOPIC_VIEWSELECTION, this);
	}
	
	/**
	 * Check to see if the OS is in windows platform.
	 */
	private boolean isWindows() 
	{
		String osname = System.getProperty("os.name");
		if (osname != null)
			return osname.toLowerCase().startsWith("windows");
		else
			return false;
	}
	
	/**
	 * Initializing all the views.
	 */
	private void initialize()
	{
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new BorderLayout());
		
		//Create the upper UI component panel.
		fUpperPanel = new JPanel();
		//Configurable to adapt other OSs besides Windows.
		fUpperPanel.setMinimumSize(new Dimension(580, isWindows() ? 280 : 300));
		SpringLayout springlayout = new SpringLayout();
		fUpperPanel.setLayout(springlayout);
		
		//Create the apply button.
		fApplyButton = new JButton("Apply", IconManager.getIcon("apply.bmp"));
		fApplyButton.setDisabledIcon(IconManager.getIcon("apply_disable.bmp"));
		springlayout.putConstraint(SpringLayout.SOUTH, fApplyButton, -5, SpringLayout.SOUTH, fUpperPanel);
		springlayout.putConstraint(SpringLayout.EAST,  fApplyButton, -5, SpringLayout.EAST, fUpperPanel);
		fUpperPanel.add(fApplyButton);
		fApplyButton.addActionListener(new ActionListener(){
		
			public void actionPerformed(ActionEvent event)
			{
				// The command carries the device id and whichever filter the model currently marks
				// as selected, as set by the tab listener.
				AppContext.getInstance().handleCommand(
						new ApplyFilterCmd(fDeviceId, fMibeVexViewModel.getSelectedFilter()));
			}
			
		});
		
		fProgress = new JProgressBar(0, 100){
			private static final long serialVersionUID = 1L;
			
			public Dimension getPreferredSize()
			{
				// The bar's preferred width follows the Apply button's current width, so it lines
				// up above the button once the button has been laid out.
				return new Dimension(fApplyButton.getWidth(), super.getPreferredSize().height);
			}
		};
		fProgress.setVisible(false);
		springlayout.putConstraint(SpringLayout.SOUTH, fProgress, -5, SpringLayout.NORTH, fApplyButton);
		springlayout.putConstraint(SpringLayout.EAST,  fProgress, -5, SpringLayout.EAST, fUpperPanel);
		fUpperPanel.add(fProgress);
		fStatusView = new MibeVexStatusView();
		fStatusView.setPreferredSize(new Dimension(30, 20));
		springlayout.putConstraint(SpringLayout.SOUTH, fStatusView, -5, SpringLayout.NORTH, fProgress);
		springlayout.putConstraint(SpringLayout.EAST,  fStatusView, -5, SpringLayout.EAST, fUpperPanel);
		fUpperPanel.add(fStatusView);
		fTimer = new Timer(200, new ActionListener(){

			public void actionPerformed(ActionEvent event) 
			{
				int pvalue = fProgress.getValue();
				
				if (pvalue < 100)
				{
					// Every 200 ms the value grows by 10 and wraps to 0 instead of reaching 100,
					// for example 90 becomes 0, so the bar cycles while applying. Only updateView
					// sets 100 directly, and the next tick then stops the timer and hides the bar.
					fProgress.setValue((pvalue + 10) < 100 ? (pvalue + 10) : 0);
				}
				else
				{
					fTimer.stop();
					fProgress.setVisible(false);
				}
			}} 
		);
		
		//Create the tab panel.
		fTabPane = new JTabbedPane();
		fTabPane.setTabPlacement(JTabbedPane.LEFT);
		boolean isShowBasic = true, isShowAdvanced = true, isShowPreset = true, isShowGrid = true;
		int wsmodel = fMibeVexViewModel.getMibeVexModel();
		// Only the low 20 bits of the model number are compared: 100S keeps only the Basic tab, 120S
		// keeps only Preset, 1000S drops only Grid, and any other value shows all four tabs.
		if ((wsmodel & 0xFFFFF) == MibeVexDevice.MIBEVEX_100S)
		{
			isShowPreset = false;
			isShowGrid = false;
			isShowAdvanced = false;
		}
		else if ((wsmodel & 0xFFFFF) == MibeVexDevice.MIBEVEX_120S)
		{
			isShowBasic = false;
			isShowGrid = false;
			isShowAdvanced = false;
		}
		else if ((wsmodel & 0xFFFFF) == MibeVexDevice.MIBEVEX_1000S)
		{
			isShowGrid = false;
		}
		
		if (isShowBasic)
		{
			//Create the Basic UI component and add it into the tab pane.
			fBasicFilterView = new BasicFilterView(fMibeVexViewModel.getBasicFilterViewModel());
			// Tabs carry icons but no titles. A view whose tab is not shown stays null, which is
			// why later code checks each view for null.
			fTabPane.addTab(null, IconManager.getIcon("basic.bmp"), fBasicFilterView.getComponent());
		}

		if (isShowAdvanced)
		{
			//Create the Advanced UI component and add it into the tab pane.
			fAdvancedFilterView = new AdvancedFilterView(fMibeVexViewModel.getAdvancedFilterViewModel());
			fTabPane.addTab(null, IconManager.getIcon("advanced.bmp"), fAdvancedFilterView.getComponent());
		}
		
		if (isShowPreset)
		{
			//Create the preset UI component and add it into the tab pane.
			fPresetFilterView = new PresetFilterView(fMibeVexViewModel);
			fTabPane.addTab(null, IconManager.getIcon("preset.bmp"), fPresetFilterView.getComponent());
		}

		if (isShowGrid)
		{
			//Create the New Grid UI component and add it into the tab pane.
			fGridFilterView = new GridFilterView(fMibeVexViewModel);
			fTabPane.addTab(null, IconManager.getIcon("flexgrid.png"), fGridFilterView.getComponent());
		}
		
		springlayout.putConstraint(SpringLayout.NORTH, fTabPane, 0, SpringLayout.NORTH, fUpperPanel);
		springlayout.putConstraint(SpringLayout.SOUTH, fTabPane, 0, SpringLayout.SOUTH, fUpperPanel);
		springlayout.putConstraint(SpringLayout.WEST,  fTabPane, 0, SpringLayout.WEST, fUpperPanel);
		// The tab pane fills the panel height and ends 5 pixels left of the Apply button, which is
		// pinned to the bottom-right corner.
		springlayout.putConstraint(SpringLayout.EAST,  fTabPane, -5, SpringLayout.WEST, fApplyButton);
		fUpperPanel.add(fTabPane);
		
		//Create the Graph UI component.
		fGraphView = new GraphView(fMibeVexViewModel.getGraphViewModel());
	
		//Make the split pane containing the upper UI component and graph UI component.
		fSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 
								    true, 
								    fUpperPanel, 
								    fGraphView.getComponent());
		
		// The 6-pixel divider with one-touch arrows lets the user collapse either the editors or
		// the graph.
		fSplitPane.setDividerSize(6);
		fSplitPane.setOneTouchExpandable(true);
		
		fBackPanel.add(fSplitPane, BorderLayout.CENTER);
		
		//Handler for the tab pane selection changes.
		fTabPane.addChangeListener(new ChangeListener(){

			public void stateChanged(ChangeEvent event) 
			{
				//User selects the BASIC UI component.
				if (fBasicFilterView != null && 
					fTabPane.getSelectedComponent() == fBasicFilterView.getComponent())
				{
					// Each tab selects the filter id of its own kind; updateView uses the same mapping in
					// reverse.
					fMibeVexViewModel.setSelectedFilter(MibeVexDevice.BASIC_FILTER);
				}
				//User selects the ADVANCED UI component.
				else if (fAdvancedFilterView != null && 
						 fTabPane.getSelectedComponent() == fAdvancedFilterView.getComponent())
				{
					fMibeVexViewModel.setSelectedFilter(MibeVexDevice.ADVANCED_FILTER);
				}
				//User selects the PRESET UI component.
				else if (fPresetFilterView != null && 
						 fTabPane.getSelectedComponent() == fPresetFilterView.getComponent())
				{
					fMibeVexViewModel.setSelectedFilter(MibeVexDevice.PRESET_FILTER);
				}
				//User selects the Grid UI component.
				else if (fGridFilterView != null && 
						 fTabPane.getSelectedComponent() == fGridFilterView.getComponent())
				{
					fMibeVexViewModel.setSelectedFilter(MibeVexDevice.GRID_FILTER);
				}
			}
			
		});
	}
	
	/**
	 * Get the MibeVexViewModel instance.
	 */
	public MibeVexViewModel getViewModel()
	{
		return fMibeVexViewModel;
	}
	
	/*
	 * (non-Javadoc)
	 * @see wavemanager.IView#getId()
	 */
	public String getId()
	{
		return fDeviceId;
	}

	/*
	 * (non-Javadoc)
	 * @see wavemanager.IView#getComponent()
	 */
	public JComponent getComponent()
	{
		return fBackPanel;
	}
	
	/*
	 * (non-Javadoc)
	 * @see wavemanager.IView#getViewSetting()
	 */
	public ViewSetting getViewSetting()
	{
		return fDisplaySettig;
	}
	
	/**
	 *  (non-Javadoc)
	 *  @see wavemanager.IEventListener#onEvent(wavemanager.IEvent)
	 */
	public void onEvent(IEvent event)
	{
		updateView(event);
	}
	
	/**
	 * Update and set the UI based on the current MibeVex status.
	 * @param event -- the status changed event.
	 */
	private void updateStatus(StatusChangedEvent event)
	{
		// Icons follow the event's connection status: offline icons when OFFLINE, the normal Apply
		// icons otherwise.
		if (event.getConnectionstatus() == MibeVexStatus.OFFLINE)
		{
			fApplyButton.setIcon(IconManager.getIcon("wsoffline.bmp"));
			fApplyButton.setDisabledIcon(IconManager.getIcon("wsoffline_disable.bmp"));
		}
		else
		{
			fApplyButton.setIcon(IconManager.getIcon("apply.bmp"));
			fApplyButton.setDisabledIcon(IconManager.getIcon("apply_disable.bmp"));
		}
	}
	
	
	/**
	 * View update handler for all the types of events.
	 * @param event -- the event and notification of the event.
	 */
	private void updateView(IEvent event)
	{
		if (event.getId().equals("statuschanged"))
		{
			updateStatus((StatusChangedEvent)event);
			fStatusView.onEvent(event);
			// Entering APPLYING resets the bar to 0, shows it and starts the timer; leaving
			// APPLYING sets it to 100, which makes the next timer tick stop and hide it.
			if ((((StatusChangedEvent)event).getNewstatus() == MibeVexStatus.APPLYING))
			{
				fProgress.setValue(0);
				fProgress.setVisible(true);
				fTimer.start();
			}
			else if(((StatusChangedEvent)event).getOldstatus() == MibeVexStatus.APPLYING)
				fProgress.setValue(100);
		}

		// Enabled state is recomputed from the model for every event type, not only status
		// changes.
		fApplyButton.setEnabled(fMibeVexViewModel.isApplyAllowed());
		
		// Each created filter view receives the event; tabs that were not built are skipped.
		if (fBasicFilterView != null){
			fBasicFilterView.onEvent(event);
		}
		if (fAdvancedFilterView != null){
			fAdvancedFilterView.onEvent(event);
		}
		if (fPresetFilterView != null){
			fPresetFilterView.onEvent(event);
		}
		if (fGridFilterView != null) {
			fGridFilterView.onEvent(event);
		}
		// The graph view is always built, so it receives every event without a null check.
		fGraphView.onEvent(event);
		// Syncs the tab to the model's selected filter type, skipping absent tabs. When this
		// changes the selection, the tab listener fires and writes the same code back to the
		// model.
		if (fMibeVexViewModel.getSelectedFilterType() == MibeVexDevice.BASIC_FILTER){
			if (fBasicFilterView != null)
				fTabPane.setSelectedComponent(fBasicFilterView.getComponent());
		}else if (fMibeVexViewModel.getSelectedFilterType() == MibeVexDevice.ADVANCED_FILTER){
			if (fAdvancedFilterView != null)
				fTabPane.setSelectedComponent(fAdvancedFilterView.getComponent());
		}
		else if (fMibeVexViewModel.getSelectedFilterType() == MibeVexDevice.PRESET_FILTER){
			if (fPresetFilterView != null)
				fTabPane.setSelectedComponent(fPresetFilterView.getComponent());
		}
		else if (fMibeVexViewModel.getSelectedFilterType() == MibeVexDevice.GRID_FILTER){
			if (fGridFilterView != null)
				fTabPane.setSelectedComponent(fGridFilterView.getComponent());
		}
	}
}
