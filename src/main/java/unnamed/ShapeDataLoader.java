/*
 * Loads a line-based geometry description and a delimited data table from two text files. The
 * geometry file holds POINT, PLINE and REGION records. It also holds DELIMITER and a
 * COLUMNS...DATA section, which set the field separator, column count and column names. readData
 * depends on those settings, so load reads the geometry file first, and malformed lines are
 * printed and skipped.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

public class ShapeDataLoader {
    
    public String geometryFile;
    public String dataFile;
    
    /**
     * Passed to String.split, so it is treated as a regular expression; a tab by default.
     */
    private String delimiter = "\t";
    /**
     * Stays -1 without a COLUMNS line, and readData then builds empty rows.
     */
    private int columnCount = -1;
    /**
     * True between a COLUMNS line and the next DATA line, while column names are collected.
     */
    private boolean readingColumns = false;
    
    /**
     * points holds only POINT coordinates; shapes holds every geometry in file order, points
     * included.
     */
    public Vector points = new Vector();
    public Vector shapes = new Vector();
    
    public Vector columnNames = new Vector();
    public Vector rows = new Vector();
    
    
    public ShapeDataLoader(String geometryFile, String dataFile) {
    	this.geometryFile = geometryFile;
    	this.dataFile = dataFile;
    }
    
    /**
     * Per-line errors are caught inside the readers, so false reflects only failures outside those
     * catches, such as a file that cannot be opened.
     */
    public boolean load() {
        try {
            readGeometry();
            readData();
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    private void readGeometry() throws Exception {
        
        BufferedReader readerGeom = new BufferedReader(new FileReader(this.geometryFile));
        String line = "";
        
        while ((line = readerGeom.readLine()) != null) {
            try {
                
                System.out.println("##### " + line);
                
                if (line.trim().equals("")) {
                	continue;
                }
                
                // Case-insensitive keyword test on the untrimmed line. The line is split on single
                // spaces, so "POINT 1.5 2.5" gives x 1.5 and y 2.5, while a doubled space leaves
                // an empty field that fails to parse, and the line is skipped.
                if (line.toUpperCase().startsWith("POINT ")) {
                    
                    String[] parts = line.split(" ");
                    
                    double x = Double.parseDouble(parts[1]);
                    double y = Double.parseDouble(parts[2]);
                    Coordinate gcP = new Coordinate(x, y);
                    
                    System.out.println("gcP: " + gcP);
                    
                    this.points.addElement(gcP);
                    this.shapes.addElement(gcP);
                    
                }
                else if (line.toUpperCase().startsWith("PLINE ")) {
                    
                    String[] parts = line.split(" ");
                    // The count follows the keyword on the same line, and that many coordinate
                    // lines follow.
                    int nbPoints = Integer.parseInt(parts[1]);
                    
                    System.out.println("nbPoints: " + nbPoints);
                    
                    PointChain chain = new PolylineChain();
                    
                    for (int i=0; i<nbPoints; i++) {
                        
                        // End of file here throws, and a bad coordinate stops the loop; either way
                        // the chain is never added, and any unread coordinate lines are then
                        // handled as ordinary lines.
                        String pointLine = readerGeom.readLine().trim();
                        String[] pointParts = pointLine.split(" ");
                        
                        double x = Double.parseDouble(pointParts[0]);
                        double y = Double.parseDouble(pointParts[1]);
                        Coordinate gcL = new Coordinate(x, y);
                        
                        System.out.println("gcL: " + gcL);
                        
                        chain.addPoint(gcL);
                        
                    }
                    
                    this.shapes.addElement(chain);
                    
                }
                else if (line.toUpperCase().startsWith("REGION")) {
                    
                    // Unlike PLINE, the point count sits on its own next line, and no space is
                    // required after the keyword.
                    String countLine = readerGeom.readLine().trim();
                    int nbPoints = Integer.parseInt(countLine);
                    
                    System.out.println("nbPoints: " + nbPoints);
                    
                    // Regions stay plain chains, which tells them apart from polylines.
                    PointChain chain = new PointChain();
                    
                    for (int i=0; i<nbPoints; i++) {
                        
                        String pointLine = readerGeom.readLine().trim();
                        String[] pointParts = pointLine.split(" ");
                        
                        double x = Double.parseDouble(pointParts[0]);
                        double y = Double.parseDouble(pointParts[1]);
                        Coordinate gcL = new Coordinate(x, y);
                        
                        System.out.println("gcL: " + gcL);
                        chain.addPoint(gcL);
                        
                    }
                    
                    this.shapes.addElement(chain);
                }
                else if (line.trim().toUpperCase().startsWith("DELIMITER ")) {
                    this.delimiter = AppUtil.extractBetween(line, "\"", "\"");
                    System.out.println("delimiter: " + this.delimiter);
                }
    
                else if (line.toUpperCase().startsWith("COLUMNS")) {
                    
                    String[] parts = line.trim().split(" ");
                    // The count comes from the second space-separated token of the trimmed line.
                    this.columnCount = Integer.parseInt(parts[1]);
                    System.out.println("columns: " + this.columnCount);
                    this.readingColumns = true;
                    
                }
                else if (line.toUpperCase().startsWith("DATA")) {
                    
                    this.readingColumns = false;
                    
                }
                else if (this.readingColumns) {
                    
                    // Keyword tests run first, so a name line starting with a keyword is not
                    // collected; a column called Database matches DATA and ends the list. Only the
                    // first token of the line is kept.
                    String[] parts = line.trim().split(" ");
                    System.out.println("=> column: " + parts[0]);
                    this.columnNames.addElement(parts[0]);
                    
                }
                
                
            }catch(Exception e) {
                e.printStackTrace();
            }
            
        } // while
        readerGeom.close();
        
    }
    
    private void readData() throws Exception {
        
        BufferedReader readerData = new BufferedReader(new FileReader(this.dataFile));
        String lineData = "";
        
        while ((lineData = readerData.readLine()) != null) {
            
            try {
            	
            	System.out.println("##### " + lineData);
                
                if (lineData.trim().equals("")) {
                	continue;
                }
                
                // Trimming also strips leading and trailing tab delimiters, so in a line starting
                // with an empty tab-separated field, the second value moves into the first column.
                // split also drops trailing empty fields.
                String[] partsData = lineData.trim().split(this.delimiter);
                
                Vector row = new Vector();
                
                // Exactly columnCount values per row: extra fields are ignored, and a missing
                // field raises an index error caught below, which pads the row with an empty
                // string.
                for (int i=0; i<this.columnCount; i++) {
                    
                    try {
                        
                        String val = partsData[i];
                        
                        // Strips one leading quote, then one trailing quote only when a leading
                        // one was present: "abc" becomes abc, while abc" is kept as it is.
                        if (val.startsWith("\"")) {
                            val = val.substring(1, val.length());
                            if (val.endsWith("\"")) {
                                val = val.substring(0, val.length()-1);
                            }
                        }
                        
                        row.addElement(val);
                        
                    }catch(Exception e) {
                        row.addElement("");
                        e.printStackTrace();
                    }
                    
                }
                
                // Every non-blank line becomes a row, a header line included.
                this.rows.addElement(row);
                
            }catch(Exception e) {
                e.printStackTrace();
            }
            
        } // while
        readerData.close();
        
    }
    
    
}
