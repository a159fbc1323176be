/*
 * Writes points, lines and areas as DXF text, where each value is a group code line, right-aligned
 * to three characters by writeCode, followed by a value line. Each method emits only its own
 * section markers, so the file's sections follow the order of the calls: writeHeader, writeTables,
 * writeBlocks, beginEntities, any writePoint and writePolygon calls, endEntities, writeEof and
 * close. Entities go to the six layers declared in writeTables. The writeText flag decides whether
 * each entity also gets a text label.
 */
package unnamed;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

public class DxfWriter {

    public PrintStream out;

    public DecimalFormat formatter;
    /**
     * When false, writePoint and writePolygon emit geometry without TEXT labels.
     */
    public boolean writeText;

    public DxfWriter(OutputStream stream)
    {
        writeText = true;
        try
        {
            // Autoflush is on, so each line is flushed as it is printed.
            out = new PrintStream(stream, true, "US-ASCII");
        }
        catch(UnsupportedEncodingException e)
        {
            out = new PrintStream(stream);
        }
        // Three decimals with a point separator whatever the default locale: 12.5 gives 12.500 and
        // -3.14159 gives -3.142.
        formatter = new DecimalFormat("#.000", new DecimalFormatSymbols(Locale.US));
    }

    public void writeHeader()
    {
        // Starts with two 999 comment lines, the first ending with the current date, then an empty
        // HEADER section.
        writeCode("999");
        writeLine("DXF created from ArpentGIS - " + new Date());
        writeCode("999");
        writeLine("(c) 2003-2008 Sample Devices - www.sampledevices.example - gps@sampledevices.example");
        writeCode("  0");
        writeLine("SECTION");
        writeCode("  2");
        writeLine("HEADER");
        writeCode("  0");
        writeLine("ENDSEC");
    }

    public void writeTables()
    {
        writeCode("  0");
        writeLine("SECTION");
        writeCode("  2");
        writeLine("TABLES");
        writeCode("  0");
        writeLine("TABLE");
        writeCode("  2");
        writeLine("LAYER");
        writeCode(" 70");
        // Layer count, matching the six writeLayer calls below.
        writeLine("6");
        writeLayer("POINTS", 1);
        writeLayer("POINTS_TEXTE", 1);
        writeLayer("LIGNES", 3);
        writeLayer("LIGNES_TEXTE", 3);
        writeLayer("SURFACES", 5);
        writeLayer("SURFACES_TEXTE", 5);
        writeCode("  0");
        writeLine("ENDTAB");
        writeCode("  0");
        writeLine("ENDSEC");
    }

    public void writeLayerEntry(String layerName, int color, String lineType)
    {
        // Unpadded codes are still written as three-character fields by writeCode.
        writeCode("0");
        writeLine("LAYER");
        writeCode("2");
        writeLine("" + layerName);
        writeCode("70");
        writeLine("64");
        writeCode("62");
        writeLine("" + color);
        writeCode("6");
        writeLine("" + lineType);
    }

    public void writeLayer(String layerName, int color)
    {
        writeLayerEntry(layerName, color, "CONTINUOUS");
    }

    public void writeBlocks()
    {
        writeCode("0");
        writeLine("SECTION");
        writeCode("2");
        writeLine("BLOCKS");
        writeCode("0");
        writeLine("ENDSEC");
    }

    public void beginEntities()
    {
        writeCode("  0");
        writeLine("SECTION");
        writeCode("  2");
        writeLine("ENTITIES");
    }

    public void endEntities()
    {
        writeCode("  0");
        writeLine("ENDSEC");
    }

    public void writeEof()
    {
        writeCode("  0");
        writeLine("EOF");
    }

    public void close() {
        try {
            // Flushes before closing and drops the stream; exceptions are printed, not thrown.
            out.flush();
            out.close();
            out = null;
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    public void writePoint(GeoPoint gpsPoint, String codeName)
    {
        writeCode("  0");
        writeLine("POINT");
        writeCode("  8");
        writeLine("POINTS");
        writeCode(" 62");
        writeLine("1");
        writeCode(" 10");
        writeLine("" + formatter.format(gpsPoint.x));
        writeCode(" 20");
        writeLine("" + formatter.format(gpsPoint.y));
        // The label is a separate TEXT entity at the same coordinates with height 1.5, skipped
        // when the name is null or empty.
        if(writeText && codeName != null && !codeName.equals(""))
        {
            writeCode("  0");
            writeLine("TEXT");
            writeCode("  8");
            writeLine("POINTS_TEXTE");
            writeCode(" 40");
            writeLine("1.5");
            writeCode("  1");
            writeLine("" + AppUtil.encodeText(codeName));
            writeCode(" 62");
            writeLine("1");
            writeCode(" 10");
            writeLine("" + formatter.format(gpsPoint.x));
            writeCode(" 20");
            writeLine("" + formatter.format(gpsPoint.y));
        }
    }

    public void writePolygon(GeoPolygon geopolygon, String codeName)
    {
        writeCode("  0");
        writeLine("POLYLINE");
        writeCode("  8");
        if(geopolygon instanceof Polyline) {
            writeLine("LIGNES");
        } else {
            writeLine("SURFACES");
        }
        // Flag 1 marks a closed polyline for areas, and 0 leaves lines open.
        writeCode(" 70");
        if(geopolygon instanceof Polyline) {
            writeLine("0");
        } else {
            writeLine("1");
        }
        writeCode(" 62");
        if(geopolygon instanceof Polyline) {
            writeLine("3");
        } else {
            writeLine("5");
        }
        // Group 66 set to 1 says VERTEX entities follow, ended by SEQEND.
        writeCode(" 66");
        writeLine("1");
        Vector vertices = geopolygon.getVertices();
        GeoPoint gpsPoint;
        // The y value is written by the loop's update step, after the body has written the x code
        // and value and the 20 code, so each vertex still reads 10 x then 20 y.
        for(Enumeration enumeration = vertices.elements(); enumeration.hasMoreElements(); writeLine("" + formatter.format(gpsPoint.y)))
        {
            gpsPoint = (GeoPoint)enumeration.nextElement();
            writeCode("  0");
            writeLine("VERTEX");
            writeCode("  8");
            if(geopolygon instanceof Polyline) {
                writeLine("LIGNES");
            } else {
                writeLine("SURFACES");
            }
            writeCode(" 10");
            writeLine("" + formatter.format(gpsPoint.x));
            writeCode(" 20");
        }

        writeCode("  0");
        writeLine("SEQEND");
        // The label is anchored at the first vertex, so an empty vertex list gets none.
        if(writeText && codeName != null && !codeName.equals("") && vertices.size() > 0)
        {
            GeoPoint firstPoint = (GeoPoint)vertices.firstElement();
            writeCode("  0");
            writeLine("TEXT");
            writeCode("  8");
            if(geopolygon instanceof Polyline) {
                writeLine("LIGNES_TEXTE");
            } else {
                writeLine("SURFACES_TEXTE");
            }
            writeCode(" 40");
            writeLine("1.5");
            writeCode("  1");
            writeLine("" + AppUtil.encodeText(codeName));
            writeCode(" 62");
            if(geopolygon instanceof Polyline) {
                writeLine("3");
            } else {
                writeLine("5");
            }
            writeCode(" 10");
            writeLine("" + formatter.format(firstPoint.x));
            writeCode(" 20");
            writeLine("" + formatter.format(firstPoint.y));
        }
    }

    public void writeLine(String line) {
        try {
            // Lines end with the platform's line separator; any exception is printed and the write
            // goes on.
            out.print(line + System.getProperty("line.separator"));
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * For example "0" becomes "  0" and "70" becomes " 70"; codes of three or more characters,
     * such as 999, are unchanged.
     */
    public void writeCode(String code)
    {
        // Group codes are right-aligned to a width of three characters
        for(; code.length() < 3; code = " " + code);
        writeLine(code);
    }

}
