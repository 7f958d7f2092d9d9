/*
 * Caches picklists and parent-child picklist links fetched through the server port, so fields that
 * share a picklist cause only one server load. Lookups by document type or field definition all
 * end in getPicklist(sourceID, picklistID), which loads and caches on a miss. getChildPicklist
 * chains the steps for a dependent list: parent field definition, parent picklist, the item
 * matching the parent display value, the link for that item, then the child picklist. Both caches
 * only grow until flushCache empties them.
 */
package oracle.oddc.client;

import java.util.List;
import java.util.TreeMap;

import oracle.oddc.client.data.CapturePickList;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.DocumentType;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.PickListDriverException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.PickListItemEntity;
import oracle.oddc.session.PickListLinkEntity;

/**
 * This is a common class used to retrieve Capture PickLists.
 * This class will act as a common cache for fields using picklists so that
 * the same picklist need not be requested from the server for each field.
 */
public class PicklistManager {
    /**
     * TreeMap key for a parent picklist helper class.
     */
    public class LinkKey implements Comparable {
        private String picklistID;
        private String itemID;

        LinkKey(String picklistID, String itemID) {
            this.picklistID = picklistID;
            this.itemID = itemID;
        }

        public boolean equals(Object obj) {
            if ((obj instanceof LinkKey) &&
                    ((LinkKey)obj).toString().equals(this.toString()))
                return true;
            return false;
        }

        /**
         * Combined form used by both equals and compareTo; for list L1 and item 7 it gives L1:7.
         */
        public String toString() {
            return picklistID + ":" + itemID;
        }

        public String getItemID() {
            return itemID;
        }

        public String getPicklistID() {
            return picklistID;
        }


        /**
         * The TreeMap caches find keys only through this ordering, which agrees with equals
         * because both use the combined string. Any object is compared by its toString.
         */
        public int compareTo(Object o) {
            return this.toString().compareTo(o.toString());
        }
    }

    /**
     * Cache of parent-child links (key = parent picklist ID and parent item ID).
     */
    private TreeMap <LinkKey, PickListLinkEntity> linkCache =
        new TreeMap<LinkKey, PickListLinkEntity>();
    /**
     * Cache of picklists (key = picklist ID)
     */
    private TreeMap <String, CapturePickList> picklistCache =
        new TreeMap<String, CapturePickList>();

    /**
     * Empties both caches, so the next lookups go back to the server.
     */
    public void flushCache() {
        linkCache.clear();
        picklistCache.clear();
    }

    /**
     * Get the picklist for a field according to the name passed in.
     * @param documentType document type holding the field definition
     * @param field name of the field
     * @return the Capture CapturePickList for this field. Return null if this field
     * does not use a picklist.
     * @throws PickListDriverException
     * @throws CaptureException
     */
    public CapturePickList getPicklist(DocumentType documentType, String field) throws PickListDriverException,
            CaptureException {
        // Resolves the field name through the document type's definitions and delegates to the
        // FieldDefinition overload.
        FieldDefinition index = documentType.getFieldDefinitions().get(field);
        if (index == null) {
            return null;
        }
        return getPicklist(index);
    }

    /**
     * Get the pick list for the specified field.
     * @param field
     * @return the Capture CapturePickList for this field. Return null if this field
     * does not use a picklist.
     * @throws PickListDriverException
     * @throws CaptureException
     */
    public CapturePickList getPicklist(FieldDefinition field) throws PickListDriverException, CaptureException {
        CapturePickList picklist = null;
        String source = field.getPickListSourceID();
        String picklistID = field.getPickListID();
        // Both IDs must be present and non-empty; otherwise the field has no picklist, and null is
        // returned without contacting the server.
        if (source != null && source.length() > 0 && picklistID != null && picklistID.length() > 0) {
            picklist = getPicklist(source, picklistID);
        }
        return picklist;

    }
    /**
     * Get the picklist from the cache, loading it from the server if needed.
     * @param sourceID source ID for the picklist
     * @param picklistID ID of the picklist to be returned
     * @return the Capture CapturePickList for this picklist ID
     * @throws PickListDriverException
     * @throws CaptureException
     */
    public CapturePickList getPicklist(String sourceID, String picklistID) throws PickListDriverException,
            CaptureException {
        // get picklist from the table
        CapturePickList picklist = picklistCache.get(picklistID);

        // The cache is keyed by picklist ID alone, so a later request for the same ID with another
        // source ID gets the list cached first. On a miss the loaded list is cached even when it
        // has no items. If the server call throws, nothing is cached and the exception propagates.
        if(picklist == null) {
            // pick list has not been retrieved, retrieve from the server and put into the picklist cache
            List<PickListItemEntity> list = ServerManager.getClientBeanPort().loadPickListItems(sourceID, picklistID);
            picklist = new CapturePickList(sourceID, picklistID, list);
            picklistCache.put(picklistID, picklist);
        }
        return picklist;
    }


    /**
     * Load all links for the specified profile into local cache.
     * @param clientProfile
     * @throws CaptureException
     */
    public void loadRelationships(ClientProfile clientProfile) throws CaptureException {
        String relationshipProfile = clientProfile.getPicklistRelationshipProfile();
        // A profile with no relationship profile loads nothing, so its link lookups stay empty.
        if (relationshipProfile != null && relationshipProfile.length() > 0) {
            List<PickListLinkEntity> links = ServerManager.getClientBeanPort().loadPickListProfileLinks(relationshipProfile);
            for (PickListLinkEntity linkEntity : links) {
                LinkKey linkKey = new LinkKey(linkEntity.getParentListID(), linkEntity.getParentItemID());
                // Existing entries are kept; a link with the same parent list and item replaces
                // the earlier one.
                linkCache.put(linkKey, linkEntity);
            }
        }
    }

    /**
     * Get the picklist link for the specified key. If the link is not
     * in the local cache then all links for the client profile will be loaded.
     * @param clientProfile
     * @param linkKey
     * @return PicklistLinkEntity for the specified key
     * @throws CaptureException
     */
    protected PickListLinkEntity getLink(ClientProfile clientProfile, LinkKey linkKey) throws CaptureException {
        // A miss reloads every link of the profile. Misses are not remembered, so a key that has
        // no link costs a server call each time it is asked for.
        PickListLinkEntity linkEntity = linkCache.get(linkKey);
        if (linkEntity == null) {
            // link not in the cache - load all links for this profile
            loadRelationships(clientProfile);
            linkEntity = linkCache.get(linkKey);
        }
        return linkEntity;
    }

    /**
     * Get a child picklist for the specified client profile, parent picklist field, and
     * display value.
     * @param clientProfile
     * @param documentType
     * @param parentFieldName
     * @param parentDisplayValue
     * @return the Capture picklist, or null if no link exists
     * @throws PickListDriverException
     * @throws CaptureException
     */
    public CapturePickList getChildPicklist(ClientProfile clientProfile, DocumentType documentType, String parentFieldName, String parentDisplayValue) throws PickListDriverException, CaptureException {
        CapturePickList picklist = null;

        // A null or empty parent value, an unknown parent field, an unmatched item or an item
        // without a link all give null.
        if ((parentDisplayValue != null) && !parentDisplayValue.isEmpty() ) {
            FieldDefinition parentFieldDef = documentType.getFieldDefinitions().get(parentFieldName);
            if (parentFieldDef != null) {
                String parentPicklistID = parentFieldDef.getPickListID();
                if (parentPicklistID == null) {
                    return null;
                }
                // Calls the string overload directly, so this skips the non-empty ID check that
                // getPicklist(FieldDefinition) makes.
                CapturePickList parentPicklist = getPicklist(parentFieldDef.getPickListSourceID(), parentPicklistID);
                // The flag is inverted because the helper takes case sensitivity. A field marked
                // case-insensitive passes false, so the parent value ny matches an item shown as
                // NY.
                PickListItemEntity item = findPicklistItemFromDisplayValue(parentPicklist, parentDisplayValue,!(parentFieldDef.isPickListCaseInsensitive()));
                if (item != null) {
                    // Links are keyed by the matched item's ID, not by its display text.
                    LinkKey linkKey = new LinkKey(parentPicklistID, item.getId());
                    PickListLinkEntity linkEntity = getLink(clientProfile, linkKey);
                    if (linkEntity != null) {
                        // there is a link for this parent item, so get the child picklist
                        picklist = getPicklist(linkEntity.getChildSourceID(), linkEntity.getChildListID());
                    }
                }
            }
            return picklist;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the picklist item with the specified display value or null if
     * no match.
     * @param picklist
     * @param parentDisplayValue
     * @param caseSensitive
     * @return the matching picklist item, or null
     */
    private PickListItemEntity findPicklistItemFromDisplayValue(CapturePickList picklist, String parentDisplayValue, boolean caseSensitive) {
        PickListItemEntity returnItem = null;
        List<PickListItemEntity> picklistItems = picklist.getItems();
        for (PickListItemEntity item : picklistItems) {
            String compareValue = null;
            // The display value is compared when it is present and non-empty; otherwise the item
            // value is used, with null treated as empty. For example, an item with an empty
            // display value and item value 42 matches the parent value 42.
            if ((item.getDisplayValue() != null) && !item.getDisplayValue().isEmpty()) {
                compareValue = item.getDisplayValue();
            }
            else {
                compareValue = item.getItemValue();
            }
            if (compareValue == null) {
                compareValue = "";
            }
            if ((caseSensitive && compareValue.equals(parentDisplayValue)) ||
                (!caseSensitive && compareValue.equalsIgnoreCase(parentDisplayValue))) {
                returnItem = item;
                // When several items share a value, the first match wins.
                break;
            }
        }
        return returnItem;
    }
}
