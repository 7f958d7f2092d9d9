/*
 * Shows a BufferedImage in a Swing component that is meant to sit in a JScrollPane. It keeps the
 * source image unchanged and builds a rotated, scaled copy (displayImage) each time refresh()
 * runs. The setters for rotation, zoom and fit mode store the value and fire a property change,
 * but the display copy is only rebuilt when refresh() is called. refresh() rotates first, then
 * works out the zoom from the fit mode and the container size, then scales. The component's
 * preferred size follows the display image, so an enclosing viewport scrolls over it. A Handler
 * attached to the parent calls refresh() again on resize while a fit mode is active. Mouse presses
 * pick the left or right button tool, whose renderer paints over the image next to a dashed
 * selection outline.
 */
package oracle.odc.imageviewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import oracle.odc.imageviewer.event.SelectionListener;
import oracle.odc.imageviewer.tool.ImageViewerTool;
import oracle.odc.imageviewer.tool.ZoomTool;
import oracle.odc.imageviewer.tool.renderer.ToolRenderer;

/**
 * Image viewer with zooming and rotation.
 */
public class ImageViewer
    extends JComponent
    implements Scrollable {
        
    /** Unique identifier for object serialization. */
    private static final long serialVersionUID = 1L;
    
    /** Property name for fit to window value. */
    public static final String PROPERTY_FITTOWINDOW = "fitToWindow";
    /** Property name for fit mode. */
    public static final String PROPERTY_FITMODE = "fitMode";
    /** Property name for maximum zoom amount. */
    public static final String PROPERTY_MAXZOOM = "maxZoom";
    /** Property name for minimum zoom amount. */
    public static final String PROPERTY_MINZOOM = "minZoom";
    /** Property name for rotation amount. */
    public static final String PROPERTY_ROTATION = "rotation";
    /** Property name for selection area. */
    public static final String PROPERTY_SELECTIONAREA = "selectionArea";
    /** Property name for zooming amount. */
    public static final String PROPERTY_ZOOM = "zoom";
    /** Property name for zoom step amount. */
    public static final String PROPERTY_ZOOMSTEP = "zoomStep";
    
    /** Event handler. */
    private transient Handler handler;
    
    /** Image selection area, null if none. */
    private transient Shape selectionArea;
    
    /** Rotated copy of source image, used for displaying. */
    protected transient BufferedImage displayImage;
    
    /** Source image. */
    protected transient BufferedImage sourceImage;
    
    /** Tool used for the left mouse button. */
    protected transient ImageViewerTool leftButtonTool;
    /** Tool used for the right mouse button. */
    protected transient ImageViewerTool rightButtonTool;
    /** Currently activated tool. */
    protected transient ImageViewerTool activeTool;
    
    /** Type of size fit to apply when rendering image. */
    public enum FitMode {
        /**
         * NONE keeps whatever zoom is stored. The other three make calculateZoom derive the zoom
         * from the container size each time refresh() runs.
         */
        NONE, TO_WINDOW, TO_WIDTH, TO_HEIGHT;
        
        private static final long serialVersionUID = 1L;
    }
    
    /** Type of size fit to apply when rendering image. */
    protected FitMode fitMode = FitMode.NONE;
    
    /** Rotation amount. */
    protected float rotation;
    /** Zoom amount. */
    protected float zoom;
    /** Zoom in step amount. */
    protected float zoomInStep = 10;
    /** Zoom out step amount. */
    protected float zoomOutStep = 10;
    /** Minimum zoom amount. */
    protected float minZoom = 10;
    /** Maximum zoom amount. */
    protected float maxZoom = 200;

    /**
     * Create a new image viewer with default settings.
     */
    public ImageViewer() {
        // A failure while building the layout is only printed, and construction carries on with
        // the remaining steps.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The defaults are set before anything reads them: zoom 100, rotation 0, no fit mode and
        // no display image. No property change events are fired for these initial values.
        clearSettings();
        // Created through the overridable createHandler(). Because this runs inside the
        // constructor, an override runs before the subclass's own field initializers. The handler
        // must exist before addListeners(), which registers this field.
        handler = createHandler();
        addListeners();
        // displayImage is still null here, so this sets the component size to 0x0.
        updateImageSize();
        // Only the left tool is set by default. Until a right tool is set, presses with every
        // button, button 3 included, activate this ZoomTool.
        setLeftMouseButtonTool(new ZoomTool());
    }
    
    /**
     * Create the handler used to listen to this image viewer.
     * @return Handler used to listen to this image viewer.
     */
    protected Handler createHandler() {
        // Subclasses can return a Handler subclass. This is called from the constructor, so the
        // override must not rely on its own subclass's fields.
        return new Handler();
    }
    
    /**
     * Get the image viewer's handler.
     * @return Handler.
     */
    protected Handler getHandler() {
        return handler;
    }
    
    /**
     * Do the UI initialization.
     * @throws Exception Uncaught exception during UI initialization.
     */
    private void jbInit() throws Exception {
        // Each axis has a single gap of minimum 0, preferred 400x300 and unbounded maximum. That
        // gap sets the component's size hints until updateImageSize() sets an explicit preferred
        // size.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
        );
    }
    
    /**
     * Set the source image (without rotation).
     * @param image The image to set, or null for none.
     */
    public void setSourceImage(BufferedImage image)
    {
        // The new image resets rotation, zoom and fit mode and drops the old display copy. Nothing
        // becomes visible until the caller invokes refresh().
        sourceImage = image;
        clearSettings();
        updateImageSize();
    }
    
    /**
     * Clear settings. The image will be null after this call.
     */
    private void clearSettings() {
        // Resets the fields directly without firing property changes, so listeners keep the values
        // they last saw.
        rotation = 0.0f;
        zoom = 100;
        fitMode = FitMode.NONE;
        displayImage = null;
    }
    
    /**
     * Get the source image.
     * @return Image passed to {@link #setSourceImage(BufferedImage)}, or null if
     * none has been set yet.
     */
    public BufferedImage getSourceImage()
    {
        return sourceImage;
    }
    
    /**
     * Get the image being displayed in the viewer.
     * @return Image that is currently being displayed in the viewer, or null if
     * none has been set yet or it has been cleared.
     */
    public BufferedImage getDisplayImage()
    {
        return displayImage;
    }
    
    /**
     * Calculate the zoom amount for a given fit mode and image.
     * @param fitMode Fit mode to use.
     * @param image Image to use.
     * @return Calculated zoom amount, or retained zoom amount if fit mode is
     * none or image is null.
     */
    private float calculateZoom(FitMode fitMode, RenderedImage image) {
        // With no fit mode the stored zoom is returned unchanged, so a manually chosen zoom
        // survives refresh().
        if (fitMode == FitMode.NONE) {
            return zoom;
        }
        
        float newZoom = zoom;
        if (image != null) {
            // Picks what to measure. A parent viewport inside a JScrollPane means the scroll pane
            // is measured. A viewport with any other parent is measured itself. Any other parent,
            // or no parent, means this component is measured.
            Container container = this.getParent();
            if (container instanceof JViewport) {
                Container grandParent = container.getParent();
                if (grandParent instanceof JScrollPane) {
                    container = grandParent;
                }
            } else {
                container = this;
            }
            
            // Insets are subtracted so borders do not count. For example, a 820x620 scroll pane
            // with a 10-pixel border on every side leaves 800x600.
            Dimension size = container.getSize();
            Insets insets = container.getInsets();
            size.setSize(size.getWidth() - insets.left - insets.right,
                size.getHeight() - insets.top - insets.bottom);
            
            // Scales are percentages of the image size. With 800x600 available and a 1600x400
            // image, scaleX = 800/1600*100 = 50 and scaleY = 600/400*100 = 150.
            float scaleX = ((float)
                size.getWidth() / (float)image.getWidth()*100);
            float scaleY = ((float)
                size.getHeight() / (float)image.getHeight()*100);
            
            switch (fitMode) {
                case TO_WINDOW:
                    // The window fit takes the smaller scale so both sides fit: 50 in the example.
                    // TO_WIDTH gives 50, leaving the height free to overflow. TO_HEIGHT gives 150,
                    // leaving the width free to overflow.
                    if (scaleX > scaleY) {
                        newZoom = scaleY;
                    } else {
                        newZoom = scaleX;
                    }
                    break;
                case TO_WIDTH:
                    newZoom = scaleX;
                    break;
                case TO_HEIGHT:
                    newZoom = scaleY;
                    break;
                // Only NONE can reach here, and NONE has already returned above.
                default:
            }
        }
        
        return newZoom;
    }
    
    /**
     * Get the rotation amount.
     * @return The rotation amount, in degrees.
     */
    public float getRotation()
    {
        return rotation;
    }
    
    /**
     * Get the zoom amount.
     * @return The zoom amount, as a percentage.
     */
    public float getZoom() {
        return zoom;
    }
    
    public FitMode getFitMode() {
        return fitMode;
    }
    
    /**
     * Get whether the image is being fit to the current window size.
     * @return true If FitMode is TO_WINDOW
     */
    public boolean isFitToWindow()
    {
        return fitMode == FitMode.TO_WINDOW;
    }
    
    /**
     * Get whether the image is being fit to the current window width.
     * @return true If FitMode is TO_WIDTH
     */
    public boolean isFitToWidth()
    {
        return fitMode == FitMode.TO_WIDTH;
    }
    
    /**
     * Get whether the image is being fit to the current window height.
     * @return true If FitMode is TO_HEIGHT
     */
    public boolean isFitToHeight()
    {
        return fitMode == FitMode.TO_HEIGHT;
    }
    
    /**
     * Normalize rotation degrees to [0, 360).
     * @param degrees Degrees to normalize.
     * @return Degrees, normalized to [0, 360).
     */
    private float normalizeDegrees(float degrees) {
        // Adds or subtracts whole turns until the value is in range. For example, -90 becomes 270,
        // 450 becomes 90 and 720 becomes 0.
        if (degrees < 0) {
            while (degrees < 0) {
                degrees += 360;
            }
        } else if (degrees >= 360) {
            while (degrees >= 360) {
                degrees -= 360;
            }
        }
        
        return degrees;
    }

    /**
     * Paint a component.
     * @param g Graphics to paint with.
     */
    @Override
    public void paint(Graphics g) {
        // The display image is drawn at the origin, after super.paint, so the image lies over
        // anything super.paint drew.
        super.paint(g);
        
        Graphics2D g2d = (Graphics2D) g;
        
        // draw image
        g2d.drawImage(displayImage, 0, 0, this);
        
        // Only the active tool's renderer paints. It draws after the image so its marks appear on
        // top.
        if (activeTool != null) {
            ToolRenderer toolRenderer = activeTool.getRenderer();
            if (toolRenderer != null) {
                toolRenderer.paint(g);
            }
        }
        
        if (selectionArea != null) {
            // Colour and stroke are saved and restored so the dashed outline does not change the
            // graphics state for anything painted later.
            Color prevColor = g2d.getColor();
            g2d.setColor(Color.BLACK);
            
            Stroke prevStroke = g2d.getStroke();
            // A 1-pixel black line, dashed 5 on and 5 off. The shape is drawn exactly as stored
            // with no zoom conversion, so it has to be given in view coordinates.
            g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 1f, 
                new float[] {5,5}, 1f));
                
            g2d.draw(selectionArea);

            g2d.setStroke(prevStroke);
            g2d.setColor(prevColor);
        }
    }
    
    /**
     * Cause a refresh of the original image with the current rotation, zoom,
     * fit mode, etc.
     */
    public void refresh() {
        // clear the display image if no image is set
        if (sourceImage == null) {
            // With no source there is nothing to show. updateImageSize() below then shrinks the
            // component to 0x0.
            displayImage = null;
        } else {
            BufferedImage workImage = null;
            
            // An unrotated source is used directly instead of being copied.
            if (rotation == 0) {
                workImage = sourceImage;
            } else {
                workImage = rotateImage(sourceImage);
            }
            
            // The zoom is computed from the rotated image, so fit modes account for the rotated
            // bounding box. The result overwrites the zoom field without firing a property change,
            // so getZoom() then reports the fitted value.
            zoom = calculateZoom(fitMode, workImage);
            
            // At exactly 100 no scaled copy is made. displayImage may then be the very same object
            // as sourceImage.
            if (zoom != 100) {
                displayImage = scaleImage(workImage);
            } else {
                displayImage = workImage;
            }
        }
        
        // The preferred size is updated first, so that revalidate() lets the enclosing scroll pane
        // lay out against the new image size. repaint() then draws it.
        updateImageSize();
        this.revalidate();
        this.repaint();
    }
    
    /**
     * Get current display graphics configuration.
     * @return Graphics configuration of the current display.
     */
    private GraphicsConfiguration getDefaultConfiguration() {
        // Images are made compatible with the default screen device, whichever screen the
        // component is actually on.
        GraphicsEnvironment ge =
            GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        return gd.getDefaultConfiguration();
    }
    
    /**
     * Create an image for a source image after applying rotation.
     * 
     * @param image Image to rotate.
     * @return Rotated image.
     */
    private BufferedImage rotateImage(BufferedImage image)
    {
        // BufferedImage sizes do not depend on an observer, so null is passed.
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        
        // The target image must be large enough to hold every corner of the rotated source.
        Dimension dim = getBoundingBox(iw, ih, rotation);
        int w = dim.width;
        int h = dim.height;
        
        // Offsets that centre the source in the box. For example, 200x100 rotated 90 degrees gives
        // a 100x200 box, so x = 50 - 100 = -50 and y = 100 - 50 = 50.
        int x = w/2 - iw/2;
        int y = h/2 - ih/2;
        
        // The new image keeps the source's transparency type, so translucent sources stay
        // translucent.
        BufferedImage rotatedImage =
            getDefaultConfiguration().createCompatibleImage(w, h,
                image.getColorModel().getTransparency());
                
        Graphics2D g2d = rotatedImage.createGraphics();
        
        // At rotation 0 the box equals the image size, so the offsets are 0 and the image is
        // copied straight across.
        if (rotation == 0) {
            g2d.drawImage(image, x, y, iw, ih, null);
        } else {
            // The rotation is set about the box centre and then the translation is added. Drawing
            // coordinates are therefore moved first, putting the image's centre on the box centre,
            // and then turned about that point.
            g2d.rotate(Math.toRadians(rotation), w/2, h/2);
            
            g2d.translate(x, y);
            
            g2d.drawImage(image, 0, 0, iw, ih, null);
        }
        
        g2d.dispose();
        
        return rotatedImage;
    }
    
    /**
     * Get bounding box for rectangular image after rotation.
     * @param width Image width.
     * @param height Image height.
     * @param degrees Rotation amount.
     * @return Bounding box after rotation.
     */
    private Dimension getBoundingBox(int width, int height, float degrees) {
        Dimension boundingBox = null;
        // Normalised quarter turns are compared exactly, so they get swapped or unchanged
        // dimensions with no trigonometric rounding.
        if (degrees == 0 || degrees == 180) {
            boundingBox = new Dimension(width, height);
        } else if (degrees == 90 || degrees == 270) {
            boundingBox = new Dimension(height, width);
        } else {
            // Each side is projected onto both axes. For example, 100x50 at 30 degrees gives aW
            // 86.6, oW 50, aH 43.3 and oH 25. That makes w = ceil(111.6) = 112 and h = ceil(93.3)
            // = 94.
            double radians = Math.toRadians(degrees);
            double aW = Math.abs(Math.cos(radians) * width);
            double oW = Math.abs(Math.sin(radians) * width);
            double aH = Math.abs(Math.cos(radians) * height);
            double oH = Math.abs(Math.sin(radians) * height);
            int w = (int) Math.ceil(aW + oH);
            int h = (int) Math.ceil(oW + aH);
            boundingBox = new Dimension(w, h);
        }
        return boundingBox;
    }
    
    /**
     * Create a scaled copy of an image.
     * @param image Image to scale.
     * @return Scaled image.
     */
    private BufferedImage scaleImage(BufferedImage image)
    {
        // The percentage becomes a factor, so a zoom of 25 gives 0.25.
        double scale = zoom / 100.0f;
        BufferedImage scaledImage = null;
        
        // Target sizes are truncated. A 333-pixel side at 0.5 becomes 166.
        int w = (int)(image.getWidth() * scale);
        int h = (int)(image.getHeight() * scale);

        // Below half size the image is reduced in halving passes for better quality. At 0.5 and
        // above, a single bilinear draw is used.
        if (scale < 0.5) {
            scaledImage = getScaledInstance(image,
                (int)(image.getWidth() * scale),
                (int)(image.getHeight() * scale),
                RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
        } else {
            // The single-pass copy keeps the source's transparency and draws the whole image
            // stretched to w by h.
            scaledImage = getDefaultConfiguration().createCompatibleImage(w, h,
                image.getColorModel().getTransparency());
            
            Graphics2D g = (Graphics2D) scaledImage.getGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
        }
        
        return scaledImage;
    }
    
    /**
     * Convenience method that returns a scaled instance of the
     * provided {@code BufferedImage}.
     *
     * @param img the original image to be scaled
     * @param targetWidth the desired width of the scaled instance,
     *    in pixels
     * @param targetHeight the desired height of the scaled instance,
     *    in pixels
     * @param hint one of the rendering hints that corresponds to
     *    {@code RenderingHints.KEY_INTERPOLATION} (e.g.
     *    {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR},
     *    {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR},
     *    {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC})
     * @param higherQuality if true, this method will use a multi-step
     *    scaling technique that provides higher quality than the usual
     *    one-step technique (only useful in downscaling cases, where
     *    {@code targetWidth} or {@code targetHeight} is
     *    smaller than the original dimensions, and generally only when
     *    the {@code BILINEAR} hint is specified)
     * @return a scaled version of the original {@code BufferedImage}
     */
    public BufferedImage getScaledInstance(BufferedImage img,
                                           int targetWidth,
                                           int targetHeight,
                                           Object hint,
                                           boolean higherQuality)
    {
        // The output is always TYPE_INT_RGB or TYPE_INT_ARGB, chosen by opacity. It can therefore
        // differ from the input image's type.
        int type = (img.getTransparency() == Transparency.OPAQUE) ?
            BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage returnImage = img;
        int w, h;
        if (higherQuality) {
            // Use multi-step technique: start with original size, then
            // scale down in multiple passes with drawImage()
            // until the target size is reached
            w = img.getWidth();
            h = img.getHeight();
        } else {
            // Use one-step technique: scale directly from original
            // size to target size with a single drawImage() call
            w = targetWidth;
            h = targetHeight;
        }
        
        do {
            // Each pass halves a side but never goes below its target. For example, a width of
            // 1000 aiming at 200 goes 500, then 250, then 200 (125 is raised to 200), ending the
            // loop after three passes.
            if (higherQuality && w > targetWidth) {
                w /= 2;
                if (w < targetWidth) {
                    w = targetWidth;
                }
            }
            
            if (higherQuality && h > targetHeight) {
                h /= 2;
                if (h < targetHeight) {
                    h = targetHeight;
                }
            }
            
            // Every pass draws the previous result into a fresh image. The caller's image is only
            // ever read.
            BufferedImage tmp = new BufferedImage(w, h, type);
            Graphics2D g2 = tmp.createGraphics();
            g2.setRenderingHint(
                RenderingHints.KEY_INTERPOLATION, hint);
            g2.drawImage(returnImage, 0, 0, w, h, null);
            g2.dispose();
            
            // The latest pass becomes the source for the next one and, once both sides match their
            // targets, the result.
            returnImage = tmp;
        } while (w != targetWidth || h != targetHeight);
        
        return returnImage;
    }
    
    /**
     * Set whether to fit the image to the current window size.
     * @param fitToWindow true to fit to window, false otherwise.
     * @deprecated Use {@link #setFitMode(oracle.odc.imageviewer.ImageViewer.FitMode)}.
     */
    @Deprecated
    public void setFitToWindow(boolean fitToWindow) {
        // Fires the old fitToWindow property, not fitMode. Passing false sets NONE even if the
        // current mode was TO_WIDTH or TO_HEIGHT. As with the other setters, refresh() is needed
        // to see the effect.
        boolean oldValue = fitMode == FitMode.TO_WINDOW;
        fitMode = fitToWindow ? FitMode.TO_WINDOW : FitMode.NONE;
        firePropertyChange(PROPERTY_FITTOWINDOW, oldValue, fitToWindow);
    }
    
    public void setFitMode(FitMode fitMode) {
        // Setting the current mode again returns early, so no event is fired.
        if (this.fitMode == fitMode) {
            return;
        }
        
        FitMode oldValue = this.fitMode;
        this.fitMode = fitMode;
        firePropertyChange(PROPERTY_FITMODE, oldValue, fitMode);
    }
    
    /**
     * Set the rotation amount, in degrees.
     * @param rotation Rotation amount, in degrees.
     */
    public void setRotation(float rotation) {
        float oldValue = this.rotation;
        // The stored and reported value is the normalised one. Asking for 360 when already at 0
        // therefore fires no change, because the values are equal.
        this.rotation = normalizeDegrees(rotation);
        firePropertyChange(PROPERTY_ROTATION, oldValue, this.rotation);
    }
    
    /**
     * Rotate 90 degrees clockwise.
     */
    public void rotateClockwise()
    {
        // Normalisation wraps the sum, so 270 + 90 gives 0.
        setRotation(rotation + 90);
    }
    
    /**
     * Rotate 90 degrees counter clockwise.
     */
    public void rotateCounterClockwise()
    {
        // Normalisation wraps the difference, so 0 - 90 gives 270.
        setRotation(rotation - 90);
    }
    
    /**
     * Rotate 180 degrees.
     */
    public void rotate180()
    {
        setRotation(rotation + 180);
    }
    
    /**
     * Set the minimum zoom amount.
     * @param minZoom The minimum zoom amount.
     */
    public void setMinZoom(float minZoom) {
        // Not checked against maxZoom or the current zoom. The limit only applies in zoomIn,
        // zoomOut and zoomTo.
        float oldValue = this.minZoom;
        this.minZoom = minZoom;
        firePropertyChange(PROPERTY_MINZOOM, oldValue, this.minZoom);
    }
    
    /**
     * Get the minimum zoom amount.
     * @return The minimum zoom amount.
     */
    public float getMinZoom()
    {
        return minZoom;
    }
    
    /**
     * Set the maximum zoom amount.
     * @param maxZoom The maximum zoom amount.
     */
    public void setMaxZoom(float maxZoom) {
        float oldValue = this.maxZoom;
        this.maxZoom = maxZoom;
        firePropertyChange(PROPERTY_MAXZOOM, oldValue, this.maxZoom);
    }
    
    /**
     * Get the maximum zoom amount.
     * @return The maximum zoom amount.
     */
    public float getMaxZoom()
    {
        return maxZoom;
    }
    
    public void setZoomStep(float step) {
        // One value sets both step directions. The event reports the previous zoom-in step as the
        // old value.
        float oldValue = zoomInStep;
        zoomInStep = step;
        zoomOutStep = step;
        firePropertyChange(PROPERTY_ZOOMSTEP, oldValue, zoomInStep);
    }
    
    public void setZoom(float zoom) {
        float oldZoomValue = this.zoom;
        // No clamping happens here; only zoomIn, zoomOut and zoomTo apply the limits. The zoom
        // event fires while the old fit mode is still set. Then any explicit zoom switches the fit
        // mode to NONE, so the next refresh() keeps this value instead of recomputing it.
        this.zoom = zoom;
        firePropertyChange(PROPERTY_ZOOM, oldZoomValue, this.zoom);
        setFitMode(FitMode.NONE);
    }
    
    public void zoomIn() {
        // Clamped to the maximum. With defaults, 195 + 10 = 205 becomes 200.
        float newZoom = zoom + zoomInStep;
        if (newZoom > maxZoom) {
            newZoom = maxZoom;
        }
        setZoom(newZoom);
        setFitMode(FitMode.NONE);
    }
    
    public void zoomOut() {
        // Clamped to the minimum. With defaults, 15 - 10 = 5 becomes 10.
        float newZoom = zoom - zoomOutStep;
        if (newZoom < minZoom) {
            newZoom = minZoom;
        }
        setZoom(newZoom);
        setFitMode(FitMode.NONE);
    }
    
    public void zoomTo(Rectangle documentRect) {
        Container parent = this.getParent();
        // Only works when this component is the view of a JViewport. Otherwise nothing happens.
        if (!(parent instanceof JViewport)) {
            return;
        }
        
        JViewport viewport = (JViewport) parent;
        Dimension viewSize = viewport.getExtentSize();
        // The zoom that fits the rectangle in the visible extent. For example, an 800x600 view and
        // a 400x200 rectangle give 200 and 300. The smaller, 200, is used, then clamped to
        // 10..200. A zero width or height gives an infinite percentage on that axis, so the other
        // axis decides.
        float pctX = (float) viewSize.width / (float) documentRect.width * 100f;
        float pctY = (float) viewSize.height / (float) documentRect.height *
            100f;
        float newZoom = Math.min(pctX, pctY);
        if (newZoom > maxZoom) {
            newZoom = maxZoom;
        } else if (newZoom < minZoom) {
            newZoom = minZoom;
        }
        
        // The zoom is set first, which also clears the fit mode so refresh() keeps it. The target
        // rectangle is converted with the new zoom. The image is rebuilt before the viewport is
        // asked to scroll to it.
        setZoom(newZoom);
        Rectangle viewRect = convertToViewRect(documentRect);
        refresh();
        scrollRectToVisible(viewRect);
    }
    
    /**
     * Only the preferred size follows the display image. With no image the actual size is set to
     * 0x0 and the previous preferred size is left as it was.
     */
    private void updateImageSize() {
        if (displayImage != null) {
            Dimension d = new Dimension(displayImage.getWidth(null), 
                displayImage.getHeight(null));
            // The viewport sizes its view from this preferred size, so the scroll range matches
            // the zoomed, rotated image.
            setPreferredSize(new Dimension(d));
        } else {
            setSize(new Dimension(0, 0));
        }
    }
    
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The preferred size is reported as the preferred viewport size.
        return this.getPreferredSize();
    }
 
    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation,
                                          int direction) {
        // One unit is a tenth of the visible extent in the scroll direction, at least 1. A height
        // of 95 gives 9, and a height of 5 gives 0, which is raised to 1.
        int increment = 1;
        if (orientation == SwingConstants.VERTICAL) {
            increment = visibleRect.height / 10;
        } else {
            increment = visibleRect.width / 10;
        }
        if (increment < 1) {
            increment = 1;
        }
        return increment;
    }
 
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation, int direction) {
        int increment = 1;
        if (orientation == SwingConstants.VERTICAL) {
            // A block scroll moves by a whole visible extent.
            increment = visibleRect.height;
        } else {
            increment = visibleRect.width;
        }
        return increment;
    }
 
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // The width is not forced to the viewport's, so a wider image produces a horizontal scroll
        // bar instead of being squeezed.
        return false;
    }
 
    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
    
    /**
     * Add a component listener to the parent.
     */
    @Override
    public void addNotify() {
        // Listens to the parent, such as the viewport inside a scroll pane, so that resizing it
        // re-fits the image while a fit mode is active.
        super.addNotify();
        this.getParent().addComponentListener(this.getHandler());
    }

    /**
     * Remove the component listener from the parent.
     */
    @Override
    public void removeNotify() {
        // The parent is checked for null before removing the listener from it.
        if (this.getParent() != null) {
            this.getParent().removeComponentListener(this.getHandler());
        }
        
        super.removeNotify();
    }
    
    /**
     * Set the image selection area.
     * @param selectionArea New selection area, or null for no selection.
     */
    public void setSelectionArea(Shape selectionArea) {
        // Only stores the shape and fires the event. The caller must repaint for the outline to
        // appear.
        Object oldValue = this.selectionArea;
        this.selectionArea = selectionArea;
        firePropertyChange(PROPERTY_SELECTIONAREA, oldValue, this.selectionArea);
    }
    
    /**
     * Remove the selection area.
     */
    public void removeSelection() {
        if (selectionArea != null) {
            // The bounds are taken before the shape is cleared, so only the area the outline
            // covered is repainted.
            Rectangle bounds = selectionArea.getBounds();
            setSelectionArea(null);
            this.repaint(bounds);
        }
    }
    
    /**
     * Convert a point in image//component coordinates to view coordinates
     * (taking zoom into account).
     * @param documentPoint Point in source image coordinates.
     * @return Converted point, in view coordinates.
     */
    public Point convertToViewPoint(Point documentPoint) {
        // Multiplied by zoom/100 and truncated. At zoom 150, (200, 100) becomes (300, 150).
        int x = (int) (documentPoint.x * zoom / 100);
        int y = (int) (documentPoint.y * zoom / 100);
        return new Point(x, y);
    }
    
    /**
     * Convert a point in view coordinates to image//component coordinates.
     * @param viewPoint Point in view coordinates.
     * @return Converted point, in image//component coordinates.
     */
    public Point convertToDocumentPoint(Point viewPoint) {
        // The inverse scaling. At zoom 150, (300, 150) becomes (200, 100). Truncation means odd
        // values may not round-trip exactly.
        int x = (int) (viewPoint.x * 100 / zoom);
        int y = (int) (viewPoint.y * 100 / zoom);
        return new Point(x, y);
    }
    
    /**
     * Convert a rectangle in document coordinates to view//screen coordinates.
     * @param documentRect Rectangle in document coordinates.
     * @return Converted rectangle, in view coordinates.
     */
    public Rectangle convertToViewRect(Rectangle documentRect) {
        // Position and size are scaled and truncated separately. At zoom 50, (3, 3, 3, 3) becomes
        // (1, 1, 1, 1).
        Point location = convertToViewPoint(documentRect.getLocation());
        Point dimension = convertToViewPoint(
            new Point(documentRect.width, documentRect.height));
        return new Rectangle(location.x, location.y, dimension.x, dimension.y);
    }
    
    /**
     * Convert a rectangle in view coordinates to document coordinates.
     * @param viewRect Rectangle in view coordinates.
     * @return Converted rectangle, in document coordinates.
     */
    public Rectangle convertToDocumentRect(Rectangle viewRect) {
        Point location = convertToDocumentPoint(viewRect.getLocation());
        Point dimension = convertToDocumentPoint(
            new Point(viewRect.width, viewRect.height));
        return new Rectangle(location.x, location.y, dimension.x, dimension.y);
    }
    
    /**
     * Set the tool to use with the left mouse button.
     * @param tool The tool to use.
     */
    public void setLeftMouseButtonTool(ImageViewerTool tool) {
        // The tool is told which viewer owns it, so tool must not be null.
        leftButtonTool = tool;
        tool.setImageViewer(this);
    }
    
    /**
     * Set the tool to use with the right mouse button.
     * @param tool The tool to use.
     */
    public void setRightMouseButtonTool(ImageViewerTool tool) {
        // Once set, button 3 presses make this tool active until the button is released.
        rightButtonTool = tool;
        tool.setImageViewer(this);
    }
    
    /**
     * Add listeners.
     */
    private void addListeners() {
        // The handler's mouse methods are empty. Registering it still makes Swing deliver mouse
        // events to processMouseEvent, where tools are switched.
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    /**
     * Remove listeners.
     */
    private void removeListeners() {
        removeMouseMotionListener(handler);
        removeMouseListener(handler);
    }
    
    /**
     * Add a selection listener to this image viewer.
     * @param listener Listener to add.
     */
    public void addSelectionListener(SelectionListener listener) {
        // Uses the listener list inherited from JComponent, which also holds other kinds of
        // listeners, keyed by class.
        listenerList.add(SelectionListener.class, listener);
    }
    
    /**
     * Remove a selection listener from this image viewer.
     * @param listener Listener to remove.
     */
    public void removeSelectionListener(SelectionListener listener) {
        listenerList.remove(SelectionListener.class, listener);
    }
    
    /**
     * Get the selection listener registered with this image viewer.
     * @return Array of selection listeners.
     */
    public SelectionListener[] getSelectionListeners() {
        return listenerList.getListeners(SelectionListener.class);
    }

    /**
     * Notify listeners that a rectangle has been selected.
     * @param rect Rectangle selected, in image//component coordinates.
     * @param event Mouse event that triggered the rectangle selection.
     */
    public void fireSelectionEvent(Rectangle rect, MouseEvent event) {
        // The array alternates class and listener. Scanning backwards from the last pair notifies
        // the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i >= 0; i -= 2) {
            if (listeners[i] == SelectionListener.class) {
                ((SelectionListener)listeners[i + 1])
                    .rectangleSelected(rect, event);
            }
        }
    }
    
    /**
     * Listens to component and mouse events.
     */
    class Handler implements ComponentListener, MouseListener,
        MouseMotionListener {
    
        /**
         * Refresh the image when the parent's size changes.
         * @param e Component event.
         */
        public void componentResized(ComponentEvent e) {
            // Only a fit mode makes the zoom depend on the parent's size. With a fixed zoom or no
            // image a resize changes nothing.
            if ( (sourceImage != null) && (fitMode != FitMode.NONE) ) {
                refresh();
            }
        }

        /**
         * Ignore move events.
         * @param e Component event.
         */
        public void componentMoved(ComponentEvent e) { }

        /**
         * Ignore show events.
         * @param e Component event.
         */
        public void componentShown(ComponentEvent e) { }

        /**
         * Ignore hidden events.
         * @param e Component event.
         */
        public void componentHidden(ComponentEvent e) { }
        
        /**
         * Ignore mouse clicked events.
         * @param e Mouse event.
         */
        public void mouseClicked(MouseEvent e) { }
        /**
         * Ignore mouse pressed events.
         * @param e Mouse event.
         */
        public void mousePressed(MouseEvent e) { }
        /**
         * Ignore mouse released events.
         * @param e Mouse event.
         */
        public void mouseReleased(MouseEvent e) { }
        /**
         * Ignore mouse enter events.
         * @param e Mouse event.
         */
        public void mouseEntered(MouseEvent e) { }
        /**
         * Ignore mouse exited events.
         * @param e Mouse event.
         */
        public void mouseExited(MouseEvent e) { }
        
        /**
         * Ignore mouse dragged events.
         * @param e Mouse event.
         */
        public void mouseDragged(MouseEvent e) { }
    
        /**
         * Ignore mouse move events.
         * @param e Mouse event.
         */
        public void mouseMoved(MouseEvent e) { }
    }
    
    /**
     * Overridden to make sure the left and right mouse button tool gets a
     * chance to update its settings.
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // The tool is chosen on press: button 3 uses the right tool if one is set, and every other
        // press uses the left tool.
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            ImageViewerTool previousTool = activeTool;
            if (e.getButton() == MouseEvent.BUTTON3 &&
                rightButtonTool != null) {
                activeTool = rightButtonTool;
            } else {
                activeTool = leftButtonTool;
            }
            
            // The old tool is deactivated before the new one is activated. Pressing with the same
            // tool again triggers neither call.
            if (previousTool != null && activeTool != previousTool) {
                previousTool.toolDeactivated();
            }
            
            if (activeTool != previousTool && activeTool != null) {
                activeTool.toolActivated();
            }
            
            // Listeners are dispatched after the switch, so they see the newly active tool.
            super.processMouseEvent(e);
        } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
            // The release is dispatched first, while the right tool is still active. The active
            // tool then reverts to the left tool, which must therefore be set.
            super.processMouseEvent(e);
            
            if (rightButtonTool != null && activeTool == rightButtonTool) {
                activeTool.toolDeactivated();
                activeTool = leftButtonTool;
                activeTool.toolActivated();
            }
        } else {
            // Other mouse events are dispatched with no change of tool.
            super.processMouseEvent(e);
        }
    }
}
