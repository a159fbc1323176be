package unnamed;

/**
 * Choice made before a shapefile is read: true skips the M values of Z and M records.
 */
public class ShapeChoiceSettings {
  public static boolean ignoreM = false;
}
