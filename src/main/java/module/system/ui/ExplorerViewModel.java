/*
 * Tree model of the explorer view over the ExplorerModel's nodes. Node actions and the context
 * menu are passed to the ExplorerModel, and its "treeupdate" event makes the view redraw the tree.
 */
package module.system.ui;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import module.system.ExplorerModel;
import module.system.SystemModule;
import module.system.TreeNode;

import wavemanager.AppContext;
import wavemanager.IEvent;
import wavemanager.IEventListener;

public class ExplorerViewModel implements TreeModel, IEventListener {
	private ExplorerView fView;
	private ExplorerModel fModel;

	/**
	 * The explorer model is looked up as a device in AppContext, so it must be registered before
	 * this is built; this object then listens to it for tree updates.
	 */
	public ExplorerViewModel(ExplorerView view) {
		fView = view;
		fModel = (ExplorerModel) AppContext.getInstance().getDevice(SystemModule.EXPLORER_DEVNAME);
		fModel.addEventListener(this);
	}

	public void onNodeAction(TreeNode node) {
		fModel.performNodeAction(node);
	}

	public void onNodeAction(TreeNode node, String cmdstring) {
		fModel.performNodeAction(node, cmdstring);
	}

	public ArrayList<String> getContextMenuList(TreeNode node) {
		return fModel.getContextMenuList(node);
	}

	@Override
	public void onEvent(IEvent event) {
		// Only "treeupdate" matters; other ids from the model are ignored, and the view redraws
		// the whole tree through updateTree.
		if (event.getId().equals("treeupdate")) {
			fView.updateTree();
		}
	}

	@Override
	public Object getRoot() {
		return fModel.getRootNode();
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChild(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildrenCount();
	}

	@Override
	public boolean isLeaf(Object node) {
		// The root never counts as a leaf, so it shows as expandable even with no children; any
		// other node is a leaf exactly when it has no children.
		return ((TreeNode) node).getChildrenCount() == 0 && ((TreeNode) node).getType() != TreeNode.TYPE_ROOT;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndexOfChild((TreeNode) child);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	/**
	 * Listeners are not stored, so the JTree never hears of changes from this model itself;
	 * redraws come only through the treeupdate event.
	 */
	@Override
	public void addTreeModelListener(TreeModelListener l) {
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
	}
}
