/*
 * The kinds of work a request can carry; used to select adapters.
 */
package com.oracle.smartcontent.adapter.beans;

public enum Action 
{
  IMAGE_TAGGING, TEXT_EMBEDDING;

  public static final String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 172900 $";
}
