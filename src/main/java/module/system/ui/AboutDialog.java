package module.system.ui;

import device.mibevex.MibeVexConfiguration;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import wavemanager.AppContext;
import wavemanager.ui.IconManager;

public class AboutDialog extends JDialog {
	/**
	 * Panel that paints one image at its origin and asks for exactly the image's size; getWidth
	 * and getHeight return -1 while the image is still loading.
	 */
	private class ImageCanvas extends JPanel {
		private Image fImage;

		public ImageCanvas(Image img) {
			fImage = img;
		}

		// overrides java.awt.Component.paint(Graphics)
		public void paint(Graphics g) {
			g.drawImage(fImage, 0, 0, null);
		}

		public Dimension getPreferredSize() {
			return new Dimension(fImage.getWidth(null), fImage.getHeight(null));
		}

	}

	public AboutDialog() {
		super(AppContext.getInstance().getMainWinow().getMainFrame(), true);
		Point mainlocation = AppContext.getInstance().getMainWinow().getMainFrame().getLocation();
		Dimension mainsize = AppContext.getInstance().getMainWinow().getMainFrame().getSize();
		setSize(360, 200);
		// Centres the 360x200 dialog on the main frame: a frame at (100, 50) sized 800x600 puts
		// the dialog at (320, 250).
		setLocation(new Point(mainlocation.x + mainsize.width/2 - getSize().width/2, mainlocation.y + mainsize.height/2 - getSize().height/2));
		setResizable(false);
		setTitle("About WaveManager Application Suite");
		setIconImage(IconManager.getImage("WaveManager.png"));

		// With no layout manager every component must be given a size and a location, or it stays
		// zero-sized and invisible.
		setLayout(null);

		ImageCanvas finisarCanvas = new ImageCanvas(IconManager.getImage("finisar.bmp"));
		add(finisarCanvas);
		finisarCanvas.setSize(finisarCanvas.getPreferredSize());
		finisarCanvas.setLocation(70, 8);

		String version = MibeVexConfiguration.getInstance().getVersion();
		JLabel l1 = new JLabel("Example Devices WaveManager Application Suite Version "+ version);
		JLabel l2 = new JLabel("Copyright Example Devices Inc. 2008-2016  All rights reserved.");
		add(l1);
		add(l2);
		l1.setSize(l1.getPreferredSize());
		l1.setLocation(20, 82);
		l1.setFont(new Font(l1.getFont().getFamily(), l1.getFont().getStyle(), 11));
		l2.setSize(l2.getPreferredSize());
		l2.setLocation(20, 102);
		l2.setFont(new Font(l1.getFont().getFamily(), l1.getFont().getStyle(), 11));

		JButton okButton = new JButton("OK");
		add(okButton);
		okButton.setSize(okButton.getPreferredSize());
		// Centres the button horizontally within the dialog's 360-pixel width.
		okButton.setLocation(getSize().width/2 - okButton.getSize().width/2, 138);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Hides rather than disposes; each choice of the About menu item builds a new
				// dialog.
				setVisible(false);
			}
		});
	}

}
