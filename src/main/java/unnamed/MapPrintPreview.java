/*
 * Draws a print preview of the map view plus one table of objects per theme, and sends the same
 * pages to a printer. paintComponent and the Printable print method both branch on pageMode: 1
 * draws the map page through drawMapPage, and 2 or more draws the table for theme pageMode-2 at
 * sub-page pageIndex through drawTablePage. showPreviewDialog puts this component in a modal
 * dialog whose buttons reach actionPerformed, which moves pageMode and pageIndex or calls
 * printMap. printMap walks the same two fields and calls job.print once per sheet. Page geometry
 * comes from static fields, read through createPageFormat on every paint and print.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.border.Border;

/**
 * This class is a JComponent (ie. a Swing compnent) which displays
 * a preview of the map. It is also a printable object, meaning its
 * "print" method can be invoked to print the map.
 */
public class MapPrintPreview extends JComponent implements Printable, ActionListener {
	/**
	 * Source of the map view, project, themes and localized strings; only print checks it for
	 * null, so setArpenter must run before the component is painted.
	 */
	public Arpenter arpenter;
	public MapPrintPreview owner;
	/**
	 * Page kind; a value of 2 or more selects theme index pageMode-2, so 3 shows the second
	 * theme's table.
	 */
	public int pageMode = 1;			// 1 = map, 2 >= themes tables
	/**
	 * 1-based sub-page within a theme table, each holding itemsPerPage objects; print's own
	 * pageIndex parameter shadows it, so print reads this.pageIndex explicitly.
	 */
	public int pageIndex = 1;
	/**
	 * When true, paintComponent always shows the map page and printMap stops after printing the
	 * map page.
	 */
	public boolean mapOnly = false;

	/**
	 * Static page settings shared by every instance; createPageFormat reads them on each call, so
	 * a change shows at the next paint or print.
	 */
	public static double marginCm = 1.1;	// paper margin in cm
	public static double paperWidthCm = 21;	// A4 paper size in cm
	public static double paperHeightCm = 29.7;
	public static int orientation = PageFormat.PORTRAIT;
	public static int layoutMode = 0;

	public static boolean showScaleBar = true;
	public static boolean showCompass = true;
	public static boolean showLogo = true;
	public int columns = 3;
	/**
	 * Objects per table page; it sets the object range drawTablePage shows and the page counts in
	 * printMap and actionPerformed.
	 */
	public int itemsPerPage = 12;
	/**
	 * Created by showPreviewDialog; the close and print actions dispose it and set it to null, and
	 * the page buttons repaint it.
	 */
	public JDialog previewDialog;

	/**
	 * Set the arpenter that is printed.
	 */
	public void setArpenter(Arpenter arpenter) {
		this.arpenter = arpenter;
		this.owner = this;
	}

	/**
	 * The Printable interface is implemented to draw the map image
	 * on the paper.
	 */
	public int print(java.awt.Graphics g, PageFormat pf, int pageIndex) {
		if (arpenter == null) {
			return -1;
		}
		// Each job.print call yields exactly one sheet: only page 0 exists, and which page it is
		// depends on pageMode and pageIndex, which printMap changes between calls.
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}

		Graphics2D g2 = (Graphics2D) g;
		// After this translate, 0,0 is the top-left of the printable area, which is the origin
		// every draw method here assumes.
		g2.translate(pf.getImageableX(), pf.getImageableY());		// set top-left corner for all draw calls

		// Switching off the shared repaint manager's buffering makes Swing paint straight onto the
		// printer graphics; it is switched back on once the page is drawn.
		disableDoubleBuffering(this);

		if (pageMode == 1) {
			drawMapPage(g2, pf);
		} else if(pageMode >= 2) {
			drawTablePage(g2, pf, pageMode-2, this.pageIndex);
		}

		enableDoubleBuffering(this);
		return PAGE_EXISTS;
	}

	/**
	 * Create paper format according to global var. settings
	 * (page size, margin, orientation etc.)
	 */
	public static PageFormat createPageFormat() {
		// CM_TO_POINTS is 72 points per inch divided by 2.54 cm. For A4 with a 1.1 cm margin:
		// width 21 cm is 595.3 pt, each margin is 31.2 pt, so the imageable width is 532.9 pt and
		// the imageable height is 841.9 - 62.4 = 779.5 pt.
		PageFormat pf = new PageFormat();
		final double CM_TO_POINTS = 28.346456692913385;
		Paper paper = new Paper();
		paper.setSize(
			paperWidthCm * CM_TO_POINTS,
			paperHeightCm * CM_TO_POINTS
		);
		paper.setImageableArea(		// the printable area (depends on margin)
			marginCm * CM_TO_POINTS,
			marginCm * CM_TO_POINTS,
			paper.getWidth() - (2 * marginCm * CM_TO_POINTS),
			paper.getHeight() - (2 * marginCm * CM_TO_POINTS)
		);
		pf.setPaper(paper);
		// The orientation is applied after the paper is set; for landscape, PageFormat then swaps
		// the imageable width and height that the draw methods read.
		pf.setOrientation(orientation);
		return pf;
	}

	/**
	 * Paints the current preview page.
	 */
	public void paintComponent(Graphics g) {
		// The preview uses the same format as printing and draws one point per pixel, so the
		// screen page matches the printed one.
		PageFormat pf = createPageFormat();
		if (mapOnly) {
			drawMapPage((Graphics2D) g, pf);
		} else if (pageMode == 1) {
			drawMapPage((Graphics2D) g, pf);
		} else if(pageMode >= 2) {
			drawTablePage((Graphics2D) g, pf, pageMode-2, this.pageIndex);
		}
	}

	/**
	 * An implementation of the JComponent method.
	 */
	public Dimension getPreferredSize() {
		// The preferred size is the imageable area in points, about 532 x 779 for portrait A4,
		// which lets the scroll pane show the whole page.
		PageFormat pf = createPageFormat();
		return new Dimension((int) pf.getImageableWidth(), (int) pf.getImageableHeight());
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Draw map page.
	 */
	private void drawMapPage(Graphics2D g, PageFormat pf) {
		double paperW = pf.getImageableWidth();
		double paperH = pf.getImageableHeight();

		g.setColor(Color.white);
		g.fillRect(0, 0, (int) paperW, (int) paperH);

		int yOffset = 25;

		// calculate paper-screen scaling
		double scale = pf.getImageableWidth() / arpenter.mapView.getWidth();
		AffineTransform at = g.getTransform();		// save transformations until screen is done

		// When the scaled map is taller than the space under the header, it is shifted up by half
		// the overflow. For example, h=900 and paperH=779.5 give an overflow of 145.5 and a
		// translate of 25 - 72.75 = -47.75.
		int h = (int) (arpenter.mapView.getHeight()*scale);
		if (h > paperH-yOffset) {
			g.translate(0, yOffset - (h-(paperH-yOffset))/2);
		} else
			g.translate(0, yOffset);

		// draw map view
		g.scale(scale, scale);

		// The view's interactive and printing flags are changed only for the length of this paint
		// call and set back afterwards.
		arpenter.mapView.interactive = false;
		arpenter.mapView.printing = true;
		arpenter.mapView.paint(g);
		arpenter.mapView.interactive = true;
		arpenter.mapView.printing = false;

		// Restoring the saved transform undoes the translate and the scale, so later drawing is in
		// page units again.
		g.setTransform(at);
		// with the original transform restored, clear the page below and above the map
		g.setColor(Color.white);
		// These white fills cover any map painting that spills below, above or to the right of the
		// map frame.
		g.fillRect(0, yOffset+(int)(arpenter.mapView.getHeight()*scale), (int)paperW, (int)paperH);
		g.fillRect(0, 0, (int)paperW, yOffset);
		// clear the area right of the map
		g.fillRect((int)(arpenter.mapView.getWidth()*scale), 0, (int)paperW, (int)paperH);

		// The header is drawn after the fills because the fill of the top 25 units would otherwise
		// wipe it out.
		drawHeader(g, pf);

		// map frame
		g.setColor(Color.black);
		g.drawRect(0, yOffset, (int) (arpenter.mapView.getWidth()*scale), (int) (arpenter.mapView.getHeight()*scale));

		Font f = new Font("Helvetica", Font.PLAIN, 10);
		FontMetrics fm = getFontMetrics(f);
		int w = (int) (150* scale);

		String scaleLbl = arpenter.scaleBar.text;
		// The info block starts 15 units under the bottom edge of the scaled map frame.
		int bottomBoxY = yOffset+(int)(arpenter.mapView.getHeight()*scale)+15;
		int bottomBoxX = (int)paperW - 5 - w;

		//draw info
		g.setColor(Color.black);
		g.setFont(f);
		g.drawString(""+ arpenter.project.header.getText(), 0, bottomBoxY + 7);
		g.drawString(arpenter.strings.getString("print.map.date") +
			arpenter.project.date, 0, bottomBoxY + 7 + fm.getHeight());		// print date/time

		// The title baseline sits 2.5 line heights down and the description starts at 3.0.
		// drawWrappedText wraps the description at 250 units and returns the y below its last
		// line, and the portrait logo is placed from that y.
		int yPos = bottomBoxY + 7 + (int)(fm.getHeight()*2.5);
		g.setFont(new Font("Helvetica", Font.BOLD, 13));
		g.drawString(""+ arpenter.project.title, 0, yPos);		// map title

		yPos = bottomBoxY + 7 + (int)(fm.getHeight()*3.0);
		g.setColor(Color.black);
		yPos = drawWrappedText(g,""+ arpenter.project.description,
			0,
			yPos,
			250
		);

		// draw logo
		if (showLogo) {
			// The logo is drawn only when the file exists relative to the working directory, at
			// one ninth of its size: under the description in portrait, or at the right edge 120
			// units under the header offset in landscape.
			File logoFile = new File("logo/logo.png");
			if (logoFile.exists()) {
				//file exists
				ImageIcon imageIcon = new ImageIcon("logo/logo.png");
				Image img = imageIcon.getImage();
				if (MapPrintPreview.orientation == PageFormat.PORTRAIT)
					g.drawImage(img, 0, yPos+8, img.getWidth(this) / 9, img.getHeight(this) / 9, this);
				else
					g.drawImage(img, (int)paperW - img.getWidth(this) / 9-1, yOffset+120, img.getWidth(this)/9, img.getHeight(this)/9, this);
			}
		}

		// draw scale bar	
		if (showScaleBar) {
			// The bar's left edge is placed so that its right end sits 5 units from the page edge.
			// Portrait adds a title in the info block; landscape puts the bar 50 units under the
			// header offset.
			if (MapPrintPreview.orientation == PageFormat.PORTRAIT) {
				g.setFont(f);
				String scaleTitle = arpenter.strings.getString("print.map.scale.title");
				g.setColor(Color.black);
				g.drawString(scaleTitle, (int) paperW - scaleBarPixels(scale) - 5, bottomBoxY + 7);
				yPos = bottomBoxY + 10 + fm.getHeight();
				drawScaleBar(
					g, (int) paperW - scaleBarPixels(scale) - 5, yPos, scale
				);
			} else {
				yPos = yOffset + 50;
				drawScaleBar(
					g, (int) paperW - scaleBarPixels(scale) - 5, yPos, scale
				);
			}
		}

		// draw compass	
		if (showCompass) {
			// The compass is drawn at one third of its size, left of the scale area in portrait;
			// landscape swaps in a second image at the right edge, 160 units under the header
			// offset.
			Image img = new ImageIcon("images/compas.gif").getImage();
			int x = (int)(paperW - 180 - img.getWidth(this) / 3 - 8);
			yPos = bottomBoxY + 0;
			if (MapPrintPreview.orientation == PageFormat.PORTRAIT)
				g.drawImage(img, x, yPos, img.getWidth(this) / 3, img.getHeight(this) / 3, this);
			else {
				img = new ImageIcon("images/compas2.gif").getImage();
				g.drawImage(img, (int)paperW - img.getWidth(this) / 3 - 6, yOffset + 160, img.getWidth(this) / 3, img.getHeight(this) / 3, this);
			}
		}
		// The footer is drawn last, so in landscape its white band covers anything drawn into the
		// bottom 25 units.
		drawFooter(g, pf);
	}

	/**
	 * Draw page header.
	 */
	public void drawHeader(Graphics2D g, PageFormat pf) {
		// Draws a 20-unit grey band with a border and the project title at the current origin, so
		// callers must have the page-origin transform in place.
		double paperW = pf.getImageableWidth();
		int yOffset = 20;
		g.setColor(new Color(245, 245, 245));
		g.fillRect(0, 0, (int) paperW, yOffset);
		g.setColor(Color.black);
		g.drawRect(0, 0, (int) paperW, yOffset);
		g.setFont(new Font("Helvetica", Font.BOLD, 12));
		g.drawString(""+ arpenter.project.title, 15, 14);		// map title
	}

	/**
	 * Draw page footer.
	 */
	public void drawFooter(Graphics2D g, PageFormat pf) {
		double paperH = pf.getImageableHeight();

		// Only landscape gets the white masking band and the separator line above the footer text.
		if (MapPrintPreview.orientation == PageFormat.LANDSCAPE) {
			g.setColor(Color.white);
			g.fillRect(0, (int) paperH-25, (int) pf.getImageableWidth()+5, 300);
			g.setColor(Color.black);
			g.drawLine(0, (int) paperH-25, (int) pf.getImageableWidth(), (int) paperH-25);
		}
		g.setFont(new Font("Helvetica", Font.PLAIN, 7));
		g.setColor(Color.black);
		// The footer image is drawn at one twelfth of its size at the left edge; the text starts
		// at x=42, to its right.
		Image img = new ImageIcon("images/logo.png").getImage();
		g.drawImage(img, 0, (int) paperH - 22, img.getWidth(this) / 12, img.getHeight(this) / 12, this);
		g.drawString("ArpentGIS-PC - © 2003-2008 Example Electronics - Email : info@survey-software.example - Hotline : 01.23.45.67.89 (0,34€/min) - Web : http://www.survey-software.example", 42, (int) paperH - 10);

	}

    /**
     * Takes a quarter of the model viewport width and floors it to its leading power of ten. For
     * example, 3700 gives 925, then 900; 46000 gives 11500, then 10000. A quarter of 10 or less is
     * returned unrounded.
     */
    public double getScaleDistance() {
        double mapViewWidth = arpenter.mapView.view.getViewport().width; //modelwidth

		double sd = mapViewWidth / 4.0;
        if (sd > 100000.0)
            sd = Math.floor(sd / 100000.0) * 100000.0;
        else if (sd > 10000.0)
            sd = Math.floor(sd / 10000.0) * 10000.0;
        else if (sd > 1000.0)
            sd = Math.floor(sd / 1000.0) * 1000.0;
        else if (sd > 100.0)
            sd = Math.floor(sd / 100.0) * 100.0;
        else if (sd > 10.0)
            sd = Math.floor(sd / 10.0) * 10.0;
			
		return sd;
	}

    /**
     * The view's pixel width over the model width gives pixels per model unit; this is multiplied
     * by the rounded distance and then by the paper scale. For example, 800/3700 × 900 × 0.666
     * gives about 129.6, which is cast to 129.
     */
    public int scaleBarPixels(double scale) {
        double mapViewWidth = arpenter.mapView.view.getViewport().width; //modelwidth
        double scaleX = arpenter.mapView.getWidth() / mapViewWidth;
        double sd = getScaleDistance();
		return (int) (sd * scaleX * scale);
	}

	/**
	 * Draw scale bar at position x,y.
	 * @param scale The amount of scaling the map objects have undergone.
	 */
	public void drawScaleBar(Graphics g, int x, int y, double scale) {
        double mapViewWidth = arpenter.mapView.view.getViewport().width;
        double mapViewHeight = arpenter.mapView.view.getViewport().height;

        double sd = getScaleDistance();
		int d = scaleBarPixels(scale);

		Font f = new Font("Helvetica", Font.PLAIN, 10);
		FontMetrics fm = getFontMetrics(f);

		g.setColor(Color.black);
		g.setFont(f);
		// The "0" label marks the left end of the bar; the distance label is right-aligned to the
		// right end; both sit 3 units above the bar.
		drawOutlinedText(g, "0", x, y - 3);
		String distanceText = "" + (int) Math.floor(sd);
		drawOutlinedText(
			g, distanceText, x + d - fm.stringWidth(distanceText),
			y - 3
		);

		// draw bar
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(new BasicStroke(0.5f));
		g2.setColor(Color.white);
		g2.fillRect(x, y, d, 20);
		g2.setColor(Color.black);
		g2.drawRect(x, y, d, 20);
		// The bar is split into thirds in a checker pattern: the top half of the first and third
		// parts and the bottom half of the middle part. The +1 covers gaps left by truncating
		// partWidth.
		float partWidth = (float) d / 3;
		g2.fillRect(x, y, (int) partWidth+1, 10);
		g2.fillRect(x+(int) partWidth, y+10, (int) partWidth+1, 10);
		g2.fillRect(x+(int) (partWidth*2), y, (int) partWidth+1, 10);
		g2.setStroke(new BasicStroke(1f));

		//new info
		drawOutlinedText(g, arpenter.strings.getString("print.map.meter"), x, y+20+1*fm.getHeight());

		// model extent
		f = new Font("Helvetica", Font.PLAIN, 8);
		g.setFont(f);

		String extentText = arpenter.strings.getString("print.map.width");
		// The extent is shown in metres up to 10000 and in kilometres beyond that; for example,
		// 12500 is shown as 12.5 km.
		if (mapViewWidth <= 1e4)
			extentText += AppUtil.roundTo2Places(mapViewWidth) + " m";
		else
			extentText += AppUtil.roundTo2Places(mapViewWidth/1e3) + " km";
		drawOutlinedText(g, "" + extentText, x, y+25+2*fm.getHeight());
		
		extentText = arpenter.strings.getString("print.map.height");
		if (mapViewHeight <= 1e4)
			extentText += AppUtil.roundTo2Places(mapViewHeight) + " m";
		else
			extentText += AppUtil.roundTo2Places(mapViewHeight/1e3) + " km";
		drawOutlinedText(g, "" + extentText, x, y+25+3*fm.getHeight());

		//scale 1:X
		int metersPerCm = (int) (sd * 28.346456692913385 / d);
		drawOutlinedText(
			g, "" + arpenter.strings.getString("print.map.scale1") + metersPerCm + " m",
			x,
			y+25+4*fm.getHeight()
		);

		drawOutlinedText(
			g, "" + arpenter.strings.getString("print.map.scale2") + (int) Math.floor(metersPerCm*100),
			x,
			y+25+5*fm.getHeight()
		);

	}

	/**
	 * A white copy offset by one unit down and right sits under the black text, so the text stays
	 * readable over map content.
	 */
	public void drawOutlinedText(Graphics g, String text, int x, int y) {
		g.setColor(Color.white);
		g.drawString(text, x+1, y+1);
		g.setColor(Color.black);
		g.drawString(text, x, y);
	}

	/**
	 * Render wrapped text on Graphics2D object.
	 */
	public int drawWrappedText(Graphics2D g, String data, int x, int y, int width) {
		// Null or blank input draws nothing and returns y unchanged, so the caller's layout does
		// not move.
		if (data == null || data.trim().length() == 0) return y;
		float columnWidth = width;
		float formatWidth = columnWidth;
		float pen = y;

		// Each input line is laid out as its own 9-pt paragraph. LineBreakMeasurer splits it into
		// layouts no wider than width; the pen moves down by the ascent before drawing and by
		// descent plus leading after, and the final pen is returned truncated.
		try {
			// each line of the text is laid out as its own paragraph
			BufferedReader in = new BufferedReader(new StringReader(data));
		
			String lastLine = "";
			String line = null;
			while ((line = in.readLine()) != null) {
				// An empty line cannot carry attributes, so it is laid out as one space.
				if (line.length() == 0) line = " ";
				Hashtable map = new Hashtable();
				map.put(TextAttribute.SIZE, new Float(9.0));
				map.put(TextAttribute.FAMILY, "Helvetica");
			
				AttributedCharacterIterator paragraph = (new AttributedString(line, map)).getIterator();
				int paragraphStart = paragraph.getBeginIndex();
				int paragraphEnd = paragraph.getEndIndex();
				// A context with no transform, antialiasing or fractional metrics makes line
				// breaks independent of the target graphics.
				FontRenderContext frc = new FontRenderContext(null, false, false);
				LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
				lineMeasurer.setPosition(paragraphStart);
			
				while (lineMeasurer.getPosition() < paragraphEnd) {
					TextLayout layout = lineMeasurer.nextLayout(formatWidth);
					pen += layout.getAscent();
					float dx = 0;
					if (layout.isLeftToRight()) {
						dx = x;
					} else {
						dx = formatWidth - layout.getAdvance();
					}
					layout.draw(g, dx, pen);
					pen += layout.getDescent() + layout.getLeading();
				}
			}
		} catch (Exception e) {}
		return (int) pen;
	}

	/**
	 * Builds an HTML table of the page's objects for theme index, three cells per row between a
	 * heading row and a summary row, then paints it through an offscreen JEditorPane.
	 */
	private void drawTablePage(Graphics2D g, PageFormat pf, int index, int pageIndex) {
		double paperW = pf.getImageableWidth();
		double paperH = pf.getImageableHeight();

		g.setColor(Color.white);
		g.fillRect(0, 0, (int) paperW, (int) paperH);

		drawHeader(g, pf);
		drawFooter(g, pf);

		int objectCount = 0;

		// count the objects of all preceding themes
		for(int i = 0; i < index; i++) {
			Theme theme = ((LayerEntry) arpenter.themes.get(i)).theme;
			if (theme != null) {
				Layer layer = theme.layer;
				objectCount += layer.getIndices(layer.getBounds(), 0).length;
			}
		}

		// The 0-based global range shown on this page. For example, 20 earlier objects, 12 per
		// page and pageIndex 2 give 32 to 44, so objects numbered 33 to 44 get cells.
		int startIndex = objectCount + (pageIndex-1)*this.itemsPerPage;
		int endIndex = startIndex + this.itemsPerPage;

		String html = "<html>"
			+ "<table width=100% border=0>";

		int i = index;
		Theme theme = ((LayerEntry) arpenter.themes.get(i)).theme;
		// Only kinds 0 to 3 set a label; any other value leaves both labels empty.
		int themeType = ThemeKind.classify(theme);
		String typeDescr = "";
		String objectName = "";
		if (themeType == 0) {
			typeDescr = arpenter.strings.getString("tree.theme.type.point");
			objectName = arpenter.strings.getString("tree.obj.point");
		}
		else if (themeType == 1) {
			typeDescr = arpenter.strings.getString("tree.theme.type.line");
			objectName = arpenter.strings.getString("tree.obj.line");
		}
		else if (themeType == 2) {
			typeDescr = arpenter.strings.getString("tree.theme.type.area");
			objectName = arpenter.strings.getString("tree.obj.area");
		} else if (themeType == 3) { // raster
			typeDescr = arpenter.strings.getString("tree.theme.type.raster");
			objectName = arpenter.strings.getString("tree.obj.raster");
		}

		html += "<tr bgcolor='#E1FFE1'>"		// greenish
				+ "  <td colspan=3>"
				+ "   <font size=-1 face='Arial, Helvetica, sans-serif'>"
				+ "   <b>" + arpenter.strings.getString("tree.theme.label") + (i+1)
				+ "<font size=-2>" + typeDescr + "</font></b>"
				+ "   </font>"
				+ "  </td>"	
			  + "</tr>";

		double totalAreas = 0.0;
		double totalLines = 0.0;
		int totalPoints = 0;

		// With a null theme there is no layer and ids is empty, so the table holds only the
		// heading and summary rows.
		Layer layer = theme == null ? null : theme.layer;
		Attribute[] attributes = arpenter.themes.getAttributes(theme);
		int[] ids = layer == null ? new int[0] : layer.getIndices(layer.getBounds(), 0); 

		Vector v = new Vector(3);
		// Every object of the theme is visited and added to the totals, including objects outside
		// this page's range, so the summary always covers the whole theme.
		for(int j = 0; j < ids.length; j++) {
			objectCount++;

			String row = "<font size=-3 face='Arial, Helvetica, sans-serif'>"
				+ "<b><font size=-2>" +objectName + objectCount + "</font></b>";

			// Geometry figures and attributes are added only for layers that are
			// IndexedShapeSource.
			if (layer instanceof IndexedShapeSource) {
				IndexedShapeSource src = (IndexedShapeSource) layer;
				Geometry s = src.getGeometry(ids[j]);
				// specific Geometry object?
				if (s instanceof Polyline) {
					row += "<br> <b>" + arpenter.strings.getString("dialog.info.length") + " :</b> " + roundTo2Decimals(((Polyline)s).getLength()) + " m";
					totalPoints += ((Polyline)s).numPoints;
					totalLines += ((Polyline)s).getLength();
				} else if (s instanceof GeoPolygon) {
					row += "<br> <b>" + arpenter.strings.getString("dialog.info.perimeter") + " :</b> " + roundTo2Decimals(((GeoPolygon)s).getLength()) + " m";
					// The absolute area is used, so the area total adds up as positive whatever
					// sign getArea returns.
					row += "<br> <b>" + arpenter.strings.getString("dialog.info.area") + " :</b> " + roundTo2Decimals(Math.abs(s.getArea())) + " m2";
					totalPoints += ((GeoPolygon)s).numPoints;
					totalLines += ((GeoPolygon)s).getLength();
					totalAreas += Math.abs(s.getArea());
				} else if (s instanceof GeoPoint) {
					row += "<br> <b>X :</b> " + roundTo2Decimals(((GeoPoint)s).getX()) + "";
					row += "<br> <b>Y :</b> " + roundTo2Decimals(((GeoPoint)s).getY()) + "";
				}
		
				if (attributes != null) {	// add some attributes to info
					for (int k=0; k < attributes.length; k++) {
						Attribute attribute = attributes[k];
					
						// Attributes with these four names are left out of the cell.
						if (!attribute.getName().equals("Length") && !attribute.getName().equals("Surface")
						&&  !attribute.getName().equals("Longueur") && !attribute.getName().equals("Perimetre")) {

							row += "<br><b>" + attribute.getName() + " :</b> " + attribute.getLabel(ids[j]);
						}
					}
				}

				row += "<br>";

			}

			row += "</font>";

			// The 1-based object number is checked against the 0-based range, hence the +1 on both
			// bounds.
			if (objectCount >= startIndex+1 && objectCount < endIndex+1)
				v.addElement(row);

			// Cells are buffered in v and written out three at a time as one table row.
			if (v.size() == 3) {	// commit to static HTML
				html += "<tr>"
					+ "  <td>"
					+ "   " + v.elementAt(0)
					+ "  </td>"
					+ "  <td>"
					+ "   " + v.elementAt(1)
					+ "  </td>"
					+ "  <td>"
					+ "   " + v.elementAt(2)
					+ "  </td>"
				+ "</tr>";

				v.removeAllElements();
			}

		}

		// For a partial last row, a missing cell makes elementAt throw; the catch leaves that cell
		// empty.
		if (v.size() != 0) {	// not yet committed
			html += "<tr>"
				+ "  <td>"
				+ "   " + v.elementAt(0)
				+ "  </td>"
				+ "  <td>";
			try {
				html+=
					"   " + v.elementAt(1);
			} catch (Exception e) {
			}
			html += "  </td>"
				+ "  <td>";
			try {
				html+=
				"   " + v.elementAt(2);
			} catch (Exception e) {
			}
			html += "  </td>"
				+ "</tr>";
			v.removeAllElements();
		}

		// The summary shows the file, the theme's object count and its total vertex count; the
		// perimeter and area totals appear only when they are non-zero.
		html+=
			  "<tr bgcolor='#DEDEDE'>"
				+ "  <td colspan=3>"
				+ "   <font size=-2 face='Helvetica, sans-serif'>"
				+ "   <b>" + arpenter.strings.getString("print.descr.file") + "</b> " +  ((LayerEntry) arpenter.themes.get(i)).file
				+ "   - &nbsp;<b>" + ids.length + " " + arpenter.strings.getString("print.descr.obj") + "</b>"
				+ "   - &nbsp;<b>" + totalPoints + " " + arpenter.strings.getString("print.descr.pos") + "</b>";

		if (totalLines != 0.0)
			html += "   <br><b>" + arpenter.strings.getString("print.total.perimeter") + "</b> " + roundTo2Decimals(totalLines) + " m";

		if (totalAreas != 0.0)
			html += "   - &nbsp;<b>" + arpenter.strings.getString("print.total.area") + "</b> " + roundTo2Decimals(totalAreas) + " m2";

		html += "   </font>"
				+ "  </td>"	
			  + "</tr>"

			+ "</table>"
		+ "</html>";

		// The pane is never added to a container; setting its bounds gives it the page width for
		// layout. It starts 30 units down, below the header, and its height of paperH-55 keeps it
		// clear of the footer.
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		pane.setBounds(0, 30, (int) paperW, (int)(paperH-55));

		// The translate is undone after painting so the caller's origin is unchanged.
		g.translate(pane.getBounds().x, pane.getBounds().y);
		pane.paint(g);
		g.translate(-pane.getBounds().x, -pane.getBounds().y);

	}

	public double roundTo2Decimals(double d) { 
		// Floors rather than rounds: 3.456 becomes 3.45 and -1.234 becomes -1.24.
		return Math.floor(d*100)/100.0; 
	}

    /**
	* Disable double buffering for a component and subcomponents thereof
	*/
	public static void disableDoubleBuffering(Component c) {
		// The RepaintManager is shared, so this affects every component it manages, not only c.
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(false);
	}

	/**
	 * Enable double buffering for a component and subcomponents thereof
	 */
	public static void enableDoubleBuffering(Component c) {
		RepaintManager currentManager = RepaintManager.currentManager(c);
		currentManager.setDoubleBufferingEnabled(true);
	}

	/**
	 * Open a preview window with a JComponent (this class) that
	 * displays the map.
	 */
	public void showPreviewDialog() {
		// The dialog is modal, so setVisible at the end blocks until an action handler disposes
		// it.
		previewDialog = new JDialog(
			arpenter.frame, arpenter.strings.getString("dialog.preview.title"),
			true		// modal
		);

		previewDialog.getContentPane().setLayout(
			new BorderLayout(5, 5)
		);

		JPanel inner = new JPanel(new BorderLayout(5, 5));
		previewDialog.getContentPane().add(inner, BorderLayout.CENTER);
		Border etchedBorder = BorderFactory.createEtchedBorder();

		Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		inner.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createCompoundBorder(
				emptyBorder,
				etchedBorder),
			emptyBorder
		));

		JPanel preview = new JPanel(new BorderLayout());
		preview.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		preview.setBackground(Color.white);
		// This component sits in a padded white panel inside a scroll pane, which scrolls by its
		// preferred page size.
		preview.add(this, BorderLayout.CENTER);
		inner.add(new JScrollPane(preview), BorderLayout.CENTER);

		// Four buttons in one row; their action commands are the strings that actionPerformed
		// matches.
		JPanel controls = new JPanel(new GridLayout(1, 4, 5, 5));
		inner.add(controls, BorderLayout.SOUTH);
		JButton btn;
		btn = new JButton("<");
		btn.setActionCommand("previous page");
		btn.addActionListener(this);
		controls.add(btn);

		btn = new JButton(">");
		btn.setActionCommand("next page");
		btn.addActionListener(this);
		controls.add(btn);
			
		btn = new JButton(arpenter.strings.getString("dialog.preview.print"));
		btn.setActionCommand("print ok");
		btn.addActionListener(this);
		controls.add(btn);
			
		// In debug mode the print button is disabled.
		if (Settings.debug) {
			btn.setEnabled(false);
		}

		btn = new JButton(arpenter.strings.getString("dialog.preview.close"));
		btn.setActionCommand("preview ok");
		btn.addActionListener(this);
		controls.add(btn);
			
		previewDialog.setSize(620, 580);
		AppUtil.centerWindow(previewDialog);
		previewDialog.setVisible(true);
	}

	/**
	 * After the preview dialog is closed by the user clicking OK,
	 * the map is sent to the printer.
	 */
	public void printMap() {
		// One print dialog covers the whole run. The map is printed first, then ceil(objects /
		// itemsPerPage) table pages for each theme that is not null; for example, 25 objects at 12
		// per page make 3 pages, and a theme with no objects makes none. pageMode and pageIndex
		// are left at the last sheet printed.
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this, createPageFormat());
		try {
			if (job.printDialog()) {
				pageMode=1;
				job.print();

				if (!mapOnly) {
					for(int i=0; i < arpenter.themes.getCount(); i++) {
						pageMode = i+2;
						if (pageMode >= 2) {
							pageIndex = 1;
							Theme theme = ((LayerEntry) arpenter.themes.get(pageMode-2)).theme;
							if (theme == null) continue;
							Layer layer = theme.layer;
							int objectCount = layer.getIndices(layer.getBounds(), 0).length;

							int pageCount = (int) Math.ceil( (float) objectCount / this.itemsPerPage);

							for(int j = 0; j < pageCount; j++) {
								job.print();
								// Advancing pageIndex after each sheet makes drawTablePage pick
								// the next object range on the following print call.
								pageIndex++;
							}
						}
						else job.print();
					}
				}
			}
		} catch (PrinterException ex) {
			/* The job did not successfully complete */
			ex.printStackTrace();
			// A printer failure is reported to the user with the exception message.
			JOptionPane.showMessageDialog(arpenter.frame, arpenter.strings.getFormatted("print.msg.error", "" + ex.getMessage()), "ArpentGIS-PC", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Handler for button click events. If user clicks "OK",
	 * the map will be sent to the real printer.
	 */
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the action commands set in showPreviewDialog; the page buttons only change
		// fields and repaint the dialog.
		if (e.getActionCommand().equals("preview ok")) {
			previewDialog.dispose();
			previewDialog = null;

		} else if (e.getActionCommand().equals("print ok")) {
			printMap();						// send map to printer

			previewDialog.dispose();
			previewDialog = null;

		} else if (e.getActionCommand().equals("previous page")) {
			// Steps back one page kind, clamped at the map page, and always lands on sub-page 1.
			pageMode--;
			if (pageMode < 1)
				pageMode = 1;
			pageIndex = 1;

			previewDialog.repaint();
		} else if(e.getActionCommand().equals("next page")) {
			// On a theme page, the pageIndex moves on while the theme has more sub-pages;
			// otherwise the next theme starts at sub-page 1. maxV is the last theme's page kind:
			// with 3 themes it is 4.
			if (pageMode >= 2) {
				Theme theme = ((LayerEntry) arpenter.themes.get(pageMode-2)).theme;
				Layer layer = theme == null ? null : theme.layer;
				int objectCount = layer == null ? 0 : layer.getIndices(layer.getBounds(), 0).length;

				int pageCount = (int) Math.ceil( (float) objectCount / this.itemsPerPage);

				if (pageCount > pageIndex)		{// additional pages
					pageIndex++;
				}
				else {
					pageMode++;
					int maxV = this.arpenter.themes.getCount()+2-1; // 1 = map
					if (pageMode > maxV)
						pageMode = maxV;
					else
						pageIndex = 1;
				}
			}
			else {

				// From the map page, the view moves to the first theme, clamped to maxV; with no
				// themes maxV is 1, so the view stays on the map.
				pageMode++;
				int maxV = this.arpenter.themes.getCount()+2-1; // 1 = map
				if (pageMode >= maxV)
					pageMode = maxV;
			}

			previewDialog.repaint();
		}
	}

}
