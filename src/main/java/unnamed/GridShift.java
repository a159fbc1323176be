package unnamed;

/**
 * Geocentric translation from NTF (Clarke 1880) to WGS-84 at one place, in metres, as read from
 * the Lambert grid file. Over France it is about (-168, -60, 320).
 */
public class GridShift
{
	public double dx;
	public double dy;
	public double dz;

	public GridShift(double dx, double dy, double dz)
	{
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}
}
