/*
 * Tree node shared by the explorer model and view, holding a name, a numeric type, a payload and a
 * deleted mark used by the rebuild sweep. Children live in a name-keyed LinkedHashMap whose
 * insertion order gives the child indexes.
 */
package module.system;

import java.util.LinkedHashMap;

public class TreeNode {
    public static final int TYPE_ROOT = 1;
    public static final int TYPE_DEVICES = 2;
    public static final int TYPE_DEVICE = 3;
    public static final int TYPE_FILE = 4;
    public static final int TYPE_GROUP = 5;
    
    /**
     * Null until the first child is added. Adding a child whose name is already present replaces
     * the earlier one but keeps that entry's position.
     */
    public LinkedHashMap<String, TreeNode> map;
    public String name;
    public int type;
    public Object data;
    public boolean deletedFlag;
    
    public boolean isDeleted() {
		return deletedFlag;
	}
	public void setDeleted(boolean deleted) {
		this.deletedFlag = deleted;
	}
	public TreeNode(TreeNode parent, String name, int type, Object data) {
		this.name = name;
		this.data = data;
		this.type = type;
		this.deletedFlag = false;
		if (parent != null) {
			parent.addChild(this);
		}
	}
	public void addChild(TreeNode child) {
		if (map == null) map = new LinkedHashMap<String, TreeNode>();
		map.put(child.name, child);
	}
	
	public int getChildrenCount() {
		if (map == null) return 0;
		else return map.size();
	}
	/**
	 * Walks the map in insertion order, so the cost grows with the child count; returns null for
	 * an index past the end.
	 */
	public TreeNode getChild(int index) {
		if (map == null || index >= map.size()) return null;
		else {
			int i = 0;
			for (TreeNode node : map.values()) {
				if (i == index) return node;
				i++;
			}
			return null;
		}
	}
	/**
	 * Compares by identity and returns -1 when the node is not a child.
	 */
	public int getIndexOfChild(TreeNode child) {
		if (map == null) return -1;
		int i = 0;
		for (TreeNode node : map.values()) {
			if (node == child) return i;
			i++;
		}
		return -1;
	}
	public String getName() {
		return name;
	}
	public Object getData() {
		return data;
	}
	public int getType() {
		return type;
	}
	public String toString() {
		return name;
	}

	public void clear() {
		if (map != null) map.clear();
	}

	/**
	 * Only adds this node to the new parent's children; nothing is removed from any earlier
	 * parent.
	 */
	public void setParent(TreeNode parent) {
		if (parent !=null) parent.addChild(this);
	}


}
