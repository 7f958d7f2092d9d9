/*
 * Turns the raw string from a subclass's getString into lists, numbers and booleans, and routes
 * refreshCache to the subclass's initCache. Methods without a default treat a missing value as an
 * error through validateValue, while the variants that take a default return it instead. Text that
 * cannot be parsed throws in both cases. All errors are unchecked
 * ValvoZaServiceException carrying a message key.
 */
package valvoza.configuration.manager;

import zendatra.common.Report;
import zendatra.data.Workspace;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import valvoza.exceptions.ValvoZaServiceException;

/**
 * <p>
 * Helper for configuration managers.
 * </p>
 * 
 * @see PersistentPropertiesManager
 * @see PropertiesManager
 */
abstract class BasePropertiesManager implements ConfigurationManager {

    @Override
    public String getString(final String name, final String defaultValue) {

        final String retval = getString(name);

        // An empty string counts as a value, so it is returned rather than the default.
        return retval == null ? defaultValue : retval;
    }

    @Override
    public List<String> getStrings(final String name, final String separator) {

        List<String> retval = null;

        final String valueString = getString(name);
        // A missing name throws, but an empty value gives an empty list.
        validateValue(name, valueString);

        if (!valueString.isEmpty()) {

            retval = new LinkedList<>();

            // With delimiters returned as tokens, empty fields are dropped: for the value a,,b
            // with a comma separator, the tokens are a, comma, comma and b, and the result is [a,
            // b]. Tokens are not trimmed, so for a, b the second item keeps its leading space.
            final StringTokenizer tokens = new StringTokenizer(valueString, separator, true);
            while (tokens.hasMoreTokens()) {

                final String token = tokens.nextToken();
                if (!token.equals(separator)) {
                    retval.add(token);
                }
            }
        }

        return retval == null ? Collections.emptyList() : retval;
    }

    @Override
    public int getInteger(final String name) {

        String value = getString(name);
        validateValue(name, value);

        // Surrounding whitespace is removed before parsing, so ' 42 ' gives 42, and a blank value
        // throws rather than parsing as zero.
        value = value.trim();

        if (value.isEmpty()) {

            throw new ValvoZaServiceException(null, "csPAUnableToParseInteger");
        }

        try {

            return Integer.parseInt(value);
        } catch (Throwable ex) {

            // A non-numeric value, or one beyond the int range such as 3000000000, ends here with
            // the parse error as the cause.
            throw new ValvoZaServiceException(ex, "csPAUnableToParseInteger");
        }
    }

    @Override
    public int getInteger(final String name, final int defaultValue) {

        String value = getString(name);

        final int retval;
        // A missing or blank value falls back to the default, but text that does not parse still
        // throws. For example, abc throws even when a default is given.
        if (value == null) {

            retval = defaultValue;
        } else {

            value = value.trim();
            if (value.isEmpty()) {

                retval = defaultValue;
            } else {

                try {

                    retval = Integer.parseInt(value);
                } catch (Throwable ex) {

                    throw new ValvoZaServiceException(ex, "csPAUnableToParseInteger");
                }
            }
        }

        return retval;
    }

    @Override
    public long getLong(final String name) {

        String value = getString(name);
        validateValue(name, value);

        value = value.trim();
        if (value.isEmpty()) {
            throw new ValvoZaServiceException(null, "csPAUnableToParseLong");
        }

        try {

            return Long.parseLong(value);
        } catch (Throwable ex) {

            throw new ValvoZaServiceException(ex, "csPAUnableToParseLong");
        }
    }

    @Override
    public long getLong(final String name, final long defaultValue) {

        String value = getString(name);

        final long retval;
        if (value == null) {

            retval = defaultValue;
        } else {

            value = value.trim();
            if (value.isEmpty()) {
                
                retval = defaultValue;
            } else {

                try {

                    retval = Long.parseLong(value);
                } catch (Throwable ex) {
        
                    throw new ValvoZaServiceException(ex, "csPAUnableToParseLong");
                }
            }
        }

        return retval;
    }

    @Override
    public boolean getBoolean(final String name) {
        
        final String value = getString(name);
        validateValue(name, value);

        // Only true, in any letter case, parses as true. yes, 1 or an empty string all give false.
        return Boolean.parseBoolean(value);
    }

    @Override
    public boolean getBoolean(final String name, final boolean defaultValue) {

        final String value = getString(name);
        // Unlike the numeric variants, an empty string is not replaced by the default here and
        // reads as false.
        if (value == null) {
            return defaultValue;
        }

        return Boolean.parseBoolean(value);
    }

    private void validateValue(final String name, final String valueString) {
        if (valueString == null) {
            throw new ValvoZaServiceException(null, "csPAUnableToFindConfigOverrides", name);
        }
    }

    @Override
    public void refreshCache(final Workspace ws) {

        // Rebuilds the subclass's cache from scratch. The workspace is passed through unchanged,
        // and each subclass decides whether to use it.
        initCache(ws);
        Report.trace("valvoza", "Refreshed cache on request successfully.", null);
    }

    protected abstract void initCache(final Workspace ws);

    /*-IDOC-PUBLISH-BEGIN-IGNORE-*/
    public static Object idcVersionInfo(Object o) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
    /*-IDOC-PUBLISH-END-IGNORE-*/
}
