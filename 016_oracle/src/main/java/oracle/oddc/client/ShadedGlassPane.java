/*
 * Paints a translucent black veil over its whole visible area and shows a wait cursor, so the
 * window beneath looks dimmed and busy. Unlike ScanProgressGlassPane, it draws no frame, text or
 * animation.
 */
package oracle.oddc.client;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

public class ShadedGlassPane extends JComponent {

    private static final long serialVersionUID = 1L;
    private static final Color DEFAULT_BACKGROUND_COLOR = new Color(180, 202, 215);
    /**
     * The wait cursor applies anywhere over the pane.
     */
    private static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    public ShadedGlassPane() {
        setBackground(DEFAULT_BACKGROUND_COLOR);
        setCursor(defaultCursor);
    }

    private void blockInput() {
        setFocusTraversalKeysEnabled(false);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                requestFocusInWindow();
            }
        });
        addMouseListener(new MouseAdapter() {});
        addMouseMotionListener(new MouseMotionAdapter() {});
        addKeyListener(new KeyAdapter() {});
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle cr  = g.getClipBounds();
        // Alpha 0.4 over the existing pixels darkens them while leaving them visible.
        AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.4f);
        Composite composite = g2d.getComposite();

        g2d.setComposite(alpha);
        g2d.setColor(Color.BLACK);
        // Only the clip rectangle is filled, so a partial repaint shades just the region being
        // repainted.
        g2d.fillRect(cr.x, cr.y, cr.width, cr.height);

        // The original composite is put back before anything else is drawn with this context.
        g2d.setComposite(composite);

        g2d.dispose();
    }

}
