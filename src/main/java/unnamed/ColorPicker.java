/*
 * Single-color scale with a no-data exception, plus the editing UI around it. Each constructor
 * builds a ColorDialog subclass. Before showing, that dialog loads its swatch from the picker's
 * color, and on apply it writes the swatch color back through setColor. getPanel lazily creates
 * one legend panel and hooks a double-click that positions, prepares, packs and shows the dialog,
 * then refreshes the panel.
 */
package unnamed;

import java.awt.Color;
import java.awt.Label;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A color scale that gives every value one color, except the no-data value,
 * which gets the no-data color. Double-clicking the legend panel opens a
 * dialog to change the color.
 */

public class ColorPicker extends ColorPickerBase {
    
    /**
     * Shared with the dialog: read in beforeShow, replaced in onApply.
     */
    public Color color;
    public String name;
    
    public ColorPicker(Color color, String name) {
        this.color = color;
        this.name = name;
        // Any failure while building the dialog is only printed, and the dialog field is then not
        // assigned by this constructor.
        try {
            this.dialog = new ColorDialog() {
                
                public ColorSliderPanel swatch;
                private final ColorPicker owner;
                
                { this.owner = ColorPicker.this; }
                
                // Relies on buildContents having already created the swatch; copies the current
                // picker color into it so the dialog opens showing that color.
                public void beforeShow() {
                    super.beforeShow();
                    this.swatch.setColor(owner.color);
                }
                
                public void onApply() {
                    super.onApply();
                    System.out.println("MoSh>Setting new Colors");
                    // Goes through setColor without the silent flag, so the legend panel is
                    // refreshed.
                    owner.setColor(this.swatch.getColor());
                }
                
                public void buildContents() {
                    super.buildContents();
                    add(new Label("Color"));
                    // The gray start color is overwritten by beforeShow before each display.
                    this.swatch = new ColorSliderPanel(Color.gray);
                    add(this.swatch);
                }
                
            };
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        
    }
    
    public ColorPicker(Color color) {
        this(color, "no name");
    }
    
    /**
     * Leaves name null, so the legend panel created by getPanel receives a null name, unlike the
     * one-argument form, which passes a fixed placeholder.
     */
    public ColorPicker() {
        this.color = Color.gray;
        this.dialog = new ColorDialog() {
            
            public ColorSliderPanel swatch;
            private final ColorPicker owner;
            
            { this.owner = ColorPicker.this; }
            
            public void beforeShow() {
                super.beforeShow();
                this.swatch.setColor(owner.color);
            }
            
            public void onApply() {
                super.onApply();
                System.out.println("MoSh>Setting new Colors");
                owner.setColor(this.swatch.getColor());
            }
            
            public void buildContents() {
                super.buildContents();
                add(new Label("Color"));
                this.swatch = new ColorSliderPanel(Color.gray);
                add(this.swatch);
            }
        };
    }
    
    public ModelPanel getPanel() {
        // Created once; later calls return the same panel, so the mouse listener is attached only
        // once.
        if (this.panel == null) {
            this.panel = new LegendPanel(this, this.name);
            this.panel.addMouseListener(new MouseAdapter() {
                
                private final ColorPickerBase picker;
                
                { picker = ColorPicker.this; }
                
                public void mouseClicked(MouseEvent ev) {
                    if (ev.getClickCount() == 2) {
                        // Order matters: beforeShow loads the swatch, pack sizes the dialog to its
                        // contents, then show displays it at the click point; refreshPanel runs
                        // after show returns.
                        this.picker.dialog.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
                        this.picker.dialog.beforeShow();
                        this.picker.dialog.pack();
                        this.picker.dialog.show();
                        this.picker.refreshPanel();
                    }
                }
            });
        }
        return this.panel;
    }
    
    public Color colorAt(double val) {
        // Exact equality test: only values identical to noDataValue get the no-data color; every
        // other value, NaN included, gets the single color.
        if (val == this.noDataValue) {
            return this.noDataColor;
        }
        return this.color;
    }
    
    public void setColor(Color color) {
        setColor(color, false);
    }
    
    /**
     * A silent update stores the color without redrawing the legend.
     */
    public void setColor(Color color, boolean silent) {
        this.color = color;
        if (!silent) {
            refreshPanel();
        }
    }
    
    public double[] getRange() {
        // Fixed range, independent of any data, since every value maps to the same color.
        return new double[] {0, 1};
    }
    
}
