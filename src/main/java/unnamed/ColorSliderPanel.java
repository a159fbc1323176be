/*
 * Lets the user pick a color with three vertical scrollbars for red, green and blue, next to a
 * preview panel whose background is the current color. Slider positions are inverted, so value v
 * gives channel 255 - v. Each slider change rebuilds the preview color from all three sliders, and
 * getColor returns that color.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

public class ColorSliderPanel extends Panel
    implements AdjustmentListener
{
	
	public Panel previewPanel;
	public Scrollbar sliders[];

    public ColorSliderPanel() {
        this(Color.blue);
    }

    public ColorSliderPanel(Color color)
    {
        setLayout(new GridLayout(1, 2));
        previewPanel = new Panel();
        previewPanel.setBackground(color);
        Container slidersPanel = new Panel();
        slidersPanel.setLayout(new GridLayout(1, 3));
        sliders = new Scrollbar[3];
        for(int i = 0; i < 3; i++)
        {
            // Orientation 1 is vertical; with maximum 265 and visible amount 10 the value runs
            // from 0 to 255, one step per channel level.
            sliders[i] = new Scrollbar(1, 0, 10, 0, 265);
            sliders[i].addAdjustmentListener(this);
            slidersPanel.add(sliders[i]);
        }

        sliders[0].setBackground(Color.red);
        sliders[0].setValue(255 - color.getRed());
        sliders[1].setBackground(Color.green);
        sliders[1].setValue(255 - color.getGreen());
        sliders[2].setBackground(Color.blue);
        sliders[2].setValue(255 - color.getBlue());
        add(slidersPanel);
        add(previewPanel);
    }

    public Color getColor()
    {
        return previewPanel.getBackground();
    }

    /**
     * Shows the colour and moves the sliders to it, inverted as in the constructor.
     */
    public void setColor(Color color)
    {
        previewPanel.setBackground(color);
        sliders[0].setValue(255 - color.getRed());
        sliders[1].setValue(255 - color.getGreen());
        sliders[2].setValue(255 - color.getBlue());
    }

    /**
     * @hidden
     */
    public void adjustmentValueChanged(AdjustmentEvent adjustmentevent)
    {
        // A slider at value 0, the top, gives full intensity: values 55, 255, 0 give the color
        // (200, 0, 255).
        Color color = new Color(255 - sliders[0].getValue(), 255 - sliders[1].getValue(), 255 - sliders[2].getValue());
        previewPanel.setBackground(color);
    }


	
}
