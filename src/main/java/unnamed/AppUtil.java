/*
 * Static helpers with no shared state: coordinate text formatting built on the roundToNPlaces
 * methods, GridBag placement, window sizing and centering, image loading waits, file copying and
 * writing, substring replacement, time-zone shifting, marker extraction, index ordering and text
 * escaping. formatPoint delegates to formatCoordinates and addGridBagComponentDefault to
 * addGridBagComponent; every other method stands alone and may be called in any order.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

public class AppUtil {

	/**
	 * Codes 1 to 7 print hemisphere letters with absolute values to two places, e.g. x=-3.456,
	 * y=12.3 gives "W3.46, N12.3"; code 0 prints y first as latitude at six places; any other code
	 * prints the raw doubles.
	 */
	public static String formatCoordinates(double x, double y, Projection proj) {
		if (proj.code < 1 || proj.code > 7) {
			if (proj.code == 0) {
				return new StringBuffer().append("Lat. ").append(roundTo6Places(y)).
		  				append(", Long. ").append(roundTo6Places(x)).toString();
			} else {
		  		return new StringBuffer().append("X ").append(x).append(", Y ").append(y).toString();
			}
		} else {
			String stringX = x < 0. ? "W" : "E";
			String stringY = y < 0. ? "S" : "N";
			return new StringBuffer().append(stringX).append(roundTo2Places(Math.abs(x))).append
	  				(", ").append(stringY).append(roundTo2Places(Math.abs(y))).toString();
		}
	}

	/**
	 * Same branches as formatCoordinates, but code 0 uses five places and codes 1 to 7 round to
	 * two places and then cast to int, so 3.456 becomes 3.46 and then 3, while 3.996 becomes 4.0
	 * and then 4.
	 */
	public static String formatCoordinatesRounded(double x, double y, Projection proj) {
		if (proj.code < 1 || proj.code > 7) {
			if (proj.code == 0) {
				return new StringBuffer().append("Lat. ").append(roundTo5Places(y)).
		  				append(", Long. ").append(roundTo5Places(x)).toString();
			} else {
		  		return new StringBuffer().append("X ").append(x).append(", Y ").append(y).toString();
			}
		} else {
			String stringX = x < 0. ? "W" : "E";
			String stringY = y < 0. ? "S" : "N";
			return new StringBuffer().append(stringX).append((int) roundTo2Places(Math.abs(x))).append
	  				(", ").append(stringY).append((int) roundTo2Places(Math.abs(y))).toString();
		}
	}

	public static String formatPoint(GeoPoint point, Projection proj) {
		return formatCoordinates(point.x, point.y, proj);
	}



	/**
	 * Scales, rounds half up with Math.round, then scales back, e.g. 3.14159 gives 314.159, then
	 * 314, then 3.14.
	 */
	public static double roundTo2Places(double value) {
		return (double) Math.round(value * 100) / 100;
	}

	public static double roundTo4Places(double value) {
		return (double) Math.round(value * 10000) / 10000;
	}

	public static double roundTo5Places(double value) {
		return (double) Math.round(value * 100000) / 100000;
	}
		
	public static double roundTo3Places(double value) {
		return (double) Math.round(value * 1000) / 1000;
	}

	public static double roundTo6Places(double value) {
		return (double) Math.round(value * 1000000) / 1000000;
	}


	public static void waitForImage(Image image) {

		// MediaTracker needs a Component, so an unshown label serves only as the tracker's target.
		Component dummy = new JLabel("");
		MediaTracker tracker;
		tracker = new MediaTracker(dummy);
		tracker.addImage(image, 0);
		try {
			// Blocks until image 0 finishes loading or fails; an interrupt is printed and the
			// method returns without the image.
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void maximizeFrame(Frame frame) {
	    // OR keeps the frame's other state bits and adds both maximized directions.
	    frame.setExtendedState( frame.getExtendedState()|Frame.MAXIMIZED_BOTH );
    }

	/**
	 * The container's layout must be a GridBagLayout or the cast throws ClassCastException; gridx
	 * and gridy stay RELATIVE, so components flow in add order and a gridwidth of REMAINDER (0)
	 * ends the row.
	 */
	public static void addGridBagComponent(Container p, Component c
		, double weightx, double weighty
		, int top, int left, int bottom, int right
		, int anchor, int fill, int gridwidth) {

        GridBagConstraints g = new GridBagConstraints();
        g.weightx = weightx;
        g.weighty = weighty;
        g.insets = new Insets(top, left, bottom, right);
        g.anchor = anchor;
        g.fill = fill;
        g.gridwidth = gridwidth;

        ((GridBagLayout) p.getLayout()).setConstraints(c, g);

        p.add(c);

  		g = null;
	}

	public static void addGridBagComponentDefault(Container p, Component c, double weightx, int top, int left, int bottom, int right, int gridwidth) {
		// Fixes weighty at 0, anchor WEST and horizontal fill.
		addGridBagComponent(p, c, weightx, 0.0, top, left, bottom, right, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, gridwidth);
	}

	public static synchronized void centerWindow(java.awt.Window window) {
		Dimension dim = window.getToolkit().getScreenSize();
		Dimension size = window.size();
		// Integer halves centre the window, e.g. a 1920x1080 screen and a 400x300 window give
		// (760, 390).
		window.move(dim.width / 2 - size.width / 2, dim.height / 2 - size.height / 2);
	}



	public static final String replaceString(String s, String target, String replacement) {
		int pos = 0;
		int found = 0;
		String result = "";
		try {
			pos = 0;
			found = 0;
			if (s.length() > 0) {
				// Each pass copies the text before the next match plus the replacement and resumes
				// after the match; once no match remains, the tail is appended and returned.
				while (pos <= s.length() - 1) {
					found = s.indexOf(target, pos);
					if (found == -1) {
						return (result + s.substring(pos, s.length()));
					}
					result = result + s.substring(pos, found) + replacement;
					pos = found + target.length();
				}
			} else {
				return s;
			}
		} catch (Exception ex) {
			System.err.println("Erreur methode replaceStringByChar() : " + ex.getMessage());
		}
		return (result);
	}

	public static void ensureDirectory(File dir) {
		if (!dir.exists()) dir.mkdirs();
	}

	public static boolean copyFile(File src, File dst) {
		DataInputStream in = null;
		DataOutputStream out = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(src)));
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dst)));
	
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
	
			// Copies in 1024-byte chunks until read returns -1 at end of input.
			while ((bytesRead = in.read(buffer)) != -1)
				out.write(buffer, 0, bytesRead);
			out.flush();
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			try { if (in != null) in.close(); } catch (IOException ignored) { }
			try { if (out != null) out.close(); } catch (IOException ignored) { }
			return false;
		}
	}

	public static void writeTextFile(String filename, String text) {
		try {
			// FileWriter replaces any existing file and uses the platform's default charset;
			// errors are printed, not thrown.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
			out.print(text);
			out.flush();
			out.close();
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	public static Date applyZoneOffset(Date date, TimeZone tz) {
		// Adds the raw offset plus DST savings when the date falls in daylight time, so a UTC+1
		// zone in summer shifts by 7,200,000 ms.
		return new Date(date.getTime() + tz.getRawOffset() + (tz.inDaylightTime(date) ? tz.getDSTSavings():0));
	}

	/**
	 * The text after the first open mark, up to the next close mark; "" when either is missing.
	 */
	public static String extractBetween(String s, String open, String close) {
		int start = s.indexOf(open);
		if (start < 0) return "";
		start += open.length();
		// The close mark is searched only after the open mark, e.g. "a[b]c" with "[" and "]" gives
		// start 2, end 3 and "b".
		int end = s.indexOf(close, start);
		if (end < 0) return "";
		return s.substring(start, end);
	}

	/**
	 * Sorts in place into descending order, so that removing the indices one after the other
	 * removes the rows they named.
	 */
	public static void sortForRemoval(int[] indices) {
		java.util.Arrays.sort(indices);
		// Reverses the ascending sort by swapping ends toward the middle, e.g. {2,5,1} becomes
		// {1,2,5} and then {5,2,1}.
		for (int i = 0, j = indices.length - 1; i < j; i++, j--) {
			int t = indices[i];
			indices[i] = indices[j];
			indices[j] = t;
		}
	}

	/**
	 * Keeps ASCII text as it is and writes every other character as DXF's \U+XXXX escape.
	 */
	public static String encodeText(String s) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each char is escaped separately, e.g. é (0xE9) gives \U+00E9, so a character outside
			// the BMP gives two escapes.
			if (c < 128) out.append(c);
			else out.append("\\U+").append(String.format("%04X", (int) c));
		}
		return out.toString();
	}

}
