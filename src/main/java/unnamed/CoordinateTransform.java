package unnamed;

/**
 * Converts between projected and unprojected coordinates.
 */
public interface CoordinateTransform
{
  /**
   * MapView keeps its viewport unprojected and projects it for callers.
   */
  public double[] unproject(double x, double y);

  public double[] project(double x, double y);

  public Envelope unprojectRect(Envelope rectangle);

  public Envelope projectRect(Envelope rectangle);

}
