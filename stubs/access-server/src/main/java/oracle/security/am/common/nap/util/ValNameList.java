/*
 * Stand-in for the access server API's name/value list in which the server returns
 * authentication details (the session id under "sd").
 */
package oracle.security.am.common.nap.util;

public class ValNameList extends ObKeyValMap {
}
