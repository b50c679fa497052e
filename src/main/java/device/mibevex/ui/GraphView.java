/*
 * Builds a Swing panel with a port-selection table beside two stacked charts, "Preview" and
 * "Current", each plotting attenuation above phase against frequency or wavelength. All data comes
 * from GraphViewModel. reloadFilterGraph0 rebuilds one series per port, for the preview from a
 * BlendFilter of the current and selected filters, and for the current chart from the current
 * filter or from the model filters when simulation is shown. It then sets each series' visibility
 * and colour from the port selection. Table edits, the preview checkbox and onEvent all go through
 * reloadFilterGraph0. showHidePhase adds or removes the phase subplots and keeps the model's
 * show-phase flag in step with what the charts hold.
 */
package device.mibevex.ui;

import device.mibevex.IFilter;
import device.mibevex.WavelengthUtil;
import device.mibevex.filter.BlendFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;

public class GraphView  implements IEventListener{

	private static Logger logger = LoggerFactory.getLogger("graph");

	private GraphViewModel fViewModel;

	/**
	 * Looked up by 1-based port number, both by the table's port renderer and by
	 * configPlotRenderer, so any port shown needs an entry at its own index; the palette repeats,
	 * so distant ports can share a colour.
	 */
	public static final Color[] PortColors = {
		new Color(0x222222),
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		new Color(0x77AA90),
		new Color(0x0023AA),
		new Color(0x781202),
		new Color(0x90AA23),
		new Color(0x658012),
		new Color(0xA08900),
		new Color(0xAF0812),
		new Color(0x983A1A),
		new Color(0x958012),
		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),

		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		new Color(0x951072),
		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		new Color(0x77AA90),
		new Color(0x0023AA),
		new Color(0x781202),
		new Color(0x90AA23),
		new Color(0x658012),
		new Color(0xA08900),
		new Color(0xAF0812),
		new Color(0x983A1A),
		new Color(0x053082),

		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		
		new Color(0x77AA90),
		new Color(0x0023AA),
		new Color(0x781202),
		new Color(0x90AA23),
		new Color(0x658012),
		new Color(0xA08900),
		new Color(0xAF0812),
		new Color(0x983A1A),
		new Color(0x053082),
		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		
		new Color(0x77AA90),
		new Color(0x0023AA),
		new Color(0x781202),
		new Color(0x90AA23),
		new Color(0x658012),
		new Color(0xA08900),
		new Color(0xAF0812),
		new Color(0x983A1A),
		new Color(0x053082), 

		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		
		new Color(0xCC3333),
		new Color(0x11A021),
		new Color(0x3333EE),
		new Color(0xE2A022),
		new Color(0x4B0082),
		new Color(0x63B8FF),
		new Color(0x76EE00),
		new Color(0x808000),
		
	};

	/**
	 * Builds the whole component tree before returning; the model must already answer isNM,
	 * isPhaseNeeded and getPortCount because initialize reads them.
	 */
	public GraphView(GraphViewModel viewModel) {
		super();
		this.fViewModel = viewModel;
		initialize();

		logger.info("Creating graphview");
	}

	private JPanel fBackPanel;
	private JPanel fControlPanel;
	private JCheckBox fPhaseSelection;

	private JTable fControlTable;

	private ChartPanel fCurrentChartPanel;
	private ChartPanel fPreviewChartPanel;
	private JFreeChart fCurrentChart;
	private JFreeChart fPreviewChart;

	/**
	 * Index 0 holds the attenuation subplot and index 1 the phase subplot; createCombinedChart
	 * fills both slots, and showHidePhase adds or removes slot 1 from the combined plot.
	 */
	private XYPlot[] fCurrentPlots = new XYPlot[2];
	private XYPlot[] fPreviewPlots = new XYPlot[2];
	
	/**
	 * Unit last written to the axis labels, so reloadFilterGraph0 relabels only when the model
	 * switches between nm and THz.
	 */
	boolean fIsNM;

	/**
	 * Row r stands for port r+1, and one extra final row stands for the model; column 0 is a label
	 * and column 1 mirrors the model's port selection.
	 */
	class FilterControlTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return fViewModel.getPortCount() + 1;
		}

		@Override
		public Object getValueAt(int row, int col) {
			int port = row + 1;
			boolean isExtra = port > fViewModel.getPortCount();

			String portLabel = ""+port;
			if (fViewModel.getPortCount() == 64) {
				// 64 ports are grouped by 16 under letters from A, e.g. port 17 gives (16)/16 = 1,
				// so 'B', and 16 % 16 + 1 = 1, giving "B - 1".
				portLabel = "" + (char)('A' + (port - 1 )/16) + " - " + (((port - 1) % 16) + 1);
			} else if ( fViewModel.getPortCount() == 96) {
				// 96 ports are grouped by 12; group letters past D turn into digits, e.g. port 61
				// gives 'A' + 5 = 'F', then 'F' - 'D' + '0' = '2'.
				char portA = (char)('A' + ((port -1)/12));
				if (portA > 'D') {
					portA = (char)( portA - 'D' + '0');
				}
				// Position within the group is shifted by 4, so port 61 ends as "2 - 5".
				portLabel = "" + portA + " - " + ((((port - 1) % 12) + 1)+4);
			} else if ( fViewModel.getPortCount() == 100) {
				// 100 ports are grouped by 10 with the same letter-to-digit rule and a shift of 6,
				// e.g. port 45 gives 'E', which becomes '1', and 4 + 1 + 6 = 11, giving "1 - 11".
				char portA = (char)('A' + ((port -1)/10));
				if (portA > 'D') {
					portA = (char)( portA - 'D' + '0');
				}
				portLabel = "" + portA + " - " + ((((port - 1) % 10) + 1)+6);
			} else if (fViewModel.getPortCount() == 19) {
				// Ports 1 to 3 become the letters B, C and D.
				if (port <= 3) {
					portLabel = "" + (port == 0 ? "BLOCK" : (char)('B'+ port - 1));
				} else {
					// This sum is int arithmetic, so the label is a number: 'B' + port - 1 - 'D'
					// equals port - 3, e.g. port 4 shows "1".
					portLabel = "" + (port == 0 ? "BLOCK" : ('B'+port - 1 - 'D'));
				}
			} 
			switch (col) {
			case 0:
				return isExtra? ("model") : (""+ portLabel);
			case 1:
				// For the model row this asks the model about port getPortCount() + 1.
				return fViewModel.getPortSelection(port);
			default:
				break;
			}
			return "";
		}

		@Override
		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return "port";
			case 1:
				return "select";
			default:
				break;
			}

			return "na";
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the selection checkboxes can be edited; the port labels stay read-only.
			if (columnIndex == 1 || columnIndex == 2) {
				return true;
			}
			return false;
		}

		@Override
		public Class<?> getColumnClass(int col) {
			// Reporting Boolean for column 1 makes JTable draw and edit it as a checkbox.
			return col == 0 ? String.class : Boolean.class;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			int port = row + 1;
			boolean isExtra = port > fViewModel.getPortCount();

			if (col == 1) {
				
				// Toggling the model row while modelling is off only shows a notice; the selection
				// is left unchanged.
				if (row == fViewModel.getPortCount() && ! fViewModel.isModelingEabled()) {
					JOptionPane.showMessageDialog(AppContext.getInstance().getMainWinow().getMainFrame(), "MibeVex spectral modelling unavailable for simulated configurations.", "WaveManager", JOptionPane.INFORMATION_MESSAGE);
				}
				// keep at least one port selected unless the model row is toggled
				else if (fViewModel.getSelectedPortCount() > 1 || isExtra || (Boolean) value) {
					// The table already shows the new checkbox value, so only the charts are
					// rebuilt and the table is not refreshed.
					fViewModel.setPortSelection(row + 1, (Boolean) value);
					reloadFilterGraph0(false);

				}
				
			}
		}

	}

	/**
	 * Lays out the control panel in grid column 0, the preview chart in column 1 and the current
	 * chart in column 2; the charts' weightx of 100 against the control panel's 0 gives them
	 * nearly all extra width.
	 */
	private void initialize() {

		fBackPanel = new JPanel();
		fBackPanel.setLayout(new GridBagLayout());
		
		fIsNM= fViewModel.isNM();

		GridBagConstraints gbc = new GridBagConstraints();

		{
			// setup control panel
			fControlPanel = new JPanel();
			fControlPanel.setBorder(BorderFactory.createTitledBorder(" Graph Control "));
			fControlPanel.setMinimumSize(new Dimension(110, 10));
			fControlPanel.setLayout(new GridBagLayout());

			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 1;

			gbc.fill = GridBagConstraints.BOTH;

			fBackPanel.add(fControlPanel, gbc);

			// The table must exist before getColumn("port") can find the first column by the name
			// getColumnName(0) returns.
			fControlTable = new JTable(new FilterControlTableModel());
			fControlTable.getColumn("port").setCellRenderer(new TableCellRenderer() {

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					JLabel lable = new JLabel("" + value);
					lable.setFont(new Font(lable.getFont().getName(), Font.BOLD, 10));
					lable.setHorizontalAlignment(SwingConstants.CENTER);

					
					// The model row is drawn dark grey and each port row in its own plot colour,
					// so the table also serves as the legend the charts lack.
					lable.setForeground(row + 1> fViewModel.getPortCount() ? new Color(0x222222) : PortColors[row + 1]);
					
					// Greys out the model row when modelling is unavailable, matching the notice
					// shown in setValueAt.
					if (! fViewModel.isModelingEabled() && row == fViewModel.getPortCount()) {
						lable.setForeground(Color.GRAY);
					}
					
					return lable;
				}
			});
			
			// A 1x1 preferred size stops the scroll pane from claiming the table's full height, so
			// GridBag weights alone decide its size.
			JScrollPane scrollPane = new JScrollPane(fControlTable) {

				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getPreferredSize(){
					return new Dimension(1, 1); 
				}
			};
			
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 0.6;
			gbc.weighty = 0.6;

			gbc.fill = GridBagConstraints.BOTH;

			fControlPanel.add(scrollPane, gbc);
			
			
			final JCheckBox preview = new JCheckBox("Show Preview", true);
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.BOTH;
			
			fControlPanel.add(preview, gbc);
			// Hiding the preview panel makes reloadFilterGraph0 skip its data, so a reload is
			// needed when it is shown again to bring the plot up to date.
			preview.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (preview.isSelected()) {
						fPreviewChartPanel.setVisible(true);
					} else {
						fPreviewChartPanel.setVisible(false);
					}
					
					reloadFilterGraph0(false);
				}
			});
			preview.setHorizontalTextPosition(SwingConstants.LEFT);
			preview.setHorizontalAlignment(SwingConstants.RIGHT);
			
			fPhaseSelection = new JCheckBox("Show Phase", fViewModel.isPhaseNeeded());
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.fill = GridBagConstraints.BOTH;
			fControlPanel.add(fPhaseSelection, gbc);
			// Toggling phase only changes which subplots are in the charts; no data is rebuilt.
			fPhaseSelection.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					showHidePhase();
					
				}
			});
			
			fPhaseSelection.setHorizontalTextPosition(SwingConstants.LEFT);
			fPhaseSelection.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		{
			//setup preview panel
			fPreviewChart = createCombinedChart("Preview", fPreviewPlots);

			fPreviewChartPanel = new ChartPanel(fPreviewChart);
 

			// Removing the popup menu leaves no right-click chart menu.
			fPreviewChartPanel.setPopupMenu(null);

			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.weightx = 100;
			gbc.weighty = 1;

			gbc.fill = GridBagConstraints.BOTH;

			fBackPanel.add(fPreviewChartPanel, gbc);
		}
		
		{
			//setup current panel
			fCurrentChart = createCombinedChart("Current", fCurrentPlots);
			fCurrentChartPanel = new ChartPanel(fCurrentChart);

			fCurrentChartPanel.setPopupMenu(null);

			gbc.gridx = 2;
			gbc.gridy = 0;
			gbc.weightx = 100;
			gbc.weighty = 1;

			gbc.fill = GridBagConstraints.BOTH;

			fBackPanel.add(fCurrentChartPanel, gbc);
			
		}

		fPreviewChartPanel.setVisible(true);
		fCurrentChartPanel.setVisible(true);


	}
	/**
	 * isShow uses the enabled state as found on entry; reloadFilterGraph0 calls this before and
	 * after replotting, so an enable change made by the first call shows up in isShow on the
	 * second.
	 */
	private void showHidePhase() {

		boolean isShow = fPhaseSelection.isSelected() && fPhaseSelection.isEnabled();

		
		if (fPhaseSelection.isEnabled() != fViewModel.isPhaseNeeded()) {
			fPhaseSelection.setEnabled(fViewModel.isPhaseNeeded());
		}

		// The model's show-phase flag records whether slot 1 is in the charts, so the phase
		// subplot is added or removed only when that differs from the wanted state.
		if (isShow != fViewModel.getIsShowPhase()) {
			if (isShow) {
				((CombinedDomainXYPlot) fPreviewChart.getPlot()).add(fPreviewPlots[1]);
				((CombinedDomainXYPlot) fCurrentChart.getPlot()).add(fCurrentPlots[1]);
			} else {
				((CombinedDomainXYPlot) fPreviewChart.getPlot()).remove(fPreviewPlots[1]);
				((CombinedDomainXYPlot) fCurrentChart.getPlot()).remove(fCurrentPlots[1]);
			}
			fViewModel.setShowPhase(isShow);

		}
	}
	
	
	 /**
	  * Besides returning the chart, stores the attenuation and phase subplots into plots[0] and
	  * plots[1] for later dataset and visibility updates.
	  */
	 private JFreeChart createCombinedChart(String title, XYPlot [] plots) {


	        // create subplot 1...
	        final StandardXYItemRenderer renderer1 = new StandardXYItemRenderer();
	        NumberAxis rangeAxis1 = new NumberAxis("Attn (dB)") {

				private static final long serialVersionUID = 1L;

				@Override
				public Range getRange()
				{
					Range r = super.getRange();

					// A curve topping out at exactly 0 dB gets 5 dB of headroom, e.g. [-60, 0]
					// becomes [-60, 5]; in JFreeChart setRange also switches auto-range off.
					if (r.getUpperBound() == 0)
					{
						r = new Range(r.getLowerBound(), r.getUpperBound() + 5);
						this.setRange(r);
					}
					else
					{
						// Spans under 1 dB are widened to 1.2 dB about their middle, e.g. [-3.2,
						// -3.0] becomes [-3.7, -2.5], so near-flat curves are not stretched into
						// noise.
						if (r.getLength() < 1 )
						{	
							double middle = (r.getLowerBound() + r.getUpperBound()) / 2;
							r = new Range(middle - 0.6, middle + 0.6);
							this.setRange(r);
						}			
					}
					 
					return r;
				}
				
	        };
	        
	        // Starting range until auto-range fits the data.
	        rangeAxis1.setRange(-60, 0);
	        rangeAxis1.setAutoRangeMinimumSize(1);
	        rangeAxis1.setAutoRange(true);
	        
	        plots[0] = new XYPlot(null, null, rangeAxis1, renderer1);
	        plots[0].setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

	        
	        // create subplot 2...
	        final StandardXYItemRenderer renderer2 = new StandardXYItemRenderer();
	        NumberAxis rangeAxis2 = new NumberAxis("Phase (Rad)") {

				private static final long serialVersionUID = 1L;

				@Override
				public Range getRange()
				{
					Range r = super.getRange();

					// Phase spans under 0.1 rad are widened to 0.12 rad about their middle, e.g.
					// [0.50, 0.52] becomes [0.45, 0.57].
					if (r.getLength() < 0.1 )
					{	
						double middle = (r.getLowerBound() + r.getUpperBound()) / 2;
						r = new Range(middle - 0.06, middle + 0.06);
						this.setRange(r);
					}
					 
					return r;
				}
				
	        };  
	        rangeAxis2.setRange(-1 * Math.PI, Math.PI);
	        rangeAxis2.setAutoRangeMinimumSize(1);
	        rangeAxis2.setAutoRange(true);
	        
	        plots[1] = new XYPlot(null, null, rangeAxis2, renderer2);
	        plots[1].setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

	        // parent plot...
	        final NumberAxis domainAxis = new NumberAxis() {

				private static final long serialVersionUID = 1L;

				@Override
				public Range getRange()
				{
					Range r = super.getRange();

					// Domain spans under 0.01 are widened to 0.012 about their middle, for a
					// single point or a very narrow sweep.
					if (r.getLength() < 0.01 )
					{	
						double middle = (r.getLowerBound() + r.getUpperBound()) / 2;
						r = new Range(middle - 0.006, middle + 0.006);
						this.setRange(r);
					}
					 
					return r;
				}
				
	        };
	        domainAxis.setLabel(fViewModel.isNM() ? "Wavelength (nm)" : "Frequency (THz)");
	        domainAxis.setAutoRange(true);
	        domainAxis.setAutoRangeMinimumSize(0.01);
	        
	        // Frequencies and wavelengths sit far from zero, so zero is left out of the auto
	        // range.
	        domainAxis.setAutoRangeIncludesZero(false);

	        final CombinedDomainXYPlot plot = new CombinedDomainXYPlot(domainAxis);
	        plot.setGap(10);
	        plot.setOrientation(PlotOrientation.VERTICAL);

	        // Attenuation is added first so it sits above phase; both start out in the chart.
	        plot.add(plots[0]);
	        plot.add(plots[1]);

	        // return a new chart containing the combined plot...
	        final JFreeChart chart =  new JFreeChart(title, plot);
	        // The table's coloured port labels take the place of the legend.
	        chart.removeLegend();
	        chart.getTitle().setFont(new Font("SansSerif", Font.PLAIN, 12));
	        return chart;
	    }

	public JComponent getComponent() {
		return fBackPanel;
	}
	
	
	/**
	 * Adds the attenuation or phase curve of one port as a series,
	 * skipping points where the value does not change noticeably.
	 */
	protected void buildDataset(XYSeriesCollection seriesCollection, IFilter filter, int port, boolean isAttn) {

		float attn = 0f;
		float freq = 0f;
		float tmpAttn = 0f;
		float tmpFreq = 0f;
		float prevAttn = 0f;
		float prevFreq = 0f;
		
		boolean isNM = fViewModel.isNM();

		int size = filter.getSize();

		XYSeries series = new XYSeries("a" + port);

		// In nm mode the samples are visited from the last index down to 0, otherwise from 0 up;
		// the branches below test the visiting order: the first visited index and the last.
		for (int x = isNM ? size - 1 : 0; isNM ? (x >= 0): (x < size); x += isNM ? -1 : 1) {

			if (isAttn) {
				// Samples owned by another port, and losses above 50 dB, plot as -50; other losses
				// are negated so attenuation runs downwards, e.g. 12.5 becomes -12.5 and 70
				// becomes -50.
				float best = 50f;
				attn = ((port == filter.getPort(x)) ? filter.getAttn(x) : best);
				attn = attn > best ? (0 - best) : (0 - attn);
			} else {
				// Phase of samples owned by another port is drawn as 0.
				attn = ((port == filter.getPort(x)) ? filter.getPhase(x) : 0);
			}
			
			freq = filter.getFrequency(x);

			// The first visited index is always plotted and seeds both the last plotted point (prev)
			// and the last visited point (tmp).
			if (x == (isNM ? size - 1 : 0)) {
				series.add(isNM ? WavelengthUtil.THz2NM(freq) : freq, attn);
				prevAttn = attn;
				prevFreq = freq;
				tmpAttn = attn;
				tmpFreq = freq;
			}
			else if (x == (isNM ? 0 : size - 1)) {
				// At the last visited index the held point is flushed if it was not already plotted,
				// then the end point itself is added.
				if (tmpFreq != prevFreq) 
					series.add(isNM ? WavelengthUtil.THz2NM(tmpFreq) : tmpFreq, tmpAttn);
				series.add(isNM ? WavelengthUtil.THz2NM(freq) : freq, attn);
			}		
			else {
				float offset = Math.abs(attn);
				float prevOffset = Math.abs(prevAttn);
				// A point is plotted when it moves more than 0.01 from the last plotted value; for
				// phase also when its magnitude is small but nonzero or crosses the 0.000001
				// threshold either way.
				if ((! isAttn && ((offset < 0.1f && offset > 0.000001f) || (
						offset > 0.000001f && prevOffset < 0.000001f) || (offset < 0.000001f && prevOffset > 0.000001f ))) || (
						Math.abs(prevAttn - attn) > 0.01f))
				{
					// The held sample is added first, so a flat run ends in a sharp step, e.g.
					// -50, -50, -50, -3 plots the first -50, the last -50, then -3.
					if (tmpFreq != prevFreq) 
						series.add(isNM ? WavelengthUtil.THz2NM(tmpFreq) : tmpFreq, tmpAttn);
					series.add(isNM ? WavelengthUtil.THz2NM(freq) : freq, attn);
					prevAttn = attn;
					prevFreq = freq;
				}
				// tmp always follows the sample just visited, whether or not it was plotted.
				tmpAttn = attn;
				tmpFreq = freq;
			}
		}

		seriesCollection.addSeries(series);
	}
	
	protected void configPlotRenderer(XYPlot xyPlot) {
		
		// Dataset 0 must already be set on the plot; series index i is the i-th series added by
		// buildDataset.
		int seriesCount = xyPlot.getDataset(0).getSeriesCount();
		int realPort = 0;
				
		for(int i = 0; i < seriesCount; i++) {

			// Series past the port count wrap back onto ports, e.g. with 8 ports series 10 maps to
			// realPort 2 and uses port 3's selection and colour.
			if (i + 1 > fViewModel.getPortCount()) {
				realPort = i - fViewModel.getPortCount();
			} else {
				realPort = i;
			}
			
			if (fViewModel.getPortSelection(realPort + 1)) {
				xyPlot.getRenderer().setSeriesVisible(i, true);
			}
			else {
				xyPlot.getRenderer().setSeriesVisible(i, false);
			}

			
			
			xyPlot.getRenderer().setSeriesPaint(i, PortColors[realPort+1]);
			
			if (i+1 > fViewModel.getPortCount()) {
			}
		}
		
	}

	public void reloadFilterGraph0(boolean isRefreshFilterTabel) {

		IFilter previewFilter = fViewModel.getSelectedFilter();
		IFilter currentFilter = fViewModel.getCurrentFilter();

		// Brings the phase subplots in line with the model before the datasets are replaced.
		showHidePhase();
		
		if (fViewModel.isNM() != fIsNM) {
			fIsNM = fViewModel.isNM();
			fCurrentChart.getXYPlot().getDomainAxis().setLabel(fViewModel.isNM() ? "Wavelength (nm)" : "Frequency (THz)");
			fPreviewChart.getXYPlot().getDomainAxis().setLabel(fViewModel.isNM() ? "Wavelength (nm)" : "Frequency (THz)");
		}
		
		{
			// A hidden chart keeps its old data; it is rebuilt on the first reload after being
			// shown again.
			if (fCurrentChartPanel.isVisible()) {
				XYSeriesCollection currentAttnSeriesCollection = new XYSeriesCollection();
				XYSeriesCollection currentPhaseSeriesCollection = new XYSeriesCollection();

				if (currentFilter != null) {
					
					
					
					// With simulation off, each port 1..N is drawn from the current filter; with
					// it on, each model filter is drawn as its own port numbered from 1.
					if (! fViewModel.isShowSimuatlion()) {
						for (int x = 1; x <= fViewModel.getPortCount(); x++) {
							buildDataset(currentAttnSeriesCollection, currentFilter, x, true);
							buildDataset(currentPhaseSeriesCollection, currentFilter, x, false);
						}
					}
					
					if (fViewModel.isShowSimuatlion()) {
						IFilter[]  models= fViewModel.getModelingFilters();
						int port = 1;
						for (IFilter model : models) {
							buildDataset(currentAttnSeriesCollection, model, port, true);
							buildDataset(currentPhaseSeriesCollection, model, port, false);
							port ++;
						}
					}

				}

				// Datasets are always replaced, so a null current filter clears the plot.
				fCurrentPlots[0].setDataset(0, currentAttnSeriesCollection);
				fCurrentPlots[1].setDataset(0, currentPhaseSeriesCollection);
				
				if (currentFilter != null) {
					configPlotRenderer(fCurrentPlots[0]);
					configPlotRenderer(fCurrentPlots[1]);
				}
			}
		}
		
		{
			if (fPreviewChartPanel.isVisible()) {

				// A preview needs both filters; if either is missing the preview plot is cleared.
				BlendFilter blendFilter = previewFilter == null || currentFilter == null ? null : new BlendFilter(
						currentFilter, previewFilter);
				XYSeriesCollection previewAttnSeriesCollection = new XYSeriesCollection();
				XYSeriesCollection previewPhaseSeriesCollection = new XYSeriesCollection();

				if (blendFilter != null) {
					
					for (int x = 1; x <= fViewModel.getPortCount(); x++) {
						buildDataset(previewAttnSeriesCollection, blendFilter, x, true);
						buildDataset(previewPhaseSeriesCollection, blendFilter, x, false);
					}
				}

				fPreviewPlots[0].setDataset(0, previewAttnSeriesCollection);
				fPreviewPlots[1].setDataset(0, previewPhaseSeriesCollection);
				
				if (currentFilter != null) {
					configPlotRenderer(fPreviewPlots[0]);
					configPlotRenderer(fPreviewPlots[1]);
				}
				
			}

		}
		
		// updateUI redraws the table so rows and checkboxes follow port count or selection changes
		// made outside the table.
		if (isRefreshFilterTabel) {
			fControlTable.updateUI();
		}
		// The second call catches an enable change made to the phase checkbox by the first call.
		showHidePhase();

	}
	@Override
	public void onEvent(IEvent event) {
		// Every event, whatever its kind, triggers a full replot and table refresh.
		reloadFilterGraph0(true);
	}


	
}
