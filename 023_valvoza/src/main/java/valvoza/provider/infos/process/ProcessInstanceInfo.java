/*
 * Holds one process instance: its id, name, status, submitter details and an ordered list of
 * ProcessTaskInfo entries. Text fields start as empty strings and the status starts as ACTIVE.
 * Both constructors create an empty LinkedList, so addTask can append right away.
 * getLastHumanTaskOutcome scans that list for the last USER_TASK entry and caches its outcome, so
 * tasks should be added before the first call.
 */
package valvoza.provider.infos.process;

import java.util.LinkedList;
import java.util.List;

import valvoza.enums.ProcessStatusType;

public class ProcessInstanceInfo {

    private String processId = "";

    private String processName = "";

    private ProcessStatusType processStatus = ProcessStatusType.ACTIVE;

    /**
     * Starts null, but both constructors replace it. getTasks hands out this same list, so changes
     * a caller makes through it show up here.
     */
    private List<ProcessTaskInfo> tasks = null;

    private String submittedDate = "";

    private String submittedBy = "";

    /**
     * Cache filled by getLastHumanTaskOutcome; the empty string means no outcome has been found
     * yet.
     */
    private String lastHumanTaskOutcome = "";

    public ProcessInstanceInfo() {
        tasks = new LinkedList<>();
    }

    public ProcessInstanceInfo(String processId, String processName, ProcessStatusType processStatus) {
        this.processId = processId;
        this.processName = processName;
        this.processStatus = processStatus;
        tasks = new LinkedList<>();
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName){
        this.processName = processName;
    }


    public ProcessStatusType getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(ProcessStatusType processStatus) {
        this.processStatus = processStatus;
    }

    public List<ProcessTaskInfo> getTasks() {
        return tasks;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public String getSubmittedBy() {
        return submittedBy;
    }

    public void setSubmittedBy(String submittedBy) {
        this.submittedBy = submittedBy;
    }

    public String getLastHumanTaskOutcome() {
        // Scans only while the cache is empty. Reducing to the second element keeps the last match
        // in list order. Example: tasks USER_TASK/APPROVE, SERVICE/x, USER_TASK/REJECT give
        // REJECT. Once the cache is set, tasks added later no longer change the result. With no
        // USER_TASK entry the cache stays empty, and the next call scans again.
        if (tasks != null && lastHumanTaskOutcome.isEmpty()) {
            tasks.stream()
                    .filter(task -> "USER_TASK".equals(task.getTaskActivityType()))
                    .reduce((first, second) -> second)
                    .ifPresent(lastHumanTask -> lastHumanTaskOutcome = lastHumanTask.getTaskOutcome() != null ? lastHumanTask.getTaskOutcome() : "");
        }
        return lastHumanTaskOutcome;
    }

    public void addTask(ProcessTaskInfo task) {
        tasks.add(task);
    }

    @Override
    public String toString() {
        // lastHumanTaskOutcome is not printed; tasks print through ProcessTaskInfo.toString.
        return "ProcessInstanceInfo{" +
                "processId='" + processId + '\'' +
                ", processName='" + processName + '\'' +
                ", processStatus='" + processStatus + '\'' +
                ", tasks=" + tasks +
                ", submittedDate='" + submittedDate + '\'' +
                ", submittedBy='" + submittedBy + '\'' +
                '}';
    }
    /**
     * Returns a fixed release marker string; the argument is not read.
     */
    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
