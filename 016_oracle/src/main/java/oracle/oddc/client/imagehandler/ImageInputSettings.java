/*
 * Contract for input image settings, which need only name their codec.
 */
package oracle.oddc.client.imagehandler;

public interface ImageInputSettings
{

  /** Returns the codec name */
  public String getCodecName();
}
