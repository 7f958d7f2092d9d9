/*
 * Builds and saves the metadata payload definition for a process, which maps each process field
 * name and type to a source value. Reads return a result set either from the stored payload or
 * from the process's data objects found through its registry application and process names.
 * Updates gather numbered form fields from the binder into MetadataFieldTypeInfo entries, join
 * them with the field names and types from the stored payload or the process definition, and write
 * JSON back. A row that exists with a payload is updated; otherwise a new row is stored.
 */
package valvoza.metadata.manager;

import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;

import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

import valvoza.exceptions.ValvoZaServiceException;
import valvoza.metadata.info.MetadataFieldTypeInfo;
import valvoza.metadata.info.MetadataPayloadInfo;
import valvoza.metadata.utils.MetadataDAOUtils;
import valvoza.metadata.utils.MetadataServiceUtils;
import valvoza.processregistry.info.ProcessRegistrationInfo;
import valvoza.processregistry.manager.ProcessRegistryManager;
import valvoza.utils.PADBUtils;

class ProcessMetadataManagerImpl implements ProcessMetadataManager {
    private ProcessMetadataManagerImpl() {
    }

    /**
     * Built eagerly during class loading, so getInstance never returns null and needs no locking.
     */
    private static final ProcessMetadataManager singleton = new ProcessMetadataManagerImpl();

    public static ProcessMetadataManager getInstance() {
        return singleton;
    }

    @Override
    public DataResultSet
            getMetadataPayloadDefinition(String PRID, boolean refreshPayload) {
        
        // A refresh skips the database read entirely and uses the live process definition.
        if (refreshPayload) {
            //Get application and process name from PRID
            ProcessRegistrationInfo processRegistrationInfo = ProcessRegistryManager.getInstance().getProcess(PRID);
            Map<String, String> fieldTypeMap = MetadataServiceUtils.getDataObjects(
                    processRegistrationInfo.getApplicationName(), processRegistrationInfo.getProcessName());
            return MetadataServiceUtils.convertFieldTypeMapToRS(fieldTypeMap);
        }

        MetadataPayloadInfo metadataPayloadInfo = null;
        String metadataPayload = null;

        //Get metadata payload
        metadataPayloadInfo = MetadataDAOUtils.getMetadataPayLoad(PADBUtils.getSystemWorkspace(), PRID);

        // With no stored row for the PRID, the definition falls back to the process data objects,
        // just as a refresh does.
        if (metadataPayloadInfo == null) {
            //Fetch from metadata fields
            //Get application and process name from PRID
            ProcessRegistrationInfo processRegistrationInfo = ProcessRegistryManager.getInstance().getProcess(PRID);
            Map<String, String> fieldTypeMap = MetadataServiceUtils.getDataObjects(
                    processRegistrationInfo.getApplicationName(), processRegistrationInfo.getProcessName());
            return MetadataServiceUtils.convertFieldTypeMapToRS(fieldTypeMap);
        } else {
            metadataPayload = metadataPayloadInfo.getMetadataPayload();
        }

        // Only a stored row reaches this point, and its JSON text is converted into the result
        // set.
        return MetadataServiceUtils.convertMetadataPayloadToRS(metadataPayload);
    }

    @Override
    public void updateMetadataPayloadDefinition(DataBinder binder) {
        MetadataPayloadInfo metadataPayloadInfo = null;
        // Form fields are gathered before any database work, so the mapping is the same whichever
        // branch follows.
        Map<String, Object> mapping = getPayloadFormFieldsData(binder);
        getInstance();
        Map<String, String> fieldNameTypeMap = null;
        String getMappingUpdatedPayload = null;
        try {
            metadataPayloadInfo =
                    MetadataDAOUtils.getMetadataPayLoad(PADBUtils.getSystemWorkspace(), binder.getLocal("PRID"));
            String refreshPayload = binder.getAllowMissing("refreshPayload");
            // An update happens only when a row exists and is flagged as holding a payload; a
            // missing row, or one with the flag false, goes to the store branch.
            if (metadataPayloadInfo != null && metadataPayloadInfo.isPayLoadPresent()) {
                // On refresh, names and types come from the live process data objects, so fields
                // added to the process since the last save appear in the new payload.
                if (refreshPayload != null && refreshPayload.equals("true")) {
                  //Get application and process name from PRID
                    ProcessRegistrationInfo processRegistrationInfo =
                            ProcessRegistryManager.getInstance().getProcess(binder.getLocal("PRID"));
                   fieldNameTypeMap = MetadataServiceUtils.getDataObjects(processRegistrationInfo.getApplicationName(),
                           processRegistrationInfo.getProcessName());
                } else {
                    String payLoad = metadataPayloadInfo.getMetadataPayload();                 
                    // Without refresh, the stored payload's own names and types are reused and
                    // only the mappings change.
                    fieldNameTypeMap = MetadataServiceUtils.extractFieldNameTypeFromPayload(payLoad);
                  }

                // Fields that have no entry in the form mapping are dropped, so the saved payload
                // holds only the mapped fields.
                getMappingUpdatedPayload = getMappingUpdatedPayload(fieldNameTypeMap, mapping);
               MetadataDAOUtils.updateMetadataPayLoad(PADBUtils.getSystemWorkspace(), binder.getLocal("PRID"),
                        getMappingUpdatedPayload);
                }
            

            else {
                //Get application and process name from PRID
                ProcessRegistrationInfo processRegistrationInfo =
                        ProcessRegistryManager.getInstance().getProcess(binder.getLocal("PRID"));
                 fieldNameTypeMap = MetadataServiceUtils.getDataObjects(processRegistrationInfo.getApplicationName(),
                        processRegistrationInfo.getProcessName());
                getMappingUpdatedPayload = getMappingUpdatedPayload(fieldNameTypeMap, mapping);
                MetadataDAOUtils.storeMetadataPayLoad(PADBUtils.getSystemWorkspace(), binder.getLocal("PRID"),
                        getMappingUpdatedPayload);
            }
        } catch (DataException e) {
            // DataException is wrapped with the PRID so the message names the process that failed;
            // other exceptions pass through unchanged.
            throw new ValvoZaServiceException(e, "csPAFailedToUpdatePayloadMapping", binder.getLocal("PRID"));
        }
    }

    private String getMappingUpdatedPayload(Map<String, String> fieldNameTypeMap,
            Map<String, Object> paPayloadFieldTypeMapping) {
        JsonArrayBuilder payloadList = Json.createArrayBuilder();
        for (String key : fieldNameTypeMap.keySet()) {

            JsonObjectBuilder payloadBuilder = Json.createObjectBuilder();
            payloadBuilder.add("name", key);
            payloadBuilder.add("type", fieldNameTypeMap.get(key));
            // The form mapping is keyed by field name, so a process field the form did not submit
            // gets null here and is skipped.
            MetadataFieldTypeInfo fieldTypeInfo = (MetadataFieldTypeInfo) paPayloadFieldTypeMapping.get(key);
            String newValue = null;
            if (fieldTypeInfo != null) {
                if (fieldTypeInfo.isLiteral()) {
                    // The prefix marks the mapping kind: "@" for a literal, "#" for a combo text,
                    // and no prefix for a plain field reference.
                    newValue = "@" + fieldTypeInfo.m_literal;
                } else if (fieldTypeInfo.isCombo()) {
                    newValue = "#" + fieldTypeInfo.m_combo;
                } else {
                    newValue = fieldTypeInfo.m_field;
                }

                payloadBuilder.add("mapping", newValue);
                // Adding happens inside the null check, so an unmapped field produces no array
                // element at all.
                payloadList.add(payloadBuilder);
            }
        }

        return payloadList.build().toString();
    }

    /**
     * Collects f0_field, f1_field and so on until the first missing index, so a gap in the
     * numbering ends the scan and later entries are ignored. A repeated field name overwrites the
     * earlier entry.
     */
    private Map<String, Object> getPayloadFormFieldsData(DataBinder binder) {

        Map<String, Object> mapping = new HashMap<String, Object>();

        // If f0_field is absent the loop never runs and an empty map is returned, which leaves no
        // fields in the saved payload.
        String fieldName = binder.getLocal("f0_field");
        int i = 0;
        while (fieldName != null) {
            String lookupFieldKey = "f" + i + "_field";
            String lookupValueKey = "f" + i + "_choice";
            // Index 0 is read again here; the first read only decides whether the loop starts.
            fieldName = binder.getLocal(lookupFieldKey);
            if (fieldName == null)
                break;
            MetadataFieldTypeInfo fieldTypeInfo = new MetadataFieldTypeInfo(fieldName);
            String value = binder.getLocal(lookupValueKey);

            // The literal value is taken from f<i>_literal only when the choice is exactly
            // "@literal".
            if (value != null && value.equals("@literal")) {
                String lookupLiteralKey = "f" + i + "_literal";
                fieldTypeInfo.m_literal = binder.getLocal(lookupLiteralKey);
            }

            // For "FormatValue" the combo text comes from f<i>_comboText; any other choice,
            // "@literal" included, is stored as m_field.
            if (value != null && value.equals("FormatValue")) {
                String comboTextLiteralKey = "f" + i + "_comboText";
                fieldTypeInfo.m_combo = binder.getLocal(comboTextLiteralKey);
            } else
                fieldTypeInfo.m_field = value;

            mapping.put(fieldName, fieldTypeInfo);
            ++i;

        }
        return mapping;
    }

    @Override
    public String getMetadataPayload(DataBinder binder) {

        MetadataPayloadInfo metadataPayloadInfo = null;
        // Reads the stored row for the binder's PRID from the system workspace and returns its raw
        // payload text.
        metadataPayloadInfo = MetadataDAOUtils.getMetadataPayLoad(PADBUtils.getSystemWorkspace(), binder.getLocal("PRID"));
        if (metadataPayloadInfo == null) {
            return null;
        }
        return metadataPayloadInfo.getMetadataPayload();
    }
    
    public static Object idcVersionInfo(Object obj) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }

}
