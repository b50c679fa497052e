/*
 * Maintains the explorer tree shown in the UI. The tree is a root with one node per registered
 * device, plus four folders that list files of a given extension from directories named by
 * MibeVexConfiguration. repopulateTree rebuilds it by mark and sweep: every pooled node is
 * marked deleted, the rebuild revives matching nodes through createTreeNode, and nodes still
 * marked afterwards are dropped. treeNodeRepo is the shared pool that makes this reuse possible.
 * fTreeChanged records whether any node was added or dropped, and that decides whether listeners
 * get a "treeupdate" event.
 */
package module.system;

import device.mibevex.MibeVexConfiguration;

import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wavemanager.AppContext;
import wavemanager.EventListenerRegistry;
import wavemanager.IDevice;
import wavemanager.IEvent;
import wavemanager.IEventListener;
import wavemanager.IEventSource;
import wavemanager.IView;
import wavemanager.SimpleEvent;
import wavemanager.msg.SetViewVisibilityCmd;

public class ExplorerModel implements IDevice, IEventListener, IEventSource {
	private static Logger logger = LoggerFactory.getLogger("expm");
	
	/**
	 * Replaced on every rebuild, but createTreeNode hands back the same pooled object once a root
	 * exists, so the root's identity survives refreshes.
	 */
	private TreeNode fRootNode;
	/**
	 * Starts true. repopulateTree resets it before rebuilding, and createTreeNode sets it whenever
	 * it has to build a new node.
	 */
	private boolean fTreeChanged = true;
	
	/**
	 * Every node created so far and not yet swept; a node stays here across rebuilds so that
	 * unchanged entries keep their identity.
	 */
	protected ArrayList<TreeNode> treeNodeRepo = new ArrayList<TreeNode>();
	
	public ExplorerModel() {
		fRootNode = createTreeNode(null, "WaveManager", TreeNode.TYPE_ROOT, "Root");
		
		// Refresh is event driven: onEvent rebuilds the tree on the "devadded" and "1s" ids.
		AppContext.getInstance().registerEvent(AppContext.TOPIC_SYSTEM, this);
		AppContext.getInstance().registerEvent(AppContext.TOPIC_TIMER_ONESEC, this);
	}
	
	/**
	 * Returns a pooled node when one has the same name and type (and, for file nodes, an equal
	 * File), emptying its children and reattaching it under parent; otherwise it builds and pools
	 * a new node. The loop does not stop at a match, so the last match found is the one returned.
	 * Example: rebuilding the "WSP" folder with an unchanged directory reuses the old node, so
	 * fTreeChanged stays false.
	 */
	protected TreeNode createTreeNode(TreeNode parent, String name, int type, Object data) {
		TreeNode newnode = null;
		for (TreeNode n : treeNodeRepo) {
			if (n.getName().equals(name) && n.getType() == type) {
				if (n.getType() == TreeNode.TYPE_FILE) {
					File newfile = (File)data, oldfile = (File)n.getData();
					// File nodes that share a name but sit in different folders are distinct, so
					// only an equal File counts as a match.
					if (!newfile.equals(oldfile)) continue;
				}
				newnode = n;
				// Children are dropped here because the rebuild adds them back in scan order.
				newnode.clear();
				newnode.setParent(parent);
				// Reviving the node keeps it out of the sweep at the end of repopulateTree.
				newnode.setDeleted(false);
			}
		}
		if (newnode == null) {
			newnode = new TreeNode(parent, name, type, data);
			fTreeChanged = true;
			treeNodeRepo.add(newnode);
		}
		return newnode;
	}
	
	public String getId() {
		return SystemModule.EXPLORER_DEVNAME;
	}

	public TreeNode getRootNode() {
		return fRootNode;
	}

	/**
	 * The whole tree must be rebuilt within this one call, because any pooled node that
	 * createTreeNode does not revive during it is removed.
	 */
	public void repopulateTree() {
		fTreeChanged = false;
		for (TreeNode n : treeNodeRepo) {
			n.setDeleted(true);
		}
		// The root goes first so its children map is cleared before devices and folders are added
		// back in display order.
		fRootNode = createTreeNode(null, "WaveManager", TreeNode.TYPE_ROOT, "Root");
		
		loadDevices();
		
		// Each folder node carries its directory as a File, which loadMibeVexResource reads
		// back through getData.
		loadMibeVexResource(createTreeNode(fRootNode, "WSP", TreeNode.TYPE_FILE, new File(MibeVexConfiguration.getInstance().getWSPDir())), "wsp");
		loadMibeVexResource(createTreeNode(fRootNode, "UCF", TreeNode.TYPE_FILE, new File(MibeVexConfiguration.getInstance().getUCFDir())), "ucf");
		loadMibeVexResource(createTreeNode(fRootNode, "flexgrid", TreeNode.TYPE_FILE, new File(MibeVexConfiguration.getInstance().getGridDir())), "wsgrid");
		loadMibeVexResource(createTreeNode(fRootNode, "WSConfig", TreeNode.TYPE_FILE, new File(MibeVexConfiguration.getInstance().getWsconfigDir())), "wsconfig");
		

		ArrayList<TreeNode> deletedList = new ArrayList<TreeNode>();
		// Sweep: a node still marked was not seen in this pass (a deleted file, for example), and
		// its removal counts as a change.
		for (TreeNode n : treeNodeRepo) {
			if (n.isDeleted()) {
				fTreeChanged = true;
				deletedList.add(n);
			}
		}
		treeNodeRepo.removeAll(deletedList);
		if (fTreeChanged) {
			logger.info("tree changed");
			fireEvent(new SimpleEvent("treeupdate"));
		}
	}
	

	/**
	 * Adds one device node per registered device. The id serves both as the label and as the data
	 * that performNodeAction later uses to look up a view. Null ids and this module's own two
	 * devices are skipped.
	 */
	public void loadDevices() {
		ArrayList<IDevice> devices = AppContext.getInstance().listDevices();
		for (IDevice dev : devices) {
			String id = dev.getId();
			if (id == null)
				continue;
			if (id.equals(SystemModule.EXPLORER_DEVNAME) || id.equals(SystemModule.SYSTEM_DEVNAME)) {
				continue;
			}
			createTreeNode(fRootNode, id, TreeNode.TYPE_DEVICE, id);
		}
	}

	/**
	 * listFiles returns null when the folder is missing or is not a directory, which leaves the
	 * folder node empty. Passing false means subdirectories are not descended into.
	 */
	public void loadMibeVexResource(TreeNode parentNode, String extension) {
		File file = (File)parentNode.getData();
		File[] files = file.listFiles();
		if (files != null){
			for (File f : files) {
				loadMibeVexResource0(parentNode, f, extension, false);
			}
		}
	}
	
	/**
	 * Names starting with a dot are skipped. Only the file's extension is lowercased before the
	 * compare: "A.WSP" matches "wsp", and a null extension accepts every file. A directory reached
	 * with isRecursive false becomes neither a folder nor a file entry, so it is ignored.
	 */
	public void loadMibeVexResource0(TreeNode parentNode, File file, String extension, boolean isRecursive) {
		if (file.getName().startsWith(".")) return;
		if (isRecursive && file.isDirectory()) {
			TreeNode folder = createTreeNode(parentNode, file.getName(), TreeNode.TYPE_FILE, file);
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					loadMibeVexResource0(folder, f, extension, isRecursive);
				}
			}
		} else if (file.isFile()) {
			String filename = file.getName(); 
			if (extension==null || FilenameUtils.getExtension(filename).toLowerCase().equals(extension)) {
				createTreeNode(parentNode, filename, TreeNode.TYPE_FILE, file);
			}
		}
	}

	/**
	 * Double-click action. A regular file posts a file-action event carrying its canonical path on
	 * the explorer topic, a directory does nothing, and a device node makes that device's view
	 * visible. getCanonicalPath may throw IOException, which is caught and printed.
	 */
	public void performNodeAction(TreeNode treeNode) {
		if (treeNode.getType() == TreeNode.TYPE_FILE) {
			try {
				if (((File)treeNode.getData()).isFile()) {
					ExplorerActionEvent event = new ExplorerActionEvent(SystemModule.EVENT_FILEACTION, ((File)treeNode.getData()).getCanonicalPath());
					AppContext.getInstance().postEvent(SystemModule.TOPIC_EXPLORER, event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (treeNode.getType() == TreeNode.TYPE_DEVICE) {
			IView view = AppContext.getInstance().getView((String)treeNode.getData());
			AppContext.getInstance().handleCommand(new SetViewVisibilityCmd(view, true));
		}
	}
	
	/**
	 * Context-menu action: only the "Run Simulation" string offered by getContextMenuList is acted
	 * on, and it posts the File itself rather than a path.
	 */
	public void performNodeAction(TreeNode treeNode, String cmdstring) {
		if (treeNode.getType() == TreeNode.TYPE_FILE) {
			try {
				if (cmdstring.equals("Run Simulation")) {
					ExplorerActionEvent event = new ExplorerActionEvent(SystemModule.EVENT_RUNSIMULATION, (File)treeNode.getData());
					AppContext.getInstance().postEvent(SystemModule.TOPIC_EXPLORER, event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (treeNode.getType() == TreeNode.TYPE_DEVICE) {
		}
	}
	
	/**
	 * Pre-order, depth-first walk in child insertion order that stops as soon as the visitor
	 * returns true; that true is passed up so every enclosing call stops as well.
	 */
	public boolean walkTree(TreeNode treeNode, ITreeNodeVisitor visitor) {
		boolean rc = false;
		rc = visitor.visitTreeNode(treeNode);
		if (!rc && treeNode.map != null) {
			for (TreeNode child : treeNode.map.values()) {
				rc = walkTree(child, visitor);
				if (rc) break;
			}
		}
		return rc;
	}

	/**
	 * Never returns null; an empty list means no menu is shown. Only files whose name ends in
	 * .wsconfig, in any case, get an entry.
	 */
	public ArrayList<String> getContextMenuList(TreeNode treeNode) {
		ArrayList<String> menulist = new ArrayList<String>();
		if (treeNode.getType() == TreeNode.TYPE_DEVICE) {
			
		} else if (treeNode.getType() == TreeNode.TYPE_FILE) {
			File file = (File)treeNode.getData();
			if (file != null && file.getName().toLowerCase().endsWith(".wsconfig")) {
				menulist.add("Run Simulation");
			}
		}
		return menulist;
	}

	public void onEvent(IEvent event) {
		// On "devadded" the tree is rebuilt on the calling thread; on "1s" the rebuild is queued
		// on the Swing event thread.
		if (event.getId().equals(AppContext.EVENT_DEVICEADDED)) {
			repopulateTree();
		} else if (event.getId().equals(AppContext.EVENT_ONESEC)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					repopulateTree();
				}
			});
		}
	}
	
    protected EventListenerRegistry fListenerRegistry = new EventListenerRegistry();
    public void addEventListener(IEventListener listener) {
    	fListenerRegistry.addListener(listener);
    }
    public void removeEventListener(IEventListener listener) {
        fListenerRegistry.removeListener(listener);
    }
    private void fireEvent(IEvent event) {
    	fListenerRegistry.fireEvent(event);
    }
}
