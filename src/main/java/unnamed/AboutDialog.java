/*
 * Shows a modal about box with two tabs: one holds a splash image and a version line, the other an
 * HTML page of contact details and library credits built by buildHtml. The constructor calls
 * buildUi, which packs, centres and shows the dialog. Because the dialog is modal, that final
 * setVisible call blocks, so the constructor returns only once the user closes the box. Links
 * activated in the HTML tab open in the system browser through BrowserLauncher.
 */
package unnamed;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class AboutDialog extends JDialog implements ActionListener
{
	public AboutDialog(Frame parent)
	{
		// Passing true makes the dialog modal, which is why buildUi's closing setVisible call does
		// not return until the dialog is closed.
		super(parent, "ArpentGIS-PC", true);
		buildUi();
	}

	public void buildUi()
	{
		setResizable(false);

		JTabbedPane tabbedPane = new JTabbedPane();

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(1, 1));

		tabbedPane.addTab("ArpentGIS-PC", panel);

		// The image path is relative, so it is resolved against the working directory; if the file
		// is not there, the label shows no picture.
		JLabel logo = new JLabel(new ImageIcon("images/splash.gif"));
		panel.add(logo, BorderLayout.CENTER);

		JLabel version = new JLabel("Version 4.0.20080901-1", JLabel.CENTER);
		version.setFont(new Font("Tahoma", Font.PLAIN, 10));
		panel.add(version, BorderLayout.SOUTH);

		panel = new JPanel();
		panel.setLayout(new BorderLayout());

		tabbedPane.addTab("Copyrights", panel);

		JEditorPane editorPane = new JEditorPane("text/html", buildHtml());
		editorPane.setEditable(false);

		editorPane.addHyperlinkListener(new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				// Only ACTIVATED events act on a link; the entered and exited events that come
				// with mouse hover fall through and are ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					JEditorPane pane = (JEditorPane) e.getSource();
					// Frame events go back to the HTML document, so the target frame loads in
					// place; every other activated link is sent to the external browser.
					if (e instanceof HTMLFrameHyperlinkEvent)
					{
						HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
						HTMLDocument doc = (HTMLDocument) pane.getDocument();
						doc.processHTMLFrameHyperlinkEvent(evt);
					}
					else
					{
						try
						{
							BrowserLauncher.openURL(e.getURL().toString());
						}
						catch (Throwable t)
						{
							// Any failure to launch the browser is printed and swallowed,
							// including a link with no URL, so the dialog stays open and usable.
							t.printStackTrace();
						}
					}
				}
			}
		});

		// The tiny fixed sizes keep the long HTML from setting the tab pane's preferred size, so
		// pack sizes the dialog from the logo tab and the text scrolls inside it.
		editorPane.setPreferredSize(new Dimension(50, 50));
		editorPane.setMaximumSize(new Dimension(50, 50));
		editorPane.setMinimumSize(new Dimension(50, 50));

		JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.getViewport().setViewSize(new Dimension(50, 50));
		panel.add(scrollPane, BorderLayout.CENTER);

		// Putting the caret and an empty selection at position 0 keeps the scroll pane showing the
		// top of the text rather than wherever loading left the caret.
		editorPane.moveCaretPosition(0);
		editorPane.setSelectionStart(0);
		editorPane.setSelectionEnd(0);

		pack();
		AppUtil.centerWindow(this);
		setVisible(true);
	}

	private String buildHtml()
	{
		// The outer font tag opened here is closed only by the last line, so any new content must
		// be appended before that line.
		String html = "<html><font face=\"Tahoma, sans-serif\" size=\"-1\">";

		html += "<font size=4><b>ArpentGIS-PC</b></font>";
		html += "<font size=-2><br>Version 4.0";
		html += "<br>Copyrights 2003-2008 Sample Devices</font>";
		html += "<br><a href=\"http://www.product-site.example\">http://www.product-site.example</a>";
		html += "<br>Email : infos@product-site.example";
		html += "<br>Support : support@product-site.example";

		html += "<br>";
		html += "<br><b>Sample Devices</b>";
		html += "<br>1 rue de l'Exemple";
		html += "<br>BP 00 - 00000 Exempleville";
		html += "<br>Hot-Line : 00 00 00 00 00";
		html += "<br>Email : gps@vendor.example";
		html += "<br><a href=\"http://www.vendor.example\">http://www.vendor.example</a>";

		html += "<br>";
		html += "<font face=\"Tahoma, sans-serif\" size=\"-2\">";
		html += "<br>Utilise la librairie GeoTools :";
		html += "<br>http://www.geotools.org";
		html += "<br>Utilise le \"Metouia Look And Feel\" :";
		html += "<br>http://mlf.sourceforge.net/";
		html += "<br>Utilise le \"Kunststoff Look And Feel\" :";
		html += "<br>http://www.incors.org/";
		html += "<br>Utilise le \"JGoodies Plastic Look And Feel\" :";
		html += "<br>https://looks.dev.java.net/";
		html += "<br>Utilise des composants \"L2FProd\" :";
		html += "<br>http://common.l2fprod.com/";

		// The Java version and vendor are read from system properties on each call, so they
		// describe the runtime actually running the program.
		html += "<br><br>Java version " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") +")";
		html += "</font>";

		html += "<br>";
		html += "</font></html>";

		return html;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("ok"))
		{
		}
	}
}
