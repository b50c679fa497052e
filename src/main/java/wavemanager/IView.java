/*
 * A view kept in the AppContext directory under "view/<id>"; the main window places its component
 * as its setting says.
 */
package wavemanager;

import javax.swing.JComponent;

import wavemanager.ui.ViewSetting;

public interface IView {
	String getId();

	JComponent getComponent();

	ViewSetting getViewSetting();
}
