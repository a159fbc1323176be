/*
 * Shows a color picker in an AWT dialog with an Ok button that closes it, and the chosen color is
 * then read through getColor from the picker's preview. The owner-less constructor builds its
 * content through the overridable buildContents instead, and calls onApply before closing.
 * addNotify grows the window by its border insets once, so the size set in the constructor becomes
 * the content area. setVisible centers the dialog over its parent each time it is shown.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * AWT dialog holding a ColorSliderPanel; getColor reads the picker's preview color. Modeless unless
 * the three-argument constructor is used.
 */
public class ColorDialog extends Dialog  {
	    /**
	     * Created only by the two constructors that take a Color; it stays null after the
	     * owner-less constructor.
	     */
	    public ColorSliderPanel colorPicker;
	    /**
	     * Set by the first addNotify, so a later addNotify does not add the insets again and grow
	     * the window further.
	     */
	    public boolean laidOut = false;

	    public ColorDialog(Frame parent, Color color)
	    {
	        super(parent);

	        setLayout(new BorderLayout( 0, 0 ) );
	        // Content size; addNotify later adds the border insets, so insets of 4, 4, 23, 4 give
	        // a 178 by 129 window.
	        setSize(170, 102);
	        setVisible(false);
	        setTitle("ColorDialog");
	        colorPicker = new ColorSliderPanel(color);
	        add(colorPicker, BorderLayout.CENTER);
	        Button okButton = new Button("Ok");
	        add(okButton, BorderLayout.SOUTH);
	      
	        // Closing from the window frame disposes through onWindowClosing, which a subclass can
	        // override.
	        addWindowListener( new WindowAdapter() {
	            private final ColorDialog dialog;

	            
	            {
	                dialog = ColorDialog.this;
	            }
	            public void windowClosing(WindowEvent e)
	            {
	                if(e.getSource() == dialog)
	                    dialog.onWindowClosing(e);
	            }
	        });
	        okButton.addActionListener(new ActionListener() {
	            private final ColorDialog dialog;

	            {
	                dialog = ColorDialog.this;
	            }

	            public void actionPerformed(ActionEvent event)
	            {
	                dialog.dispose();
	            }
	        });
	    }

	    public ColorDialog(Frame parent, boolean modal, Color color)
	    {
	        this(parent, color);
	        setModal(modal);
	    }

	    /**
	     * Dialog without owner, modal, whose content is added by buildContents; OK calls onApply
	     * before closing. The picker of the other constructors is not built.
	     */
	    public ColorDialog()
	    {
	        super((Frame) null, true);

	        setLayout(new FlowLayout());
	        setTitle("ColorDialog");
	        // Runs during construction, before any field initializers of a subclass, so an
	        // override must not rely on its own initialized fields.
	        buildContents();
	        Button okButton = new Button("Ok");
	        add(okButton);

	        addWindowListener( new WindowAdapter() {
	            public void windowClosing(WindowEvent e)
	            {
	                onWindowClosing(e);
	            }
	        });
	        okButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent event)
	            {
	                // onApply runs first, while the dialog is still open.
	                onApply();
	                dispose();
	            }
	        });
	    }

	    /**
	     * Adds the content of a dialog made without owner, once, at construction.
	     */
	    public void buildContents()
	    {
	    }

	    /**
	     * Called by the owner before each show, to load the current values.
	     */
	    public void beforeShow()
	    {
	    }

	    /**
	     * Called when OK is pressed, before the dialog closes.
	     */
	    public void onApply()
	    {
	    }

	    public Color getColor()
	    {
	        return colorPicker.getColor();
	    }

	    /**
	     * 按窗口边框调整大小和组件位置
	     * @hidden
	     */
	    public void addNotify()
	    {
	        // Size is read before super.addNotify, while it still holds the content size set by
	        // the constructor or caller.
	        Dimension d = getSize();
	        super.addNotify();
	        if(laidOut) {
	            return;
	        }
	        // Insets are only known once the native peer exists, which is why this runs after
	        // super.addNotify.
	        Insets insets = getInsets();
	        setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
	        Component components[] = getComponents();
	        // Components are shifted by the top-left inset, so positions given for the content
	        // area land inside the border.
	        for(int i = 0; i < components.length; i++) {
	            Point p = components[i].getLocation();
	            p.translate(insets.left, insets.top);
	            components[i].setLocation(p);
	        }
	        laidOut = true;
	    }

	    /**
	     * 显示对话框
	     * @hidden
	     */
	    public void setVisible(boolean b)
	    {
	        if(b)
	        {
	            // Centers on the parent's bounds: a 400 by 300 parent at (100, 50) and a 178 by
	            // 129 dialog give (211, 135).
	            Rectangle parentBounds = getParent().getBounds();
	            Rectangle dialogBounds = getBounds();
	            setLocation(parentBounds.x + (parentBounds.width - dialogBounds.width) / 2, parentBounds.y + (parentBounds.height - dialogBounds.height) / 2);
	        }
	        super.setVisible(b);
	    }
	    public void onWindowClosing(WindowEvent event)
	    {
	        dispose();
	    }

	
	}
