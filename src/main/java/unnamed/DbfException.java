package unnamed;

public class DbfException extends ShapefileException {

  public DbfException(String message) {
    super(message);
  }

}
