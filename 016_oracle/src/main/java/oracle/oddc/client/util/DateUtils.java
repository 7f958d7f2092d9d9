/*
 * Date conversions used with search results and search requests: UTC strings as the server writes
 * them (the pattern of FormatUtilities) and XML calendar values for the wire types.
 */
package oracle.oddc.client.util;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.oddc.client.FormatUtilities;

public class DateUtils {
	public static boolean isUTCString(String utc) {
		return FormatUtilities.isUTCString(utc);
	}

	public static Date dateFromUTCString(String utc) throws ParseException {
		return FormatUtilities.getDateFromUTCString(utc);
	}

	public static XMLGregorianCalendar dateToXML(Date date) throws DatatypeConfigurationException {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
	}
}
