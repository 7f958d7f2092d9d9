/*
 * A plain-text document model that filters every insertion before storing it. Each character must
 * pass the data-type bit flags, the custom-character list or the allowChar hook, and can then
 * still be vetoed by disallowChar. The kept text is then changed to the configured case and cut to
 * the room left under the maximum length. The setters affect only later insertions, because text
 * already in the document is never checked again.
 */
package oracle.oddc.client;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

// Custom document for use with JTextField that allows the developer to
// specify a maximum length and a data type for the input.
public class TextFieldDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    // Values for case-sensitive input
    public static final int CASE_NOCHANGE = 0;
    public static final int CASE_UPPER    = 1;
    public static final int CASE_LOWER    = 2;

    // Values for input data type
    public static final int DATATYPE_ANY                = 0;
    public static final int DATATYPE_LETTERS            = 1;
    public static final int DATATYPE_DIGITS             = 2;
    public static final int DATATYPE_LETTERSANDDIGITS   = 3;

    // this allows the user to define additional chars that are allowed
    // when any data type is specified.
    public static final int DATATYPE_CUSTOMCHARS        = 4;

    private int mnDataType   = DATATYPE_ANY;
    /**
     * -1 means no limit, and any other value is treated as the maximum total number of characters.
     */
    private int mnMaxLength  = -1;
    private int mnCase       = CASE_NOCHANGE;
    /**
     * Consulted only when the data type includes DATATYPE_CUSTOMCHARS. For example,
     * DATATYPE_DIGITS | DATATYPE_CUSTOMCHARS with "-" accepts "12-34".
     */
    private String msCustomChars = "";

    /**
     * Constructor - sets maximum length and allows any data type.
     * @param nMaxLength        Maximum allowed length
     */
    public TextFieldDocument( int nMaxLength ) {
        mnMaxLength = nMaxLength;
    }

    /**
     * Constructor - sets the maximum length and sets the data type.
     * @param nMaxLength        Maximum allowed length
     * @param nDataType         Combination of data types (may be OR'd).
     */
    public TextFieldDocument( int nMaxLength, int nDataType ) {
        mnMaxLength = nMaxLength;
        mnDataType = nDataType;
    }

    /**
     * Constructor - sets the maximum length and sets the data type.
     * @param nMaxLength        Maximum allowed length
     * @param nDataType         Combination of data types (may be OR'd).
     * @param sCustomChars      String of characters allowed in addition to the data type
     */
    public TextFieldDocument( int nMaxLength, int nDataType, String sCustomChars
    ) {
        mnMaxLength = nMaxLength;
        mnDataType = nDataType;
        msCustomChars = sCustomChars;
    }

    /**
     * Constructor - sets the maximum length, sets the data type, and sets the
     * case.
     * @param nMaxLength        Maximum allowed length
     * @param nDataType         Combination of data types (may be OR'd).
     * @param nCase             CASE_NOCHANGE, CASE_UPPER, or CASE_LOWER
     */
    public TextFieldDocument( int nMaxLength, int nDataType, int nCase ) {
        mnMaxLength = nMaxLength;
        mnDataType = nDataType;
        mnCase = nCase;
    }

    /**
     * Constructor - sets the maximum length, sets the data type, sets the
     * case, and the custom chars.
     * @param nMaxLength        Maximum allowed length
     * @param nDataType         Combination of data types (may be OR'd).
     * @param nCase             CASE_NOCHANGE, CASE_UPPER, or CASE_LOWER
     * @param sCustomChars      String of characters allowed in addition to the data type
     */
    public TextFieldDocument( int nMaxLength, int nDataType, int nCase,
                              String sCustomChars ) {
        mnMaxLength = nMaxLength;
        mnDataType = nDataType;
        mnCase = nCase;
        msCustomChars = sCustomChars;
    }

    /**
     * This method is provided as a hook for subclasses to override it to
     * allow characters that are otherwise disallowed in the input.  It is
     * called when the specified character is disallowed.  The default
     * implementation returns false.
     * @param c     Character to allow or disallow
     */
    protected boolean allowChar( char c ) {
        // Reached only for characters that no data-type test accepted.
        return( false );
    }

    /**
     * This method is provided as a hook for subclasses to override it to
     * disallow certain characters if they match other criteria.  It is
     * called when a character passed the dataType and allowChar checks.
     * The default implementation returns false.
     * @param c     Character to disallow
     */
    protected boolean disallowChar( char c ) {
        // Applied to every accepted character, including those accepted under DATATYPE_ANY.
        return( false );
    }

    public void insertString( int nOffset, String sText, AttributeSet attrib )
        throws BadLocationException {

        // A null insertion is ignored and leaves the document unchanged.
        if( sText == null ) {
            return;
        }

        // Remove characters that are not allowed
        StringBuffer sb = new StringBuffer( sText.length() );
        for( int i = 0; i < sText.length(); i++ ) {

            char c = sText.charAt( i );

            boolean bPass = false;

            // Only the exact value 0 accepts every character. Otherwise each set bit adds a class,
            // and DATATYPE_LETTERSANDDIGITS (3) is simply the letters bit plus the digits bit.
            if( mnDataType == DATATYPE_ANY ) {
                bPass = true;
            }

            if( !bPass ) {
                if( ( mnDataType & DATATYPE_LETTERS ) == DATATYPE_LETTERS ) {
                    if( Character.isLetter( c ) ) {
                        bPass = true;
                    }
                }
            }

            if( !bPass ) {
                if( ( mnDataType & DATATYPE_DIGITS ) == DATATYPE_DIGITS ) {
                    if( Character.isDigit( c ) ) {
                        bPass = true;
                    }
                }
            }

            if( !bPass ) {
                if( ( mnDataType & DATATYPE_CUSTOMCHARS )
                                    == DATATYPE_CUSTOMCHARS ) {
                    // Each character is matched individually against the list, so characters in
                    // the list can appear in any order and any number of times.
                    if( msCustomChars.indexOf( c ) > -1 ) {
                        bPass = true;
                    }
                }
            }

            // The subclass hook can admit characters that the configured types reject.
            if( !bPass ) {
                bPass = allowChar( c );
            }

            if( bPass ) {
                bPass = !disallowChar( c );
            }

            // Rejected characters are dropped silently while the rest are kept in order, so typing
            // or pasting "a1b2" with DATATYPE_DIGITS inserts "12".
            if( bPass ) {
                sb.append( c );
            }
        }
        sText = sb.toString();

        // Filter by case
        if( mnCase == CASE_UPPER ) {
            // Case is applied after filtering and before the length check, so truncation counts
            // the converted text.
            sText = sText.toUpperCase();
        }
        else if( mnCase == CASE_LOWER ) {
            sText = sText.toLowerCase();
        }

        // Check length and truncate if too long
        if( mnMaxLength == -1 ||
            getLength() + sText.length() <= mnMaxLength
        ) {
            // The text fits whole when there is no limit or the new total stays within the
            // maximum.
            super.insertString( nOffset, sText, attrib );
        }
        else {
            // Otherwise only the room that is left is inserted. With a maximum of 5, a current
            // length of 3 and the input "abcd", just "ab" is inserted.
            super.insertString(
                nOffset,
                sText.substring( 0, Math.max( 0, mnMaxLength - getLength() ) ),
                attrib
            );
        }
    }

    public void setCase( int nCase ) {
        // Like the other setters, this changes only how later insertions are filtered.
        mnCase = nCase;
    }

    public void setCustomChars( String sCustomChars ) {
        msCustomChars = sCustomChars;
    }

    public void setDataType( int nDataType ) {
        mnDataType = nDataType;
    }

    public void setMaxLength( int nMaxLength ) {
        mnMaxLength = nMaxLength;
    }

}
