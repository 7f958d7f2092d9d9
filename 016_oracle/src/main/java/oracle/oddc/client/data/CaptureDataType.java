/*
 * Enumerates five data types: numeric, alpha, alphanumeric, date and float.
 */
package oracle.oddc.client.data;

public enum CaptureDataType {
	NUMERIC,
	ALPHA,
	ALPHANUMERIC,
	DATE,
	FLOAT
}
