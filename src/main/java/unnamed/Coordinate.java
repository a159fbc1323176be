package unnamed;

import java.util.Date;

/**
 * A position with its height and, for GPS fixes, the time, accuracy, satellite count and the
 * projection code it is expressed in (0 = WGS-84 degrees, x = longitude, y = latitude).
 */
public class Coordinate {
  public double x;
  public double y;
  public double z;
  public Date date;
  public double accuracy;
  public int satellites;
  public int code;

  public Coordinate(double x, double y) {
    this(x, y, 0);
  }

  public Coordinate(double x, double y, double z) {
    this(x, y, z, null);
  }

  public Coordinate(double x, double y, double z, Date date) {
    this(x, y, z, date, 0, 0, 0);
  }

  public Coordinate(double x, double y, double z, Date date, double accuracy, int satellites, int code) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.date = date;
    this.accuracy = accuracy;
    this.satellites = satellites;
    this.code = code;
  }
}
