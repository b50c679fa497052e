/*
 * Paints a fixed-size coloured rectangle at the centre of the component and recolours it from
 * status events, red for offline, green for ready and orange for any other status, repainting only
 * when the colour changes.
 */
package device.mibevex.ui;

import device.mibevex.StatusChangedEvent;
import device.mibevex.MibeVexStatus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import wavemanager.IEvent;
import wavemanager.IEventListener;

/**
 * <p>
 * This class implements an LED-like UI component, which draws a
 * colored rectangles at the center of the view area to indicate
 * the MibeVex connection status.
 * <ul>
 *  <li>If the MibeVex is in good connection,  the rectangle 
 * 		 is painted with the green color;</li>
 *  <li>If the MibeVex is offline, the rectangle is painted
 *       with the red color;</li>
 *  <li>If the MibeVex is busy, the rectangle is painted with
 *       the orange color.</li>
 * </ul>
 * It also implements the IEventListener interface to listen the 
 * StatusChangedEvent.  
 * </p>
 * 
 * @see  IEventListener, StatusChangedEvent
 */
public class MibeVexStatusView extends JComponent implements IEventListener 
{
	private static final long serialVersionUID = 1L;
	
	//The LED rectangle sizes. 
	private int ledwidth = 20;
	private int ledheight = 10;
	//The LED color.
	private Color ledcolor = null;
	
	//The lock to access ledcolor field.
	private String ledlock = new String("ledlock");
	
	/**
	 *  (non-Javadoc)
	 *  @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g)
	{
		// Before any status event ledcolor is null, and the rectangle is then drawn green.
		Color _ledcolor;
		synchronized(ledlock)
		{
			_ledcolor = (ledcolor == null) ? Color.GREEN : ledcolor;
		}
		
		Dimension size = getSize();
		// Centring example: in a 100x30 component the 20x10 rectangle starts at ((100-20)/2,
		// (30-10)/2) = (40, 10).
		int x0 = (size.width - ledwidth)/2;
		int y0 = (size.height - ledheight)/2;
		
		g.setColor(_ledcolor);
		g.fillRect(x0, y0, ledwidth, ledheight);
	}

	/**
	 *  (non-Javadoc)
	 *  @see wavemanager.IEventListener#onEvent(wavemanager.IEvent)
	 */
	public void onEvent(IEvent event) 
	{
		Color newcolor = null;
		if (event.getId().equals("statuschanged"))
		{
			StatusChangedEvent statusevent = (StatusChangedEvent)event;
			if (statusevent.getConnectionstatus() == MibeVexStatus.OFFLINE){
				newcolor = Color.RED;
			}
			else if (statusevent.getNewstatus() == MibeVexStatus.READY){
				newcolor = Color.GREEN;
			}
			else
			{
				// Every status other than OFFLINE and READY maps to orange.
				newcolor = Color.ORANGE;
			}

			//Only when the LED color changes, should we repaint the JComponent.
			synchronized(ledlock)
			{
				// Comparing against the stored colour skips a repaint when consecutive events
				// yield the same colour, for example two READY events.
				if (!newcolor.equals(ledcolor))
				{
					ledcolor = newcolor;
					this.repaint();
				}
			}
		}
	}
}
