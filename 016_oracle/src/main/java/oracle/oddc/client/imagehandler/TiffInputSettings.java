/*
 * Records what was read from a TIFF input: its extra fields, codec name and compression code. The
 * no-argument constructor names the codec "tiff"; the fields array stays null and compression
 * stays 0 until their setters are called.
 */
package oracle.oddc.client.imagehandler;

import com.sun.media.jai.codec.TIFFField;

public class TiffInputSettings
  implements ImageInputSettings
{
  private TIFFField[] fields;
  private String codecName;
  private int compression;

  public TiffInputSettings()
  {
    setCodecName("tiff");
  }
  
  public TiffInputSettings(String codecName)
  {
    setCodecName(codecName);
  }

  public void setCodecName(String codecName)
  {
    this.codecName = codecName;
  }

  /** Returns the codec name */
  public String getCodecName()
  {
    return codecName;
  }

  public void setFields(TIFFField[] fields)
  {
    this.fields = fields;
  }

  public TIFFField[] getFields()
  {
    return fields;
  }
  
  public void setCompression(int compression)
  {
    this.compression = compression;
  }

  public int getCompression()
  {
    return compression;
  }
  
}
