// Stand-in for the server core's service: one request's run of the actions of a service definition, with
// its binder, workspace and user. It is the request's execution context. A "java" action calls the public
// no-argument method of that name on the service, else on one of its handlers; a "select" action adds the
// query's rows to the binder under the action's first parameter; an "update" action runs the query.
package zendatra.server;

import zendatra.serialize.DataBinderLocalizer;
import zendatra.common.DataStreamWrapper;
import java.util.Map;
import java.util.HashMap;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.IdcDateFormat;
import zendatra.common.IdcLocale;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.Workspace;
import zendatra.shared.Features;
import zendatra.shared.UserData;

public class Service extends ExecutionContextAdaptor
{
	public DataBinder m_binder;
	public Workspace m_workspace;
	public ServiceData m_serviceData;
	public Action m_currentAction;
	public UserData m_userData;
	/** The stand-in has no security implementation (sign-in is not rebuilt), so this stays null. */
	public Object m_securityImpl;
	protected List<ServiceHandler> m_handlers = new ArrayList<>();

	public void init(Workspace ws, Object output, DataBinder binder, ServiceData serviceData) throws ServiceException
	{
		m_workspace = ws;
		m_binder = binder;
		m_serviceData = serviceData;
		// the request's user (REMOTE_USER of the binder) until the front sets the user's full data
		String user = binder.getEnvironmentValue("REMOTE_USER");
		m_userData = user == null ? null : new UserData(user);
		for (String handlerClass : ServiceManager.getHandlers(getClass()))
		{
			try
			{
				ServiceHandler handler = (ServiceHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance();
				handler.init(this);
				m_handlers.add(handler);
			}
			catch (ReflectiveOperationException e)
			{
				throw new ServiceException(LocaleUtils.encodeMessage("csHandlerLoadError", null, handlerClass), e);
			}
		}
	}

	public DataBinder getBinder()
	{
		return m_binder;
	}

	public Workspace getWorkspace()
	{
		return m_workspace;
	}

	public ServiceData getServiceData()
	{
		return m_serviceData;
	}

	public UserData getUserData()
	{
		return m_userData;
	}

	public void setUserData(UserData userData)
	{
		m_userData = userData;
	}

	public void doRequestInternal() throws ServiceException, DataException
	{
		doActions(m_serviceData);
	}

	/** Runs the actions of another service inside this request (same binder, user and workspace). */
	public void executeService(String name) throws ServiceException, DataException
	{
		Action current = m_currentAction;
		try
		{
			doActions(ServiceManager.getService(name));
		}
		finally
		{
			m_currentAction = current;
		}
	}

	protected void doActions(ServiceData serviceData) throws ServiceException, DataException
	{
		for (Action action : serviceData.m_actions)
		{
			m_currentAction = action;
			switch (action.m_type)
			{
				case "java" -> invoke(action.m_function);
				case "update" -> m_workspace.execute(action.m_function, m_binder);
				default ->
				{
					DataResultSet drs = new DataResultSet();
					drs.copy(m_workspace.createResultSet(action.m_function, m_binder));
					m_binder.addResultSet(action.getParamAt(0), drs);
					if (drs.isEmpty() && action.getParamAt(1) != null)
					{
						throw new ServiceException(-16, LocaleUtils.encodeMessage(action.getParamAt(1), null));
					}
				}
			}
		}
	}

	protected void invoke(String methodName) throws ServiceException, DataException
	{
		List<Object> targets = new ArrayList<>(List.of(this));
		targets.addAll(m_handlers);
		for (Object target : targets)
		{
			Method method;
			try
			{
				method = target.getClass().getMethod(methodName);
			}
			catch (NoSuchMethodException e)
			{
				continue;
			}
			try
			{
				method.invoke(target);
				return;
			}
			catch (InvocationTargetException e)
			{
				if (e.getCause() instanceof ServiceException se)
				{
					throw se;
				}
				if (e.getCause() instanceof DataException de)
				{
					throw de;
				}
				throw new ServiceException(LocaleUtils.encodeMessage("csServiceActionFailed", null, methodName), e.getCause());
			}
			catch (IllegalAccessException e)
			{
				throw new ServiceException(e);
			}
		}
		throw new ServiceException(LocaleUtils.encodeMessage("csServiceMethodNotFound", null, methodName, m_serviceData.m_name));
	}

	public void checkFeatureAllowed(String feature) throws ServiceException
	{
		if (!Features.checkLevel(feature, null))
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csFeatureNotAllowed", null, feature));
		}
	}

	/** The date format of the user's locale, else of the system locale. */
	public IdcDateFormat getClientDateFormat()
	{
		IdcLocale locale = m_userData == null ? null : LocaleResources.getLocale(m_userData.getProperty("dUserLocale"));
		return (locale != null ? locale : LocaleResources.getSystemLocale()).m_dateFormat;
	}

	/** Needs the security implementation that this stand-in lacks (see m_securityImpl). */
	public String determineDocumentWhereClause(UserData userData, int accessLevel, boolean isFullText)
		throws ServiceException
	{
		throw new ServiceException(LocaleUtils.encodeMessage("csSecurityNotAvailable", null, userData.m_name));
	}

	// Members for the taxonomy component: createServiceExceptionEx, setCurrentErrorMsg.
	/** Throws the request's error: msg (an encoded message) with errorCode, caused by t when not null. */
	public void createServiceExceptionEx(Throwable t, String msg, int errorCode) throws ServiceException
	{
		throw new ServiceException(errorCode, msg, t);
	}

	/** The message that the request reports when a later step fails. */
	public void setCurrentErrorMsg(String msg)
	{
		m_binder.putLocal("StatusMessageKey", msg);
	}

	// members for the identity component: createServiceException(IdcMessage), createServiceException(Throwable, String)
	public void createServiceException(zendatra.util.IdcMessage msg) throws ServiceException
	{
		throw new ServiceException(msg.m_msgEncoded);
	}

	public void createServiceException(Throwable cause, String msg) throws ServiceException
	{
		throw new ServiceException(msg, cause);
	}

	// Members for the REST layer: condition flags, locale and date format, the download stream, the
	// HTTP side and the end of the request
	protected Map<String, Boolean> m_conditionVars = new HashMap<>();
	protected IdcDateFormat m_clientDateFormat;
	protected DataStreamWrapper m_downloadStream;
	protected ServiceHttpImplementor m_httpImplementor = new ServiceHttpImplementor();

	public void setConditionVar(String name, boolean value)
	{
		m_conditionVars.put(name, value);
	}

	public boolean isConditionVarTrue(String name)
	{
		return m_conditionVars.getOrDefault(name, false);
	}

	/** The user's locale (dUserLocale, else UserLocale of the request), else the system locale. */
	public void initLocale(boolean isRequest)
	{
		String name = m_userData != null ? m_userData.getProperty("dUserLocale") : null;
		IdcLocale locale = LocaleResources.getLocale(name != null && !name.isEmpty() ? name : m_binder.getLocal("UserLocale"));
		setCachedObject("UserLocale", locale != null ? locale : LocaleResources.getSystemLocale());
	}

	public void setClientDateFormat(IdcDateFormat format)
	{
		m_clientDateFormat = format;
	}

	/** Turns the binder's encoded status message into text. */
	public void localizeBinder()
	{
		new DataBinderLocalizer(m_binder, this).localizeBinder(0);
		m_binder.putLocal("localizedForResponse", "1");
	}

	public DataStreamWrapper getDownloadStream(boolean isCreate)
	{
		if (m_downloadStream == null && isCreate)
		{
			m_downloadStream = new DataStreamWrapper();
		}
		return m_downloadStream;
	}

	public ServiceHttpImplementor getHttpImplementor()
	{
		return m_httpImplementor;
	}

	/** Ends the request: the service lets go of its handlers and condition flags. */
	public void clear()
	{
		m_handlers.clear();
		m_conditionVars.clear();
	}

	// Members for the smart content component: m_fileStore, initDelegatedObjects
	/** The file store of the service's content (set by initDelegatedObjects). */
	public zendatra.filestore.JaldeTro m_fileStore;

	public void initDelegatedObjects()
	{
		m_fileStore = zendatra.filestore.JaldeTroLoader.initFileStore(this);
	}

	// Members for the office component: checkAccess, doUnsecuredRequestInternal
	/**
	 * Whether the user may act on the binder's item at the access level (1 read, 2 write, 4 delete, 8 admin).
	 * The stand-in has no security groups or access lists (sign-in is not rebuilt), so every user may.
	 */
	public boolean checkAccess(DataBinder binder, int accessLevel)
	{
		return true;
	}

	/** Runs the actions as doRequestInternal does (the stand-in checks no access either way). */
	public void doUnsecuredRequestInternal() throws ServiceException, DataException
	{
		doActions(m_serviceData);
	}
}
