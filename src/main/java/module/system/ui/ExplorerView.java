/*
 * Swing view for the explorer: a scrollable, single-selection JTree whose model is an
 * ExplorerViewModel built with this view. A right click selects the node under the pointer and
 * shows a popup of commands supplied by the view model. A left double click and any popup choice
 * are handed back to the view model. Device nodes are drawn with their own icon.
 */
package module.system.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import module.system.SystemModule;
import module.system.TreeNode;

import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IView;
import wavemanager.ui.IconManager;
import wavemanager.ui.MainWindow;
import wavemanager.ui.ViewSetting;

public class ExplorerView implements IView, IEventListener {
	static class ExplorerViewSetting extends ViewSetting {
		public ExplorerViewSetting(IView view) {
			super(view, MainWindow.LEFT, "Explorer", ViewSetting.MODE_NOCLOSE);
			
		}
	}
	/**
	 * DefaultTreeCellRenderer returns itself and resets the icon on every call, so the device icon
	 * must be set after the super call, and other nodes fall back to the standard icon.
	 */
	static class CustomIconRenderer extends DefaultTreeCellRenderer {
    	private static final long serialVersionUID = 1L;
    	Icon specialIcon;
    	public CustomIconRenderer() {
			super();
			specialIcon = IconManager.getIcon("WaveManagerS1.bmp");
    	}
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Component renderer = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
			if (renderer instanceof CustomIconRenderer && value instanceof TreeNode) {
				TreeNode node = (TreeNode)value;
				if (node.getType() == TreeNode.TYPE_DEVICE) {
					((CustomIconRenderer) renderer).setIcon(specialIcon);
				}
			}
			return renderer;
		}
	}

	protected JPanel fBackPanel;
	protected JTree fTree;
	protected JPopupMenu fContextMenu;
	protected ExplorerViewSetting fViewSetting;
	
	protected ExplorerViewModel fViewModel;

	@SuppressWarnings("unused")
	private ExplorerView() {
	}
	
	public ExplorerView(String devName) {
		fViewSetting = new ExplorerViewSetting(this);
		
		fViewModel = new ExplorerViewModel(this);
		
		initialize();
	}

	private void initialize() {
		fBackPanel = new JPanel();
		fBackPanel.setLayout(new BorderLayout());

		// Keeps a minimum width of 120 pixels and leaves the minimum height unconstrained.
		fBackPanel.setMinimumSize(new Dimension(120, 0));

		fTree = new JTree();
		fTree.setModel(fViewModel);
		fTree.setCellRenderer(new CustomIconRenderer());
		fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		fTree.addTreeSelectionListener(new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent event) {
			}
		});
		fTree.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent event) {
				// Clicks outside any row give a null path and are ignored. The last path component
				// is cast to TreeNode, which holds as long as the model hands out TreeNode
				// objects.
				TreePath path= fTree.getPathForLocation(event.getX(),event.getY());
				if (path != null) {
					TreeNode node = (TreeNode)path.getLastPathComponent();
					if (event.getButton()==MouseEvent.BUTTON3) { // right mouse button
						// Selecting first makes the right-clicked node the selected one even when
						// another node was selected before.
						fTree.setSelectionPath(path);
						showNodeContextMenu(event, node);
					} else if (event.getButton()==MouseEvent.BUTTON1) {
						if (event.getClickCount()==2) {
							fViewModel.onNodeAction(node);
						}
					}
				}
			}
		});
		
		
		JScrollPane scrollPane = new JScrollPane(fTree);
		fBackPanel.add(scrollPane, BorderLayout.CENTER);
	}
	
	private void showNodeContextMenu(MouseEvent mouseevent, final TreeNode treeNode) {
		// A new popup is built on every right click; a null or empty list shows nothing.
		ArrayList<String> menulist = fViewModel.getContextMenuList(treeNode);
		if (menulist != null && menulist.size()>0) {
			fContextMenu = new JPopupMenu();
			for (String menustring : menulist){
				JMenuItem anItem = new JMenuItem(menustring);
				final String menuText = menustring;
				// Each item captures its own node and label, so a choice acts on the node that was
				// right-clicked.
				final TreeNode targetNode = treeNode;
				anItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						fViewModel.onNodeAction(targetNode, menuText);
					}
				});
				fContextMenu.add(anItem);
			}
			fContextMenu.setSize(100,100);
			// The coordinates are relative to the event source, the tree, so the menu opens at the
			// pointer.
			fContextMenu.show((JComponent) mouseevent.getSource(), mouseevent.getX(), mouseevent.getY());
		}
	}


	public String getId() {
		return SystemModule.EXPLORER_DEVNAME;
	}


	public JComponent getComponent() {
		return fBackPanel;
	}


	public ViewSetting getViewSetting() {
		return fViewSetting;
	}

	public void onEvent(IEvent event) {
	}

	/**
	 * updateUI reinstalls the tree's UI delegate, which rebuilds the row layout from the model.
	 */
	public void updateTree() {
		fTree.updateUI();
	}
}
