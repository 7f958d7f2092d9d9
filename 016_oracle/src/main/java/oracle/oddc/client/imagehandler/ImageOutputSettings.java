/*
 * Read-only view of output image settings; the Integer and Boolean results may be null when unset.
 */
package oracle.oddc.client.imagehandler;

public interface ImageOutputSettings
{

  /** Returns the X DPI */
  public Integer getXdpi();

  /** Returns the Y DPI */
  public Integer getYdpi();

  /** Returns the bit depth */
  public Integer getBitDepth();

  /** Returns true for grayscale, else false */
  public Boolean isGrayScale();

}
