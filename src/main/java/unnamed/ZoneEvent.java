package unnamed;

import java.awt.Component;
import java.util.EventObject;

/** 
 * A <code>ZoneEvent</code> carries the indices of the zones it concerns. 
 */

public class ZoneEvent extends EventObject {

  private int[] indices;
  private int count;

  private String creditText = "~Zone DEsign System (ZDES) - Version 3.1 \nDesigned by J.Doe and R.Roe, March 1994 \nRedesigned by M. Moe, March 1997 "; 
  private String fileInfoText = "                        ~zd3set.zdf\t:  Zoning option file for...z_cgrid\t:  Output zoning system from...cgrid\t:  Input zoning system.Date of run\t: 14 Oct 99, 2:01 PM~"; 

  /** Constructs a new <code>ZoneEvent</code> object with the specified 
  * source component and indices. 
  * The indices are copied into a private array.
  * @param source the object where the event originated
  * @param indices the array of zone indices affected by this event
  */
  public ZoneEvent(Component source, int[] indices) {
    super(source);

    // A null array throws here; an empty one gives count 0 and an empty copy.
    this.count = indices.length;
    this.indices = new int[count];

    // Copying keeps later changes to the caller's array out of this event.
    System.arraycopy(indices, 0, this.indices, 0, count);

  } //ZoneEvent(Component, int[])

}
