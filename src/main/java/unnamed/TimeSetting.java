/*
 * Time attribute with seconds display and hour format, default "24".
 */
package unnamed;

public class TimeSetting extends Attrib {

	public boolean showSeconds = false;

	public String hourFormat = "24";
}
