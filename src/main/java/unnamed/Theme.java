/*
 * Binds a Layer to its drawing settings (color scale, label format, outline, selected and
 * highlight styles) and turns every incoming notification into a StyleEvent for its
 * ThemeChangeListeners. It registers itself on its style, classifier and layer. Selections reach
 * the classifier through onClassify, and legend picks reach the legend model through onLegendEvent
 * and onLegendChange. drawSelected and drawHighlight then paint those indices over drawLayer's
 * output. The layer must be set, by constructor or setLayer, before any drawing, labelling or hit
 * test, since these call it directly.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.Vector;

public class Theme implements ThemeListener, LegendListener, ClassifyListener, RefreshListener, StyleListener, EditListener, LegendEventListener, EditChangeListener, Serializable {
  public Layer layer;
  /**
   * Defaults to a light gray ColorPicker when no scale is given.
   */
  public ColorScale style = new ColorPicker(Color.lightGray);
  public IndexFilter filter = null;
  public Attribute labelFormat = new DataSeries();
  public Attribute defaultLabel = new DataSeries();
  /**
   * fields and format together drive formatLabel; while either is null, defaultLabel is used
   * instead.
   */
  public Attribute[] fields;
  public String format;
  public LineStyle outline = new LineStyle();
  public LineStyle selectedStyle = new LineStyle(true, true, Color.red, Color.red, false);
  public LineStyle highlightStyle = new LineStyle(true, true, Color.blue, Color.blue, false);
  public ValueHolder classifier;
  /**
   * Holds ThemeChangeListener objects; fireEvent casts each element to that type.
   */
  public Vector listeners;
  public SelectionModel legend;
  public String name = "Unknown";

  /**
   * Null arguments keep the field defaults. With no outline on a ThickLineRenderer layer, the
   * outline is hidden and, if no style was passed, a black picker is used. The layer must be
   * non-null, because the theme registers itself on it.
   */
  public Theme(Layer layer, ColorScale style, String name, ValueHolder classifier, Attribute labelFormat, Attribute defaultLabel, LineStyle outline) {
    this.layer = layer;
    if ( style != null ) this.style = style;
    this.style.addListener(this);
    this.name = name;
    if ( labelFormat != null ) this.labelFormat = labelFormat;
    if ( defaultLabel != null ) this.defaultLabel = defaultLabel;
    if ( outline != null )
      this.outline = outline;
    else
    if ( layer instanceof ThickLineRenderer ) {
      this.outline.hidden = true;
      if ( style == null ) this.style = new ColorPicker(Color.black);
    }
    setClassifier(classifier);
    listeners = new Vector();
    this.layer.addStyleListener(this);
  }

  public Theme(Layer layer, ColorScale style, String name, ValueHolder classifier, Attribute labelFormat, LineStyle outline) {
    this(layer, style, name, classifier, labelFormat, null, outline);
  }

  public Theme(Layer layer, ColorScale style, String name, ValueHolder classifier, Attribute labelFormat) {
    this(layer, style, name, classifier, labelFormat, null);
  }

  /**
   * Leaves layer null, so setLayer is needed before use.
   */
  public Theme() {
    listeners = new Vector();
  }

  public Theme(Layer layer) {
    this(layer, null, "Unknown", null, null);
  }

  /**
   * Moves the theme's listener from the old scale to the new one and sets the class count by layer
   * kind: 0 for BoxLayer, 1 for ThickLineRenderer, 2 for PointLayer. It then fires type 4. The new
   * style must not be null.
   */
  public void setStyle(ColorScale style) {
    if ( this.style != null )
      this.style.removeListener(this);
    this.style = style;
    if ( layer instanceof BoxLayer ) {
      style.setClassCount(0);
      System.out.println("Set style as box");
    }
    if ( layer instanceof ThickLineRenderer ) {
      style.setClassCount(1);
      System.out.println("Set style as line");
    }
    if ( layer instanceof PointLayer ) {
      style.setClassCount(2);
      System.out.println("Set style as point");
    }
    this.style.addListener(this);
    fireEvent(4);
  }

  public void onEditChange(AppEvent e) {
    fireEvent(4);
  }

  /**
   * Listener registration follows the classifier, so only the current one calls back into this
   * theme.
   */
  public void setClassifier(ValueHolder classifier) {
    if ( this.classifier != null ) this.classifier.removeListener(this);
    this.classifier = classifier;
    if ( this.classifier != null ) this.classifier.addListener(this);
  }

  /**
   * Fires type 1 only when a different object is set; passing the same reference is silent.
   */
  public void setLabelFormat(Attribute labelFormat) {
    if ( this.labelFormat != labelFormat ) {
      this.labelFormat = labelFormat;
      fireEvent(1);
    }
  }

  public void setDefaultLabel(Attribute defaultLabel) {
    if ( this.defaultLabel != defaultLabel ) {
      this.defaultLabel = defaultLabel;
    }
  }

  // Only layers reporting type 16 are drawn.
  public void drawLayer(Graphics g, MapView view) {
    switch ( layer.getType() ) {
      case 16:
        DrawContext dc = new DrawContext(g, view, style, labelFormat, filter, outline, 1);
        layer.draw(dc);
    }
  }

  /**
   * Delegates to the layer, so it needs a non-null layer.
   */
  public Envelope getBounds() {
    return layer.getBounds();
  }

  public void highlightChanged(RefreshEvent e) {
    fireEvent(8);
  }

  public void onRefresh(ZoneEvent e) {
    fireEvent(32);
  }

  /**
   * Index 2 first pushes the label format into the scale as its data. Every index is then passed
   * on unchanged as the event type.
   */
  public void onStyleEvent(IndexEvent e) {
    if ( e.index == 2 ) {
      style.setData(labelFormat);
    }
    fireEvent(e.index);
  }

  /**
   * A selection without content resets the classifier to -1. An Editor source counts only while it
   * is editing this theme; a HitTester layer then resolves the point against the editor's view.
   * Every other case falls back to layer.indexOf.
   */
  public void onClassify(SelectionEvent e) {
    if ( classifier == null ) return;
    if ( ! e.hasSelection ) {
      classifier.setValue(-1);
      return;
    }
    int index = 0;
    if ( e.getSource() instanceof Editor ) {
      Editor source = (Editor) e.getSource();
      if ( ! source.isEditing(this) ) return;
      if ( layer instanceof HitTester ) {
        index = ((HitTester)layer).hitTest(e.selection, source.view);
        classifier.setValue(index);
        return;
      }
    }
    classifier.setValue(layer.indexOf(e.selection));
  }

  /**
   * Selects, in the legend, every feature the layer returns for the event's view envelope with
   * style 0.
   */
  public void onLegendEvent(ViewEvent e) {
    if ( legend == null ) return;
    legend.setSelected(layer.getIndices(e.view, 0));
  }

  /**
   * Toggles only the one feature under the clicked point.
   */
  public void onLegendChange(PointEvent e) {
    if ( legend == null ) return;
    legend.toggle(layer.indexOf(e.point));
  }

  public int getValueIndex(GeoPoint point) {
    return layer.indexOf(point);
  }

  /**
   * Builds a label from format: "%s" inserts the next field's label, "%S" inserts it in upper case
   * and "%%" inserts "%". Other characters are copied. Inserted parts are trimmed. For example,
   * with format "%s-%S" and fields giving "a" and "b", the label is "a-B". It returns null when a
   * code has no field left, when the code is unknown or when a field label is a single space. A
   * lone "%" at the end adds nothing.
   */
  public String formatLabel(int index) {
    if ( fields == null || format == null ) {
      if ( defaultLabel != null ) return defaultLabel.getLabel(index);
      return null;
    }
    int fieldIndex = 0;
    int fieldCount = fields.length;
    char[] formatChars = format.toCharArray();
    String label = new String("");
    String part = new String(" ");
    for ( int i = 0; i < formatChars.length; i++ ) {
      if ( formatChars[i] == '%' ) {
        i++;
        if ( i < formatChars.length ) {
          switch ( formatChars[i] ) {
            case 's':
              if ( fieldIndex < fieldCount ) {
                part = fields[fieldIndex++].getLabel(index);
              }
              break;
            case 'S':
              if ( fieldIndex < fieldCount ) {
                part = fields[fieldIndex++].getLabel(index).toUpperCase();
              }
              break;
            case '%':
              part = "%";
              break;
          }
          // part starts as a single space, so it still equals " " only if no case above replaced
          // it.
          if ( part.equals(" ") )
            return null;
          else
            label = label.concat(part.trim());
          part = " ";
        }
      }
      else
        label = label.concat(String.valueOf(formatChars, i, 1));
    }
    return label;
  }

  public String labelFor(GeoPoint point, MapView view) {
    if ( layer instanceof HitTester ) return formatLabel(((HitTester)layer).hitTest(point, view));
    return formatLabel(getValueIndex(point));
  }

  /**
   * Repaints the classifier's current value in the selected style, red by default, for type-16
   * layers.
   */
  public void drawSelected(Graphics g, MapView view) {
    switch ( layer.getType() ) {
      case 16:
        if ( classifier != null ) layer.drawStyled(g, view, classifier.value, selectedStyle);
        break;
    }
  }

  /**
   * Paints every legend-selected index in the highlight style, blue by default.
   */
  public void drawHighlight(Graphics g, MapView view) {
    switch ( layer.getType() ) {
      case 16:
        if ( legend != null ) layer.drawStyledIndexed(g, view, legend.getSelected(), highlightStyle);
        break;
    }
  }

  public void addListener(ThemeChangeListener listener) {
    listeners.addElement(listener);
  }

  /**
   * Dispatches on a copy of the list made under the theme's lock, so listeners added or removed
   * during dispatch only take effect from the next event.
   */
  private void fireEvent(int type) {
    StyleEvent thisEvent = new StyleEvent(this, type);
    Vector targets;
    synchronized ( this ) {
      targets = (Vector) listeners.clone();
    }
    for ( int i = 0; i < targets.size(); i++ ) {
      ThemeChangeListener target = (ThemeChangeListener) targets.elementAt(i);
      target.themeChanged(thisEvent);
    }
  }

  /**
   * Moves the style-listener registration to the new layer; null is accepted and leaves the theme
   * unregistered. It fires type 1.
   */
  public void setLayer(Layer layer) {
    if ( this.layer != null ) this.layer.removeStyleListener(this);
    this.layer = layer;
    if ( this.layer != null ) this.layer.addStyleListener(this);
    fireEvent(1);
  }

  public String toString() {
    return new StringBuffer()
      .append("uk.ac.leeds.ccg.geotools.Theme (")
      .append(name)
      .append(")")
      .toString();
  }
}
