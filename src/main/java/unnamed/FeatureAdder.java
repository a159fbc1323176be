/*
 * Adds a digitized point, line or area to the map client's themes and labels it. addShapes turns a
 * list of points into a line or area and hands it to addFeature. addFeature picks a theme name by
 * shape type and adds the shape to every existing theme of that name, or creates a new styled
 * theme when none exists, storing the label under the shape's id. Afterwards it refreshes the
 * view, leaves editing mode, marks the project modified and switches to the pan tool.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 从外部点集合添加到对象中
 */
public class FeatureAdder {

    public Arpenter client;
    
    public FeatureAdder(Arpenter client)
    {
    	this.client = client;
    } 

    /** 
     * 给图层添加一个点对象.
     */
    public void addPoint(GeoPoint point, String codeName)
    {
        addFeature(point, codeName);
    }

    /** 
     * 给图层添加对象
     */
    public void addShapes(int drawMode, int newShapeId, Vector gpsPoints, String codeName)
    {
        // An area's ring ends on its first point, as the area and perimeter sums expect.
        if(drawMode == 2 && gpsPoints.size() > 0)
            gpsPoints.addElement(gpsPoints.firstElement());
        // Arrays are sized after the ring is closed, so three area points give four coordinates,
        // and the caller's Vector keeps the added point.
        double xValues[] = new double[gpsPoints.size()];
        double yValues[] = new double[gpsPoints.size()];
        int i = 0;
        for(Enumeration enumeration = gpsPoints.elements(); enumeration.hasMoreElements();)
        {
            GeoPoint gpsPoint = (GeoPoint)enumeration.nextElement();
            xValues[i] = gpsPoint.x;
            yValues[i] = gpsPoint.y;
            i++;
        }

        
        // drawMode 1 builds a polyline and 2 a polygon; any other mode collects coordinates but adds
        // nothing.
        if(drawMode == 1)
            addFeature(new Polyline(newShapeId, xValues, yValues, xValues.length), codeName);
        else
        if(drawMode == 2)
            addFeature(new GeoPolygon(newShapeId, xValues, yValues, xValues.length), codeName);
    }

    /** 
     * 给图层添加一个对象
     */
    public void addFeature(Geometry geoShape, String codeName)
    {
        String themeName = "";
        // Polyline is tested before GeoPolygon, so a shape of both types gets the lines name; any
        // other type keeps the empty name.
        if(geoShape instanceof GeoPoint)
            themeName = "Points digitalisés";
        else
        if(geoShape instanceof Polyline)
            themeName = "Lignes digitalisées";
        else
        if(geoShape instanceof GeoPolygon)
            themeName = "Surfaces digitalisées";
        boolean found = false;
        // Every theme with the matching name receives the shape, not just the first one.
        for(int i = 0; i < client.themes.getCount(); i++)
        {
            Theme theme = ((LayerEntry)client.themes.get(i)).theme;
            if(theme == null || !theme.name.equals(themeName))
                continue;
            found = true;
            ShapeFactory themeFactory = (ShapeFactory)theme.layer;
            // A failed add is printed and ignored; the label below is stored anyway.
            try
            {
                if(geoShape instanceof GeoPoint) {
                    themeFactory.addPoint((GeoPoint)geoShape);
                } else
                if(geoShape instanceof Polyline) {
                    themeFactory.addLine((Polyline)geoShape);
                } else
                if(geoShape instanceof GeoPolygon) {
                    themeFactory.addPolygon((GeoPolygon)geoShape);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            Attribute attributes[] = client.themes.getAttributes(theme);
            // The label series is the theme's first attribute, keyed by the shape's id.
            DataSeries dataSeries = (DataSeries)attributes[0];
            dataSeries.putLabel(geoShape.getId(), codeName);
        }

        if(!found)
        {
            // New themes get a white base with a red outline for points, green for lines and blue
            // for areas.
            Color baseColor  = Color.white;
            Color shapeColor = Color.red;
            ShapeFactory shapeFactory = new ShapeFactory();
            try
            {
                if(geoShape instanceof GeoPoint) {
                    shapeFactory.addPoint((GeoPoint)geoShape);
                } else
                if(geoShape instanceof Polyline)
                {
                    shapeColor = new Color(0, 200, 0);
                    shapeFactory.addLine((Polyline)geoShape);
                } else
                if(geoShape instanceof GeoPolygon)
                {
                    shapeColor = new Color(0, 50, 200);
                    shapeFactory.addPolygon((GeoPolygon)geoShape);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            Theme theme = new Theme(shapeFactory);
            theme.name = themeName;
            theme.outline = new LineStyle(false, true, baseColor, shapeColor, 2, true);
            theme.setStyle(new ColorPicker(baseColor));
            ValueHolder valueHolder = new ValueHolder();
            theme.setClassifier(valueHolder);
            // The client listens to the new classifier.
            valueHolder.addListener(client);
            Attribute newAttributes[] = new Attribute[1];
            DataSeries dataSeries = new DataSeries();
            dataSeries.name = "Name";
            dataSeries.putLabel(geoShape.getId(), codeName);
            newAttributes[0] = dataSeries;
            // The theme is added only after its factory holds the shape.
            client.themes.add(theme, newAttributes, null);
        }
        client.refreshView();
        // Editing is ended even when adding failed; an exception here is printed, and the tool
        // still switches to panning.
        try
        {
            client.mapView.setEditing(false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        client.project.modified = true;
        client.mapView.setTool(new PanTool());
        client.mapView.repaint();
    }

}
