/*
 * Parses a GPS record header written as name="value" pairs into a GpsRecord. The position (x, y,
 * z) is parsed first, outside the try, so a failure there reaches the caller. Every later field is
 * parsed inside a try: the first failure is printed, and that field and all after it keep their
 * defaults, zero or null, while the record is still returned.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Entête d'enregistrement GPS, lue depuis des attributs de la forme nom="valeur"
 */

public class GpsRecord {
    public double posX;
    public double posY;
    public double posZ;

    public Date date;

    /**
     * Stored in km/h from a value in knots; for example, 10 knots becomes 18.52.
     */
    public float speedKmh;

    public float pdop;

    public float offset;
    public int offsetDirection;

    public int satelliteCount;

    public int dgpsMode;

    public Date endDate;

    /**
     * The date and time values are joined with a space, so together they must match this pattern.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final GpsRecord parse(String text) throws ParseException {
        GpsRecord record = new GpsRecord();

        // position
        record.posX = Double.parseDouble(GpsRecord.extractValue(text, "x"));
        record.posY = Double.parseDouble(GpsRecord.extractValue(text, "y"));
        record.posZ = Double.parseDouble(GpsRecord.extractValue(text, "z"));

        try {
            record.date = DATE_FORMAT.parse(
                GpsRecord.extractValue(text, "date") + " " +
                GpsRecord.extractValue(text, "time"));

            // mobilité (noeuds convertis en km/h)
            record.speedKmh = Float.parseFloat(GpsRecord.extractValue(text, "speed")) * 1.852F;

            // précision
            record.pdop = Float.parseFloat(GpsRecord.extractValue(text, "pdop"));

            // offset
            record.offset = Float.parseFloat(GpsRecord.extractValue(text, "offset"));
            record.offsetDirection = Integer.parseInt(GpsRecord.extractValue(text, "offset_dir"));

            // mesures
            record.satelliteCount = Integer.parseInt(GpsRecord.extractValue(text, "sat"));
            record.dgpsMode = Integer.parseInt(GpsRecord.extractValue(text, "dgps"));
            // The end date is read only when both keys appear somewhere in the text.
            if (text.indexOf("date_end") != -1 && text.indexOf("time_end") != -1) {
                record.endDate = DATE_FORMAT.parse(
                    GpsRecord.extractValue(text, "date_end") + " " +
                    GpsRecord.extractValue(text, "time_end"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return record;
    }

    /**
     * Returns the text between the first pair of quotes after the first plain-substring occurrence
     * of key; keys are not matched as whole names.
     */
    public static String extractValue(String text, String key) {
        // Worked example: in x="1.5" y="2", key x gives quote index 2 and the next quote at 6, so
        // the result is "1.5". When the key is absent, indexOf returns -1 and the quote search
        // starts at the beginning of the text.
        int quote = text.indexOf("\"", text.indexOf(key));
        return text.substring(quote + 1, text.indexOf("\"", quote + 1));
    }
}
