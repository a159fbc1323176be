/*
 * Decides by integer index whether an item is accepted; implementations must also provide clone.
 */
package unnamed;

public interface IndexFilter
{
    boolean accepts(final int index);
    
    Object clone();
}
