/*
 * Lets a tree cell whose node holds a JCheckBox be edited in place by handing back that same check
 * box as the editor component. A single mouse click starts editing, and the reported value is the
 * editor itself. Listener registration and cancel do nothing, so a toggle acts directly on the
 * node's own check box.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

public class CheckBoxCellEditor implements TreeCellEditor
{
    public CheckBoxCellEditor() {
        super();
    }
    
    @Override
    public void addCellEditorListener(final CellEditorListener aListener) {
    }
    
    @Override
    public void cancelCellEditing() {
    }
    
    @Override
    public Object getCellEditorValue() {
        return this;
    }
    
    @Override
    public boolean isCellEditable(final EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            final MouseEvent mouseEvent = (MouseEvent)anEvent;
            if (mouseEvent.getClickCount() == 1) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void removeCellEditorListener(final CellEditorListener aListener) {
    }
    
    @Override
    public boolean shouldSelectCell(final EventObject anEvent) {
        return true;
    }
    
    @Override
    public boolean stopCellEditing() {
        return false;
    }
    
    @Override
    public Component getTreeCellEditorComponent(final JTree aTree, final Object aValue, final boolean isSelected, final boolean isExpanded, final boolean isLeaf, final int aRow) {
        // The node must be a DefaultMutableTreeNode whose user object is a JCheckBox, or these
        // casts throw ClassCastException.
        final JCheckBox checkBox = (JCheckBox)((DefaultMutableTreeNode)aValue).getUserObject();
        checkBox.setEnabled(true);
        return checkBox;
    }
}
