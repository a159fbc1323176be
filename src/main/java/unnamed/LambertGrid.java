package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * NTF -> WGS-84 shift grid used by the Lambert "Grille" codes (11-14, 31-34). The file holds one
 * node per line: longitude, latitude (WGS-84 degrees), then dx, dy, dz in metres; lines starting
 * with '#' are comments. The nodes form a regular longitude/latitude lattice and the shift is
 * interpolated bilinearly between the four nodes around the point.
 */
public class LambertGrid
{
	/** Fixed NTF -> WGS-84 shift, used outside the grid or when no grid is loaded. */
	private static final double DEFAULT_DX = -168.0;
	private static final double DEFAULT_DY = -60.0;
	private static final double DEFAULT_DZ = 320.0;

	// node shifts keyed by "lon lat"
	private static Hashtable nodes = new Hashtable();
	// distinct node longitudes and latitudes, ascending
	private static double[] longitudes = new double[0];
	private static double[] latitudes = new double[0];

	/**
	 * Reads the grid file. A missing or unreadable file, or a line that is not five numbers,
	 * leaves no grid loaded, so getShift falls back to the fixed shift.
	 */
	public static void load(File file)
	{
		nodes = new Hashtable();
		longitudes = new double[0];
		latitudes = new double[0];

		Hashtable readNodes = new Hashtable();
		Vector lonValues = new Vector();
		Vector latValues = new Vector();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(file));
			String line;
			while((line = reader.readLine()) != null)
			{
				line = line.trim();
				if(line.length() == 0 || line.startsWith("#"))
					continue;

				StringTokenizer tokens = new StringTokenizer(line);
				if(tokens.countTokens() < 5)
					throw new NumberFormatException("ligne de grille incomplète : " + line);
				Double lon = Double.valueOf(tokens.nextToken());
				Double lat = Double.valueOf(tokens.nextToken());
				double dx = Double.parseDouble(tokens.nextToken());
				double dy = Double.parseDouble(tokens.nextToken());
				double dz = Double.parseDouble(tokens.nextToken());

				readNodes.put(key(lon.doubleValue(), lat.doubleValue()), new GridShift(dx, dy, dz));
				if(!lonValues.contains(lon))
					lonValues.addElement(lon);
				if(!latValues.contains(lat))
					latValues.addElement(lat);
			}
		}
		catch(Exception e)
		{
			System.out.println("Grille Lambert non chargée (" + file + ") : " + e.getMessage());
			return;
		}
		finally
		{
			try
			{
				if(reader != null)
					reader.close();
			}
			catch(Exception e) {}
		}

		nodes = readNodes;
		longitudes = sortedValues(lonValues);
		latitudes = sortedValues(latValues);
	}

	/**
	 * Shift at a WGS-84 position in degrees. Never null: outside the grid, or with no grid
	 * loaded, the fixed shift (-168, -60, 320) is returned.
	 */
	public static GridShift getShift(double latDeg, double lonDeg)
	{
		int i = lowerIndex(longitudes, lonDeg);
		int j = lowerIndex(latitudes, latDeg);
		if(i < 0 || j < 0)
			return new GridShift(DEFAULT_DX, DEFAULT_DY, DEFAULT_DZ);

		// the cell is [lon0, lon1] x [lat0, lat1]; on the last node line it shrinks to that line
		double lon0 = longitudes[i];
		double lon1 = longitudes[Math.min(i + 1, longitudes.length - 1)];
		double lat0 = latitudes[j];
		double lat1 = latitudes[Math.min(j + 1, latitudes.length - 1)];

		GridShift s00 = (GridShift)nodes.get(key(lon0, lat0));
		GridShift s10 = (GridShift)nodes.get(key(lon1, lat0));
		GridShift s01 = (GridShift)nodes.get(key(lon0, lat1));
		GridShift s11 = (GridShift)nodes.get(key(lon1, lat1));
		// a hole in the lattice counts as outside the grid
		if(s00 == null || s10 == null || s01 == null || s11 == null)
			return new GridShift(DEFAULT_DX, DEFAULT_DY, DEFAULT_DZ);

		double t = (lon1 > lon0) ? (lonDeg - lon0) / (lon1 - lon0) : 0.0;
		double u = (lat1 > lat0) ? (latDeg - lat0) / (lat1 - lat0) : 0.0;

		return new GridShift(
			interpolate(s00.dx, s10.dx, s01.dx, s11.dx, t, u),
			interpolate(s00.dy, s10.dy, s01.dy, s11.dy, t, u),
			interpolate(s00.dz, s10.dz, s01.dz, s11.dz, t, u));
	}

	private static double interpolate(double v00, double v10, double v01, double v11, double t, double u)
	{
		return (1 - t) * (1 - u) * v00 + t * (1 - u) * v10 + (1 - t) * u * v01 + t * u * v11;
	}

	/**
	 * Index of the last value not above v, or -1 if v lies outside [first, last] of the values.
	 */
	private static int lowerIndex(double[] values, double v)
	{
		if(values.length == 0 || v < values[0] || v > values[values.length - 1])
			return -1;
		int index = 0;
		while(index + 1 < values.length && values[index + 1] <= v)
			index++;
		return index;
	}

	private static double[] sortedValues(Vector values)
	{
		double[] result = new double[values.size()];
		for(int i = 0; i < result.length; i++)
			result[i] = ((Double)values.elementAt(i)).doubleValue();
		Arrays.sort(result);
		return result;
	}

	private static String key(double lon, double lat)
	{
		return lon + " " + lat;
	}
}
