// Stand-in for the server core's binder serializer (the stand-in binder writes itself with DataBinder.send).
package zendatra.serialize;

public class DataBinderSerializer
{
}
