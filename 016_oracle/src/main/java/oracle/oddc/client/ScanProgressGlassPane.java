/*
 * Draws a translucent black veil over the window, plus a centred rounded frame holding a status
 * text and, while processing, a row of five blocks in which one block is filled and the filled
 * block steps along. A repeating Swing timer does not move the block itself: each tick only sets a
 * flag and asks for a repaint, and the next paint draws the current block and then advances the
 * index. setProcessing starts and stops that timer and restarts the sequence at the first block.
 * The pane also absorbs mouse and key input, so the components beneath it cannot be used while it
 * is showing.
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
import javax.swing.Timer;

import oracle.oddc.client.util.LocalizationUtils;

public class ScanProgressGlassPane extends JComponent implements ActionListener {

    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_FRAME_WIDTH = 550;
    private static final int DEFAULT_FRAME_HEIGHT = 100;
    private static final int DEFAULT_BLOCK_HEIGHT = 14;
    private static final int DEFAULT_BLOCK_WIDTH = 14;
    private static final int DEFAULT_NUMBER_OF_BLOCKS = 5;
    private static final Color DEFAULT_BACKGROUND_COLOR = new Color(180, 202, 215);
    private static final Color DEFAULT_RECTANGLE_COLOR = new Color(235, 239, 245);
    private static final Color DEFAULT_BLOCK_COLOR = Color.GRAY;
    private static final Color DEFAULT_BLOCK_BORDER_COLOR = Color.GRAY;
    /**
     * The wait cursor is shown anywhere over the pane, because the pane covers the whole area
     * beneath it.
     */
    private static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    private static final Color DEFAULT_TEXT_COLOR = Color.BLACK;
    
    private String text;
    private int progress;
    private boolean processing;
    private Timer timer;
    /**
     * Set by each timer tick and cleared by the next paint. It is a boolean, not a counter, so
     * several ticks merged into one repaint still advance the block by only one step.
     */
    private boolean advanceProgress;

    public ScanProgressGlassPane() {
        text = "";
        progress = 0;
        processing = false;
        advanceProgress = false;
        setBackground(DEFAULT_BACKGROUND_COLOR);
        setFont( new Font("Default", Font.BOLD, 20) );
        setCursor(defaultCursor);
        // Fires every 250 ms with this pane as the listener. It runs only between
        // setProcessing(true) and setProcessing(false).
        timer = new Timer(250, this);
        timer.setRepeats(true);
        // Called from the constructor, so input is absorbed from the moment the pane exists, not
        // only after it is first shown.
        blockInput();
        
        LocalizationUtils.applyComponentOrientation(this);
    }

    private void blockInput() {
        // Turning off focus traversal keys keeps Tab from moving focus out of the pane to the
        // components underneath.
        setFocusTraversalKeysEnabled(false);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                // Taking focus when shown makes key events arrive here, where the empty key
                // listener absorbs them.
                requestFocusInWindow();
            }
        });
        // The empty listeners absorb input: Swing sends mouse events to the deepest component that
        // has mouse listeners, and with these registered that component is this pane, not the
        // controls below.
        addMouseListener(new MouseAdapter() {});
        addMouseMotionListener(new MouseMotionAdapter() {});
        addKeyListener(new KeyAdapter() {});
    }

    public void setText( String text ) {
        this.text = text;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle cr  = g.getClipBounds();
        // Alpha 0.4 over the existing pixels darkens the window while leaving it visible.
        AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.4f);
        Composite composite = g2d.getComposite();
        
        g2d.setComposite(alpha);
        g2d.setColor(Color.BLACK);
        g2d.fillRect(cr.x, cr.y, cr.width, cr.height);
        
        // The original composite is restored so the frame, text and blocks are drawn fully opaque.
        g2d.setComposite(composite);
          	
        // The frame is skipped only when the text is empty and nothing is processing. A non-empty
        // text with processing off still gets the frame and text, without the blocks.
        if (text.length() > 0 || processing) {
            paintProcessingFrame(g2d);
        }

        g2d.dispose();
    }
    
    private void paintProcessingFrame(Graphics2D g2d) {
        
    	FontMetrics metrics = g2d.getFontMetrics();
        int stringWidth = (int)metrics.getStringBounds(text, g2d).getWidth();
        // The text is centred horizontally. Its baseline sits 10 pixels plus the font descent
        // above the middle, so it falls in the upper half of the 100-pixel frame.
        int x = (getWidth() - stringWidth) / 2;
        int y = (getHeight() / 2 - metrics.getDescent() - 10);
        int frameHeight = DEFAULT_FRAME_HEIGHT;
        int frameWidth = DEFAULT_FRAME_WIDTH;
        int frameX = (getWidth() - frameWidth) / 2;
        int frameY = (getHeight() - frameHeight) / 2;
        
        g2d.setPaint(DEFAULT_RECTANGLE_COLOR);
        RoundRectangle2D frame = new RoundRectangle2D.Float( frameX, frameY, frameWidth, frameHeight, 10, 10);
        g2d.fill( frame );
       
        g2d.setColor( DEFAULT_TEXT_COLOR );
        g2d.drawString( text, x, y);  
        
        if (processing) {
            // 5 * 1.8 * 14 = 126, the exact span of five 14-pixel blocks spaced 28 apart (4 * 28 +
            // 14), so the row is centred. For a width of 800 the blocks start at 337, 365, 393,
            // 421 and 449.
            x = (getWidth() - (int)(DEFAULT_NUMBER_OF_BLOCKS * 1.8 * DEFAULT_BLOCK_WIDTH)) / 2;
            
            if ( !LocalizationUtils.isLeftToRight() ) {
                // For right-to-left layouts the start is mirrored (800 - 337 - 14 = 449) and later
                // blocks step leftward, so block 0 appears on the right.
                x = getWidth() - x - DEFAULT_BLOCK_WIDTH;
            }
            
            y = getHeight() / 2 + 10;
            for (int block = 0; block < DEFAULT_NUMBER_OF_BLOCKS; block++) {
                
                g2d.setColor(DEFAULT_BLOCK_BORDER_COLOR);
                g2d.drawRect(x, y, DEFAULT_BLOCK_WIDTH, DEFAULT_BLOCK_HEIGHT);
                // Every block gets an outline, and only the block whose index equals progress is
                // filled.
                if (block == progress) {
                    g2d.setColor(DEFAULT_BLOCK_COLOR);
                    g2d.fillRect(x, y, DEFAULT_BLOCK_WIDTH, DEFAULT_BLOCK_HEIGHT);
                }
                
                // increment position
                if ( LocalizationUtils.isLeftToRight() ) {
                    x += DEFAULT_BLOCK_WIDTH * 2;
                } else {
                    x -= DEFAULT_BLOCK_WIDTH * 2;
                }
            }
        }

        // The animation index only moves during a paint, and wraps from 4 back to 0.
        if (advanceProgress) {
            advanceProgress = false;
            progress++;
            if (progress >= DEFAULT_NUMBER_OF_BLOCKS) {
                progress = 0;
            }
        }
    }
    
    public void setProcessing( boolean processing ) {
        this.processing = processing;
        if (processing) {
            // Each new processing run starts its animation from the first block.
            progress = 0;
            timer.start();
        } else {
            timer.stop();
        }
        repaint();
    }
    
    public boolean isProcessing() {
        return processing;
    }
    
    /**
     * The timer tick only requests a repaint, and paintProcessingFrame performs the actual step.
     */
    public void actionPerformed(ActionEvent e) {
        advanceProgress = true;
        repaint();
    }
    
}
