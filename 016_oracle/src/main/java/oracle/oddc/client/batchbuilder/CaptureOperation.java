/*
 * Kinds of capture operation, as constants with no behaviour of their own.
 */
package oracle.oddc.client.batchbuilder;

public enum CaptureOperation {
	Create, Append, Insert, ReplaceCurrentReference, Replace;

	private static final long serialVersionUID = 1L;
}
