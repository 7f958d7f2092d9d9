// Stand-in for the server core's number format that a date format uses for its digits; plain digits here.
package zendatra.common;

public class IdcNumberFormat
{
}
