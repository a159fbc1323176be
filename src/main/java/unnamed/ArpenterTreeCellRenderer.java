/*
 * Renders each node of a JTree whose user objects are label strings, choosing an icon and a
 * tooltip from the label. The default renderer styles the cell first. Then the root label gets its
 * own image, and branch labels are matched in a fixed order against localized strings from
 * arpenter.strings, by prefix or suffix, to pick area, point, line or raster. Leaves and unmatched
 * branches keep the default icon and have any tooltip cleared.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ArpenterTreeCellRenderer extends DefaultTreeCellRenderer
{
    public ImageIcon areaIcon, lineIcon, pointIcon;
    public Arpenter arpenter;

    /** Constructor */
    public ArpenterTreeCellRenderer(Arpenter arpenter)
    {
        super();

        this.arpenter = arpenter;

        // The paths are relative, so the images are resolved against the process's working
        // directory. All three are loaded once here and reused for every cell.
        areaIcon = new ImageIcon("images/area_16x16.gif");
        lineIcon = new ImageIcon("images/line_16x16.gif");
        pointIcon = new ImageIcon("images/point_16x16.gif");
    }

    /** Parse tree nodes and set their icons and tips */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        // Every node must be a DefaultMutableTreeNode holding a String, or this cast throws
        // ClassCastException.
        String label = (String) ((DefaultMutableTreeNode) value).getUserObject();

        if (label.equals("ArpentGIS"))
        {
            setIcon(new ImageIcon("images/arpenter_icon.gif"));
            setToolTipText(null);
        }
        else if (!leaf)
        {
            // Area is tested before point, line and raster, so a label that matches several of
            // them gets the area icon. A key missing from the locale gives "", and startsWith("")
            // is true for any label.
            if (label.startsWith(arpenter.strings.getString("tree.obj.area")) || label.endsWith(arpenter.strings.getString("tree.theme.type.area")))
            {
                setIcon(areaIcon);
                setToolTipText(arpenter.strings.getString("tree.obj.area.tip"));
            }
            else if (label.startsWith(arpenter.strings.getString("tree.obj.point")) || label.endsWith(arpenter.strings.getString("tree.theme.type.point")))
            {
                setIcon(pointIcon);
                setToolTipText(arpenter.strings.getString("tree.obj.point.tip"));
            }
            else if (label.startsWith(arpenter.strings.getString("tree.obj.line")) || label.endsWith(arpenter.strings.getString("tree.theme.type.line")))
            {
                setIcon(lineIcon);
                setToolTipText(arpenter.strings.getString("tree.obj.line.tip"));
            }
            else if (label.startsWith(arpenter.strings.getString("tree.obj.raster")) || label.endsWith(arpenter.strings.getString("tree.theme.type.raster")))
            {
                setIcon(new ImageIcon("images/raster.gif"));
                setToolTipText(arpenter.strings.getString("tree.obj.raster.tip"));
            }
            else
            {
                // Other branches, such as an object's attributes or coordinates, get no tooltip.
                setToolTipText(null);
            }
        }
        else
        {
            // The same renderer component is reused for every row, so the tooltip must be cleared
            // here or a tip set for an earlier branch would stay on this cell.
            setToolTipText(null);
        }

        return this;
    }
}
