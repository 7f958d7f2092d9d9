/*
 * A glass pane that, while shown, captures mouse and key input and draws a darkened overlay with a
 * centred panel holding a status line and a progress bar. Callers update it through setPercentage,
 * which stores the value and text and repaints. paintComponent derives every position from the
 * component size and current font metrics on each paint.
 */
package oracle.odc.glasspane;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

public class BatchSyncGlassPane extends JComponent  {

    private static final long serialVersionUID = 1L;

    /**
     * The stops at 0.499 and 0.500 put a hard edge across the bar's middle: the top half runs gray
     * to dark gray and the bottom half runs black to gray.
     */
    private static final float[] GRADIENT_FRACTIONS = {0.000f, 0.499f, 0.500f, 1.000f};
    private static final Color[] GRADIENT_COLORS = {Color.GRAY, Color.DARK_GRAY, Color.BLACK, Color.GRAY};
    private static final Color GRADIENT_COLOR2 = Color.WHITE;
    private static final Color GRADIENT_COLOR1 = Color.GRAY;

    private static final int DEFAULT_BAR_WIDTH = 500;
    private static final int DEFAULT_BAR_HEIGHT = 10;
    private static final Color DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final Color DEFAULT_BACKGROUND_COLOR = new Color(180,202,215);
    private static final Color DEFAULT_RECTANGLE_COLOR = new Color(235,239,245);

    private int barWidth = DEFAULT_BAR_WIDTH;
    private int barHeight = DEFAULT_BAR_HEIGHT;
    private Color textColor = DEFAULT_TEXT_COLOR;

    private String text = "";
    /**
     * Expected to run from 0 to 100 and to be non-null, since paintComponent unboxes it. At 150
     * the filled part would be 750 px, wider than the 500 px track.
     */
    private Integer percentage = 0;
    
    public BatchSyncGlassPane() {
        setBackground(DEFAULT_BACKGROUND_COLOR);
        setFont ( new Font("Default", Font.BOLD, 16));
        blockInput(); //!! blocking user interaction with application during synchronization process.
    }


    private void blockInput() {

        // Disable traversal keys like TAB or SHIFT + TAB
        setFocusTraversalKeysEnabled(false);

        // Request focus when shown, because only then the key listener receives the first event
        addComponentListener(
                new ComponentAdapter() {
                    @Override
                    public void componentShown( final ComponentEvent evt ) {
                        // Focus is needed for the key listener to receive keys. With traversal
                        // keys off, TAB also lands here instead of moving focus.
                        requestFocusInWindow();
                    }
                }
        );
        // All listeners capture user events to consume them, this is not enabled in the Glass Pane by default
        addMouseListener(new MouseAdapter() {});
        // The empty listeners make the glass pane the target for these events, so they do not
        // reach the components beneath it.
        addMouseMotionListener(new MouseMotionAdapter() {});
        addKeyListener(new KeyAdapter() {});

    }


    public void setPercentage ( final Integer percentage, final String text ) {
        this.percentage = percentage;
        this.text = text;
        repaint();
    }


    @Override
    protected void paintComponent( Graphics g ) {

        Graphics2D g2d = (Graphics2D) g.create();
        Paint backupPaint = g2d.getPaint();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        //!! Get given bounds
        Rectangle cr = g.getClipBounds();

        //!! Calculate progress bar coordinates
        FontMetrics metrics = g.getFontMetrics();
        // Example: width 800 gives x = (800-500)/2 = 150. Height 600 and descent 4 give y =
        // (600-10-4)/2 = 293, then 297 after the next line; that is the text baseline.
        int x = (getWidth() - barWidth)/2;
        int y = (getHeight() - barHeight - metrics.getDescent())/2;
        y += metrics.getDescent();
        // At 40 percent, w = 500 × 0.4 = 200 px.
        int w = (int)(barWidth*((float)percentage/100));
        int h = barHeight;


        //!! Set Composite for semi-transparent background
        AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.4f);
        Composite composite = g2d.getComposite();
        g2d.setComposite(alpha);

        //!! Draw semi-transparent background
        g2d.setColor(Color.black);
        // Only the clip area is darkened, at 40 percent black, so a partial repaint dims just that
        // region.
        g2d.fillRect ( cr.x, cr.y, cr.width, cr.height );

        //!! Set given Composite
        g2d.setComposite(composite);

        //!! Draw rounded rectangle
        int frameHeight = metrics.getDescent() + barHeight + 100;
        int frameWidth = barWidth + 50;
        int frameX = (getWidth() - frameWidth)/2;
        int frameY = (getHeight() - frameHeight)/2;

        g2d.setPaint(DEFAULT_RECTANGLE_COLOR);
        RoundRectangle2D frame = new RoundRectangle2D.Float ( frameX, frameY, frameWidth, frameHeight, 10f, 10f );
        g2d.fill(frame);

        //!! Set color for text
        g2d.setColor(textColor);
        //!! Draw text
        g2d.drawString(text, x, y);

        // The bar starts 4 px below the text baseline, spanning y 301 to 311 in the example.
        y+=4;
        //!! Fill progress bar background
        //!! Create gradient for background
        Paint gp = new GradientPaint ( x, y, GRADIENT_COLOR1, x, y + h, GRADIENT_COLOR2 );
        g2d.setPaint(gp);
        // The full-width track is drawn first, and the filled part is painted over it.
        g2d.fillRect( x, y, barWidth, barHeight );

        //!! Draw process progress bar
        gp = new LinearGradientPaint ( x, y, x, y + h, GRADIENT_FRACTIONS, GRADIENT_COLORS );
        g2d.setPaint(gp);
        g2d.fillRect( x, y, w, h );

        //!! Draw progress bar outer rectangle
        g2d.setPaint(backupPaint);
        g2d.drawRect( x, y, barWidth, barHeight );

        g2d.dispose();

    }

}
