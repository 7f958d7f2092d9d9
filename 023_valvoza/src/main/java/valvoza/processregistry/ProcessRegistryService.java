/*
 * Exposes request handlers that list, register, update and delete process registrations, and that
 * fill the binder with data for the register and update forms. Each handler reads parameters from
 * the binder's local data and builds a ProcessRegistrationInfo. It validates that info and hands
 * it to the ProcessRegistryManager singleton. ValvoZaServiceException from the manager
 * or the helpers is always rewrapped as ServiceException. Trigger checks go through
 * ProcessRegistryUtil, whose shared trigger cache is rebuilt by the form handlers and built on
 * demand by the first validation.
 */
package valvoza.processregistry;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.server.Service;

import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import valvoza.exceptions.ValvoZaServiceException;
import valvoza.processregistry.enums.TriggerType;
import valvoza.processregistry.info.ProcessRegistrationInfo;
import valvoza.processregistry.info.TriggerAttributeInfo;
import valvoza.processregistry.manager.ProcessRegistryManager;
import valvoza.provider.ValvoZaProvider;
import valvoza.provider.ValvoZaProviderFactory;
import valvoza.provider.infos.process.ProcessInterfaceInfo;
import valvoza.utils.PAStringUtils;

public class ProcessRegistryService extends Service
    {
    /**
     * Publishes every registration as the result set RegisteredProcesses, with one row per
     * registration in the column layout of ProcessRegistrationInfo.getAttributeNames().
     */
    public void getRegisteredProcesses() throws ServiceException, DataException
        {
        ProcessRegistryManager manager=ProcessRegistryManager.getInstance();
        try
            {
            m_binder.addResultSet("RegisteredProcesses",ProcessRegistryUtil.mapRegisteredProcessesToRS(manager.getAllRegisteredProcesses()));
            }
        catch(ValvoZaServiceException e)
            { throw new ServiceException(e); }
        }

	/**
	 * Registers a new process.
	 */
	public void registerProcess() throws ServiceException, DataException
		{
		// Checking the provider configuration first makes a misconfigured provider fail the
		// request before any input is read or anything is stored.
		validateConfig();

		Properties properties=m_binder.getLocalData();
		
		ProcessRegistrationInfo prInfo=new ProcessRegistrationInfo();
		// processDefinitionId may be missing here, because validateForInsert fills it in from the
		// provider's cached workflow details.
		prInfo.setProcessDefinitionId(properties.getProperty("processDefinitionId"));
		prInfo.setApplicationName(properties.getProperty("applicationName"));
		prInfo.setProcessName(properties.getProperty("processName"));		
		populateTriggerDetails(properties, prInfo);
		
		// Must run before registerProcess. It rejects blank names, unknown triggers and processes
		// the provider cannot find, and it may also set the definition ID on prInfo.
		validateForInsert(prInfo);
		
		try
		    {
		    ProcessRegistryManager.getInstance().registerProcess(prInfo);
		    }
		catch(ValvoZaServiceException e)
		    { throw new ServiceException(e); }
		}
	
	/**
	 * Updates a process that is already registered.
	 */
	public void updateProcessRegistration() throws ServiceException, DataException
	    {
	    Properties properties=m_binder.getLocalData();
	    // Only PRID and the trigger details are put into the info passed to the manager;
	    // application and process names from the request are not read on this path.
	    String PRID=properties.getProperty("PRID");
	    PAStringUtils.validateNotEmpty("PRID", PRID);
	    
	    ProcessRegistrationInfo info=new ProcessRegistrationInfo();
	    info.setPRID(PRID);
	    populateTriggerDetails(properties, info);
	    
	    // Unlike registration, update checks only the triggers, with no configuration check and no
	    // process verification.
	    validateForUpdate(info);	    
	    try
	        {
	        ProcessRegistryManager.getInstance().updateProcess(PRID, info);
	        }
	    catch(ValvoZaServiceException e)
	        { throw new ServiceException(e); }
	    }
	
	/**
	 * Fills out the trigger portion of the registration
	 * from request parameters.
	 */
	private void populateTriggerDetails(Properties properties, ProcessRegistrationInfo info)
	    {
	    String triggerType=properties.getProperty("triggerType");
        String triggerName=properties.getProperty("triggerName");
        // For example, a triggerType with a blank triggerName returns here, so the info has no
        // triggers and validateTriggers accepts it.
        if(PAStringUtils.isEmpty(triggerType) || PAStringUtils.isEmpty(triggerName)) // Incomplete trigger details, leave the triggers unset
            { return; }
        // If lookupByID yields null for the given ID, validateTriggers later rejects this trigger
        // with csPARequiredFieldNotFound.
        TriggerAttributeInfo trgInfo=new TriggerAttributeInfo(TriggerType.lookupByID(triggerType), triggerName);
        // A request can carry at most one trigger, stored as an immutable single-element set.
        info.setTriggerAttributes(Collections.singleton(trgInfo));		
	    }
	
	/**
	 * Deletes an existing process registration.
	 */
	public void deleteProcessRegistration() throws ServiceException, DataException
	    {
	    // The only check is that PRID is not empty; whether the registration exists is left to the
	    // manager.
	    String PRID=m_binder.getLocal("PRID");
	    PAStringUtils.validateNotEmpty("PRID", PRID);
	    Report.trace("valvoza", "Got request to delete process with ID "+PRID, null);
	    try
	        {
	        ProcessRegistryManager.getInstance().deleteProcess(PRID);
	        }
	    catch(ValvoZaServiceException e)
	        { throw new ServiceException(e); }
	    } 
	
	/**
	 * Gets form data associated with the process registration form.
	 * The available processes are fetched through the provider.
	 */
	public void getFormDataToRegister() throws ServiceException, DataException
	    {
	    validateConfig();
	    // isUpdate tells the form which mode it is in; getFormDataToUpdate sets it to true.
	    m_binder.putLocal("isUpdate", "false");

	    // Called outside the try, since getAllProcesses declares no checked exception.
	    List<ProcessInterfaceInfo> allProcesses=ProcessRegistryUtil.getAllProcesses();
	    try
	        {
	        m_binder.addResultSet("AllProcesses", ProcessRegistryUtil.mapProcessesToRS(allProcesses));
	        // Names keep the order in which they first appear in the provider's list.
	        m_binder.addOptionList("UniqueAppNames", getUniqueApplicationNames(allProcesses)); // Put all unique application names into binder
	        // Building this trigger list also replaces ProcessRegistryUtil's trigger cache, so a
	        // later submit is validated against the same profiles the form offered.
	        m_binder.addResultSet("AllTriggers", ProcessRegistryUtil.getAllTriggers(this));
	        }
	    catch(ValvoZaServiceException e)
	        { throw new ServiceException(e); }
	    }
	
	/**
	 * Gets form data meant to be displayed during update of a process.
	 */
	public void getFormDataToUpdate() throws ServiceException, DataException
	    {
	    String PRID=m_binder.getLocal("PRID");
	    PAStringUtils.validateNotEmpty("PRID", PRID);
	    try
	        {
	        ProcessRegistrationInfo regInfo=ProcessRegistryManager.getInstance().getProcess(PRID);
	        // A null result means no registration has this PRID, and the request fails with that
	        // PRID in the message.
	        if(regInfo==null)
	            { throw new ServiceException(null,"csPAErrorRegisteredProcessNotFound",new Object[]{ PRID }); }
    	    m_binder.putLocal("isUpdate", "true");
    	    m_binder.putLocal("applicationName",regInfo.getApplicationName());
    	    m_binder.putLocal("processName",regInfo.getProcessName());
    	    // Only the first trigger the set's iterator yields fills triggerType and triggerName;
    	    // every trigger still appears in SelectedTriggers.
    	    if(regInfo.getTriggerAttributes()!=null && !regInfo.getTriggerAttributes().isEmpty())
    	        {
    	        TriggerAttributeInfo firstTrigger=regInfo.getTriggerAttributes().iterator().next();
    	        m_binder.putLocal("triggerType",firstTrigger.getType().getId());
    	        m_binder.putLocal("triggerName",firstTrigger.getName());
    	        }
    	    m_binder.addResultSet("RegisteredProcess", ProcessRegistryUtil.mapRegisteredProcessToRS(regInfo));
    	    // As on the register form, this call also rebuilds the shared trigger cache.
    	    m_binder.addResultSet("AllTriggers", ProcessRegistryUtil.getAllTriggers(this));
            m_binder.addResultSet("SelectedTriggers", ProcessRegistryUtil.mapTriggersToRS(regInfo.getTriggerAttributes()));
	        }
	    catch(ValvoZaServiceException e)
	        { throw new ServiceException(e); }
	    }
	
	/**
	 * Validates and throws exception if misconfigured.
	 */
	private void validateConfig() throws ServiceException
	    {
	    ValvoZaProvider provider=ValvoZaProviderFactory.getInstance();
	    try
	        { provider.validateConfigurations(); }
	    catch(ValvoZaServiceException e)    
	        { throw new ServiceException(e); }
	    }
	
	/**
	 * Validates that all information available about a registered 
	 * process is valid for first time insert.
	 * <br>Later, to perform updates on this same process, 
	 * {@link ProcessRegistryService#validateForUpdate(ProcessRegistrationInfo)}
	 * should be used.
	 */
	public void validateForInsert(ProcessRegistrationInfo infoToValidate) throws ServiceException
	    {
	    PAStringUtils.validateNotEmpty("Application Name", infoToValidate.getApplicationName());
	    PAStringUtils.validateNotEmpty("Process Name", infoToValidate.getProcessName());
        validateTriggers(infoToValidate);      
        // we get the workflow details out here to validate if this process is available
        ProcessInterfaceInfo cachedWorkflowDetails=ProcessRegistryUtil.getCachedWorkflowDetails(infoToValidate);
        if(cachedWorkflowDetails==null)
            { throw new ServiceException(null,"csPAProcessVerificationFailed",new Object[0]); }
        // Example: a request without processDefinitionId takes the cached ID, while an ID that was
        // supplied is kept as given.
        if(infoToValidate.getProcessDefinitionId()==null)
            { infoToValidate.setProcessDefinitionId(cachedWorkflowDetails.getProcessDefinitionId()); } // sets the definition ID, even if the original request did not have it
	    }
	
	/**
	 * Validates that all information associated with the provided
	 * entry is valid for updates to an existing process.
	 */
	public void validateForUpdate(ProcessRegistrationInfo info) throws ServiceException
	    {
	    validateTriggers(info);
	    }
	
	/**
	 * Validate the trigger objects contained in the given info.
	 */
	private void validateTriggers(ProcessRegistrationInfo info) throws ServiceException
	    {
	    Set<TriggerAttributeInfo> triggers=info.getTriggerAttributes();
        // A null or empty trigger set is valid, so a registration may have no trigger at all.
        if(triggers==null || triggers.isEmpty())
            { return; }
        
        for(TriggerAttributeInfo trigger:triggers)
            {
            // The type is checked before the name, so a bad type is reported as a missing
            // TriggerType field.
            if(trigger.getType()==null)
                { throw new ServiceException(null,"csPARequiredFieldNotFound",new Object[]{ "TriggerType" }); }
            PAStringUtils.validateNotEmpty("Profile", trigger.getName());
            // Valid means the trigger is in the cached trigger list, which is built from document
            // profiles on first use.
            if(!ProcessRegistryUtil.isTriggerValid(trigger, this))
                { throw new ServiceException(null,"csPATriggerInvalid",new Object[]{trigger.getName()}); }
            }
	    }
	
	/**
	 * Get all unique application names in the given list of processes.
	 */
	private Vector<String> getUniqueApplicationNames(List<ProcessInterfaceInfo> allProcesses)
	    {
	    // The capacity is the process count, an upper bound. Example: applications A, B, A yield
	    // [A, B].
	    Vector<String> retval=new Vector<String>(allProcesses.size());
	    for(ProcessInterfaceInfo info:allProcesses)
	        {
	        if(retval.contains(info.getApplicationName()))
	            { continue; }
	        retval.add(info.getApplicationName());
	        }
	    return retval;
	    }
	
    /**
     * Returns a constant release description and ignores arg.
     */
    public static  Object idcVersionInfo(Object arg)
        { return("releaseInfo=dev,releaseRevision=$Rev: 172716 $"); }
    }
