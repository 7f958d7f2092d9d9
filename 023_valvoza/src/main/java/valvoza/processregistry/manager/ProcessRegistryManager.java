/*
 * Declares the operations for reading, registering, updating and deleting process registrations
 * together with their triggers. getInstance hands out the one shared implementation.
 */
package valvoza.processregistry.manager;

import java.util.List;

import valvoza.processregistry.info.ProcessRegistrationInfo;
import valvoza.processregistry.info.TriggerAttributeInfo;

public interface ProcessRegistryManager {

    /**
     * Retrieves process info for specific id
     *
     * @param PRID - ID of the registered process
     * @return - Registered process info, or null if none is found
     */
    ProcessRegistrationInfo getProcess(String PRID);

    /**
     * Returns all the processes registered in the system
     *
     * @return - All registered processes
     */
    List<ProcessRegistrationInfo> getAllRegisteredProcesses();

    /**
     * Finds the process that already holds the given trigger, matched by type id and name, or
     * returns null if none does. The implementation uses it to reject a trigger that another
     * process has claimed.
     */
    ProcessRegistrationInfo getProcessForTriggerAttribute(TriggerAttributeInfo triggerAttribute);

    /**
     * Registers a process to system
     *
     * @param processToRegister - process info to be registered
     */
    void registerProcess(ProcessRegistrationInfo processToRegister);

    /**
     * Updates an already existing process
     *
     * @param PRID          - PRID of the process to be updated
     * @param updateProcess - Update Process
     */
    void updateProcess(String PRID, ProcessRegistrationInfo updateProcess);

    /**
     * Deletes the already setup process
     *
     * @param PRID - PRID  of the process to be deleted
     */
    void deleteProcess(String PRID);

    String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 173283 $";

    /**
     * Always returns the same instance, which is created when the class loads.
     */
    static ProcessRegistryManager getInstance() {
        return ProcessRegistryManagerImpl.getInstance();
    }

}
