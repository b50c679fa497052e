/*
 * Called by ExplorerModel.walkTree for each node; returning true stops the walk.
 */
package module.system;

public interface ITreeNodeVisitor {
	boolean visitTreeNode(TreeNode node);
}
