// Stand-in for the server core's service registry: the services and service handlers that the components
// register, and the creation of a service for a request.
package zendatra.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;

public class ServiceManager
{
	protected static Map<String, ServiceData> m_services = new ConcurrentHashMap<>();
	/** service class name -> handler class names */
	protected static Map<String, List<String>> m_handlers = new ConcurrentHashMap<>();

	public static void addService(ServiceData serviceData)
	{
		m_services.put(serviceData.m_name, serviceData);
	}

	public static void addHandler(String serviceClass, String handlerClass)
	{
		m_handlers.computeIfAbsent(serviceClass, c -> new ArrayList<>()).add(handlerClass);
	}

	public static ServiceData getService(String name) throws ServiceException
	{
		ServiceData serviceData = name == null ? null : m_services.get(name);
		if (serviceData == null)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csNoServiceDefined", null, name));
		}
		return serviceData;
	}

	/** The handlers registered for the class and its superclasses. */
	static List<String> getHandlers(Class<?> serviceClass)
	{
		List<String> handlers = new ArrayList<>();
		for (Class<?> c = serviceClass; c != null; c = c.getSuperclass())
		{
			handlers.addAll(m_handlers.getOrDefault(c.getName(), List.of()));
		}
		return handlers;
	}

	public static Service getInitializedService(String name, DataBinder binder, Workspace ws)
		throws ServiceException, DataException
	{
		ServiceData serviceData = getService(name);
		try
		{
			Service service = (Service) Class.forName(serviceData.m_classID).getDeclaredConstructor().newInstance();
			service.init(ws, null, binder, serviceData);
			return service;
		}
		catch (ReflectiveOperationException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csServiceLoadError", null, serviceData.m_classID), e);
		}
	}

	// Members for the process-automation component: init, processCommand (a service run inside the server)
	protected DataBinder m_binder;
	protected Workspace m_workspace;

	public void init(DataBinder binder, Workspace ws)
	{
		m_binder = binder;
		m_workspace = ws;
	}

	/** Runs the binder's IdcService as its REMOTE_USER; the answer is in the binder. */
	public void processCommand() throws ServiceException, DataException
	{
		getInitializedService(m_binder.getLocal("IdcService"), m_binder, m_workspace).doRequestInternal();
	}
}
