/*
 * Plain record of one task in a process instance, held entirely as nullable strings: ids, activity
 * name and type, title, assigned user, state, outcome, submitter and two date strings.
 * ProcessInstanceInfo keeps these in its task list and reads taskActivityType and taskOutcome to
 * find the last USER_TASK outcome. getAttributeNames and getAttributeValues expose the same twelve
 * fields as parallel name and value sequences, and toString prints them all.
 */
package valvoza.provider.infos.process;

import java.util.Arrays;
import java.util.Vector;

public class ProcessTaskInfo {

    private String taskId;

    private String taskActivityName;

    /**
     * Compared with "USER_TASK" by ProcessInstanceInfo.getLastHumanTaskOutcome. Any other value,
     * or null, is not counted as a human task there.
     */
    private String taskActivityType;

    private String taskActivityId;

    private String taskTitle;

    private String taskUserId;

    private String taskUserDisplayName;

    private String taskState;

    /**
     * Taken as the last human task outcome when this entry is the final one whose activity type is
     * USER_TASK.
     */
    private String taskOutcome;

    /**
     * Kept as a string; no date format is checked or enforced here.
     */
    private String taskUpdatedDate;

    private String submittedBy;

    /**
     * Also a plain string with no format check.
     */
    private String taskHistoryUpdatedDate;

    /**
     * Leaves every field null.
     */
    public ProcessTaskInfo() {
    }

    /**
     * Sets only taskId; every other field stays null.
     */
    public ProcessTaskInfo(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Fills in only the activity data and the outcome; taskId and the remaining fields stay null.
     */
    public ProcessTaskInfo(String taskActivityName, String taskActivityType, String taskActivityId, String taskOutcome) {
        this.taskActivityName = taskActivityName;
        this.taskActivityType = taskActivityType;
        this.taskActivityId = taskActivityId;
        this.taskOutcome = taskOutcome;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskActivityName() {
        return taskActivityName;
    }

    public void setTaskActivityName(String taskActivityName) {
        this.taskActivityName = taskActivityName;
    }

    public String getTaskActivityType() {
        return taskActivityType;
    }

    public void setTaskActivityType(String taskActivityType) {
        this.taskActivityType = taskActivityType;
    }

    public String getTaskActivityId() {
        return taskActivityId;
    }

    public void setTaskActivityId(String taskActivityId) {
        this.taskActivityId = taskActivityId;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getTaskUserId() {
        return taskUserId;
    }

    public void setTaskUserId(String taskUserId) {
        this.taskUserId = taskUserId;
    }

    public String getTaskUserDisplayName() {
        return taskUserDisplayName;
    }

    public void setTaskUserDisplayName(String taskUserDisplayName) {
        this.taskUserDisplayName = taskUserDisplayName;
    }

    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getTaskOutcome() {
        return taskOutcome;
    }

    public void setTaskOutcome(String taskOutcome) {
        this.taskOutcome = taskOutcome;
    }

    public String getTaskUpdatedDate() {
        return taskUpdatedDate;
    }

    public void setTaskUpdatedDate(String taskUpdatedDate) {
        this.taskUpdatedDate = taskUpdatedDate;
    }

    public String getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(String submittedBy) {
        this.submittedBy = submittedBy;
    }

    public String getTaskHistoryUpdatedDate() {
        return taskHistoryUpdatedDate;
    }

    public void setTaskHistoryUpdatedDate(String taskHistoryUpdatedDate) {
        this.taskHistoryUpdatedDate = taskHistoryUpdatedDate;
    }

    /**
     * The order here must match getAttributeValues index for index: names[i] labels values[i], so
     * index 8 is taskOutcome in both. A new field has to be added at the same position in both
     * methods. A new array is returned on each call.
     */
    public static String[] getAttributeNames() {
        return new String[]{
                "taskId",
                "taskActivityName",
                "taskActivityType",
                "taskActivityId",
                "taskTitle",
                "taskUserId",
                "taskUserDisplayName",
                "taskState",
                "taskOutcome",
                "taskUpdatedDate",
                "submittedBy",
                "taskHistoryUpdatedDate"
        };
    }

    public Vector<Object> getAttributeValues() {
        // Arrays.asList accepts nulls, so unset fields become null entries and the Vector always
        // has twelve elements. It is a fresh copy, so changing it does not touch this object.
        return new Vector<>(Arrays.asList(
                taskId,
                taskActivityName,
                taskActivityType,
                taskActivityId,
                taskTitle,
                taskUserId,
                taskUserDisplayName,
                taskState,
                taskOutcome,
                taskUpdatedDate,
                submittedBy,
                taskHistoryUpdatedDate
        ));
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes.
        return "ProcessTaskInfo{" +
                "taskId='" + taskId + '\'' +
                ", taskActivityName='" + taskActivityName + '\'' +
                ", taskActivityType='" + taskActivityType + '\'' +
                ", taskActivityId='" + taskActivityId + '\'' +
                ", taskTitle='" + taskTitle + '\'' +
                ", taskUserId='" + taskUserId + '\'' +
                ", taskUserDisplayName='" + taskUserDisplayName + '\'' +
                ", taskState='" + taskState + '\'' +
                ", taskOutcome='" + taskOutcome + '\'' +
                ", taskUpdatedDate='" + taskUpdatedDate + '\'' +
                ", submittedBy='" + submittedBy + '\'' +
                ", taskHistoryUpdatedDate='" + taskHistoryUpdatedDate + '\'' +
                '}';
    }

    /**
     * Returns a fixed release marker string; the argument is not read.
     */
    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
