/*
 * Helpers for folder requests: identifier parsing that strips a qualifier prefix, a folder lookup
 * that maps one QfldFolderById row to a FolderInfo, and a chain of executeNestedService overloads
 * that build and run a nested service for a parent service. The overloads all funnel into the
 * six-argument form and fill in defaults: no security check, IsInvokedInternal true, and no in or
 * out params. That form copies inheritable condition variables, the action date offset, the
 * environment and named params into the nested binder, and then runs the nested service. In a
 * finally block it merges the nested result sets, temp files and out params back into the parent
 * binder, so the parent receives them even when the nested run throws.
 */
package zendatra.office.server.utils;

import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.WorkspaceUtils;
import zendatra.server.Service;
import zendatra.server.ServiceManager;
import zendatra.shared.PluginFilters;

import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * WccFoldersUtils implements utility functions useful in processing folders requests.
 */
public class WccFoldersUtils
{
  
  /**
   * Extracts actual identifier key from supplied identifier by stripping off
   * qualifier.
   * 
   * @param identifier the supplied identifier
   * @return item identifier
   */
  public static String getItemIdentifier(String identifier)
  {
    // An identifier with no recognised qualifier is returned unchanged; a null identifier throws
    // NullPointerException at the first startsWith.
    String itemIdentifier = identifier;
    
    // Only the first matching prefix is stripped, so "fFolderGUID:path:x" yields "path:x"; because
    // no qualifier is a prefix of another, the order of these checks never changes the result.
    if (identifier.startsWith(WccFoldersConstants.FOLDER_QUALIFIER))
    {
      itemIdentifier =
        identifier.substring(WccFoldersConstants.FOLDER_QUALIFIER
                             .length());
    }
    else if (identifier.startsWith(WccFoldersConstants.FILE_QUALIFIER))
    {
      itemIdentifier =
        identifier.substring(WccFoldersConstants.FILE_QUALIFIER.length());
    }
    else if (identifier.startsWith(WccFoldersConstants.REMOTE_FOLDER_QUALIFIER))
    {
      itemIdentifier =
        identifier.substring(WccFoldersConstants.REMOTE_FOLDER_QUALIFIER.length());
    }
    else if (identifier.startsWith(WccFoldersConstants.REMOTE_FILE_QUALIFIER))
    {
      itemIdentifier =
        identifier.substring(WccFoldersConstants.REMOTE_FILE_QUALIFIER.length());
    }
    else if (identifier.startsWith(WccFoldersConstants.PATH_QUALIFIER))
    {
      // For example "path:/Docs/a.txt" becomes "/Docs/a.txt".
      itemIdentifier =
        identifier.substring(WccFoldersConstants.PATH_QUALIFIER.length());
    }
    else if (identifier.startsWith(WccFoldersConstants.DOCUMENT_QUALIFIER))
    {
      itemIdentifier =
        identifier.substring(WccFoldersConstants.DOCUMENT_QUALIFIER.length());
    }
    
    return itemIdentifier;
  }
  
  /**
   * Checks if the identifier provided as input has a folder, file or path qualifier.
   * 
   * @param identifier - the identifier supplied including qualifier.
   * @return true if a valid identifier otherwise false.
   */
  public static boolean hasValidQualifier(String identifier)
  {
    // Only folder, file and path qualifiers count here; an identifier with a remote or dDocName
    // qualifier returns false even though getItemIdentifier would strip that prefix.
    if (!identifier.startsWith(WccFoldersConstants.FOLDER_QUALIFIER)
        && !identifier.startsWith(WccFoldersConstants.FILE_QUALIFIER)
        && !identifier.startsWith(WccFoldersConstants.PATH_QUALIFIER))
    {
      return false;
    }
    return true;
  }

  /**
   * Get the users personal folder id
   * 
   * @param userName
   * @return id of users personal folder
   */
  public static String getUsersPersonalFolderID(String userName)
  {
    // No lookup is done, so the name is not checked: "user1" gives "FLD_USER:user1" and a null
    // name gives "FLD_USER:null".
    return "FLD_USER:" + userName;
  }

   /**
   * Get the FolderInfo for the specified folderID
   * 
   * @param folderID
   * @return FolderInfo
   */
  public static FolderInfo getFolderInfo(String folderID)
    throws DataException
  {
    FolderInfo folderInfo = null;

    DataBinder binder = new DataBinder();
    // The binder carries the folder GUID as the parameter for the QfldFolderById query below.
    binder.putLocal("fFolderGUID", folderID);

    // Query to see if the folder exists
    ResultSet rs = WorkspaceUtils.getWorkspace("system").createResultSet("QfldFolderById", binder);
    // A folder that does not exist yields null instead of an exception; only the row the result
    // set is positioned on is read.
    if (rs != null && !rs.isEmpty())
    {
      // Columns are located by name, so their order in the query result does not matter.
      int folderIDindex = rs.getFieldInfoIndex("fFolderGUID");
      int parentIDindex = rs.getFieldInfoIndex("fParentGUID");
      int nameindex = rs.getFieldInfoIndex("fFolderName");
      String retfolderID = rs.getStringValue(folderIDindex);
      String parentID = rs.getStringValue(parentIDindex);
      String name = rs.getStringValue(nameindex);
      folderInfo = new FolderInfo();
      folderInfo.setFolderID(retfolderID);
      folderInfo.setName(name);
      folderInfo.setParentID(parentID);
    }
    return folderInfo;
  }
  

  /**
   * Support for nested services. The nested service is initialized with the
   * specified binder but not run.
   * 
   * @param parentService The parent service that will invoke the nested service.
   * @param binder The DataBinder that should be passed to the nested service.
   * @param serviceName The service name for the nested service.
   * @return Instance of the nested service.
   * @throws DataException
   * @throws ServiceException
   */
  public static Service constructNestedService(Service parentService, DataBinder binder, 
                                               String serviceName)
    throws DataException, ServiceException
  {
    // Construct and initialize the nested service
    Service nestedService = ServiceManager.getInitializedService(serviceName, binder, parentService.getWorkspace());

    // Set the cached user data to the nested service
    nestedService.setUserData(parentService.getUserData());

    // Set SCS indicator
    if (parentService.isConditionVarTrue("IsSCSBackgroundJob"))
    {
      // The flag is copied only when the parent has it set to true; otherwise the nested service
      // keeps whatever value it already has.
      nestedService.setConditionVar("IsSCSBackgroundJob", true);
    }

    // Call the plugin filter and return the ref to the nestedService
    ExecutionContextAdaptor cxt = new ExecutionContextAdaptor();
    // Both services are exposed to the constructNestedService plugin filter through these cached
    // objects, so a filter can adjust the nested service before it is returned.
    cxt.setCachedObject("nestedService", nestedService);
    cxt.setCachedObject("parentService", parentService);
    PluginFilters.filter("constructNestedService", null, binder, cxt);

    // The service is initialized but not yet run; pass it to an executeNestedService overload that
    // takes a Service in order to run it.
    return nestedService;
  }

  /**
   * Support for nested services. Creates a nested service instance and executes
   * the nested service without a security check.
   * 
   * @param parentService The parent service that invokes and runs the nested
   *          service.
   * @param binder The DataBinder that will be passed to the nested service.
   * @param serviceName The service name for the nested service.
   * @return The instance of the Service that was executed.
   * @throws DataException
   * @throws ServiceException
   */
  public static Service executeNestedService(Service parentService, DataBinder binder,
                                             String serviceName)
    throws DataException, ServiceException
  {
    // With no security check the nested service runs through doUnsecuredRequestInternal.
    return executeNestedService(parentService, binder, serviceName, false);
  }

  /**
   * Support for nested services. Creates a nested service instance and executes
   * the nested service. If doSecurityCheck param is true calls
   * Service.doRequestInternal() else it calls Service.doUnsecuredRequestInternal.
   * 
   * @param parentService The parent service that invokes and runs the nested
   *          service.
   * @param binder The DataBinder that will be passed to the nested service.
   * @param serviceName The service name for the nested service.
   * @param doSecurityCheck If true, a security check will be performed on this
   *          nested service.
   * @return The instance of the Service that was executed.
   * @throws DataException
   * @throws ServiceException
   */
  public static Service executeNestedService(Service parentService, DataBinder binder,
                                             String serviceName, boolean doSecurityCheck)
    throws DataException, ServiceException
  {
    // Construction runs the plugin filter before execution begins, so any changes a filter makes
    // are in place when the service runs.
    Service nestedService = constructNestedService(parentService, binder, serviceName);
    return executeNestedService(parentService, nestedService, doSecurityCheck);
  }

  /**
   * Support for nested services. Calls the nested service to run the actionhandlers.
   * 
   * @param parentService The parent service that invokes and runs the nested service.
   * @param nestedService The instance of the nested service to run.
   * @return The instance of the Service that was executed.
   * @throws DataException
   * @throws ServiceException
   */
  public static Service executeNestedService(Service parentService, Service nestedService)
    throws DataException, ServiceException
  {
    return executeNestedService(parentService, nestedService, false);
  }

  /**
   * Support for nested services. Calls the nested service to run the actionhandlers.
   * 
   * @param parentService The parent service that invokes and runs the nested
   *          service.
   * @param nestedService The instance of the nested service to run.
   * @param doSecurityCheck If true, a security check will be performed on this
   *          nested service.
   * @return The instance of the Service that was executed.
   * @throws DataException
   * @throws ServiceException
   */
  public static Service executeNestedService(Service parentService, Service nestedService,
			boolean doSecurityCheck) throws DataException, ServiceException {
		// IsInvokedInternal defaults to true for the nested run.
		return executeNestedService(parentService, nestedService, doSecurityCheck, true);
  }

  /**
   * Support for nested services. Calls the nested service to run the actionhandlers.
   * This can be called directly if the nested service was already constructed earlier.
   * 
   * @param parentService The parent service that invokes and runs the nested service.
   * @param nestedService The instance of the nested service to run.
   * @param doSecurityCheck If true, a security check will be performed on this
   *          nested service.
   * @param isInvokedInternal Value of the IsInvokedInternal condition variable
   *          while the nested service runs.
   * @return The instance of the Service that was executed.
   * @throws DataException
   * @throws ServiceException
   */
  public static Service executeNestedService(Service parentService, Service nestedService, 
             boolean doSecurityCheck, boolean isInvokedInternal) throws DataException, ServiceException
  {
    // With null in and out params, no named locals are copied in either direction.
    return executeNestedService(parentService, nestedService, doSecurityCheck, isInvokedInternal, null, null);
  }

  /**
   * Support for nested services. Calls the nested service to run the actionhandlers.
   * This can be called directly if the nested service was already constructed earlier.
   * 
   * @param parentService The parent service that invokes and runs the nested service.
   * @param nestedService The instance of the nested service to run.
   * @param doSecurityCheck If true, a security check will be performed on this
   *          nested service.
   * @param isInvokedInternal Value of the IsInvokedInternal condition variable
   *          while the nested service runs.
   * @param inParams The list of params to be copied into the binder of the nested service
   * @param outParams The binder of the parent service will be updated for the below params after the nested
   *          service is run
   * @return The instance of the Service that was executed.
   * @throws DataException
   * @throws ServiceException
   */
  public static Service executeNestedService(Service parentService, Service nestedService, 
             boolean doSecurityCheck, boolean isInvokedInternal, List<String> inParams, 
             List<String> outParams) throws DataException, ServiceException
  {
	// The name is used only for the trace messages.
	String nestedServiceName = nestedService.getServiceData().m_name;
	Report.trace("frameworkfolders", "Executing nested service - " +  nestedServiceName, null);

    try
    {
      Properties parentConditionVars =
        (Properties)parentService.getCachedObject("ConditionVariables");
      if (parentConditionVars != null)
      {
        Properties childConditionVars =
          (Properties)nestedService.getCachedObject("ConditionVariables");

        Enumeration e = parentConditionVars.propertyNames();
        while (e.hasMoreElements())
        {
          String conditionVarKey = (String)e.nextElement();
          // Only keys ending in ".inherit" pass to the child, and a key the child already holds
          // keeps the child's value; for example, a parent key "x.inherit" set to true reaches a
          // child that lacks the key as true.
          if (conditionVarKey.endsWith(".inherit"))
          {
            if (childConditionVars == null ||
                !childConditionVars.containsKey(conditionVarKey))
            {
              // The parent value is re-read through isConditionVarTrue, so the child receives a
              // boolean and not the raw property string.
              boolean conditionVarValue =
                parentService.isConditionVarTrue(conditionVarKey);
              nestedService.setConditionVar(conditionVarKey, conditionVarValue);
            }
          }
        }
      }

      // Execute the service.
      DataBinder parentServiceBinder = parentService.getBinder();
      DataBinder binder = nestedService.getBinder();
      
      // The offset value is copied only when the parent has both the flag set and a non-null
      // dActionDateOffset local.
      if (parentService.isConditionVarTrue("doAllowActionDateOffset"))
      {
        nestedService.setConditionVar("doAllowActionDateOffset", true);
        String dActionDateOffset = parentServiceBinder.getLocal("dActionDateOffset");
        if (dActionDateOffset != null) {
     	   binder.putLocal("dActionDateOffset", dActionDateOffset);
        }
      }
      // IdcService is set to the nested service's own name, so the nested binder does not carry
      // the parent's service name.
      binder.putLocal("IdcService", nestedService.getServiceData().m_name);
      // The parent's environment is used only when the nested binder has none or an empty one; a
      // non-empty environment is kept as it is.
      if ((binder.getEnvironment() == null) ||
          binder.getEnvironment().size() == 0)
      {
        binder.setEnvironment(parentService.getBinder().getEnvironment());
      }
      nestedService.setConditionVar("IsInvokedInternal", isInvokedInternal);
      // Every nested run gets AlwaysAllowNestedTransactions set to true, whatever the flags passed
      // in.
      nestedService.setConditionVar("AlwaysAllowNestedTransactions", true);
      
      // The in params are copied after the date offset and IdcService have been set, so an in
      // param with either of those names overwrites them whenever the parent has a value for it.
      prepareNestedBinder(parentServiceBinder, binder, inParams);
      
	  if(doSecurityCheck)
	  {
          nestedService.doRequestInternal();
	  }
	  else
	  {
          nestedService.doUnsecuredRequestInternal();
	  }
      
      nestedService.setConditionVar("IsInvokedInternal", false);

    }
    finally
    {
      // Copy over all result sets from nested service to the parent service
      DataBinder parentServiceBinder = parentService.getBinder();
      DataBinder nestedServiceBinder = nestedService.getBinder();
      // Nothing is copied back when either binder is null, or when both services share one binder,
      // since there would be nothing separate to merge.
      if ((parentServiceBinder != null) && (nestedServiceBinder != null) &&
          (parentServiceBinder != nestedServiceBinder))
      {
        Enumeration enumRsets = nestedServiceBinder.getResultSetList();
        while (enumRsets.hasMoreElements())
        {
          String resultSetName = (String)enumRsets.nextElement();
          // Both sets are cast to DataResultSet, so a result set of any other type under this name
          // throws ClassCastException here.
          DataResultSet parentRset = (DataResultSet)parentServiceBinder.getResultSet(resultSetName);
          DataResultSet childRset = (DataResultSet)nestedServiceBinder.getResultSet(resultSetName);
          // When the parent already has its own, different set under this name, the child's rows
          // are merged into it; otherwise the child's set is added under that name. The else
          // branch also covers the case where both binders hold the very same object, such as the
          // ActionStatus set passed in by prepareNestedBinder.
          if ((parentRset != null) && (childRset != null) &&
              (parentRset != childRset))
          {
            // shunt the rows to the parent result set
            parentRset.merge(null, childRset, false);
            parentServiceBinder.addResultSet(resultSetName, parentRset);
          }
          else
          {
            parentServiceBinder.addResultSet(resultSetName, childRset);
          }	
        }
        
        // The parent binder's temp file list takes on the nested binder's temp files as well.
        parentServiceBinder.m_tempFiles.addAll(nestedServiceBinder.m_tempFiles);
        
        //Now copy back the outParams to parent binder
        if(outParams != null && outParams.size() > 0)
        {
      	  // Only out params that are non-null in the nested binder are written, so a missing value
      	  // leaves the parent's existing local untouched.
      	  for(String outParam : outParams)
      	  {
      		String outParamValue = nestedServiceBinder.getLocal(outParam);
      		if(outParamValue != null)
      		{
      			parentServiceBinder.putLocal(outParam, outParamValue);
      		}
      	  }
        }
      }
    }

	Report.trace("frameworkfolders", "Completed executing nested service - " +  nestedService.getServiceData().m_name, null);
    return nestedService;
  }

  /**
   * Copies each named in param from the parent binder to the nested binder, skipping names whose
   * parent value is null, and then passes along the parent's ActionStatus result set if it has
   * one.
   */
  public static void prepareNestedBinder(DataBinder parentServiceBinder, DataBinder binder,
	List<String> inParams) {
	  
	  //First copy all required params to the binder of nested service
      if(inParams != null && inParams.size() > 0)
      {
    	  for(String inParam : inParams)
    	  {
    		String inParamValue = parentServiceBinder.getLocal(inParam);
    		if(inParamValue != null)
    		{
    			binder.putLocal(inParam, inParamValue);
    		}
    	  }
      }

      // When the parent has no ActionStatus set, the nested binder is left without one from this
      // step.
      DataResultSet actionStatus = (DataResultSet)parentServiceBinder.getResultSet("ActionStatus");
      if(actionStatus != null)
      {
        binder.addResultSet("ActionStatus", actionStatus);
      }
  }
  
  /**
   * Returns version information about this file.
   *  
   * @param obj ignored parameter
   */
  public static Object idcVersionInfo(Object obj)
  {
    // The revision string is a fixed literal and obj is never read.
    return "releaseInfo=dev,releaseRevision=$Rev: 173209 $";
  }

}
