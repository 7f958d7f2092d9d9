/*
 * Static checks for blank strings, where null and whitespace-only both count as empty, and a
 * validator that reports a blank value as a ServiceException naming the field.
 */
package com.oracle.smartcontent.utils;

import zendatra.common.ServiceException;

public class SCStringUtils {

  public static Object idcVersionInfo(Object paramObject) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172900 $";
  }

  public static boolean isEmpty(String stringToCheck) {
    // The null test must come before trim(), or a null argument would throw a
    // NullPointerException.
    if (stringToCheck == null || stringToCheck.trim().isEmpty()) {
      return true;
    } else {
      return false;
    }
  }

  public static void validateNotEmpty(String name, String value) throws ServiceException {
    if (isEmpty(value)) {
      throw new ServiceException(null, "csRequiredFieldNotFound", new Object[]{name});
    }
  }
}
