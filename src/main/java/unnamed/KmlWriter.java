/*
 * Writes geometry as a KML document to an output stream. Callers call writeHeader first, then
 * addPlacemark, addPolyline or addPolygon once per feature, then writeFooter and close. Every
 * write goes through writeLine, which prints and logs any exception instead of throwing.
 * Coordinates are converted back from the project's projection with Projection.unproject before
 * being written, and attributes go into an HTML description.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Locale;

/**
 * CLASSE : KmlWriter
 */
public class KmlWriter {
    /**
	 * sortie
	 */
	public PrintStream out;
	
	/**
	 * Read on each add call, so its project and projection must be set before geometry is written.
	 */
	public Arpenter arpenter;   // pour les options de projection uniquement

	public boolean enabled = true;

	public DecimalFormat coordFormat;

	/**
	 * Constructeur
	 */
	public KmlWriter(Arpenter owner, OutputStream out) {
		this.arpenter = owner;

		// il se peut que l'encodage UTF-8 ne soit pas disponible
		try {
			// Autoflush is on, so output is flushed at each line's newline rather than only at
			// close.
			this.out = new PrintStream( out, true, "UTF-8" );
		} catch ( UnsupportedEncodingException e ) {
			this.out = new PrintStream( out );
		}
		coordFormat = new DecimalFormat( "#.000", 
                                         new DecimalFormatSymbols( Locale.US ) );
	}	

	/**
	 * écrire la tete
	 */
	public void writeHeader() {
		writeLine("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writeLine("<kml xmlns=\"http://earth.google.com/kml/2.0\">");
		writeLine("<Folder>");
	}
	
	/**
	 * écrire la queue
	 */
	public void writeFooter() {
		writeLine("</Folder>");
		writeLine("</kml>");
	}
	
	/**
	 * fermer. On devrait appeler writeFooter() avant de fermer.
	 */
	public void close() {
		try {
			out.flush();
			out.close();
			// After close the stream is gone, so any later write throws inside writeLine and is
			// only printed to the error log.
			out = null;
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * écrire une ligne
	 */
	public void writeLine(String s) {
		try {
			// The platform line separator is appended here, so lines end in \r\n on Windows and \n
			// elsewhere.
			out.print(s + System.getProperty("line.separator"));
		} catch ( Exception e ) {
			e.printStackTrace();
		} // try...catch
	}

	/**
	 * échapper les caractères spéciaux XML
	 */
	private static String escapeXml(String s) {
		if ( s == null ) {
			return null;
		}
		// '&' must be replaced first, or the entities from the later replacements would be escaped
		// again. For example "a<b" becomes "a&lt;b", not "a&amp;lt;b". A null name passes through
		// and is written as "null".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * écrire une polyline
	 */
	public void addPolyline(GeoPolygon gp, String name, OrderedMap attribs) {
    	System.out.println("ArpKMLWriter.addPolyline - " + name);
		writeLine("<Placemark>");
		writeLine("	<name>"+escapeXml(name)+"</name>");
		writeLine("	<description>");
		
		// Wrapping the description in CDATA lets the <br> tags and raw attribute text pass through
		// without XML escaping.
		writeLine("<![CDATA[");
		
		writeLine("Nom : "+name+"<br>"+buildDescription(attribs));
		writeLine("]]>");
		
		writeLine("	</description>");
		writeLine("	<visibility>1</visibility><open>0</open>");
		// Colours use KML's aabbggrr hex order; the line and fill colours differ only in their
		// leading alpha byte.
		writeLine("	<Style><LineStyle><color>e633ff00</color><width>4</width></LineStyle><PolyStyle><color>7f33ff00</color></PolyStyle></Style>");
		writeLine("	<LineString>");
		writeLine("		<extrude>1</extrude>");
		writeLine("		<tessellate>1</tessellate>");
		writeLine("		<altitudeMode>clampedToGround</altitudeMode>");
		writeLine("		<coordinates>");
		
		Enumeration vertices = gp.getVertices().elements();
		while ( vertices.hasMoreElements() ) {
            GeoPoint gv = (GeoPoint)vertices.nextElement();
			// Each vertex goes through Projection.unproject with the project's projection and is
			// written as x,y,altitude with x first, since KML lists longitude before latitude; the
			// altitude is fixed at 10 and clampedToGround ignores it.
			Coordinate vt = Projection.unproject( new Coordinate(gv.x, gv.y, 0), arpenter.project.projection ); 
			writeLine( "		"+vt.x+","+vt.y+",10" );
		}
		
		writeLine("		</coordinates>");
		writeLine("	</LineString>");
		writeLine("</Placemark>");
	}
	
	/**
	 * écrire une polygone
	 */
	public void addPolygon(GeoPolygon gp, String name, OrderedMap attribs) {
    	System.out.println("ArpKMLWriter.addPolygon - " + name);
		writeLine("<Placemark>");
		writeLine("	<name>"+escapeXml(name)+"</name>");
		writeLine("	<description>");
		
		writeLine("<![CDATA[");
		
		writeLine("Nom : "+name+"<br>"+buildDescription(attribs));		
		writeLine("]]>");
		
		writeLine("	</description>");
		writeLine("	<visibility>1</visibility><open>0</open>");
		writeLine("	<Style><LineStyle><color>e6ff3200</color><width>4</width></LineStyle><PolyStyle><color>78ff3200</color></PolyStyle></Style>");
		writeLine("	<Polygon>");
		writeLine("		<extrude>1</extrude>");
		writeLine("		<tessellate>1</tessellate>");
		writeLine("		<altitudeMode>clampedToGround</altitudeMode>");
		writeLine("		<outerBoundaryIs>");
		writeLine("			<LinearRing>");
		writeLine("			<coordinates>");
		
		Enumeration vertices = gp.getVertices().elements();
		while ( vertices.hasMoreElements() ) {
            GeoPoint gv = (GeoPoint)vertices.nextElement();
			Coordinate vt = Projection.unproject( new Coordinate(gv.x, gv.y, 0), arpenter.project.projection );
			writeLine( "			"+vt.x+","+vt.y+",10" );
		}
		
		writeLine("			</coordinates>");
		writeLine("			</LinearRing>");
		writeLine("		</outerBoundaryIs>");
		writeLine("	</Polygon>");
		writeLine("</Placemark>");
	}
	
	/**
	 * ecrire un point
	 */
	public void addPlacemark( GeoPoint gp, String name, OrderedMap attribs ) {
		writeLine("<Placemark>");
		writeLine("	<name>"+escapeXml(name)+"</name>");
		writeLine("	<description>");
		
		writeLine("<![CDATA[");
		
		writeLine("Nom : "+name+"<br>"+buildDescription(attribs));
		writeLine("]]>");
		
		writeLine("	</description>");
		writeLine("	<visibility>1</visibility><open>0</open>");
		writeLine("	<Style><IconStyle>");
		writeLine("		<Icon>");
		writeLine("			<href>root://icons/palette-4.png</href>");
		writeLine("			<x>32</x><y>32</y><w>32</w><h>32</h>");
		writeLine("		</Icon>");
		writeLine("	</IconStyle></Style>");
		writeLine("	<Point>");
		writeLine("		<coordinates>");
		
		Coordinate vt = Projection.unproject( new Coordinate(gp.x, gp.y, 0), arpenter.project.projection ); 
		writeLine( "		"+vt.x+","+vt.y+",10" );
		
		writeLine("		</coordinates>");
		writeLine("	</Point>");
		writeLine("</Placemark>");
	}
	
	// buildDescription
	public String buildDescription(OrderedMap attribs) {
		// Entries are concatenated in index order as "key : value<br>": {type=road, width=4} gives
		// "type : road<br>width : 4<br>", and an empty map gives "".
		String desc = "";
		
		for ( int i = 0; i < attribs.size(); i++ ) {
			// Keys and values must be Strings, or the cast throws out of the add method, which has
			// no catch.
			desc = desc + "" + (String)attribs.keyAt(i) + " : "+ (String)attribs.valueAt(i)+"<br>";
		} //for
		
		return desc;
	} //buildDescription

}
