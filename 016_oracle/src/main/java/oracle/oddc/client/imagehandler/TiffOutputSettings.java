/*
 * Extends the shared output settings with a JAI TIFF encode parameter object that also stores the
 * extra TIFF fields. At most one field per tag is kept: setExtraField copies the current array
 * into a tag-ordered set, replaces any field with the same tag, and writes a fresh array back,
 * while getExtraField scans that array.
 */
package oracle.oddc.client.imagehandler;

import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.util.Comparator;
import java.util.TreeSet;

public class TiffOutputSettings
  extends DefaultImageOutputSettings
{
  private TIFFEncodeParam encodeParam;
  /**
   * Orders and equates fields by tag alone, which is what makes the set treat two fields with one
   * tag as the same entry.
   */
  private FieldComparator fieldComparator = new FieldComparator();

  /**
   * Sets the tiff encoding parameters. Extra fields set through this class
   * are stored in the encoding parameters instance.
   * @param encodeParam The TIFFEncodeParam to set.
   */
  public void setEncodeParam(TIFFEncodeParam encodeParam)
  {
    this.encodeParam = encodeParam;
  }

  /**
   * @return the encode param.
   */
  public TIFFEncodeParam getEncodeParam()
  {
    return encodeParam;
  }

  /**
   * Returns null both when there are no parameters or fields and when no field has the tag;
   * otherwise the first match.
   */
  public TIFFField getExtraField(int tag)
  {
    if (encodeParam == null)
      return null;
    TIFFField[] fields = encodeParam.getExtraFields();
    if (fields == null)
      return null;
    TIFFField field = null;
    for (TIFFField searchField : fields)
    {
      if (searchField.getTag() == tag)
      {
        field = searchField;
        break;
      }
    }
    return field;
  }

  public void setExtraField(TIFFField field)
  {
    if (field == null)
      return;
    // Created lazily, so a field can be set before any encode parameters were supplied.
    if (encodeParam == null)
    {
      encodeParam = new TIFFEncodeParam();
    }
    TreeSet<TIFFField> treeSet = getFieldTreeSet();
    setTreeSetField(treeSet, field);
    encodeParam.setExtraFields(treeSet.toArray(new TIFFField[treeSet.size()]));
  }

  protected TreeSet<TIFFField> getFieldTreeSet()
  {
    TreeSet<TIFFField> treeSet = new TreeSet<TIFFField>(fieldComparator);
    if (encodeParam != null)
    {
      TIFFField fields[] = encodeParam.getExtraFields();
      if (fields != null)
      {
        for (TIFFField field : fields)
        {
          treeSet.add(field);
        }
      }
    }
    return treeSet;
  }

  protected void setTreeSetField(TreeSet<TIFFField> treeSet, TIFFField field)
  {
    // contains and remove use the tag comparator, so an old field with the same tag is dropped; a
    // bare add would keep the old one.
    if (treeSet.contains(field))
    {
      treeSet.remove(field);
    }
    treeSet.add(field);
  }

  private static class FieldComparator implements Comparator<TIFFField>
  {

    public int compare(TIFFField o1, TIFFField o2)
    {
      return o1.getTag() - o2.getTag();
    }

  }

}
