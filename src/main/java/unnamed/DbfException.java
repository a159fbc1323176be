/*
 * Checked exception for DBF-related failures, carrying only a message.
 */
package unnamed;

public class DbfException extends ShapeException {

  public DbfException(String message) {
    super(message);
  }

}
