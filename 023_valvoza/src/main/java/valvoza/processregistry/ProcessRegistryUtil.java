/*
 * Static helpers for the registry service: they fetch workflows from the provider, turn processes,
 * registrations and triggers into DataResultSets, and list usable triggers from document profiles.
 * getAllTriggers both returns the trigger rows and replaces the shared static triggerCache built
 * from them. isTriggerValid reads that cache and builds it only when it is still null. Profiles
 * added later are therefore not accepted until something calls getAllTriggers again, as the
 * service's form handlers do.
 */
package valvoza.processregistry;

import zendatra.common.ExecutionContext;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.server.DocProfileManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import valvoza.exceptions.ValvoZaServiceException;
import valvoza.processregistry.enums.TriggerType;
import valvoza.processregistry.info.ProcessRegistrationInfo;
import valvoza.processregistry.info.TriggerAttributeInfo;
import valvoza.provider.ValvoZaProvider;
import valvoza.provider.ValvoZaProviderFactory;
import valvoza.provider.infos.process.ProcessInterfaceInfo;
import valvoza.provider.infos.process.ProcessInterfaceInputInfo;

public class ProcessRegistryUtil
    {
    /**
     * Maps each trigger type to its valid triggers. It is null until first built, and afterwards
     * it is only ever replaced as a whole by an unmodifiable map.
     */
    private static Map<TriggerType,Set<TriggerAttributeInfo>> triggerCache=null;

    /**
     * Gets all the existing triggers that can be used by a process.
     * Fetches profiles from the repository.
     */
    static DataResultSet getAllTriggers(ExecutionContext ctx)
        {
        DataResultSet triggerRS=new DataResultSet(new String[] {"triggerType", "triggerName", "triggerDisplayName" });
        // If fetching profiles throws, the exception leaves before the refresh, so the previous
        // cache stays in place.
        addProfileTriggers(triggerRS, ctx);
        refreshTriggerCache(triggerRS); // update the local trigger cache
        return triggerRS;
        }
    
    /**
     * Checks if a passed trigger is valid, which means it has been
     * returned by getAllTriggers
     * 
     * @return {@code true} if valid, {@code false} otherwise.
     */
    static boolean isTriggerValid(TriggerAttributeInfo trigger,ExecutionContext ctx)
        {
        ensureTriggerCache(ctx);//make sure we have a local cache of triggers
        // The cache holds new instances built from rows, so membership depends on
        // TriggerAttributeInfo's equals and hashCode rather than identity. A type with no entry
        // gives false.
        Set<TriggerAttributeInfo> triggers=triggerCache.get(trigger.getType());
        return triggers!=null && triggers.contains(trigger);
        }
    
    /**
     * Gets all processes from the provider.
     */	
	static List<ProcessInterfaceInfo> getAllProcesses()
		{
	    ValvoZaProvider provider=ValvoZaProviderFactory.getInstance();
	    return provider.getAllWorkflows();
		}

	/**
	 * Looks up the provider's cached workflow details for the given registration.
	 */
    static ProcessInterfaceInfo getCachedWorkflowDetails(ProcessRegistrationInfo infoToValidate)
        {
        ValvoZaProvider provider=ValvoZaProviderFactory.getInstance();
        // The registration's process name goes into the process definition name field of the
        // lookup key.
        ProcessInterfaceInputInfo info=new ProcessInterfaceInputInfo();
        info.setApplicationName(infoToValidate.getApplicationName());
        info.setProcessDefinitionName(infoToValidate.getProcessName());
        return provider.getCachedWorkflowDetails(info);
        } 
    
    /**
     * Maps triggers to resultset.
     */
    static DataResultSet mapTriggersToRS(Set<TriggerAttributeInfo> triggers)
        {
        DataResultSet retval=new DataResultSet(TriggerAttributeInfo.getAttributeNames());
        // A null set gives an empty result set that still has its column headers, so the update
        // form always receives SelectedTriggers.
        if(triggers!=null)
            {
            for(TriggerAttributeInfo trigger:triggers)
                { retval.addRow(trigger.getAttributeValues()); }
            }
        return retval;
        }

    /**
	 * Creates a resultset for the given list of processes.
     */
    static DataResultSet mapProcessesToRS(List<ProcessInterfaceInfo> availableProcesses) 
        {
        // The column order here must match the order of values in each row below.
        DataResultSet retval=new DataResultSet(new String[] {"processDefinitionID","applicationName","applicationDisplayName","processName","processDisplayName"});
        for(ProcessInterfaceInfo info:availableProcesses)
            {
            retval.addRowWithList(Arrays.asList(
                    new String[] {info.getProcessDefinitionId(), info.getApplicationName(),info.getApplicationDisplayName(),
                            info.getProcessName(), info.getProcessDisplayName()}));
            }
        return retval;
        }
    
    /**
     * Creates a resultset for the given list of registered processes
     */
    static DataResultSet mapRegisteredProcessesToRS(List<ProcessRegistrationInfo> registeredProcesses)
        {
        DataResultSet retval=new DataResultSet(ProcessRegistrationInfo.getAttributeNames());
        for(ProcessRegistrationInfo info:registeredProcesses)
            { retval.addRow(info.getAttributeValues()); }
        // The trace includes the whole result set.
        Report.trace("valvoza", "Config set "+retval, null);
        return retval;
        }
    
    /**
     * Creates a resultset out of one registered process
     */
    static DataResultSet mapRegisteredProcessToRS(ProcessRegistrationInfo registeredProcess)
        {
        DataResultSet retval=new DataResultSet(ProcessRegistrationInfo.getAttributeNames());
        retval.addRow(registeredProcess.getAttributeValues());
        Report.trace("valvoza", "Config set "+retval, null);
        return retval;
        }
    
    /**
     * Ensures there is a local cache of triggers that we can check against.
     * 
     * @param ctx - the execution context
     */
    private static void ensureTriggerCache(ExecutionContext ctx)
        {
        // Only a null cache triggers a build, never a stale one. If the build throws, the cache
        // stays null and the next call tries again.
        if(triggerCache==null)
            { getAllTriggers(ctx); }
        }
    /**
     * Refresh the local trigger cache.
     */
    private static void refreshTriggerCache(DataResultSet triggerRS)
        {
        Map<TriggerType,Set<TriggerAttributeInfo>> newCache=new HashMap<TriggerType,Set<TriggerAttributeInfo>>();
        for(triggerRS.first();triggerRS.isRowPresent();triggerRS.next())
            {
            TriggerType type=TriggerType.lookupByID(triggerRS.getStringValueByName("triggerType"));
            TriggerAttributeInfo info=new TriggerAttributeInfo(type,triggerRS.getStringValueByName("triggerName"));
            // Rows are grouped by type. Example: rows (PROFILE, A) and (PROFILE, B) give {PROFILE:
            // {A, B}}.
            if(!newCache.containsKey(type))
                { newCache.put(type, new HashSet<TriggerAttributeInfo>()); }
            newCache.get(type).add(info);
            }
        // The new map is fully built before it replaces the old one, and the unmodifiable wrapper
        // keeps callers from editing the shared cache.
        triggerCache=Collections.unmodifiableMap(newCache);
        }
    
    /**
     * Adds all profiles triggers to the resultset
     */
    private static void addProfileTriggers(DataResultSet triggerRS,ExecutionContext ctx)
        {
        try
            {
            //fetch profiles from the repository
            DataResultSet documentRS=DocProfileManager.getListingSet("Document", ctx);
            Report.trace(null, "Got profile set - "+documentRS, null);
            for(documentRS.first();documentRS.isRowPresent();documentRS.next())
                {
                // Profiles from any other storage are skipped and never become triggers.
                if(documentRS.getStringValueByName("dpStorageName").equals("DocumentProfiles")) // Only profiles stored in DocumentProfiles are used
                    {                
                    // dpName becomes the trigger name that validation matches against, and
                    // dpDisplayLabel is used only for display.
                    triggerRS.addRowWithList(Arrays.asList(new String[] {TriggerType.PROFILE.getId(), 
                            documentRS.getStringValueByName("dpName"), documentRS.getStringValueByName("dpDisplayLabel")}));
                    }
                }
            }
        catch(DataException | ServiceException e)
            { // Unable to fetch profiles
            Report.warning("valvoza", "Error while fetching profiles.", e);
            // This method declares no checked exceptions, so the wrapper is unchecked. The service
            // handlers catch it and rethrow it as ServiceException.
            throw new ValvoZaServiceException(e,"csPAUnableToFetchProfiles");
            } 
        }	

    public static  Object idcVersionInfo(Object arg)
        { return("releaseInfo=dev,releaseRevision=$Rev: 172716 $"); }
    }
