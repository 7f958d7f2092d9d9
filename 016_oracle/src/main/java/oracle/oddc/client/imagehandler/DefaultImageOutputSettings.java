/*
 * Holds output image settings filled in through setters: resolution per axis, bit depth and
 * grayscale. The Integer fields stay null until set, so readers must handle null; grayscale starts
 * as false.
 */
package oracle.oddc.client.imagehandler;

public class DefaultImageOutputSettings
  implements ImageOutputSettings
{
  private Integer xdpi;
  private Integer ydpi;
  private Integer bitDepth;
  private Boolean grayScale = Boolean.FALSE;

  public void setXdpi(Integer xdpi)
  {
    this.xdpi = xdpi;
  }

  public Integer getXdpi()
  {
    return xdpi;
  }

  public void setYdpi(Integer ydpi)
  {
    this.ydpi = ydpi;
  }

  public Integer getYdpi()
  {
    return ydpi;
  }

  public void setBitDepth(Integer bitDepth)
  {
    this.bitDepth = bitDepth;
  }

  public Integer getBitDepth()
  {
    return bitDepth;
  }

  public void setGrayScale(Boolean grayScale)
  {
    this.grayScale = grayScale;
  }

  public Boolean isGrayScale()
  {
    return grayScale;
  }

}
