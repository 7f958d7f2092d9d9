/*
 * A search made ready by a repository's compileSearchExpression and handed back to its executeCompiledSearch.
 */
package oracle.imaging.search.data;

public class CompiledSearch
{
}
