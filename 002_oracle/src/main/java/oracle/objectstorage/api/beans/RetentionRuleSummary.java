/*
 * One retention rule of a bucket, as a listing gives it: the same fields as a retention rule.
 */
package oracle.objectstorage.api.beans;

public class RetentionRuleSummary extends RetentionRule {
}
