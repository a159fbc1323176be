/*
 * Renders an Arpenter session's map onto an AWT editor component: rasters placed by their extent,
 * vector lines and polygons, an optional coordinate grid, per-feature labels (number, area,
 * attributes), point crosses and the dashed path of points still being entered. paint draws either
 * straight to the screen or into a cached offscreen image, which invalidate and removeNotify
 * discard so that the next paint rebuilds it at the current size. drawContent walks the theme list
 * twice, outlines first and labels second, so labels land on top of every theme's shapes, with the
 * grid drawn in between. Map-to-screen conversion goes through the inherited view, except for
 * labels and points, which scale by component width over viewport width and flip the y axis
 * themselves.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.Enumeration;

public class MapCanvas extends Editor {
	/**
	 * Supplies everything drawn: the theme list, the project's projection and outline width, the
	 * points being entered, the selected shape and the map view whose width metersToPixels uses.
	 */
	public Arpenter arpenter;
	public boolean showNumbers = true;
	public boolean showArea = true;
	public boolean showHectares = false;
	public boolean showAttributes = false;
	public boolean showGrid = false;
	/**
	 * When true, paint renders into offscreenImage and copies the result to the screen in one
	 * step.
	 */
	public boolean doubleBuffer = true;
	public boolean showTitle = false;
	/**
	 * Sized to the component when created and never resized, so invalidate and removeNotify drop
	 * it and the next paint makes a new one.
	 */
	public Image offscreenImage;

	public MapCanvas(Arpenter arpenter) {
		super();
		this.arpenter = arpenter;
	}

	public void update(Graphics g) {
		super.update(g);
	}

	public void paint(Graphics g) {
		if (doubleBuffer) {
			Dimension d = getSize();
			// createImage is tried only for a positive size; with zero width or height the image
			// stays null and paint draws nothing.
			if (this.offscreenImage == null) {
				if (d.width > 0 && d.height > 0)
					this.offscreenImage = createImage(d.width, d.height);
			}
			if (this.offscreenImage == null)
				return;
			// The buffer is reused between paints, so it is cleared to the background colour each
			// time before drawing.
			Graphics ig = this.offscreenImage.getGraphics();
			ig.setColor(getBackground());
			ig.fillRect(0, 0, d.width, d.height);
			this.drawContent(ig);
			g.drawImage(this.offscreenImage, 0, 0, this);
			// The graphics context is released only after the copy to the screen, and a new one is
			// taken on every paint.
			ig.dispose();
			ig = null;
		} else
			drawContent(g);
	}

	public void invalidate() {
		super.invalidate();
		// Dropping the buffer here makes the next paint build one that matches the new size.
		if (this.offscreenImage != null) {
			this.offscreenImage.flush();
			this.offscreenImage = null;
		}
		repaint();
	}

	public void removeNotify() {
		super.removeNotify();
		if (this.offscreenImage != null) {
			this.offscreenImage.flush();
			this.offscreenImage = null;
		}
	}

	public Dimension getMinimumSize() {
		return new Dimension(150, 100);
	}

	/**
	 * Layers are drawn in a fixed order, each over the last: rasters and vector outlines, the
	 * grid, labels and point crosses, then the pending path.
	 */
	public void drawContent(Graphics g) {
		super.paint(g);
		g.setColor(Color.white);
		// Everything is drawn on a white ground, whatever the component's background colour is.
		g.fillRect(0, 0, getWidth(), getHeight());
		Font numFont = new Font("Helvetica", Font.PLAIN, 12);
		Font numFontBold = new Font("Helvetica", Font.BOLD, 12);
		Font valueFont = new Font("Helvetica", Font.PLAIN, 10);
		Font valueFontBold = new Font("Helvetica", Font.BOLD, 10);
		Font attributeFont = new Font("Helvetica", Font.PLAIN, 9);		
		Font mapTitleFont = new Font("Helvetica", Font.PLAIN, 8);
		FontMetrics valueFM = this.getFontMetrics(valueFont);
		int valueFontHeight = valueFM.getHeight();
		FontMetrics valueFMBold = this.getFontMetrics(valueFontBold);
		FontMetrics attributeFM = this.getFontMetrics(attributeFont);
		int attributeFontHeight = attributeFM.getHeight();
		for (int k = 0; k < this.arpenter.themes.getCount(); k++) {
			LayerEntry group = (LayerEntry)this.arpenter.themes.get(k);
			Theme theme = group.theme;
			// An entry with no vector theme but a raster parent is drawn as an image; hidden
			// rasters are skipped.
			if (theme == null && group.parent != null) {
				if (!group.visible)
					continue;
				RasterInfo raster = group.parent;
				// With a single entry the image is also drawn unscaled at the top-left corner,
				// before being placed by its extent below.
				if (this.arpenter.themes.getCount() == 1)
					g.drawImage(raster.image, 0, 0, this);
				final Envelope extent = raster.metadata;
				// A raster without metadata has no place on the map; the other themes are still
				// drawn.
				if (extent == null)
					continue;
				// The extent's x,y is taken as its lower-left corner: the image is drawn nch
				// pixels above that projected point, since screen y grows downwards.
				GeoPoint p = new GeoPoint(extent.x, extent.y);
				int[] xy = super.view.toPixelPoint(p);
				int nx = xy[0], ny = xy[1];
				int ncw = super.view.toPixel(extent.width);
				int nch = super.view.toPixel(extent.height);
				g.drawImage(raster.image, nx, ny - nch, ncw, nch, this);
				continue;
			} else if (isThemeVisible(theme)) {
				Layer dataLayer = theme.layer;
				// Querying the layer with its own full bounds visits every shape; drawFeature does
				// the viewport check.
				int[] validIDs = dataLayer.getIndices(dataLayer.getBounds(), 0);
				for (int i = 0; i < validIDs.length; i++) {
					if (dataLayer instanceof IndexedShapeSource) {
						Geometry gs = ((IndexedShapeSource) dataLayer)
								.getGeometry(validIDs[i]);
						// Only lines and polygons are outlined in this pass; points become crosses
						// in the second pass.
						if (!gs.visible
								|| !(gs instanceof Polyline || gs instanceof GeoPolygon))
							continue;
						drawFeature(g, (GeoPolygon) gs, theme);
					}
				}
			}
		}
		if (this.showGrid) {
			int ascent = attributeFM.getAscent();
			// 28.3464... = 72 / 2.54
			int pixkm = (int)(getScaleBarLength() * 28.346456692913385 / metersToPixels(1));
			pixkm *= 100;
			// The grid spacing in map units. Views past the last threshold keep the default
			// of 60000.
			int gridSpacing = 60000;
			if (pixkm <= 200) gridSpacing = 10;
			else if (pixkm <= 500) gridSpacing = 20;
			else if (pixkm <= 1000) gridSpacing = 50;
			else if (pixkm <= 2500) gridSpacing = 100;
			else if (pixkm <= 5000) gridSpacing = 200;
			else if (pixkm <= 10000) gridSpacing = 500;
			else if (pixkm <= 25000) gridSpacing = 1000;
			else if (pixkm <= 50000) gridSpacing = 1500;
			else if (pixkm <= 100000) gridSpacing = 2500;
			else if (pixkm <= 200000) gridSpacing = 7000;
			else if (pixkm <= 300000) gridSpacing = 10000;
			else if (pixkm <= 400000) gridSpacing = 15000;
			else if (pixkm <= 800000) gridSpacing = 30000;
			else if (pixkm <= 1200000) gridSpacing = 45000;
			else if (pixkm <= 1600000) gridSpacing = 60000;
			int labelOffset = 3;
			Envelope vis = super.view.getViewport();
			// The world point under the top-left pixel is the start; the snapping below moves x up
			// and y down from it, so the first cross is right of and below that corner.
			double[] xy = super.view.toWorld(0, 0);
			long bix = Math.round(xy[0]);
			long biy = Math.round(xy[1]);
			// snap the grid origin to a multiple of the grid spacing
			while (bix % gridSpacing != 0) bix++;
			while (biy % gridSpacing != 0) biy--;
			// crossCount is not reset per column, so with an odd number of rows the labelled
			// crosses shift between columns.
			int crossCount = 0;
			// Crosses step by gridSpacing across the viewport's width and down its height, both in
			// map units, from the snapped corner.
			for (int si = 0; si < vis.width;) {
				for (int sj = 0; sj < vis.height;) {
					int[] sxy = super.view.toPixelPoint(Math.floor(bix + si), Math.floor(biy - sj));
					int sx = sxy[0], sy = sxy[1];
					g.setColor(Color.gray);
					g.drawLine(sx - 5, sy, sx + 5, sy);
					g.drawLine(sx, sy - 5, sx, sy + 5);
					// label every second cross
					if (crossCount % 2 == 0) {
						g.setFont(attributeFont);
						// Each label is drawn twice, white shifted one pixel right and down, then
						// light gray on top, giving a shadow.
						String coords = AppUtil.formatCoordinates(Math.floor(bix + si), Math.floor(biy - sj), this.arpenter.project.projection);
						g.setColor(Color.white);
						g.drawString(coords, sx + labelOffset + 1, sy + ascent + 1);
						g.setColor(Color.lightGray);
						g.drawString(coords, sx + labelOffset, sy + ascent);
					}
					sj += gridSpacing;
					crossCount++;
				}
				si += gridSpacing;
			}
		}
		int featureNumber = 0;
		for (int k = 0; k < this.arpenter.themes.getCount(); k++) {
			Geometry gs;
			LayerEntry group = (LayerEntry)this.arpenter.themes.get(k);
			Theme theme = group.theme;
			if (theme == null)
				continue;
			Layer dataLayer = theme.layer;
			// atts may be null; the attribute lines are then left out.
			Attribute[] atts = this.arpenter.themes.getAttributes(theme);
			int[] validIDs = dataLayer.getIndices(dataLayer.getBounds(), 0);
			for (int i = 0; i < validIDs.length; i++) {
				// featureNumber counts every feature id of every vector theme, before the
				// visibility checks, so a feature keeps the same number when other themes or shapes
				// are hidden.
				// Raster entries are skipped and never counted.
				featureNumber++;
				if (isThemeVisible(theme)) {
					if (dataLayer instanceof IndexedShapeSource) {
						gs = ((IndexedShapeSource) dataLayer).getGeometry(validIDs[i]);
						if (!gs.visible)
							continue;
						if (gs instanceof Polyline || gs instanceof GeoPolygon) {
							// Draw measurements for line objects here
							Envelope shapeBounds = gs.getBounds();
							// Label anchor is the bounding-box centre for polygons and the first
							// vertex for lines that have points.
							GeoPoint labelPoint = new GeoPoint(shapeBounds.x + shapeBounds.width/2.0, shapeBounds.y + shapeBounds.height/2.0);
							if (gs instanceof Polyline) {
								GeoPolygon ls = (Polyline) gs;
								if (ls.getPoints().size() > 0) {
									labelPoint = new GeoPoint(ls.xs[0], ls.ys[0]);
								}
							}
							Envelope bounds = super.view.getViewport();
							// bounds in map cs. must convert to screen coords
							double xycfactor = getWidth() / bounds.width;
							int canvasx = (int) ((labelPoint.getX() - bounds.x) * xycfactor);
							int canvasy = (int) ((labelPoint.getY() - bounds.y) * xycfactor);
							// Raising canvasy by 3 moves line labels 3 pixels up on screen.
							if (gs instanceof Polyline) canvasy += 3;
							// now draw the feature number
							if (this.showNumbers) {
								String ncount = "" + featureNumber;
								g.setFont(valueFontBold);
								g.setColor(new Color(0,30,180));
								if (gs instanceof Polyline) g.setColor(new Color(0,160,0));
								// Badge starts 8 pixels above the baseline and 2 left of the text,
								// is 9 high and 4 wider than the text: blue for polygons, green
								// for lines.
								g.fillRect(canvasx - 2, getHeight() - canvasy - 8, valueFMBold.stringWidth(ncount) + 4, 9);
								g.setColor(Color.white);
								g.drawString(ncount, canvasx, getHeight() - canvasy);
							}
							if (this.showArea && !(gs instanceof Polyline)) {
								g.setFont(valueFont);
								// The absolute area is shown, in square metres or divided by 10000
								// for hectares, so 25000 becomes 2.5 before formatting.
								String iarea = "" + NumberFormatter.formatDouble(Math.abs(gs.getArea())) + " m2";
								if (this.showHectares) {
									iarea = "" + NumberFormatter.formatDouble(
											Math.abs(gs.getArea()) / 10000.0)
											+ " ha";
								}
								g.setColor(new Color(240,240,240));
								// The area line sits valueFontHeight - 3 pixels below the number's
								// baseline.
								g.fillRect(canvasx - 2, getHeight() - canvasy  - 8 + valueFontHeight - 3, valueFM.stringWidth(iarea) + 3, 9);
								g.setColor(Color.black);
								g.drawString(iarea, canvasx, getHeight()
										- canvasy + valueFontHeight - 3);
							}
							if (this.showAttributes) {
								g.setColor(Color.black);
								g.setFont(attributeFont);
								if (atts != null) {
									for (int j = 0; j < atts.length; j++) {
										// Attribute j goes on its own line, (j + 2) attribute-font
										// heights below the anchor, clearing the number and area
										// lines.
										int shadow = 0;
										Attribute a = atts[j];
										g.drawString(""
												+ a.getName() + " : "
												+ a.getLabel(validIDs[i]), canvasx + shadow, (int) attributeFontHeight
												* (j + 2)
												+ (getHeight() - canvasy) + shadow);
									}
								}

							}

							// Lines and polygons end here; only points go on to the cross drawing
							// below.
							continue;
						} else if (!(gs instanceof GeoPoint))
							continue;
						// Each arm of the X is drawn first 5 pixels wide in white, then 3 pixels
						// wide in red, giving a halo; arms reach 6 pixels from the centre in both
						// axes.
						GeoPoint ptValue = (GeoPoint) gs;
						// draw the point on the map as a cross
						Envelope visRect = super.view.getViewport();
						double xycfactor = getWidth() / visRect.width;
						int canvasx = (int) ((ptValue.getX() - visRect.x) * xycfactor);
						int canvasy = (int) ((ptValue.getY() - visRect.y) * xycfactor);
						// now add text
						String ncount = "" + featureNumber;
						Graphics2D g2 = (Graphics2D) g;
						int linewidth = 5;
						int linehalf = 6;
						g.setColor(Color.white);
						g2.setStroke(new BasicStroke(linewidth,
								BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
						g2.drawLine(canvasx - linehalf, getHeight() - canvasy
								- linehalf, canvasx + linehalf, getHeight()
								- canvasy + linehalf);
						g2.drawLine(canvasx - linehalf, getHeight() - canvasy
								+ linehalf, canvasx + linehalf, getHeight()
								- canvasy - linehalf);
						g.setColor(Color.red);
						g2.setStroke(new BasicStroke(linewidth - 2,
								BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
						g2.drawLine(canvasx - linehalf, getHeight() - canvasy
								- linehalf, canvasx + linehalf, getHeight()
								- canvasy + linehalf);
						g2.drawLine(canvasx - linehalf, getHeight() - canvasy
								+ linehalf, canvasx + linehalf, getHeight()
								- canvasy - linehalf);

						// The width is reset so later drawing on this shared context is not thick.
						g2.setStroke(new BasicStroke(1));

						// number with a white halo, centred on the point
						if (this.showNumbers) {
							g.setFont(valueFontBold);
							g.setColor(Color.white);
							// White copies offset one pixel each way diagonally frame the black
							// number, which is centred horizontally on the point.
							g.drawString(ncount, canvasx - valueFMBold.stringWidth(ncount) / 2 + 1,
									getHeight() - canvasy + 1);
							g.drawString(ncount, canvasx - valueFMBold.stringWidth(ncount) / 2 - 1,
									getHeight() - canvasy - 1);
							g.setColor(Color.black);
							g.drawString(ncount, canvasx - valueFMBold.stringWidth(ncount) / 2,
									getHeight() - canvasy);
						}
						if (this.showAttributes) {
							g.setColor(Color.black);
							g.setFont(attributeFont);
							if (atts != null) {
								for (int j = 0; j < atts.length; j++) {
									int shadow = 0;
									Attribute a = atts[j];
									g.drawString(""
											+ a.getName() + " : "
											+ a.getLabel(validIDs[i]), canvasx + shadow, (int) attributeFontHeight
											* (j + 2)
											+ (getHeight() - canvasy) + shadow);
								}
							}
						}
					}
				}
			}
		}
		// Points being entered are drawn in order as 4-pixel squares joined by an open dashed
		// line; the last point is not joined back to the first.
		if (this.arpenter.pendingPoints != null) {
			Color pointColor = new Color(255, 40, 50);
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(pointColor);
			Polygon path = new Polygon();
			for (Enumeration e = this.arpenter.pendingPoints.elements(); e
					.hasMoreElements();) {
				GeoPoint pt = (GeoPoint) e.nextElement();
				int[] xy = super.view.toPixelPoint(pt);
				path.addPoint(xy[0], xy[1]);
				g2.fillRect(xy[0] - 2, xy[1] - 2, 4, 4);
			}
			// Dash and gap are both 4 units long.
			float[] dashPattern = { 4 };
			BasicStroke drawStroke = new BasicStroke(1.6f,
					BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashPattern,
					0.0f);
			Color lineColor = new Color(255, 40, 50);
			g2.setColor(lineColor);
			g2.setStroke(drawStroke);
			g2.drawPolyline(path.xpoints, path.ypoints, path.npoints);
			// Stroke and antialiasing are restored so drawing after this is unaffected.
			g2.setStroke(new BasicStroke(1));
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	}

	/**
	 * Any exception while drawing one shape is swallowed, so drawContent goes on with the
	 * remaining shapes.
	 */
	private void drawFeature(Graphics g, GeoPolygon gs, Theme theme) {
		try {
			if (theme == null)
				return;
			// A shape whose bounds neither intersect nor lie inside the viewport is not drawn.
			if (!super.view.getViewport().intersects(gs.getBounds())
					&& !super.view.getViewport().contains(gs.getBounds())) {
				// not in the visible bounds of the map
				return;
			}
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			Polygon screenPolygon = new Polygon();
			double[] gpox = gs.xs;
			double[] gpoy = gs.ys;
			for (int t = 0; t < gpox.length; t++) {
				GeoPoint gp = new GeoPoint(gpox[t], gpoy[t]);
				int[] xy = super.view.toPixelPoint(gp);
				screenPolygon.addPoint(xy[0], xy[1]);
			}
			LineStyle style = theme.outline;
			// A line is only stroked: it has no inside to fill.
			if (style.enabled && !(gs instanceof Polyline)) {
				
				// The fill uses the LineStyle's lineColor and the stroke below uses its fillColor,
				// both from theme.outline.
				g2.setColor(style.lineColor);
				g2.fillPolygon(screenPolygon);
			}
			// Stroke width is the project's outlineWidth, with square caps and round joins.
			BasicStroke drawStroke = new BasicStroke(
					this.arpenter.project.outlineWidth, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_ROUND);
			g2.setStroke(drawStroke);
			g2.setColor(theme.outline.fillColor);
			if (gs instanceof Polyline)
				g2.drawPolyline(screenPolygon.xpoints, screenPolygon.ypoints, screenPolygon.npoints);
			else 
				g2.drawPolygon(screenPolygon);
			// vertex markers for the selected shape while editing coordinates or measuring
			if ((super.tool instanceof RemoveCoordTool || super.tool instanceof MoveCoordTool) &&
					 this.arpenter.selectedShape == gs) {
				// draw points at the vertices 
				Color markerColor = Color.red;
				// Markers show only for the selected shape itself, compared by reference: green
				// with MoveCoordTool, red with RemoveCoordTool, each a 6-pixel dot with a black
				// ring.
				if (super.tool instanceof MoveCoordTool) markerColor = Color.green;
				g2.setStroke(new BasicStroke(1));
				for (int i = 0; i < screenPolygon.npoints; i++) {
					g2.setColor(markerColor);
					g2.fillOval(screenPolygon.xpoints[i] - 3, screenPolygon.ypoints[i] - 3, 6, 6);
					g2.setColor(Color.black);
					g2.drawOval(screenPolygon.xpoints[i] - 3, screenPolygon.ypoints[i] - 3, 6, 6);
				}
			}
			// Antialiasing and stroke are restored so later shapes and labels start from the
			// defaults.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
			g2.setStroke(new BasicStroke(1));
		} catch (Exception e) {

		}
	}

	public double getScaleBarLength() {
		// a quarter of the visible map width, rounded down to a multiple of a power of ten
		double sbl = 0; // scale bar length
		Envelope visContents = super.view.getViewport();
		double mapwidth = visContents.width;
		double mapheight = visContents.height;
		// Example: a viewport 3700 wide gives 925, rounded down to 900; lengths of 10 or less come
		// back unchanged.
		sbl = mapwidth / 4;
		if (sbl > 100000)
			sbl = 100000 * Math.floor(sbl / 100000);
		else if (sbl > 10000)
			sbl = 10000 * Math.floor(sbl / 10000);
		else if (sbl > 1000)
			sbl = 1000 * Math.floor(sbl / 1000);
		else if (sbl > 100)
			sbl = 100 * Math.floor(sbl / 100);
		else if (sbl > 10)
			sbl = 10 * Math.floor(sbl / 10);
		return sbl;
	}

	public int metersToPixels(double meters) {
		Envelope vis = super.view.getViewport();
		double csW = vis.width; // mc width
		double mcw = this.arpenter.mapView.getWidth(); // width in screen coords
		// Uses the map view's width over the viewport width, not this canvas's width, and returns
		// the scale bar's pixel length times meters. Example: bar 200, view 500 px, viewport 1000
		// gives 200 * 0.5 = 100 for meters = 1.
		double factor = mcw / csW;
		return (int) (getScaleBarLength() * factor * meters);
	}

}
