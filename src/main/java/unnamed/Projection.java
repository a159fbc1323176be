/*
 * Converts coordinates between WGS-84 longitude and latitude in degrees (x = longitude, y =
 * latitude, z = height) and the projected systems named in getName, chosen by an integer code.
 * convert always goes through WGS-84: unproject turns the source into degrees, then project turns
 * that into the target. Lambert codes are computed here in steps: earth-centred XYZ, a datum shift
 * onto the Clarke 1880 ellipsoid (or GRS 80 without a shift for code 6), then a Lambert conformal
 * conic cone. Code 7 is handed to ProjectionEngine, and project stores the latitude band letter in
 * the Projection object for a later unproject to read.
 */
package unnamed;

public class Projection
{
	public int precision = 31;
	/**
	 * unproject uses this band for UTM. It stays 'T' until project has run on this same object.
	 */
	public char bandLetter = 'T';
	
	public int code;
	public int zone;


	public Projection(int code) { this.code = code; }
	public Projection(int code, int zone) { this.code = code; this.zone = zone; }

	public String getName()
	{
		switch(code)
		{
		case   0: return "WGS-84";
		case   1: return "Lambert I";
		case   2: return "Lambert II";
		case   3: return "Lambert II étendu";
		case   4: return "Lambert III";
		case   5: return "Lambert IV";
		case   6: return "Lambert 93";
		// Only the UTM name includes the zone: code 7 with zone 31 gives "UTM31-WGS84". Codes not
		// listed give "Unknown".
		case   7: return "UTM" + zone + "-WGS84";
		case  11: return "Lambert I Grille";
		case  12: return "Lambert II Grille";
		case  13: return "Lambert II étendu Grille";
		case  14: return "Lambert III Grille";
		case  21: return "Lambert I Carto";
		case  24: return "Lambert III Carto";
		case  25: return "Lambert IV Carto";
		case  31: return "Lambert I Carto Grille";
		case  34: return "Lambert III Carto Grille";
		}
		return "Unknown";
	}

	public static Coordinate convert(Coordinate coord, Projection from, Projection to)
		{ return project(unproject(coord, from), to); }

	public static Coordinate project(Coordinate coord, Projection projection)
	{
		// nothing to do
		if(projection.code == 0 || coord == null)
			return coord;

		// use projectByCode
		if(
			(projection.code >= 1 && projection.code <= 6) ||
			projection.code == 21 || projection.code == 24 || projection.code == 25 ||
			(projection.code >= 11 && projection.code <= 14) ||
			projection.code == 31 || projection.code == 34
		)
		{
			// Codes between these ranges, such as 22, fail this test and end at the null return
			// below.
			return projectByCode(coord, projection.code);
		}
		else if(projection.code == 7) // UTM
		{
			ProjectionEngine utmEngine = new ProjectionEngine();
			// Written into the caller's Projection so that a later unproject on the same object
			// rebuilds the full zone-plus-band string.
			projection.bandLetter = ProjectionEngine.getBandLetter(coord.y);
			return utmEngine.toUtm(23, projection.zone, coord);
		}

		return null; // unknown
	}

	/**
	 * Unlike project, this does not check coord for null; for Lambert codes, unprojectByCode
	 * returns null for it.
	 */
	public static Coordinate unproject(Coordinate coord, Projection projection)
	{
		// nothing to do
		if(projection.code == 0)
			return coord;

		// use unprojectByCode
		if(
			(projection.code >= 1 && projection.code <= 6) ||
			projection.code == 21 || projection.code == 24 || projection.code == 25 ||
			(projection.code >= 11 && projection.code <= 14) ||
			projection.code == 31 || projection.code == 34
		)
		{
			return unprojectByCode(coord, projection.code);
		}
		else if(projection.code == 7) // UTM
		{
			ProjectionEngine utmEngine = new ProjectionEngine();
			// Zone 31 with band 'T' becomes the string "31T".
			return utmEngine.fromUtm(23, projection.zone + "" + projection.bandLetter, coord);
		}

		return null; // unknown
	}

	public static Coordinate projectByCode(Coordinate wgs, int code)
	{
		if(wgs == null)
			return null;

		// Converts degrees to radians; x is read as longitude and y as latitude.
		double d2r = 0.0174532925199433;
	
		double lambda = wgs.x * d2r;
		double phi = wgs.y * d2r;
		double h = wgs.z;
	
		// WGS-84 -> ECEF=XYZ -> shift -> ECEF Clarke 1880 -> lambert
	
		double a = 6378137.0;				// WGS-84 semi-major axis
		double e2 = 0.00669437999014138;	// WGS-84 eccentricity squared
		// N is the prime-vertical radius. At phi = 0 it equals a, so longitude 0, latitude 0 and
		// height 0 map to X = 6378137, Y = 0, Z = 0.
		double N = a / Math.sqrt(1-e2*Math.pow(Math.sin(phi),2));
	
		// cartesian X Y Z
		double X = (N+h) * Math.cos(phi) * Math.cos(lambda);
		double Y = (N+h) * Math.cos(phi) * Math.sin(lambda);
		double Z = (N*(1-e2) + h) * Math.sin(phi);
	
		if( (code >= 1 && code <= 5) || (code >= 21 && code <= 25) ||
			(code >= 11 && code <= 14) || (code >= 31 && code <= 34) )
		{		
			// Non-grid codes apply one fixed translation everywhere, while grid codes look up a
			// translation by position. The shift is subtracted here and added back in
			// unprojectByCode.
			if((code >= 1 && code <= 5) || (code >= 21 && code <= 25))
			{
				// transform with known shift
				X += 168;
				Y += 60;
				Z -= 320;
			}
			else if( (code >= 11 && code <= 14) || (code >= 31 && code <= 34) )
			{
				// transform with shift lookup
				GridShift shift = LambertGrid.getShift(wgs.y, wgs.x);
				X += -shift.dx;
				Y += -shift.dy;
				Z -= shift.dz;
			}
		
			// now in Clarke 1880
			a = 6378249.2;				// Clarke 1880 semi-major
			e2 = 0.00680348764629994;	// Clarke 1880 eccentricity squared
		
			// ECEF to geodetic coordinates on Clarke 1880
			double p = Math.sqrt(X*X + Y*Y);
			// This is the half-angle form of atan2(Y, X), which gives the longitude in radians
			// between -pi and pi.
			lambda = 2 * Math.atan(Y/(X+p));
	
			phi = 0.0;
		
			int i;
			double Q = 1.0;
			// Fixed-point iteration for latitude. It starts from phi = 0 and stops once a step
			// changes phi by no more than 1e-10 radians. N is recomputed from each new phi, and
			// the height formula uses the last N.
			for(i = 0; Math.abs(Q) > 1.0e-10; i++)
			{
				N = a / Math.sqrt(1 - e2 * Math.pow(Math.sin(phi), 2));
				double new_phi = Math.atan( (Z + N * e2 * Math.sin(phi)) / p );
				Q = new_phi - phi;
				phi = new_phi;
			}
			h = p * Math.cos(phi) + Z * Math.sin(phi) - Math.pow(a, 2) / N;

			// projection constants for different standards
			double lambda0 = 2.337229166666667 * d2r;
			double c = 0;
			double n = 0;
			double xs = 0;
			double ys = 0;
			switch(code)
			{
			case 4:
			case 14:
			case 24:
			case 34: // Lamb III
				c = 11947992.52;
				n = 0.6959127966;
				xs = 600000;
				ys = 6791905.085;
				// Carto codes only raise the false northing. Code 24 uses ys = 6791905.085 +
				// 3000000 = 9791905.085; code 21 adds 1000000 and code 25 adds 4000000.
				if(code == 24 || code == 34) // Lamb III carto
					ys += 3000000;
				break;
			case 2:
			case 12: // Lamb II
				c = 11745793.390;
				n = 0.7289686274;
				xs = 600000;
				ys = 6199695.768;
				break;
			case 3:
			case 13: // Lamb II étendu
				c = 11745793.390;
				n = 0.7289686274;
				xs = 600000;
				// Uses the same cone as Lambert II, with ys 2000000 higher.
				ys = 8199695.768;
				break;
			case 5:
			case 25: // Lamb IV
				c = 12136281.990;
				n = 0.6712679322;
				xs = 234.358;
				ys = 7239161.542;
				if(code == 25) // Lamb IV carto
					ys += 4000000;
				break;
			case 1:
			case 11:
			case 21:
			case 31: // Lamb I
				c = 11603796.980;
				n = 0.7604059656;
				xs = 600000;
				ys = 5657616.674;
				if(code == 21 || code == 31) // Lamb I carto
					ys += 1000000;
				break;
			}

			// e is the square root of the Clarke 1880 e2 above, because the isometric-latitude
			// formula needs the eccentricity itself.
			double e = 0.082483256763418;
			double sinPhi = Math.sin(phi);

			// cone radius from the isometric latitude
			double R = c * Math.exp(-n * (0.5 * Math.log((1 + sinPhi) / (1 - sinPhi))
				- e / 2 * Math.log((1 + e * sinPhi) / (1 - e * sinPhi))));
			// On the central meridian gamma is 0, so X comes out exactly xs and Y is ys - R.
			double gamma = n * (lambda - lambda0);

			X = xs + R * Math.sin(gamma);
			Y = ys - R * Math.cos(gamma);
		}
		else if( code == 6 ) // Lamb 93
		{
			// projection constants
			double lambda0 = 3 * d2r;
			double c = 11754255.426;
			double n = 0.725607765;
			double xs = 700000;
			double ys = 12655612.050;

			X += 0.0;
			Y += 0.0;
			Z += 0.0;
		
			// Lambert 93 reads the XYZ directly on GRS 80 with no datum shift, unlike the Clarke
			// branch.
			a = 6378137.0;				// GRS 80 semi-major axis
			e2 = 0.0066943800229007;	// GRS 80 eccentricity squared
	
			double p = Math.sqrt(X*X + Y*Y);
			lambda = 2 * Math.atan(Y/(X+p));
		
			phi = 0.0;
			double Q = 1.0;
			int i;
			for(i = 0; Math.abs(Q) > 1.0e-10; i++)
			{
				N = a / Math.sqrt(1 - e2 * Math.pow(Math.sin(phi), 2));
				double new_phi = Math.atan( (Z + N * e2 * Math.sin(phi)) / p );
				Q = new_phi - phi;
				phi = new_phi;
			}
			h = p * Math.cos(phi) + Z * Math.sin(phi) - Math.pow(a, 2) / N;

			double e = 0.0818191910428152;
			double sinPhi = Math.sin(phi);

			// cone radius from the isometric latitude
			double R = c * Math.exp(-n * (0.5 * Math.log((1 + sinPhi) / (1 - sinPhi))
				- e / 2 * Math.log((1 + e * sinPhi) / (1 - e * sinPhi))));
			double gamma = n * (lambda - lambda0);

			X = xs + R * Math.sin(gamma);
			Y = ys - R * Math.cos(gamma);
		}
	
		// The result carries the ellipsoidal height from the last step and the projection code.
		// Date, accuracy and satellites are copied over from the input.
		return new Coordinate(X,Y,h,wgs.date,wgs.accuracy,wgs.satellites,code);
	}

	public static Coordinate unprojectByCode(Coordinate proj, int code)
	{
		if(proj == null)
			return null;

		double a = 0;
		
		double pi = 3.14159265358979;
		double d2r = 0.0174532925199433;
		double r2d = 57.2957795130823;

		double X = proj.x;
		double Y = proj.y;
		double h = proj.z;
		double Z;

		// lambert -> geodetic -> ECEF -> WGS-84

		if(code != 6) // common lambert
		{
			double phi = 0.0;
			double lambda = 0.0;
			// projection constants for different standards
			double lambda0 = 2.337229166666667 * d2r;
			double c = 0;
			double n = 0;
			double xs = 0;
			double ys = 0;
			double e = 0.082483256763418;
		
			switch(code)
			{
			case 4:
			case 14:
			case 24:
			case 34: // Lamb III
				c = 11947992.52;
				n = 0.6959127966;
				xs = 600000;
				ys = 6791905.085;
				if(code == 24 || code == 34) // Lamb III carto
					ys += 3000000;
				break;
			case 2:
			case 12: // Lamb II
				c = 11745793.390;
				n = 0.7289686274;
				xs = 600000;
				ys = 6199695.768;
				break;
			case 3:
			case 13: // Lamb II étendu
				c = 11745793.390;
				n = 0.7289686274;
				xs = 600000;
				ys = 8199695.768;
				break;
			case 5:
			case 25: // Lamb IV
				c = 12136281.990;
				n = 0.6712679322;
				xs = 234.358;
				ys = 7239161.542;
				if(code == 25) // Lamb IV carto
					ys += 4000000;
				break;
			case 1:
			case 11:
			case 21:
			case 31: // Lamb I
				c = 11603796.980;
				n = 0.7604059656;
				xs = 600000;
				ys = 5657616.674;
				if(code == 21 || code == 31) // Lamb I carto
					ys += 1000000;
				break;
			}	

			// Inverse of the cone. r is the distance from the pole point (xs, ys) and gamma is the
			// angle from the central meridian, which undoes X = xs + R sin(gamma), Y = ys - R
			// cos(gamma).
			double r = Math.sqrt(Math.pow(X - xs, 2) + Math.pow(Y-ys, 2));
			double gamma = Math.atan( (X - xs)/(ys - Y) );
		
			lambda = lambda0 + gamma/n;
		
			// isometric latitude
			double L = -Math.log(Math.abs(r / c))/n;
		
			// L comes from r = c * exp(-n * L). The first guess is the spherical latitude for that
			// isometric latitude, and the loop then adds the eccentricity term until a step
			// changes phi by no more than 1e-10 radians.
			phi = 2 * Math.atan(Math.exp(L)) - pi/2;
			int i;
			double Q;
			for(i = 0, Q = 1.0; Math.abs(Q) > 1.0e-10; i++) 
			{
				double new_phi = 2 * Math.atan( Math.pow((1 + e * Math.sin(phi)) / (1 - e * Math.sin(phi)), e/2) * Math.exp(L)) - pi/2;
				Q = new_phi - phi;
				phi = new_phi;
			}
			
			// put spheroid to X Y Z
			a = 6378249.2;					// Clarke 1880 semi-major
			double e2 = 0.00680348764629994;	// Clarke 1880 eccentricity squared
		
			double N = a / Math.sqrt(1-e2*Math.pow(Math.sin(phi),2));

			double X2 = (N+h) * Math.cos(phi) * Math.cos(lambda);
			double Y2 = (N+h) * Math.cos(phi) * Math.sin(lambda);
			double Z2 = (N*(1-e2) + h) * Math.sin(phi);
		
			// fixed shift to WGS-84; the grid codes take the grid's shift at the point, as
			// projectByCode does
			GridShift shift = new GridShift(-168, -60, 320);
			if((code >= 11 && code <= 14) || (code >= 31 && code <= 34))
				shift = LambertGrid.getShift(phi * r2d, lambda * r2d);
			X = X2 + shift.dx;
			Y = Y2 + shift.dy;
			Z = Z2 + shift.dz;
		}
		else // special lambert 93
		{
			// projection constants
			double lambda0 = 3 * d2r;
			double c = 11754255.426;
			double n = 0.725607765;
			double xs = 700000;
			double ys = 12655612.050;
			double e = 0.0818191910428152;
		
			double r = Math.sqrt(Math.pow(X - xs, 2) + Math.pow(Y - ys, 2));
			double gamma = Math.atan( (X - xs) / (ys - Y) );
		
			double lambda = lambda0 + gamma/n;
		
			// isometric latitude
			double L = -Math.log(Math.abs(r / c)) / n;
		
			double phi = 2 * Math.atan(Math.exp(L)) - pi/2;
			int i;
			double Q;
			for(i = 0, Q = 1.0; Math.abs(Q) > 1.0e-10; i++) 
			{
				double new_phi = 2 * Math.atan( Math.pow((1 + e * Math.sin(phi)) 
					/ (1 - e * Math.sin(phi)), e/2) * Math.exp(L)) - pi/2;
				Q = new_phi - phi;
				phi = new_phi;
			}
			
			// put spheroid to X Y Z
			a = 6378137.0;					// GRS 80 semi-major axis
			double e2 = 0.0066943800229007;	// GRS 80 eccentricity squared
		
			double N = a / Math.sqrt(1-e2*Math.pow(Math.sin(phi),2));

			X = (N+h) * Math.cos(phi) * Math.cos(lambda);
			Y = (N+h) * Math.cos(phi) * Math.sin(lambda);
			Z = (N*(1-e2) + h) * Math.sin(phi);
			
			X += 0.0;
			Y += 0.0;
			Z += 0.0;
		}

		// now have ECEF WGS-84 XYZ, so calculate WGS-84 lat-lon (in degrees)
		a = 6378137.0;					// WGS-84 semi-major
		double e2 = 0.00669437999014138;	// WGS-84 eccentricity squared
	
		// Uses the same ECEF-to-geodetic iteration as projectByCode, now on WGS-84, and then
		// converts the result to degrees.
		double p = Math.sqrt(X*X + Y*Y);
		double lambda = 2 * Math.atan(Y/(X+p));
		double phi = 0.0;
	
		int i;
		double Q;
		double N = 0.0;
		for(i = 0, Q = 1.0; Math.abs(Q) > 1.0e-10; i++)
		{
			N = a / Math.sqrt(1 - e2 * Math.pow(Math.sin(phi), 2));
			double new_phi = Math.atan( (Z + N * e2 * Math.sin(phi)) / p );
			Q = new_phi - phi;
			phi = new_phi;
		}

		h = p * Math.cos(phi) + Z * Math.sin(phi) - Math.pow(a, 2) / N;
		
		lambda *= r2d;
		phi *= r2d;
	
		// Code 0 marks the result as WGS-84 degrees, with x = longitude and y = latitude.
		return new Coordinate(lambda,phi,h,proj.date,proj.accuracy,proj.satellites,0);
	}

}
