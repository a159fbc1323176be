/*
 * Keeps an ordered list of layer entries, each holding a theme, its attributes and its source
 * file, in step with the themes on arpenter.mapView. Each change is made on the map view first and
 * then on the list. Map-view exceptions are printed and swallowed, so the list still changes even
 * when the map did not. All methods except getCount are synchronized on the queue.
 */
package unnamed;

import com.oblelor.gis.arpenter.arpenterpc.Arpenter;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class TaskQueue
{
    public Arpenter arpenter;

    public Vector tasks;

    /** Constructor */
    public TaskQueue(Arpenter arpenter)
    {
        this.arpenter = arpenter;
        tasks = new Vector();
    }

    /**
     * Adds a task to the layer queue.
     *
     * @param theme Theme to be added
     */
    public synchronized void add(Theme theme, Attribute [] attributes, File file)
    {
        // Later tasks get a lower priority
        int priority = 100 - tasks.size();

        try
        {
            // Priority is 100 minus the current count, so the first three themes added get 100, 99
            // and 98. A null theme is still queued but never reaches the map.
            if (theme != null) arpenter.mapView.addTheme(theme, priority);
        } catch (Exception e) {e.printStackTrace();}

        LayerEntry task = new LayerEntry(theme, attributes, file);
        tasks.addElement(task);
    }

    /** Removes a task at a specified position */
    public synchronized void removeAt(int index)
    {
        // An index out of range throws here, before the map view is touched.
        LayerEntry entry = (LayerEntry) tasks.elementAt(index);

        try
        {
            Theme theme = entry.theme;
            arpenter.mapView.removeTheme(theme);
        } catch (Exception e) {e.printStackTrace();}

        tasks.removeElementAt(index);
    }

    public synchronized Object get(int index)
    {
        return tasks.elementAt(index);
    }

    public synchronized void swap(int index1, int index2)
    {
        LayerEntry first = (LayerEntry) tasks.elementAt(index1);
        LayerEntry second = (LayerEntry) tasks.elementAt(index2);

        try
        {
            arpenter.mapView.swapThemes(first.theme, second.theme);
        } catch (Exception e) {e.printStackTrace();}

        // Both list slots are rewritten after the map swap; equal indexes leave the list
        // unchanged.
        tasks.setElementAt(first, index2);
        tasks.setElementAt(second, index1);
    }

    public int getCount()
    {
        return tasks.size();
    }

    public synchronized Attribute [] getAttributes(Theme theme)
    {
        Enumeration e = tasks.elements();
        while(e.hasMoreElements())
        {
            LayerEntry entry = (LayerEntry) e.nextElement();
            // Themes are matched by identity (==), not equals, and the first match wins. A null
            // argument matches an entry queued with a null theme.
            if(entry.theme == theme) return entry.styles;
        }
        return null;
    }

    public synchronized void clearAll()
    {
        // The themes are copied to an array first, so removing them inside the loop does not
        // disturb the walk. Every theme the map view holds is removed, whether or not it came from
        // this queue, and failures are ignored silently.
        Object[] mapThemes = arpenter.mapView.getThemes().toArray();

        // remove everything in the tree from the map
        for(int i=0; i<mapThemes.length; i++)
        {
            try
            {
                arpenter.mapView.removeTheme((Theme) mapThemes[i]);
            }
            catch(Exception e)
            {
            }
        }

        // remove everything from the task queue
        tasks.removeAllElements();
    }
    
}
