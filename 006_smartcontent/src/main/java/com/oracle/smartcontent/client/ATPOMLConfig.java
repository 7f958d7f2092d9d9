/*
 * Holds the settings for OML image tagging: the service address and database, the credentials for
 * the token request, and the limits and filters applied to tagging calls. ATPOMLClient reads the
 * values through the getters. Fields that are never set keep Java defaults (null, 0, false),
 * except the exclusion list.
 */
package com.oracle.smartcontent.client;

import java.util.Collections;
import java.util.List;

public class ATPOMLConfig {
    /**
     * Base address; ATPOMLClient appends both the token path and the classification path to it.
     */
    private String url;
    /**
     * Tenancy and database name become path segments of the token endpoint.
     */
    private String tenancy;
    private String dbName;
    private String csfCredentialKey;
    /**
     * Sent together with the password in the JSON body of the password-grant token request.
     */
    private String userName;
    private String password;
    /**
     * Sent as the topN form field of each tagging request.
     */
    private int maxNumberOfTags;
    private List<String> supportedFormats;
    /**
     * Starts as an empty list so the exclusion check can stream over it when no list was set;
     * passing null to the setter replaces that empty list with null.
     */
    private List<String> tagsToExclude = Collections.emptyList();
    private int maxFileSizeInMB;
    /**
     * Tags are kept only when their probability is strictly greater than this value.
     */
    private double probabilityCutoff;
    /**
     * Given in minutes; ATPOMLClient converts it to milliseconds for the connect timeout.
     */
    private int connectionTimeout;
    /**
     * Also given in minutes, and used as the socket read timeout.
     */
    private int requestTimeout;
    private boolean isTestConfig;

    public String getCsfCredentialKey() {
        return csfCredentialKey;
    }

    public void setCsfCredentialKey(String csfCredentialKey) {
        this.csfCredentialKey = csfCredentialKey;
    }

    public boolean isTestConfig() {
        return isTestConfig;
    }

    public void setTestConfig(boolean testConfig) {
        isTestConfig = testConfig;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTenancy() {
        return tenancy;
    }

    public void setTenancy(String tenancy) {
        this.tenancy = tenancy;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMaxNumberOfTags() {
        return maxNumberOfTags;
    }

    public void setMaxNumberOfTags(int maxNumberOfTags) {
        this.maxNumberOfTags = maxNumberOfTags;
    }

    public List<String> getSupportedFormats() {
        return supportedFormats;
    }

    public void setSupportedFormats(List<String> supportedFormats) {
        this.supportedFormats = supportedFormats;
    }

    public int getMaxFileSizeInMB() {
        return maxFileSizeInMB;
    }

    public void setMaxFileSizeInMB(int maxFileSizeInMB) {
        this.maxFileSizeInMB = maxFileSizeInMB;
    }

    public double getProbabilityCutoff() {
        return probabilityCutoff;
    }

    public void setProbabilityCutoff(double probabilityCutoff) {
        this.probabilityCutoff = probabilityCutoff;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public List<String> getTagsToExclude() {
        return tagsToExclude;
    }

    /**
     * Entries are matched case-sensitively against whole lowercased labels and, ignoring case,
     * against single words, so an entry containing spaces can only ever match a whole label.
     */
    public void setTagsToExclude(List<String> tagsToExclude) {
        this.tagsToExclude = tagsToExclude;
    }

    @Override
    public String toString() {
        // The password is never printed: a non-blank value shows as asterisks, and a null or blank
        // one shows as <EMPTY>.
        return "ATPOMLConfig{" +
                "url='" + url + '\'' +
                ", tenancy='" + tenancy + '\'' +
                ", dbName='" + dbName + '\'' +
                ", csfCredentialKey='" + csfCredentialKey + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + ((password != null && password.trim().length() > 0) ? "*********" : "<EMPTY>") + '\'' +
                ", maxNumberOfTags=" + maxNumberOfTags +
                ", supportedFormats=" + supportedFormats +
                ", tagsToExclude=" + tagsToExclude +
                ", maxFileSizeInMB=" + maxFileSizeInMB +
                ", probabilityCutoff=" + probabilityCutoff +
                ", connectionTimeout=" + connectionTimeout +
                ", requestTimeout=" + requestTimeout +
                ", isTestConfig=" + isTestConfig +
                '}';
    }    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
    }
}
