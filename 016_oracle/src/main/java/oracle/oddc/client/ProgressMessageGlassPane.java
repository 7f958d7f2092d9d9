/*
 * Covers a window as a glass pane: it dims everything beneath, keeps mouse and key input from
 * reaching it, and draws a centred box holding the current message. setText stores the message and
 * repaints; an empty message leaves only the dimming. actionPerformed also repaints, so an action
 * source such as a timer can drive refreshes.
 */
package oracle.oddc.client;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

/**
 * Glass pane that dims the window, blocks input and shows a progress message.
 */
public class ProgressMessageGlassPane extends JComponent implements ActionListener {

    private static final long serialVersionUID = 1L;
    private final static int DEFAULT_FRAME_WIDTH = 550;
    private final static int DEFAULT_FRAME_HEIGHT = 100;
    private final static Color DEFAULT_BACKGROUND_COLOR = new Color(180, 202, 215);
    private final static Color DEFAULT_RECTANGLE_COLOR = new Color(235, 239, 245);
    private final static Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    private final static Color DEFAULT_TEXT_COLOR = Color.BLACK;
    /**
     * Empty by default, so no frame is painted until setText supplies a message.
     */
    private String text = "";

    public ProgressMessageGlassPane() {
        setBackground(DEFAULT_BACKGROUND_COLOR);
        setFont(new Font("Default", Font.BOLD, 20));
        setCursor(defaultCursor);
        blockInput();
    }

    private void blockInput() {
        // take all event away from child
        setFocusTraversalKeysEnabled(false);
        // Takes focus each time the pane is shown, so key events go to this component and its
        // empty key listener.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                requestFocusInWindow();
            }
        });
        // The empty listeners do nothing, but registering them makes this component the target for
        // mouse and key events within its bounds, so the components beneath receive none.
        addMouseListener(new MouseAdapter() {
        });
        addMouseMotionListener(new MouseMotionAdapter() {
        });
        addKeyListener(new KeyAdapter() {
        });
    }

    public void setText(String text) {
        this.text = text;
        repaint(); // refresh the glass pane
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle cr = g.getClipBounds();
        // Black at 40% opacity over the clip area dims whatever is painted beneath. The original
        // composite is restored before the frame is drawn, so the frame is opaque.
        AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.4f);
        Composite composite = g2d.getComposite();
        g2d.setComposite(alpha);
        g2d.setColor(Color.BLACK);
        g2d.fillRect(cr.x, cr.y, cr.width, cr.height);
        g2d.setComposite(composite);

        if (text.length() > 0) {
            paintProcessingFrame(g2d);
        }
        g2d.dispose();
    }

    private void paintProcessingFrame(Graphics2D g2d) {
        // shape
        FontMetrics metrics = g2d.getFontMetrics();
        // The text is centred horizontally on its measured width, and y is its baseline at the
        // vertical midpoint, so the glyphs sit just above centre. For example, a pane 800 wide
        // with 300 pixel text gives x = 250, and the 550 wide frame starts at 125. Text wider than
        // the frame runs past its edges.
        int stringWidth = (int) metrics.getStringBounds(text, g2d).getWidth();
        int x = (this.getWidth() - stringWidth) / 2;
        int y = (this.getHeight()) / 2;
        int frameHeight = DEFAULT_FRAME_HEIGHT;
        int frameWidth = DEFAULT_FRAME_WIDTH;
        int frameX = (this.getWidth() - frameWidth) / 2;
        int frameY = (this.getHeight() - frameHeight) / 2;

        // draw frame
        g2d.setPaint(DEFAULT_RECTANGLE_COLOR);
        RoundRectangle2D frame = new RoundRectangle2D.Float(frameX, frameY, frameWidth,
                frameHeight, 10.0f, 10.0f);
        g2d.fill(frame);
        g2d.setPaint(Color.GRAY);
        // The grey outline is drawn over the filled shape with the same 10 pixel arc.
        g2d.drawRoundRect(frameX, frameY, frameWidth, frameHeight, 10, 10);
        g2d.setColor(DEFAULT_TEXT_COLOR);
        g2d.drawString(text, x, y);
    }

    public void actionPerformed(ActionEvent e) {
        repaint();
    }
}
