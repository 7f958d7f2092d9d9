/*
 * Adds a JAI JPEG encoding parameter object to the shared output settings, so one object carries
 * resolution, depth and encoder options; it stays null until set.
 */
package oracle.oddc.client.imagehandler;

import com.sun.media.jai.codec.JPEGEncodeParam;

public class JpegOutputSettings
  extends DefaultImageOutputSettings
{
  private JPEGEncodeParam encodeParam;

  /**
   * Sets the JPEG encoding parameters.
   * @param encodeParam The JPEGEncodeParam to set.
   */
  public void setEncodeParam(JPEGEncodeParam encodeParam)
  {
    this.encodeParam = encodeParam;
  }

  /**
   * @return the encode param.
   */
  public JPEGEncodeParam getEncodeParam()
  {
    return encodeParam;
  }

}
