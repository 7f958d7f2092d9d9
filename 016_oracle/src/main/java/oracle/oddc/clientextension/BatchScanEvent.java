/*
 * Cancelable event describing a scan: the batch, the capture operation, optional source files and
 * whether configuration is allowed. Batch and operation have protected setters, so other callers
 * must fix them at construction, while source files and allowConfiguration stay publicly settable.
 */
package oracle.oddc.clientextension;

import java.io.File;
import java.util.List;

import oracle.oddc.client.batchbuilder.CaptureOperation;
import oracle.oddc.client.data.CaptureBatch;

/**
 * Datatype containing event information.
 * 
 *
 */
public class BatchScanEvent extends CancelableCaptureScriptedEvent
{
    private CaptureBatch batch;
    private List<File> sourceFiles;
    private CaptureOperation operation;
    /**
     * Defaults to false, and sourceFiles defaults to null.
     */
    private boolean allowConfiguration;

    public BatchScanEvent()
    {
        super();
        // Without arguments the operation defaults to CaptureOperation.Create and the batch stays
        // null.
        setOperation(CaptureOperation.Create);
    }

    public BatchScanEvent(CaptureOperation operation, CaptureBatch batch)
    {
        super();
        setBatch(batch);
        setOperation(operation);
    }

    protected void setBatch(CaptureBatch batch)
    {
        this.batch = batch;
    }

    public CaptureBatch getBatch()
    {
        return this.batch;
    }

    public void setSourceFiles(List<File> sourceFiles)
    {
        this.sourceFiles = sourceFiles;
    }

    public List<File> getSourceFiles()
    {
        return this.sourceFiles;
    }

    protected void setOperation(CaptureOperation operation)
    {
        this.operation = operation;
    }

    public CaptureOperation getOperation()
    {
        return this.operation;
    }

    public void setAllowConfiguration(boolean allowConfiguration)
    {
        this.allowConfiguration = allowConfiguration;
    }

    public boolean isAllowConfiguration()
    {
        return this.allowConfiguration;
    }
}
