/*
 * Tests the image viewer by hosting it in a scroll pane inside a frame and showing an 800x400
 * page. Each test changes the viewer's state on the event thread through onScreen, which validates
 * the frame so the layout settles before any check. The tests then read the viewer's bounds or
 * zoom, or paint it into an off-screen image and sample pixels. Drags are built as press, drag and
 * release events sent straight to the viewer, so no real mouse is needed.
 */
package oracle.odc.imageviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.odc.imageviewer.tool.RectangularSelectionTool;

/** Runs the viewer as the client hosts it: in a scroll pane inside a frame (needs a display, e.g. xvfb-run). */
class ImageViewerTest {

    /**
     * Plain 0xRRGGBB with no alpha byte, to match the masked values that paintedPixel returns.
     */
    private static final int RED = 0xFF0000;

    private JFrame frame;
    private JScrollPane scrollPane;
    private ImageViewer viewer;

    /** An 800x400 page, red in its top-left quarter, white elsewhere. */
    @BeforeEach
    void showFrame() throws Exception {
        // TYPE_INT_RGB has no alpha, so a sampled pixel is either pure red or pure white.
        BufferedImage page = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 400);
        g.setColor(Color.RED);
        // Red covers x 0..399 and y 0..199, so at 100% the colour changes between x 399 and x 400;
        // the pixel checks sample 10 pixels either side of that edge.
        g.fillRect(0, 0, 400, 200);
        g.dispose();
        // The Swing parts are built on the event thread, and invokeAndWait makes sure the fields
        // are set before any test runs.
        SwingUtilities.invokeAndWait(() -> {
            viewer = new ImageViewer();
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(viewer);
            frame = new JFrame();
            frame.add(scrollPane);
            frame.setSize(500, 400);
            frame.setVisible(true);
            // The image is set after the frame is shown; tests call refresh before they check
            // anything.
            viewer.setSourceImage(page);
        });
    }

    @AfterEach
    void closeFrame() throws Exception {
        // Disposing the frame frees its native window, so windows do not pile up across tests.
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * validate runs in the same event-thread task as the action, so the viewer's new size is laid
     * out before the assertions read it.
     */
    private void onScreen(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            action.run();
            frame.validate();
        });
    }

    /**
     * The snapshot is the viewer's own size, so x and y are viewer coordinates; masking drops the
     * alpha byte.
     */
    private int paintedPixel(int x, int y) {
        BufferedImage shot = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
        viewer.paint(shot.createGraphics());
        return shot.getRGB(x, y) & 0xFFFFFF;
    }

    private void mouse(int id, int button, int mask, int x, int y) {
        // Sends one click-count event that is not a popup trigger.
        viewer.dispatchEvent(new MouseEvent(viewer, id, System.currentTimeMillis(), mask, x, y, 1, false, button));
    }

    /**
     * All three events go in one event-thread task, so nothing else can run between them; the drag
     * event has NOBUTTON and gives the held button only through the mask.
     */
    private void drag(int button, int mask, int fromX, int fromY, int toX, int toY) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            mouse(MouseEvent.MOUSE_PRESSED, button, mask, fromX, fromY);
            mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.NOBUTTON, mask, toX, toY);
            mouse(MouseEvent.MOUSE_RELEASED, button, mask, toX, toY);
        });
    }

    @Test
    void showsTheImage() throws Exception {
        onScreen(viewer::refresh);
        // At the start the viewer should match the page, one screen pixel per page pixel.
        assertEquals(new Rectangle(0, 0, 800, 400), viewer.getBounds());
        assertEquals(RED, paintedPixel(390, 190));
        assertEquals(0xFFFFFF, paintedPixel(410, 190));
    }

    /** A window packed around the scroll pane shows the whole page. */
    @Test
    void packedWindowShowsThePage() throws Exception {
        onScreen(() -> { viewer.setZoom(50); viewer.refresh(); frame.pack(); });
        // At 50% the page is 400x200, so a packed window's viewport should be exactly that size
        // with no scroll bars.
        assertEquals(new Dimension(400, 200), scrollPane.getViewport().getExtentSize());
    }

    @Test
    void zoomsAndFitsToTheWindow() throws Exception {
        onScreen(() -> { viewer.setZoom(50); viewer.refresh(); });
        assertEquals(new Rectangle(0, 0, 400, 200), viewer.getBounds());
        // Halving moves the red edge from x 400 to x 200, so 195 is red and 205 is white.
        assertEquals(RED, paintedPixel(195, 95));
        assertEquals(0xFFFFFF, paintedPixel(205, 95));

        onScreen(() -> { viewer.setFitMode(ImageViewer.FitMode.TO_WINDOW); viewer.refresh(); });
        Insets insets = scrollPane.getInsets();
        // The fitted image should fill the scroll pane's inner width, its width minus the left and
        // right insets, within 1 pixel for rounding.
        assertEquals(scrollPane.getWidth() - insets.left - insets.right, viewer.getDisplayImage().getWidth(), 1);
        assertEquals(ImageViewer.FitMode.TO_WINDOW, viewer.getFitMode());
    }

    @Test
    void rotatesClockwise() throws Exception {
        onScreen(() -> { viewer.rotateClockwise(); viewer.refresh(); });
        // Rotating swaps width and height. Page point (x, y) goes to (399 - y, x), so the red
        // quarter lands at x 200..399, y 0..399. That makes (390, 10) red and (10, 10) white.
        assertEquals(new Rectangle(0, 0, 400, 800), viewer.getBounds());
        assertEquals(RED, paintedPixel(390, 10));
        assertEquals(0xFFFFFF, paintedPixel(10, 10));
    }

    @Test
    void rightDragSelectsARectangle() throws Exception {
        List<Object> selections = new ArrayList<>();
        onScreen(() -> {
            viewer.setRightMouseButtonTool(new RectangularSelectionTool());
            viewer.addPropertyChangeListener(ImageViewer.PROPERTY_SELECTIONAREA, e -> selections.add(e.getNewValue()));
            viewer.setZoom(50);
            viewer.refresh();
        });
        // A right drag in view coordinates from (20, 20) to (120, 80), at 50% zoom.
        drag(MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 20, 20, 120, 80);

        // Both end points are included: 120 - 20 + 1 = 101 wide and 80 - 20 + 1 = 61 high. The
        // list should get this one value, with no events during the drag.
        Rectangle selected = new Rectangle(20, 20, 101, 61);
        assertEquals(List.of(selected), selections);
        // At 50% each view pixel is two page pixels, so every value doubles: (40, 40, 202, 122).
        assertEquals(new Rectangle(40, 40, 202, 122), viewer.convertToDocumentRect(selected));
        // Making a selection must leave the zoom unchanged.
        assertEquals(50f, viewer.getZoom());
    }

    @Test
    void leftDragZoomsIntoTheRegionUpToTheMaximum() throws Exception {
        onScreen(() -> { viewer.setZoom(50); viewer.refresh(); });
        // Dragging 100x50 view pixels at 50% picks a 200x100 page region. Filling a 500-pixel-wide
        // frame with it would need well over 200%, so the expected zoom of 200 is the cap, and the
        // display image is 800 * 2 = 1600 wide.
        drag(MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK, 200, 100, 300, 150);
        assertEquals(200f, viewer.getZoom());
        assertEquals(1600, viewer.getDisplayImage().getWidth());
    }
}
