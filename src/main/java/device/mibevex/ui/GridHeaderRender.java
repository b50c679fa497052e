/*
 * Paints a grid table header cell as two text lines on an AWT Canvas, with a gray separator line
 * at its right edge. getTableCellRendererComponent stores the split caption, the font and the
 * separator mode in fields and returns this same instance, and paint then draws from those fields.
 * The property-change and validation methods are overridden as no-ops.
 */
package device.mibevex.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

// Two-line header renderer for the grid table; a column name is split at " \n"
public class GridHeaderRender extends Canvas implements TableCellRenderer {
	
	String value1;
	String value2;
	Font font;
	boolean fullLine = true;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
		String tempvalue = value.toString();
		// Example: "Slice \nFinish" splits at "\n" into "Slice " and "Finish"; a name without "
		// \n" gets a blank upper line.
		if(tempvalue.contains(" \n")){
			value1 = tempvalue.split("\n")[0];
			value2 = tempvalue.split("\n")[1];
		}else{
			value1 = " ";
			value2 = tempvalue;
		}
		font = new Font("SansSerif", Font.BOLD, 10);
		
		// columns inside a shared caption draw their separator only on the lower half
		if (vColIndex == 1 || vColIndex == 2 || vColIndex == 4 || vColIndex == 5){
			fullLine = false;
		}
		return this;
	}
	
	public void paint(Graphics g) {
		FontMetrics metrics = g.getFontMetrics(font);
		int sh = metrics.getHeight();
		int sw = metrics.stringWidth(value1);
		
		int w = getWidth();
		int h = getHeight();
		g.setColor(Color.BLACK);
		g.setFont(font);
		
		// A caption starting with "(", such as "(THz) ", is drawn at x = 2 instead of centered.
		if(value1.startsWith("(")){
			// Each line is centered vertically in its half. If h were 36 and sh 12, the upper
			// baseline is (18-12)/2+12 = 15 and the lower one 18+3+12-2 = 31.
			g.drawString(value1, 2, (h/2 - sh)/2 + sh);
		}else{
			g.drawString(value1, (w - sw)/2, (h/2 - sh)/2 + sh);
		}
		sw = metrics.stringWidth(value2);
		g.drawString(value2, (w - sw)/2, h/2 + (h/2 - sh)/2 + sh - 2);
		g.setColor(Color.GRAY);
		g.drawLine(w-1, fullLine ? 0 : h/2, w-1, h);
	}
	
	
	/**
	 * Overridden as a no-op.
	 */
	public void validate() {}

	/**
	 * Overridden as a no-op.
	 */
	public void revalidate() {}

	/**
	 * Overridden as a no-op.
	 */
	protected void firePropertyChange(String propertyName,
			Object oldValue, Object newValue) {}

	/**
	 * Overridden as a no-op.
	 */
	public void firePropertyChange(String propertyName,
			boolean oldValue, boolean newValue) {}
	
}
