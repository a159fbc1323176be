/*
 * Projects one fixed point with each Projection code under test and compares the easting and
 * northing with expected values to a centimetre. Each projected result is then unprojected back to
 * the point within 1e-7 degrees. The LambertGrid tests load a grid file and check the returned
 * shift in three cases: interpolated inside the grid, and the fixed shift (-168, -60, 320) outside
 * it, for a missing file or for a bad value. Codes 13 and 34 are projected with whatever grid was
 * loaded last, so each test that uses them loads its own grid first.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Projections of one known point (Paris, 2.3488 E 48.8534 N) and their round trips. Tests that
 * need a grid load it themselves: LambertGrid is static and another test may have emptied it.
 */
public class ProjectionTest
{
	/**
	 * The point is longitude in x and latitude in y, with zero height.
	 */
	private static final Coordinate PARIS = new Coordinate(2.3488, 48.8534, 0);

	/**
	 * Projected coordinates carry their projection's code (3 and 7 are checked below), while the
	 * unprojected result must come back with code 0.
	 */
	private static void assertRoundTrip(Coordinate projected, Projection projection)
	{
		Coordinate back = Projection.unproject(projected, projection);
		assertEquals(PARIS.x, back.x, 1e-7);
		assertEquals(PARIS.y, back.y, 1e-7);
		assertEquals(0, back.code);
	}

	@Test
	public void lambertIIEtenduOfParis()
	{
		Projection projection = new Projection(3);
		Coordinate c = Projection.project(PARIS, projection);
		assertEquals(600902.72, c.x, 0.01);
		assertEquals(2428339.80, c.y, 0.01);
		assertEquals(3, c.code);
		assertRoundTrip(c, projection);
	}

	@Test
	public void gridCodeWithShippedGridEqualsFixedShift()
	{
		// The file is resolved against the working directory. The test requires code 13 to match
		// code 3 here to 1e-6 m, so the grid's shift at this point must equal the fixed one. A
		// missing file also passes, because load then falls back to the fixed shift.
		LambertGrid.load(new File("lambert-grid.txt"));
		Coordinate plain = Projection.project(PARIS, new Projection(3));
		Coordinate grid = Projection.project(PARIS, new Projection(13));
		assertEquals(plain.x, grid.x, 1e-6);
		assertEquals(plain.y, grid.y, 1e-6);
		assertRoundTrip(grid, new Projection(13));
	}

	@Test
	public void gridCodeRoundTripsWithAGridOtherThanTheFixedShift(@TempDir Path dir) throws Exception
	{
		// Four corners from -5.5 to 10 E and 41 to 52 N enclose the point. Their shifts differ
		// from the fixed one by 10 to 20 m on each axis.
		LambertGrid.load(Files.write(dir.resolve("grid.txt"),
			"-5.5 41 -150 -40 300\n10 41 -155 -45 310\n-5.5 52 -160 -50 305\n10 52 -165 -55 315\n".getBytes()).toFile());
		Coordinate plain = Projection.project(PARIS, new Projection(3));
		Coordinate grid = Projection.project(PARIS, new Projection(13));
		// A northing gap of more than 10 m shows that code 13 took its shift from the loaded grid
		// and not the fixed one.
		assertTrue(Math.abs(plain.y - grid.y) > 10);
		assertRoundTrip(grid, new Projection(13));
		// Code 34 must also round-trip while this grid is loaded.
		assertRoundTrip(Projection.project(PARIS, new Projection(34)), new Projection(34));
	}

	@Test
	public void lambert93OfParis()
	{
		Projection projection = new Projection(6);
		Coordinate c = Projection.project(PARIS, projection);
		assertEquals(652216.63, c.x, 0.01);
		assertEquals(6861681.50, c.y, 0.01);
		assertRoundTrip(c, projection);
	}

	@Test
	public void utmZone31OfParis()
	{
		Projection projection = new Projection(7, 31);
		Coordinate c = Projection.project(PARIS, projection);
		assertEquals(452230.09, c.x, 0.01);
		assertEquals(5411363.59, c.y, 0.01);
		assertEquals(7, c.code);
		// The band letter is set on the Projection object by project, from the latitude 48.85.
		assertEquals('U', projection.bandLetter);
		assertRoundTrip(c, projection);
	}

	@Test
	public void utmSouthUsesFalseNorthing()
	{
		ProjectionEngine engine = new ProjectionEngine();
		// The expected northing is above 6 000 000 m for a latitude of -33.9, which is the
		// southern false northing the test name refers to. The height 12.5 passes through
		// unchanged.
		Coordinate c = engine.toUtm(23, 31, new Coordinate(2.3488, -33.9, 12.5));
		assertEquals(439792.22, c.x, 0.01);
		assertEquals(6248740.90, c.y, 0.01);
		assertEquals(12.5, c.z, 0);
		assertEquals('H', ProjectionEngine.getBandLetter(-33.9));
		// fromUtm takes the zone and band as a single string, "31H", rather than the zone number
		// that toUtm takes.
		Coordinate back = engine.fromUtm(23, "31H", c);
		assertEquals(2.3488, back.x, 1e-7);
		assertEquals(-33.9, back.y, 1e-7);
	}

	@Test
	public void bandLetters()
	{
		// The bands are lettered from C at -80. A latitude of exactly 0 falls in N, while -0.1
		// falls in M. Above 84, 'Z' is returned, one past X.
		assertEquals('C', ProjectionEngine.getBandLetter(-80));
		assertEquals('N', ProjectionEngine.getBandLetter(0));
		assertEquals('M', ProjectionEngine.getBandLetter(-0.1));
		assertEquals('X', ProjectionEngine.getBandLetter(83.9));
		assertEquals('Z', ProjectionEngine.getBandLetter(84.1));
	}

	@Test
	public void missingGridFileGivesFixedShift()
	{
		LambertGrid.load(new File("absent-lambert-grid.txt"));
		// getShift takes latitude first and longitude second, the reverse of Coordinate's x and y.
		GridShift shift = LambertGrid.getShift(48.8534, 2.3488);
		assertEquals(-168, shift.dx, 0);
		assertEquals(-60, shift.dy, 0);
		assertEquals(320, shift.dz, 0);
	}

	@Test
	public void gridIsInterpolatedInsideAndFixedOutside(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("grid.txt").toFile();
		FileWriter writer = new FileWriter(file);
		writer.write("# lon lat dx dy dz\n0 40 -160 -50 300\n2 40 -170 -50 300\n"
			+ "0 42 -160 -70 300\n2 42 -170 -70 340\n");
		writer.close();
		// The '#' line must be skipped, since the four data rows still interpolate below.
		LambertGrid.load(file);

		// Worked example: (41, 1) is the centre of the cell spanning 0..2 E and 40..42 N, so each
		// value is the mean of the four corners. dx = (-160-170-160-170)/4 = -165, dy =
		// (-50-50-70-70)/4 = -60, and dz = (300+300+300+340)/4 = 310.
		GridShift middle = LambertGrid.getShift(41, 1);
		assertEquals(-165, middle.dx, 1e-9);
		assertEquals(-60, middle.dy, 1e-9);
		assertEquals(310, middle.dz, 1e-9);
		// On a corner, the value of that node (42 N, 2 E) comes back exactly.
		GridShift corner = LambertGrid.getShift(42, 2);
		assertEquals(340, corner.dz, 1e-9);
		// Latitude 43 lies beyond the grid, so the fixed shift is returned.
		GridShift outside = LambertGrid.getShift(43, 1);
		assertEquals(-168, outside.dx, 0);
		assertEquals(320, outside.dz, 0);
	}

	@Test
	public void badGridFileGivesFixedShift(@TempDir Path dir) throws Exception
	{
		File file = dir.resolve("grid.txt").toFile();
		FileWriter writer = new FileWriter(file);
		// The second row has a non-numeric dy, and the shift between the two rows comes back as
		// the fixed one.
		writer.write("0 40 -160 -50 300\n0 42 -160 abc 300\n");
		writer.close();
		LambertGrid.load(file);
		assertEquals(-168, LambertGrid.getShift(41, 0).dx, 0);
	}
}
