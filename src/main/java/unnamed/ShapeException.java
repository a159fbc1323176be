/*
 * Checked exception for shape and DBF errors, carrying only a message.
 */
package unnamed;

public class ShapeException extends Exception {

  public ShapeException(String msg) {
    super(msg);
  }
}
