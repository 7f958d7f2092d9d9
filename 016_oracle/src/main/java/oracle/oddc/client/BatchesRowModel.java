/*
 * Supplies the value, type, heading and read-only flag of the batch columns in an outline. The
 * batch column itself is left out: each row-model index i is mapped to column constant i + 1. For
 * this reason getColumnCount returns one less than the number of headings, and every lookup shifts
 * by one. A row whose object is not a CaptureBatch gets null in every column.
 */
package oracle.oddc.client;

import java.net.URL;
import java.util.Date;

import javax.swing.ImageIcon;

import oracle.oddc.client.data.CaptureBatch;

import org.netbeans.swing.outline.RowModel;

/**
 * BatchesRowModel implements a RowModel for batches in the Scan/Browse outline.
 * 
 */
public class BatchesRowModel implements RowModel
{
    /**
     * Index for the Batch column in the Scan/Browse outline.
     */
    public static final int TBL_BATCHES_BATCHCOL = 0;

    /**
     * Index for the Date column in the Scan/Browse outline.
     */
    public static final int TBL_BATCHES_DATECOL = 1;

    /**
     * Index for the Pages column in the Scan/Browse outline.
     */
    public static final int TBL_BATCHES_ITEMSCOL = 2;

    /**
     * Index for the Status column in the Scan/Browse outline.
     */
    public static final int TBL_BATCHES_STATUSCOL = 3;

    /**
     * Index for the Priority column in the Scan/Browse outline.
     */
    public static final int TBL_BATCHES_PRIORITYCOL = 4;

    /**
     * Index for the Notes column in the Scan/Browse outline.
     */
    public static final int TBL_BATCHES_NOTECOL = 5;
    
    /**
     * The list of headings for each of the columns of the Scan/Browse outline.
     */
    private final String[] headings =
        new String[]{ResourceManager.getString("TBL_BATCHES_BATCHCOL"),
                     ResourceManager.getString("TBL_BATCHES_DATECOL"),
                     ResourceManager.getString("TBL_BATCHES_ITEMSCOL"),
                     ResourceManager.getString("TBL_BATCHES_STATUSCOL"),
                     ResourceManager.getString("TBL_BATCHES_PRIORITYCOL"),
                     ResourceManager.getString("TBL_BATCHES_NOTECOL")};

    /**
     * The notes icon to display in a Notes column of the Scan/Browse outline if
     * the batch has notes associated with it.
     */
    private ImageIcon notesIcon;

    /**
     * Constructs an instance of <code>BatchesRowModel</code>.
     */
    public BatchesRowModel()
    {
        // The relative resource name is resolved against this class's package.
        URL url = getClass().getResource("qual_paperpin_16_full.png");
        this.notesIcon = new ImageIcon(url);
    }

    /**
     * Returns the number of columns in the Scan/Browse outline.
     * 
     * @return the number of columns in the Scan/Browse outline.
     */
    public int getColumnCount()
    {
        // Six headings minus the batch column leave five row-model columns, indices 0 to 4.
        return (this.headings.length - 1);
    }

    /**
     * Returns the value for the specified cell in the Scan/Browse outline.
     * 
     * @param object object with the cell value.
     * @param i the index of the cell to get the value for.
     * @return the value for the specified cell.
     */
    public Object getValueFor(Object object, int i)
    {
        Object value = null;

        if (object instanceof CaptureBatch) {
            CaptureBatch batch = (CaptureBatch) object;

            // Index shift example: i = 0 maps to TBL_BATCHES_DATECOL and returns the created date,
            // and i = 4 maps to TBL_BATCHES_NOTECOL. The batch-name case is reached only when i is
            // -1.
            switch (i + 1) {
            case TBL_BATCHES_BATCHCOL:
                value = batch.getBatchName();
                break;

            case TBL_BATCHES_DATECOL:
                value = batch.getCreatedDate();
                break;

            case TBL_BATCHES_ITEMSCOL:
                value = batch.getPageCount();
                break;

            case TBL_BATCHES_STATUSCOL:
                // A batch without a current status shows an empty string rather than null.
                if (batch.getCurrentStatus() != null) {
                    value = batch.getCurrentStatus().getValue();
                }
                else {
                    value = "";
                }
                break;

            case TBL_BATCHES_PRIORITYCOL:
                value = batch.getCurrentPriority();
                break;

            case TBL_BATCHES_NOTECOL:
                // The paper-pin icon appears only for a non-empty note; otherwise value stays null
                // and the cell is blank.
                if (batch.getNote().length() > 0) {
                    value = notesIcon;
                }
                break;
            }
        }

        return (value);
    }

    /**
     * Returns the data type for the specified cell in the Scan/Browse outline.
     * 
     * @param i the index of the cell to get the data type for.
     * @return the data type for the specified cell.
     */
    public Class getColumnClass(int i)
    {
        Class columnClass = null;

        // Uses the same i + 1 shift as getValueFor so each column's declared class matches the
        // value returned for it: names and status as String, pages and priority as Integer, date
        // as Date, notes as ImageIcon.
        switch (i + 1) {
        case TBL_BATCHES_BATCHCOL:
        case TBL_BATCHES_STATUSCOL:
            columnClass = String.class;
            break;

        case TBL_BATCHES_ITEMSCOL:
        case TBL_BATCHES_PRIORITYCOL:
            columnClass = Integer.class;
            break;

        case TBL_BATCHES_DATECOL:
            columnClass = Date.class;
            break;

        case TBL_BATCHES_NOTECOL:
            columnClass = ImageIcon.class;
            break;
        }

        return (columnClass);
    }

    /**
     * Returns true if the specified cell in the Scan/Browse outline can be 
     * modified.
     * 
     * @param object object with the cell to check the editability of.
     * @param i the index of the cell to check the editability of.
     * @return <code>false</code> always since we do not allow editing of the 
     * Scan/Browse outline.
     */
    public boolean isCellEditable(Object object, int i)
    {
        // Every cell is read-only, so the outline never calls the empty setValueFor for editing.
        return (false);
    }

    /**
     * Sets the value for the specified cell in the Scan/Browse outline.
     * 
     * @param object object with the cell to change the value for.
     * @param i the index of the cell to change the value for.
     * @param object2 the new value for the specified cell.
     */
    public void setValueFor(Object object, int i, Object object2)
    {
    }

    /**
     * Returns the column name for the specified cell in the Scan/Browse 
     * outline.
     * 
     * @param i the index of the cell to get the column name for.
     * @return the column name for the specified cell
     */
    public String getColumnName(int i)
    {
        // Uses the same shift: i = 0 returns the Date heading, skipping the batch heading at index
        // 0.
        return (this.headings[i + 1]);
    }

}
