/*
 * Holds the enums the viewer uses for panel placement, zoom level and panel selection. Static
 * helpers convert between plain integer codes and the ZoomLevel or PanelPosition constants. The
 * lookups that return a constant throw on an unknown code. The two ZoomLevel helpers that return
 * an int never throw and fall back to 100.
 */
package oracle.imaging.common.viewer;

public class ViewerOptions
{
	  /**
     * This enum is used to specify whether the respective (the panel being
     * referred to) is hidden or anchored to the LEFT or BOTTOM of the viewer
     * panel.
     */
    public enum PanelPosition
    {
        DEFAULT, HIDE, LEFT, BOTTOM;
        /**
         * Maps code 1 to HIDE, 2 to LEFT and 3 to BOTTOM. Any other value, including 0, throws, so
         * DEFAULT is never returned from here.
         */
        public static PanelPosition getPanelPosition(int i) throws Exception 
        {
            PanelPosition pp;
            switch (i)
            {
                case 1:
                    pp = PanelPosition.HIDE;
                    break;
                case 2:
                    pp = PanelPosition.LEFT;
                    break;
                case 3:
                    pp = PanelPosition.BOTTOM;
                    break;
                default:
                    throw new Exception("Invalid position value "+i+" passed for PanelPosition");
                    
            }
            return pp;
        }
    }

    /**
     * This enum lists the various zoom options available in the viewer.
     */
    public enum ZoomLevel
    {
        DEFAULT, ZOOM_BEST_FIT, ZOOM_FIT_HEIGHT, ZOOM_FIT_WIDTH, ZOOM_20, ZOOM_50, ZOOM_100, ZOOM_150, ZOOM_200;
        /**
         * Accepts 1 to 3 for the fit modes and the percent values 20, 50, 100, 150 and 200 as they
         * stand. For example, 50 gives ZOOM_50, while 0 or 75 throws, so DEFAULT is never
         * returned.
         */
        public static ZoomLevel getZoomLevel(int z) throws Exception
        {
            ZoomLevel zl;
            switch (z)
            {
                case 1:
                    zl = ZoomLevel.ZOOM_BEST_FIT;
                    break;
                case 2:
                    zl = ZoomLevel.ZOOM_FIT_HEIGHT;
                    break;
                case 3:
                    zl = ZoomLevel.ZOOM_FIT_WIDTH;
                    break;
                case 20:
                    zl = ZoomLevel.ZOOM_20;
                    break;
                case 50:
                    zl = ZoomLevel.ZOOM_50;
                    break;
                case 100:
                    zl = ZoomLevel.ZOOM_100;
                    break;
                case 150:
                    zl = ZoomLevel.ZOOM_150;
                    break;
                case 200:
                    zl = ZoomLevel.ZOOM_200;
                    break;
                default:
                    throw new Exception("Invalid position value "+z+" passed for ZoomLevel");
                    
            }
            return zl;

        }
        /**
         * Takes a ZoomLevel ordinal rather than a code and returns the matching code that
         * getZoomLevel accepts. For example, ordinal 4 (ZOOM_20) gives 20 and ordinal 6 (ZOOM_100)
         * gives 100. Ordinal 0 (DEFAULT) and any out-of-range value give 100. The order of the
         * constants above must therefore stay in step with these cases.
         */
        public static int getZoomFromOrdinal(int z)
        {
            int i;
            switch (z)
            {
                case 1:
                    i = 1;
                    break;
                case 2:
                    i = 2;
                    break;
                case 3:
                    i = 3;
                    break;
                
                case 4:
                    i = 20;
                    break;
                case 5:
                    i = 50;
                    break;
                case 6:
                    i = 100;
                    break;
                case 7:
                    i = 150;
                    break;
                case 8:
                    i = 200;
                    break;
                
                default:
                    i = 100;
                    break;

            }
            return i;

        }
        
        /**
         * Inverse of getZoomLevel for every constant except DEFAULT, which yields 100 through the
         * default branch. A null argument makes the switch throw NullPointerException.
         */
        public static int getOriginalFromZoomLevel(ZoomLevel z)
        {
        	int oz = 0;
        	switch (z)
            {
                case ZOOM_BEST_FIT:
                    oz = 1;
                    break;
                case ZOOM_FIT_HEIGHT:
                    oz = 2;
                    break;
                case ZOOM_FIT_WIDTH:
                    oz = 3;
                    break;
                case ZOOM_20:
                    oz = 20;
                    break;
                case ZOOM_50:
                    oz = 50;
                    break;
                case ZOOM_100:
                    oz = 100;
                    break;
                case ZOOM_150:
                    oz = 150;
                    break;
                case ZOOM_200:
                    oz = 200;
                    break;
                default:
                    oz = 100;
                    break;
            }
            return oz;
        }
    }

    /*
     * This enum is used to specify the panels which are displayed in the
     * viewer.
     */
    public enum PanelSelection
    {
        /**
         * Unlike the other two enums, this one has no integer conversion helper.
         */
        DEFAULT, PROPERTIES, STICKYNOTES, HISTORY
    }
    
    
}
