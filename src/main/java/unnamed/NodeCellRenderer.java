/*
 * Draws tree nodes. A node whose user object is a JCheckBox is shown as that check box itself, the
 * same component the editor hands out. Any other node gets a new label with its user object's
 * text.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class NodeCellRenderer implements TreeCellRenderer
{
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        if (node.getUserObject() instanceof JCheckBox) {
            return (JCheckBox)node.getUserObject();
        }
        return new JLabel(node.getUserObject().toString());
    }
}
