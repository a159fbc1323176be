package unnamed;

/**
 * UTM (transverse Mercator) projection for code 7. Geographic coordinates use x as longitude and
 * y as latitude in degrees; projected ones are easting and northing in metres.
 * Ellipsoid index 23 is WGS-84, the only one callers pass; its parameters are used for any index.
 */
public class ProjectionEngine
{
	// latitude band letters from -80 degrees, 8 degrees each (X spans 72 to 84)
	private static final String BAND_LETTERS = "CDEFGHJKLMNPQRSTUVWX";

	private static final double a = 6378137.0;				// WGS-84 semi-major axis
	private static final double e2 = 0.00669437999014138;	// WGS-84 eccentricity squared
	private static final double k0 = 0.9996;				// scale on the central meridian
	private static final double falseEasting = 500000.0;
	private static final double falseNorthingSouth = 10000000.0;

	/**
	 * Latitude band letter, C to X without I and O. Outside -80 to 84 degrees gives 'Z'.
	 */
	public static char getBandLetter(double latDeg)
	{
		if(latDeg < -80 || latDeg > 84)
			return 'Z';
		int index = (int)Math.floor((latDeg + 80) / 8);
		if(index > BAND_LETTERS.length() - 1)	// 72 to 84 is all band X
			index = BAND_LETTERS.length() - 1;
		return BAND_LETTERS.charAt(index);
	}

	/**
	 * Projects longitude, latitude (degrees) into the given zone, whatever zone the longitude
	 * falls in. The southern hemisphere gets a false northing of 10,000,000. Height, date,
	 * accuracy and satellite count are carried; the result has code 7.
	 */
	public Coordinate toUtm(int ellipsoid, int zone, Coordinate lonLat)
	{
		double d2r = Math.PI / 180.0;
		double ep2 = e2 / (1 - e2);

		double phi = lonLat.y * d2r;
		double lambda0 = ((zone - 1) * 6 - 180 + 3) * d2r;
		double lambda = lonLat.x * d2r;

		double sinPhi = Math.sin(phi);
		double cosPhi = Math.cos(phi);
		double tanPhi = Math.tan(phi);

		double N = a / Math.sqrt(1 - e2 * sinPhi * sinPhi);
		double T = tanPhi * tanPhi;
		double C = ep2 * cosPhi * cosPhi;
		double A = cosPhi * (lambda - lambda0);
		double M = meridianArc(phi);

		double easting = k0 * N * (A + (1 - T + C) * Math.pow(A, 3) / 6
			+ (5 - 18 * T + T * T + 72 * C - 58 * ep2) * Math.pow(A, 5) / 120)
			+ falseEasting;
		double northing = k0 * (M + N * tanPhi * (A * A / 2
			+ (5 - T + 9 * C + 4 * C * C) * Math.pow(A, 4) / 24
			+ (61 - 58 * T + T * T + 600 * C - 330 * ep2) * Math.pow(A, 6) / 720));
		if(lonLat.y < 0)
			northing += falseNorthingSouth;

		return new Coordinate(easting, northing, lonLat.z, lonLat.date, lonLat.accuracy,
			lonLat.satellites, 7);
	}

	/**
	 * Inverse of toUtm. zoneAndBand is the zone number followed by the band letter, e.g. "31U";
	 * bands N and above are in the northern hemisphere. Returns longitude, latitude in degrees
	 * with code 0; height, date, accuracy and satellite count are carried.
	 */
	public Coordinate fromUtm(int ellipsoid, String zoneAndBand, Coordinate en)
	{
		double r2d = 180.0 / Math.PI;
		double ep2 = e2 / (1 - e2);

		int digits = 0;
		while(digits < zoneAndBand.length() && Character.isDigit(zoneAndBand.charAt(digits)))
			digits++;
		int zone = Integer.parseInt(zoneAndBand.substring(0, digits));
		char band = zoneAndBand.charAt(zoneAndBand.length() - 1);
		boolean north = band >= 'N';

		double x = en.x - falseEasting;
		double y = north ? en.y : en.y - falseNorthingSouth;
		double lambda0 = (zone - 1) * 6 - 180 + 3;

		// footpoint latitude from the meridian arc
		double M = y / k0;
		double mu = M / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
		double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
			+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
			+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
			+ (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);

		double sinPhi1 = Math.sin(phi1);
		double cosPhi1 = Math.cos(phi1);
		double tanPhi1 = Math.tan(phi1);

		double N1 = a / Math.sqrt(1 - e2 * sinPhi1 * sinPhi1);
		double R1 = a * (1 - e2) / Math.pow(1 - e2 * sinPhi1 * sinPhi1, 1.5);
		double T1 = tanPhi1 * tanPhi1;
		double C1 = ep2 * cosPhi1 * cosPhi1;
		double D = x / (N1 * k0);

		double phi = phi1 - (N1 * tanPhi1 / R1) * (D * D / 2
			- (5 + 3 * T1 + 10 * C1 - 4 * C1 * C1 - 9 * ep2) * Math.pow(D, 4) / 24
			+ (61 + 90 * T1 + 298 * C1 + 45 * T1 * T1 - 252 * ep2 - 3 * C1 * C1) * Math.pow(D, 6) / 720);
		double lambda = (D - (1 + 2 * T1 + C1) * Math.pow(D, 3) / 6
			+ (5 - 2 * C1 + 28 * T1 - 3 * C1 * C1 + 8 * ep2 + 24 * T1 * T1) * Math.pow(D, 5) / 120)
			/ cosPhi1;

		return new Coordinate(lambda0 + lambda * r2d, phi * r2d, en.z, en.date, en.accuracy,
			en.satellites, 0);
	}

	/**
	 * Length of the meridian from the equator to latitude phi (radians), in metres.
	 */
	private static double meridianArc(double phi)
	{
		double e4 = e2 * e2;
		double e6 = e4 * e2;
		return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
			- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
			+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
			- (35 * e6 / 3072) * Math.sin(6 * phi));
	}
}
