/*
 * Shows a Swing dialog with an HTML pane describing one selected shape and its attribute values.
 * buildUi, run from the constructor, lays out a caption, the read-only pane and a close button,
 * then sizes, places and shows the dialog. showInfo replaces the pane's text with the shape's
 * measures and one line per attribute, with most labels taken from the client's string table.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class InfoDialog extends JDialog 
    implements ActionListener
{

    public Arpenter arpenter;
    public JEditorPane infoPane;

    public InfoDialog(Arpenter client, String title, boolean modal)
    {
        // The client's frame owns the dialog.
        super(client.frame, title, modal);
        arpenter = client;
        buildUi();
    }

    public void buildUi()
    {
        JPanel mainPanel;
        getContentPane().setLayout(new BorderLayout());
        mainPanel = new JPanel(new BorderLayout(4, 4));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // Text comes from the client's string keys.
        mainPanel.add(new JLabel(arpenter.strings.getString("dialog.info.label"), JLabel.LEFT), BorderLayout.NORTH);
        infoPane = new JEditorPane("text/html", "<html></html>");
        infoPane.setEditable(false);
        mainPanel.add(new JScrollPane(infoPane), BorderLayout.CENTER);
        JButton button = new JButton(arpenter.strings.getString("dialog.info.close"));
        button.setActionCommand("ok");
        button.addActionListener(this);
        mainPanel.add(button, BorderLayout.SOUTH);
        // As default button it is pressed by Enter, closing the dialog.
        getRootPane().setDefaultButton(button);
        setSize(220, 260);
        setLocation(30, 180);
        setVisible(true);
    }

    /**
     * Lines get length and vertex count. Polygons add area, centroid and, with showUncertainty, error
     * estimates. Points get only coordinates. Attributes follow in every case.
     */
    public void showInfo(Geometry shape, Hashtable attribValues)
    {
        String info = "<html>";
        info = info + "<font face=\"Helvetica, sans-serif\" size=\"-1\">";
        // Branches are exclusive and tested as line, area, then point; a shape of none of these
        // types gets only its attributes.
        if(shape instanceof Polyline)
        {
            info = info + "<b><font color=\"blue\">" + arpenter.strings.getString("dialog.info.line") + "</font></b>";
            info = info + "<br><b>" + arpenter.strings.getString("dialog.info.length") + "</b> : " + AppUtil.roundTo2Places(((Polyline)shape).getLength()) + " m";
            info = info + "<br><b>" + arpenter.strings.getString("dialog.info.pos") + "</b> : " + ((Polyline)shape).numPoints;
        } else
        if(shape instanceof GeoPolygon)
        {
            info = info + "<b><font color=\"blue\">" + arpenter.strings.getString("dialog.info.area") + "</font></b>";
            info = info + "<br><b>" + arpenter.strings.getString("dialog.info.perimeter") + "</b> : " + AppUtil.roundTo2Places(((GeoPolygon)shape).getLength()) + " m";
            // Math.abs keeps the shown area positive whatever sign getArea returns, and 0.0001
            // converts m2 to hectares, so 25000 m2 gives 2.5 hectares.
            info = info + "<br><b>" + arpenter.strings.getString("dialog.info.area") + "</b> : " + AppUtil.roundTo2Places(Math.abs(shape.getArea())) + " m2";
            info = info + "<br><b>" + arpenter.strings.getString("dialog.info.area") + "</b> : " + AppUtil.roundTo4Places(Math.abs(shape.getArea()) * 0.0001D) + " hectares";
            info = info + "<br><b>" + arpenter.strings.getString("dialog.info.pos") + "</b> : " + ((GeoPolygon)shape).numPoints;
            GeoPoint centroid = ((GeoPolygon)shape).getCentroid();
            info = info + "<br><b>" + arpenter.strings.getString("dialog.info.center") + "</b> : " + AppUtil.formatPoint(centroid, arpenter.project.projection);
            // Settings.showUncertainty is read each time showInfo runs.
            if(Settings.showUncertainty)
            {
                // Absolute uncertainty is 1.25 times the perimeter over 10000, capped at 1: a 400
                // m perimeter gives 0.05 ha, and a 10 km one is capped at 1.
                double maxError = 1.25D * ((GeoPolygon)shape).getLength() / 10000D;
                if(maxError > 1.0D)
                    maxError = 1.0D;
                info = info + "<br>";
                info = info + "<br><b>" + "Incertitude absolue" + "</b>" + " : " + AppUtil.roundTo3Places(maxError) + " ha";
                // Relative uncertainty is 1.25 times the perimeter over the area, as a percentage,
                // so 400 m around 10000 m2 gives 5 %.
                info = info + "<br><b>" + "Incertitude relative" + "</b>" + " : " + AppUtil.roundTo2Places(1.25D * ((GeoPolygon)shape).getLength() / Math.abs(shape.getArea()) * 100D) + " %";
            }
        } else
        if(shape instanceof GeoPoint)
        {
            info = info + "<b><font color=\"blue\">" + arpenter.strings.getString("dialog.info.point") + "</font></b>";
            info = info + "<br><b>" + arpenter.strings.getString("dialog.info.center") + "</b> : " + AppUtil.formatPoint((GeoPoint)shape, arpenter.project.projection);
        }
        info = info + "<br>";
        info = info + "<br><b><font color=\"blue\">" + arpenter.strings.getString("dialog.info.attrib") + "</font></b>";
        // Values must be Strings for the cast, and keys come in Hashtable order, not insertion
        // order.
        for(Enumeration enumeration = attribValues.keys(); enumeration.hasMoreElements();)
        {
            String key   = (String)enumeration.nextElement();
            String value = (String)attribValues.get(key);
            info = info + "<br><b>" + key + "</b> : " + value;
        }

        info = info + "</font>";
        info = info + "</html>";
        // Caret and selection are set to the start, so the pane opens at its beginning with
        // nothing selected.
        infoPane.setText(info);
        infoPane.moveCaretPosition(0);
        infoPane.setSelectionStart(0);
        infoPane.setSelectionEnd(0);
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        // Both commands dispose; only "ok" is set on a button in this class.
        if(actionEvent.getActionCommand().equals("ok")) {
            dispose();
        } else
        if(actionEvent.getActionCommand().equals("cancel")) {
            dispose();
        }
    }

}
