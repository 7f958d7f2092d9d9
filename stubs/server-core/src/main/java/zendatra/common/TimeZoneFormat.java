// Stand-in for the server core's time zone names of a date format; the Java time zone ids here.
package zendatra.common;

public class TimeZoneFormat
{
}
