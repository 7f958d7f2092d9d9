/*
 * Converts between text and dates, numbers and currency amounts, and between UTC timestamp strings
 * and dates. Date parsing first tries an optional explicit format. It then walks a cached, ordered
 * list of strict DateFormats, built once from the default locale's styles plus AM/PM-free,
 * four-digit-year and alternate-separator copies, and keeps the first that parses. applyFormat and
 * getLocalizedDateFromCustomFormat both split a comma-separated format string with
 * parseFormatString, build the Format with getFormatFromFormatString, parse the input with the
 * matching parser and write it back out. UTC strings are read and written with one pattern on a
 * GMT calendar.
 */
package oracle.oddc.client;

import java.text.AttributedCharacterIterator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Set;
import java.util.SimpleTimeZone;

/**
 * Holds only static methods and static state; the format cache in allowedFormats is shared by
 * every caller.
 */
public class FormatUtilities 
{
    /**
     * Parses a String into a Date object by testing the content against allowable 
     * date formats.  If the input String is an empty String or null, a null Date is returned.
     * If the input String cannot be parsed, <code>ParseException</code> is thrown.
     * @param dateString String containing a formatted date.
     * @return A Date based on the input String.
     * @throws ParseException
     */
    public static Date parseDate(String dateString) throws ParseException
    {
        // With no explicit format the mustMatchFormat flag has no effect, and parsing goes
        // straight to the list from getAllowedEntryFormats.
        return parseDateUsingPattern(dateString, null, false); 
    }

    /**
     * Attempts to parse a string with a specific date format pattern (e.g., yyyy-MM-dd).  If the
     * input String does not conform to the DateFormat, then the string is parsed generically.
     * If the String still cannot be parsed, then <code>ParseException</code> is thrown.
     * 
     * @param dateString String containing a formatted date.
     * @param format Optional DateFormat
     * @param mustMatchFormat true to throw when the String does not match the given format.
     * @return A Date based on the input String.
     * @throws ParseException
     */
    public static Date parseDateUsingPattern(String dateString, DateFormat format, boolean mustMatchFormat) throws ParseException
    {
        // Null and empty input skip all parsing and fall to the null return at the end, so a
        // non-null result always means a successful parse.
        if(dateString != null && dateString.length() != 0)
        {
            Date date = null;
            // The caller's format gets the first attempt; its ParseException is rethrown only when
            // mustMatchFormat is set, otherwise it is dropped and the generic list is tried.
            if(format != null)
            {
                try
                {
                    date = format.parse(dateString);
                }
                catch(ParseException pe)
                {
                    if(mustMatchFormat)
                        throw pe;
                }
            }
            // Holds the failure from the last list entry tried, which is what the caller sees if
            // nothing matches; an earlier failure of the caller's own format is not kept.
            ParseException lastParseException = null;
            if(date == null)
            {
                DateFormat[] dateFormats = getAllowedEntryFormats();
                for(DateFormat dateFormat : dateFormats)
                {
                    // Strictness is set on every attempt because the list entries are cached
                    // shared objects; with lenient parsing an out-of-range field such as month 13
                    // would roll over into a valid date instead of failing and letting the next
                    // format try.
                    dateFormat.setLenient(false);
                    try
                    {
                        date = dateFormat.parse(dateString);
                        // The first format that parses wins, so the order built in
                        // getAllowedEntryFormats decides which reading an ambiguous string gets.
                        break;
                    }
                    catch(ParseException pe)
                    {
                        lastParseException = pe;
                    }
                }
            }
            if(date != null)
            {
                return date;
            }
            else
            {
                throw lastParseException;
            }
        }
        return null;
    }

    /**
     * Order matters: getDateSeparator takes the first of these found in the locale's short date,
     * and each one that differs from it is used to make pattern copies.
     */
    private static final String[] dateSeparators = new String[] {"/", "-", "."};

    /**
     * An empty array marks the cache as not yet built; getAllowedEntryFormats replaces it once
     * with the full list.
     */
    private static volatile DateFormat[] allowedFormats = new DateFormat[0];

    /**
     * Determines the allowable date formats for entry.  The result is cached after the first call.
     * @return An array containing <code>DateFormat</code>s that can be used to parse a String into a Date.
     */
    protected static DateFormat[] getAllowedEntryFormats()
    {
        // Once built, the cached array itself is returned, not a copy, so its format objects are
        // shared by all callers.
        if(allowedFormats.length > 0)
        {
            return allowedFormats;
        }
        ArrayList<DateFormat> formats = new ArrayList<DateFormat>();
        // Always 0 here since the list is empty; together with dateEndingIndex it marks the
        // date-bearing entries that receive separator copies.
        int dateStartingIndex = formats.size();
        // UTC format, just in case
        formats.add(new SimpleDateFormat(UTC_FORMAT_STRING));
        // These DateTime formats will at least cover the basic formats that are commonly used
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL));
        // Combined date-time styles are grouped by time style from FULL down to SHORT, each group
        // trying date styles from FULL down to SHORT.
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL));
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL));
        // The SHORT date style goes through addShortDateFormats with includesTime true, so it also
        // gets a four-digit-year copy and AM/PM-free copies of both.
        addShortDateFormats(formats, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL), true);
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG));
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG));
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG));
        addShortDateFormats(formats, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG), true);
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM));
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM));
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
        addShortDateFormats(formats, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM), true);
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT));
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT));
        addTimeFormats(formats, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
        addShortDateFormats(formats, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT), true);
        // Date-only formats
        formats.add(DateFormat.getDateInstance(DateFormat.FULL));
        formats.add(DateFormat.getDateInstance(DateFormat.LONG));
        formats.add(DateFormat.getDateInstance(DateFormat.MEDIUM));
        // Passing false adds the short date format without AM/PM handling, since it has no time
        // part.
        addShortDateFormats(formats, DateFormat.getDateInstance(DateFormat.SHORT), false);
        // Index of the last date-bearing format; the time-only formats added next fall outside the
        // range and are not copied with other separators.
        int dateEndingIndex = formats.size() - 1;
        // Time formats last in case they "look" like dates
        addTimeFormats(formats, DateFormat.getTimeInstance(DateFormat.SHORT));
        addTimeFormats(formats, DateFormat.getTimeInstance(DateFormat.MEDIUM));
        addTimeFormats(formats, DateFormat.getTimeInstance(DateFormat.LONG));
        addTimeFormats(formats, DateFormat.getTimeInstance(DateFormat.FULL));
        String dateSep = getDateSeparator();
        // For each separator other than the locale's, every SimpleDateFormat in the date range is
        // copied with that separator swapped in; a locale pattern M/d/yy also yields M-d-yy and
        // M.d.yy. The range is fixed beforehand, so copies are never copied again, and they land
        // after the time-only formats, so they are tried last.
        for(int sepIndex = 0; sepIndex < dateSeparators.length; sepIndex++)
        {
            if(!dateSep.equals(dateSeparators[sepIndex]))
            {
                for(int formatIndex = dateStartingIndex; formatIndex <= dateEndingIndex; formatIndex++)
                {
                    DateFormat df = formats.get(formatIndex);
                    // Only SimpleDateFormat exposes a pattern; other DateFormat kinds get no
                    // copies.
                    if(df instanceof SimpleDateFormat)
                    {
                        String pattern = ((SimpleDateFormat)df).toPattern();
                        // Switch the separator for other separator types
                        String newPattern = pattern.replace(dateSep, dateSeparators[sepIndex]);
                        formats.add(new SimpleDateFormat(newPattern));
                    }
                }
            }
        }
        // The array is sized exactly, so toArray fills this array itself and the cache and the
        // return value are the same object.
        allowedFormats = formats.toArray(new DateFormat[formats.size()]);
        return allowedFormats;
    }

    /**
     * Adds short date formats with and without long year "yyyy" support. 
     * @param formats ArrayList<DateFormat> to add new DateFormats.
     * @param dateFormat A date-based format.
     * @param includesTime true if the format also contains a time part.
     */
    protected static void addShortDateFormats(ArrayList<DateFormat> formats, DateFormat dateFormat, boolean includesTime)
    {
        // With a time part the format goes through addTimeFormats so its AM/PM-free copy is added
        // as well.
        if(includesTime)
        {
            addTimeFormats(formats, dateFormat);
        }
        else
        {
            formats.add(dateFormat);
        }
        if(dateFormat instanceof SimpleDateFormat)
        {
            String pattern = ((SimpleDateFormat)dateFormat).toPattern();
            // Only patterns without yyyy get a copy; replaceAll turns each yy into yyyy, so M/d/yy
            // becomes M/d/yyyy.
            if(pattern.indexOf("yyyy") == -1)
            {
                // No yyyy, so let's replace it with yyyy
                DateFormat longYearFormat = new SimpleDateFormat(pattern.replaceAll("yy", "yyyy"));
                if(includesTime)
                {
                    addTimeFormats(formats, longYearFormat);
                }
                else
                {
                    formats.add(longYearFormat);
                }
            }
        }
    }

    /**
     * Adds time formats with and without support for an AM/PM marker.
     * @param formats ArrayList<DateFormat> to add new DateFormats.
     * @param timeFormat Either the original time format or the added support format.
     */
    protected static void addTimeFormats(ArrayList<DateFormat> formats, DateFormat timeFormat)
    {
        // Add original format
        formats.add(timeFormat);
        // The original is added first, so a string with an AM/PM marker matches it before the
        // 24-hour copy is tried.
        if(timeFormat instanceof SimpleDateFormat)
        {
            String pattern = ((SimpleDateFormat)timeFormat).toPattern();
            // For a pattern such as h:mm a, the marker becomes a space, the resulting double space
            // is removed and h becomes H, giving the 24-hour pattern H:mm.
            if(pattern.indexOf('a') > -1)
            {
                // Has AM or PM marker
                String newPattern = pattern.replaceAll("a", " ");
                newPattern = newPattern.replaceAll("  ", "");
                newPattern = newPattern.replaceAll("h", "H");
                formats.add(new SimpleDateFormat(newPattern));
            }
        }
    }

    /**
     * Formats the current date in the locale's SHORT style and returns the first of dateSeparators
     * it contains, checked in array order; failing that, the first non-digit character.
     * getAllowedEntryFormats reads it only while first building the cache, so later locale changes
     * do not alter the cached copies.
     */
    protected static String getDateSeparator()
    {
        String separator = null;
        DateFormat shortDate = DateFormat.getDateInstance(DateFormat.SHORT);
        String date = shortDate.format(new Date());
        for(int index = 0; index < dateSeparators.length; index++)
        {
            if(date.indexOf(dateSeparators[index]) > -1)
            {
                separator = dateSeparators[index];
                break;
            }
        }
        if(separator == null)
        {
            // Not one of the typical date separators
            for(int index = 0; index < date.length(); index++)
            {
                char c = date.charAt(index);
                if(!Character.isDigit(c))
                {
                    separator = Character.toString(c);
                    break;
                }
            }
        }
        return separator;
    }
    
    //Format type names
    private static final String[] formatTypes = new String[] {"number", "currency", "date", "time", "datetime"};
    //Predefined date/time style names, in DateFormat style order
    private static final String[] dateTypes = new String[] {"full", "long", "medium", "short"};
    
    /**
     * Applies a format pattern (if provided) to a text value.
     * If the format type is not recognized, the original text value is returned.
     * @param text Value to format.
     * @param formatString Format type, optionally followed by a comma and a pattern or style.
     * @throws ParseException if the text value cannot be parsed.
     * @return Formatted text value.
     */    
    public static String applyFormat(String text, String formatString) throws ParseException
    {
        // Starts as the input so an unrecognized format type returns the text untouched.
        String formattedText = text;
        String[] sections = parseFormatString(formatString);
        // The first section is matched exactly, case-sensitively, against formatTypes; its index
        // (0 number, 1 currency, 2 date, 3 time, 4 datetime) is the case number switched on below.
        int formatType = findIndexOfType(formatTypes, sections[0]);
        if(formatType == -1)
            return formattedText;
        Format format = getFormatFromFormatString(sections);
        switch(formatType)
        {
            case 0:
            {
                NumberFormat numberFormat = (NumberFormat)format;
                // The input is read with the default locale's plain number format, not the target
                // pattern; in a locale with comma grouping, 1,234.5 with format string number,0.00
                // is written as 1234.50.
                final Number number = NumberFormat.getNumberInstance().parse(text);
                formattedText = numberFormat.format(number);
                break;
            }
            case 1:
            {
                NumberFormat numberFormat = (NumberFormat)format;
                // Currency text is read through parseCurrency, which can fall back to stripping
                // the locale currency symbol.
                final Number number = parseCurrency(text, numberFormat);
                formattedText = numberFormat.format(number);
                break;
            }   
            case 2:
            case 3:
            case 4:
            {
                DateFormat dateFormat = (DateFormat)format;
                // Any date recognized by the allowed entry formats is accepted whatever the target
                // format; only the output uses the requested style or pattern.
                final Date date = parseDate(text);
                formattedText = dateFormat.format(date);
                break;
            }
        }
        return formattedText;
    }
    
    /**
     * Creates the Format described by the sections of a parsed format string.
     * @param sections Sections as returned by parseFormatString.
     * @return The Format, or null if the format type is not recognized.
     */
    protected static Format getFormatFromFormatString(String[] sections)
    {
        Format format = null;
        int formatType = findIndexOfType(formatTypes, sections[0]);
        switch(formatType)
        {
            case 0:
            {
                // Numeric based
                if(sections[1].length() > 0)
                {
                    // A non-empty second section is used as a DecimalFormat pattern, for currency
                    // as well as plain numbers.
                    format = new DecimalFormat(sections[1]);
                }
                else
                {
                    format = NumberFormat.getNumberInstance();
                }
                break;
            }
            case 1:
            {
                // Currency based
                if(sections[1].length() > 0)
                {
                    format = new DecimalFormat(sections[1]);
                }
                else
                {
                    format = NumberFormat.getCurrencyInstance();    
                }
                break;
            }
            case 2:
            case 3:
            case 4:
            {
                // Date/time
                int dateStyle = findIndexOfType(dateTypes, sections[1]);
                if(dateStyle == -1)
                {
                    // Not one of the 4 pre-defined styles, so use it as a pattern
                    format = new SimpleDateFormat(sections[1]);
                }
                else
                {
                    if(formatType == 2)
                    {
                        // "date-"
                        format = DateFormat.getDateInstance(dateStyle);
                    }
                    else if(formatType == 3)
                    {
                        // "time-"
                        format = DateFormat.getTimeInstance(dateStyle);
                    }
                    else
                    {
                        // "datetime-"
                        // A third section that is not a style name falls back to the date style.
                        int timeStyle = findIndexOfType(dateTypes, sections[2]);
                        format = DateFormat.getDateTimeInstance(dateStyle, timeStyle == -1 ? dateStyle : timeStyle);
                    }
                }
                // Require strict parsing
                ((DateFormat)format).setLenient(false);
                break;
            }
        }
        // Null when the first section is not a known type.
        return format;
    }
    
    /**
     * Parses format string into comma-separated sections.
     * @param formatString Format String in which items are comma separated.
     * @return Array of sections from the format string.
     */
    protected static String[] parseFormatString(String formatString)
    {
        // Always three sections, each starting empty so later length and equals calls never see
        // null; a format string with no comma leaves the second and third empty.
        String[] sections = new String[3];
        for(int i = 0; i < sections.length; i++)
        {
            sections[i] = "";
        }
        int section = 0;
        // The first comma always opens the second section. For date, datetime and time types a
        // later comma opens the third section only if the second is a style name, as in
        // datetime,short,medium; any other comma stays in the current section, so number,#,##0.00
        // gives the pattern #,##0.00.
        for(int i = 0; i < formatString.length(); i++)
        {
            char c = formatString.charAt(i);
            switch(c)
            {
                case ',':
                {
                    // startsWith covers both date and datetime, while time must match exactly.
                    if(section > 0 && (sections[0].startsWith("date") || sections[0].equals("time")))
                    {
                        if(section == 1 && findIndexOfType(dateTypes, sections[1]) > -1)
                        {
                            section++;
                            break;
                        }
                    }
                    else
                    {
                        if(section == 0)
                        {
                            section++;
                            break;
                        }
                    }
                }
                // A comma that does not start a new section is part of the value
                default:
                    sections[section] += c;
            }
        }
        return sections;
    }
    
    /**
     * Returns the index (0-based) of the type in the array.  If not found, returns -1.
     * @param types Array of String values.
     * @param type Value to find in the list.
     * @return Index of the value.
     */
    private static final int findIndexOfType(String[] types, String type)
    {
        // Exact, case-sensitive comparison; the first match wins and -1 means none.
        int index = -1;
        for(int i = 0; i < types.length; i++)
        {
            if(type.equals(types[i]))
            {
                index = i;
                break;
            }
        }
        return index;
    }
        
    
    /**
     * Parses a currency value with the given format.  If that fails, the locale
     * currency symbol is removed from the String and it is parsed as a plain number.
     * @param text The Currency to be parsed.
     * @param format The NumberFormat for the locale.
     * @throws ParseException
     * @return The Number of the Currency.
     */
    public static Number parseCurrency(String text, NumberFormat format) throws ParseException
    {    
        // Without a format the default locale's currency format is used for the first attempt.
        if(format == null)
        {
            format = NumberFormat.getCurrencyInstance();
        }
        Number number = null;
        try
        {
            // NumberFormat.parse(String) throws rather than returning null on failure, so number
            // is still null below only in that case.
            number = format.parse(text);
        }
        catch(ParseException pe)
        {
            // ignore
            ParseException e = null;
        }
        if(number == null)
        {
            // Strip the currency symbol and parse as a plain number
            Currency currency = NumberFormat.getCurrencyInstance().getCurrency();
            String symbol = currency.getSymbol();
            String numberText = text.replace(symbol, "");
            number = NumberFormat.getNumberInstance().parse(numberText);
        }
        return number;
    }

    /**
     * Parses text passed in as a parameter into a Number object.
     * @param text The number as a string
     * @param format Format with locale-specific information about the number.
     * @return Number parsed from the text.
     */
    public static Number parseNumeric(String text, NumberFormat format) throws ParseException
    {
        if(format == null)
        {
            format = NumberFormat.getNumberInstance();
        }
        return format.parse(text);
    }
    
    
    /**
     * Gets Date from the UTC String passed as parameter.
     * 
     * @param utc The UTC String from which Date is to be extracted. 
     * @return The extracted Date.
     * @throws ParseException if unable to parse the given UTC string.
     */
    public static Date getDateFromUTCString(String utc)
			throws java.text.ParseException {
		Date returnDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat(getUTCFormatString());
		Calendar cal = Calendar
				.getInstance(new SimpleTimeZone(0, "GMT"));
		// The Z in the pattern is quoted text and carries no zone, so the GMT calendar is what
		// makes the string's fields be read as GMT.
		sdf.setCalendar(cal);
		returnDate = sdf.parse(utc);
		return returnDate;
	}
    
    /**
     * Converts the UTC String into the Locale sensitive String with DateTime format being
     * medium date and medium time.  A null or empty String gives the current date and time.
     * 
     * @param utc The UTC String from which the UTC date string is to be obtained.
     * @return the locale sensitive date and time string in medium (both) format.
     * @throws ParseException if unable to parse the given UTC string.
     */
    public static String getLocalizedDateFromUTCString(String utc) 
    throws java.text.ParseException
    {
        Date date = null;
        if (utc != null && !utc.isEmpty())
        {
            date = getDateFromUTCString(utc);
        }
        else
        {
            date = new Date();
        }
    
        // Uses the default locale and the default time zone, medium style for both date and time.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        return df.format(date);
    }

    /**
     * Gets the pattern used for UTC date strings.
     * 
     * @return the UTC format String.
     */
    public static String getUTCFormatString()
    {
        return UTC_FORMAT_STRING;
    }
    
    /**
     * Formats the date string based on a custom format string and returns it in the
     * default locale date (or date and time) format.
     * @param dateString the date string to convert.
     * @param formatString the format string describing the date string.
     * @return the formatted locale sensitive date string or if formatting fails due to 
     * any reason, the same dateString will be returned.
     */
    public static String getLocalizedDateFromCustomFormat(String dateString, String formatString)
    {
        String localizedDate = dateString;
        String[] sections = parseFormatString(formatString);
        // Only custom patterns are converted; when the second section is a predefined style name
        // the input is returned unchanged.
        if(findIndexOfType(dateTypes, sections[1]) == -1)
        {
            DateFormat format = (DateFormat)getFormatFromFormatString(sections);
            try
            {
                // mustMatchFormat is false, so a string that does not fit the given pattern can
                // still be parsed by the allowed entry formats.
                Date date = parseDateUsingPattern(dateString, format, false);
                if (date != null)
                {
                    localizedDate = getLocalDateFormat(format).format(date);
                }
            }
            catch (ParseException e)
            {
                // The failure is printed and the original string is returned.
                e.printStackTrace();
            }    
        }
        return localizedDate;
    }
    
    /**
     * Formats the current time with the given format to learn which fields it emits; any of the
     * four hour fields means it carries a time, so dd/MM/yyyy HH:mm maps to the locale's default
     * date-time format and yyyy-MM-dd to the date-only one. Minutes or seconds without an hour do
     * not count.
     */
    private static DateFormat getLocalDateFormat(DateFormat dateFormat)
    {
        AttributedCharacterIterator it = dateFormat.formatToCharacterIterator(new Date());
        Set<AttributedCharacterIterator.Attribute> attributes = it.getAllAttributeKeys();
        boolean containsTime = attributes.contains(DateFormat.Field.HOUR0) || attributes.contains(DateFormat.Field.HOUR1) || 
            attributes.contains(DateFormat.Field.HOUR_OF_DAY0) || attributes.contains(DateFormat.Field.HOUR_OF_DAY1);
        DateFormat localDateFormat;
        if (containsTime)
        {
            localDateFormat = DateFormat.getDateTimeInstance();  
        }
        else
        {
            localDateFormat = DateFormat.getDateInstance();
        }
        return localDateFormat;
    }
    
		
	/**
	 * T and Z are quoted literals; the zone comes from the GMT calendar set in
	 * getDateFromUTCString and getUTCStringFromDate.
	 */
	private static final String UTC_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	
    /**
     * Creates a UTC String from the passed in Date parameter
     * 
     * @param date
     *            The date from which UTC String shall be constructed.
     * @return The constructed UTC String, or an empty String if date is null.
     */
	public static String getUTCStringFromDate(Date date) {
		if (date == null) {
			return "";
		} else {
			// Same pattern and GMT calendar as getDateFromUTCString, so a string written here
			// parses back to the same instant, with milliseconds dropped since the pattern has
			// none.
			SimpleDateFormat sdf = new SimpleDateFormat(getUTCFormatString());
			Calendar cal = Calendar
					.getInstance(new SimpleTimeZone(0, "GMT"));
			sdf.setCalendar(cal);
			return sdf.format(date);
		}
	}

	/**
	 * Returns true if the passed in string is a valid UTC string.
	 * 
	 * @param utc
	 *            The Date String to be checked
	 * @return true if utc is a UTC string or returns false.
	 */
	public static boolean isUTCString(String utc) {
		boolean isUTC = false;
		try {
			// The parsed date is discarded; only whether parsing throws decides the result.
			getDateFromUTCString(utc);
			isUTC = true;
		} catch (ParseException e) {
			isUTC = false;
		}
		return isUTC;
	}
}
