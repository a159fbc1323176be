package unnamed;

/**
 * One attribute column: a value or a text label per shape id.
 */
public interface Attribute {
  public String getName();

  public double getValue(int id);

  public String getLabel(int id);

  public int count();
}
