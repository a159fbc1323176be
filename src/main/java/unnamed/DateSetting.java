/*
 * Date attribute adding century display and a field order, default "ymd".
 */
package unnamed;

public class DateSetting extends Attrib {
	
	public boolean showCentury = false;

	public String dateOrder = "ymd";
}
