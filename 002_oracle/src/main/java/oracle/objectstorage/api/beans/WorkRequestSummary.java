/*
 * One work request of a work request listing.
 */
package oracle.objectstorage.api.beans;

/**
 * Has the fields of WorkRequest except timeStarted, and it lacks isFinished and isStatusCompleted.
 * A caller holding a summary must therefore compare the status text itself.
 */
public class WorkRequestSummary {
    private String id;
    private String operationType;
    private String status;
    private String compartmentId;
    /**
     * Boxed and null until set, as in WorkRequest. Unboxing a missing value throws a
     * NullPointerException.
     */
    private Double percentComplete;
    private String timeAccepted;
    private String timeFinished;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public Double getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(Double percentComplete) {
        this.percentComplete = percentComplete;
    }

    public String getTimeAccepted() {
        return timeAccepted;
    }

    public void setTimeAccepted(String timeAccepted) {
        this.timeAccepted = timeAccepted;
    }

    public String getTimeFinished() {
        return timeFinished;
    }

    public void setTimeFinished(String timeFinished) {
        this.timeFinished = timeFinished;
    }
}
