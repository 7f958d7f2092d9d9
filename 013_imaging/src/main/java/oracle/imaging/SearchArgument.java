/*
 * A value given to a search's parameter when the search is compiled; handed to the repository as a whole.
 */
package oracle.imaging;

public class SearchArgument
{
}
