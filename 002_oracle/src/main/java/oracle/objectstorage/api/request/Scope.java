/*
 * Lists the kinds of storage request a builder can target; each constant selects one URL shape in
 * the request builder.
 */
package oracle.objectstorage.api.request;

public enum Scope {
    namespace,
    bucket,
    bucket_reencrypt,
    bucket_makewritable,
    object,
    object_copy,
    object_rename,
    multipart,
    multipart_copy,
    lifecycle,
    replication,
    replicationSource,
    retention,
    par,
    workrequests,
    workrequestlogs,
    workrequesterrors,
    object_update_storage_tier,
    object_restore
}
