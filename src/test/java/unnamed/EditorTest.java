package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The viewer rules the map commands rest on: zooming keeps the centre and always tells the view's
 * listeners ("zoomIn", "zoomOut" and the refresh nudges), and a click reaches the tool, the click
 * listeners and the themes (object info, digitizing, highlight). Runs headless: the editor is
 * never shown, and its tools draw into an image.
 */
public class EditorTest
{
	private static Editor editor()
	{
		Editor editor = new Editor()
		{
			private final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);

			public Graphics getGraphics()
			{
				return image.getGraphics();
			}
		};
		editor.setSize(400, 300);
		editor.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		return editor;
	}

	private static void mouse(Editor editor, int id, int x, int y)
	{
		int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		editor.dispatchEvent(new MouseEvent(editor, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void zoomKeepsTheCentreAndAlwaysNotifies()
	{
		Editor editor = editor();
		editor.view.setViewport(new Envelope(1000, 5000, 400, 300));
		final int[] events = { 0 };
		editor.view.addListener(new SelectionListener()
		{
			public void onSelect(ScaleEvent e)
			{
				events[0]++;
			}
		});

		editor.setScale(editor.getScale() * 2);
		Envelope zoomed = editor.view.getViewport();
		assertEquals(1200, zoomed.x + zoomed.width / 2, 1e-6);
		assertEquals(5150, zoomed.y + zoomed.height / 2, 1e-6);
		assertEquals(200, zoomed.width, 1e-6);

		editor.setScale(editor.getScale());
		assertEquals(2, events[0]);
		assertEquals(200, editor.view.getViewport().width, 1e-6);
	}

	@Test
	public void dragRectToolStaysInsideTheDataUnlessUnrestricted()
	{
		Editor editor = editor();
		editor.view.setViewport(new Envelope(1000, 5000, 400, 300));
		editor.envelope = new Envelope(0, 4000, 2000, 2000);
		DragRectTool tool = new DragRectTool();
		tool.attach(editor);

		// restricted by default: a drag inside the data moves the view
		editor.state.startPosition = new double[] { 1100, 5100 };
		editor.state.endPosition = new double[] { 1000, 5000 };
		tool.onDrag();
		assertEquals(1100, editor.view.getViewport().x, 1e-6);
		assertEquals(5100, editor.view.getViewport().y, 1e-6);

		// one past the data's edge is refused
		editor.state.endPosition = new double[] { -1000, 5100 };
		tool.onDrag();
		assertEquals(1100, editor.view.getViewport().x, 1e-6);

		tool.restrictToBounds = false;
		tool.onDrag();
		assertEquals(3200, editor.view.getViewport().x, 1e-6);
	}

	@Test
	public void clickReachesToolListenersAndThemes()
	{
		Editor editor = editor();
		ShapeFactory shapes = new ShapeFactory();
		shapes.addPolygon(new GeoPolygon(7, new double[] { 0, 100, 100, 0, 0 }, new double[] { 0, 0, 100, 100, 0 }, 5));
		Theme theme = new Theme(shapes);
		ValueHolder selected = new ValueHolder();
		selected.value = -1;
		theme.setClassifier(selected);
		editor.addTheme(theme, 100);
		editor.recomputeScale(false);
		final int[] clicks = { 0 };
		editor.setTool(new SelectTool()
		{
			public void onClick()
			{
				clicks[0]++;
			}
		});
		final Vector points = new Vector();
		editor.addListener(new ValueListener()
		{
			public void valueChanged(ValueEvent e)
			{
				points.addElement(e.value);
			}
		});

		int[] pixel = editor.view.toPixelPoint(50, 50);
		mouse(editor, MouseEvent.MOUSE_PRESSED, pixel[0], pixel[1]);
		mouse(editor, MouseEvent.MOUSE_RELEASED, pixel[0], pixel[1]);
		assertEquals(1, clicks[0]);
		assertEquals(1, points.size());
		assertEquals(50, ((GeoPoint) points.elementAt(0)).x, 1);
		assertEquals(7, selected.value);
		assertEquals(50, editor.getHighlightCoords()[1], 1);

		// A drag is not a click.
		mouse(editor, MouseEvent.MOUSE_PRESSED, 10, 10);
		mouse(editor, MouseEvent.MOUSE_DRAGGED, 60, 60);
		mouse(editor, MouseEvent.MOUSE_RELEASED, 60, 60);
		assertEquals(1, clicks[0]);
		assertEquals(1, points.size());
	}
}
