/*
 * Tells JAXB how to build each bound class in the package and which XML element name maps to which
 * class. JAXB reads this @XmlRegistry class. The no-argument create methods return empty objects
 * for the caller to fill. The one-argument create methods wrap an existing object in a JAXBElement
 * that carries an element QName, so the object can be written as a standalone element. Each
 * wrapping method reads one static QName, and that QName must agree with the method's own
 * @XmlElementDecl. The factory keeps no state between calls, so one instance or many behave the
 * same.
 */
package oracle.oddc.session;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the oracle.oddc.session package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _AbstractCaptureEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "abstractCaptureEntity");
    private final static QName _BatchEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "batchEntity");
    private final static QName _BatchItemEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "batchItemEntity");
    private final static QName _BatchLockEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "batchLockEntity");
    /**
     * Each constant name is its local name with the first letter raised, an underscore in front
     * and _QNAME after it. For example, batchSearchConfiguration becomes
     * _BatchSearchConfiguration_QNAME, and its wrapping method is named
     * createBatchSearchConfiguration in the same way.
     */
    private final static QName _BatchSearchConfiguration_QNAME = new QName("http://www.oracle.com/odc/schema", "batchSearchConfiguration");
    private final static QName _BatchStatusEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "batchStatusEntity");
    private final static QName _BundleEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "bundleEntity");
    private final static QName _CaptureObjectEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "captureObjectEntity");
    private final static QName _CaptureWorkspaceEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "captureWorkspaceEntity");
    private final static QName _CommitProfileEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "commitProfileEntity");
    private final static QName _DbReturnFieldEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "dbReturnFieldEntity");
    private final static QName _DbSearchEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "dbSearchEntity");
    private final static QName _DbSearchFieldEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "dbSearchFieldEntity");
    /**
     * Names only the outer result object. Its nested ResultsListWrapper and FieldInfoListWrapper
     * get no-argument creators below but no QName in this factory, so the factory cannot wrap them
     * as elements of their own.
     */
    private final static QName _DbSearchResults_QNAME = new QName("http://www.oracle.com/odc/schema", "dbSearchResults");
    private final static QName _DocumentAttachmentTypeEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "documentAttachmentTypeEntity");
    private final static QName _DocumentCommitResultEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "documentCommitResultEntity");
    private final static QName _DocumentDataWrapper_QNAME = new QName("http://www.oracle.com/odc/schema", "documentDataWrapper");
    private final static QName _DocumentEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "documentEntity");
    private final static QName _DocumentPageEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "documentPageEntity");
    private final static QName _DocumentTypeEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "documentTypeEntity");
    private final static QName _ExtensionProfileEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "extensionProfileEntity");
    /**
     * The local name keeps the upper-case DTO suffix exactly. extensionProfileEntityDTO and
     * extensionProfileEntity are therefore two separate elements bound to two separate classes,
     * and renaming one does not affect the other.
     */
    private final static QName _ExtensionProfileEntityDTO_QNAME = new QName("http://www.oracle.com/odc/schema", "extensionProfileEntityDTO");
    private final static QName _IndexDefinitionEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "indexDefinitionEntity");
    private final static QName _PickListEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "pickListEntity");
    private final static QName _PickListItemEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "pickListItemEntity");
    private final static QName _PickListLinkEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "pickListLinkEntity");
    private final static QName _PickListLinkProfileEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "pickListLinkProfileEntity");
    private final static QName _PickListSourceEntity_QNAME = new QName("http://www.oracle.com/odc/schema", "pickListSourceEntity");
    /**
     * The only global name here without an Entity or Wrapper style suffix. It is bound to the
     * Profile class through createProfile(Profile), which shares its name with the no-argument
     * createProfile().
     */
    private final static QName _Profile_QNAME = new QName("http://www.oracle.com/odc/schema", "profile");
    private final static QName _ReleaseProcess_QNAME = new QName("http://www.oracle.com/odc/schema", "releaseProcess");
    private final static QName _SessionInfo_QNAME = new QName("http://www.oracle.com/odc/schema", "sessionInfo");
    /**
     * The last namespace-qualified global name. The three constants after it differ in both
     * namespace and scope, so they cannot be used the same way.
     */
    private final static QName _StringListWrapper_QNAME = new QName("http://www.oracle.com/odc/schema", "stringListWrapper");
    /**
     * The empty namespace URI makes attachmentType an unqualified name. Its declaration is scoped
     * to DocumentTypeEntity.AttachmentTypes, so an attachmentType element under any other parent
     * does not resolve through this declaration.
     */
    private final static QName _DocumentTypeEntityAttachmentTypesAttachmentType_QNAME = new QName("", "attachmentType");
    /**
     * Also unqualified, and used only for field elements inside DocumentTypeEntity.Fields. The
     * constant name joins outer class, inner class and element name: DocumentTypeEntity + Fields +
     * Field gives _DocumentTypeEntityFieldsField_QNAME.
     */
    private final static QName _DocumentTypeEntityFieldsField_QNAME = new QName("", "field");
    /**
     * Unqualified, with CommitProfileEntity itself as the scope instead of a nested holder class.
     * That is why only one class name comes before the element name in the constant.
     */
    private final static QName _CommitProfileEntityDocumentTypes_QNAME = new QName("", "documentTypes");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.oddc.session
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link StringListWrapper }
     * 
     */
    public StringListWrapper createStringListWrapper() {
        // Each no-argument creator makes a new, unpopulated object on every call and keeps no
        // reference to it, so two calls never return the same instance.
        return new StringListWrapper();
    }

    /**
     * Create an instance of {@link DocumentTypeEntity }
     * 
     */
    public DocumentTypeEntity createDocumentTypeEntity() {
        // Only calls the no-argument constructor. Whatever DocumentTypeEntity's nested Fields and
        // AttachmentTypes holders start as is decided by that class, and those holders also have
        // their own creators further down.
        return new DocumentTypeEntity();
    }

    /**
     * Create an instance of {@link DocumentEntity }
     * 
     */
    public DocumentEntity createDocumentEntity() {
        // Same pattern for DocumentEntity. Its four nested wrappers, for pages, commit results,
        // indexes and attachments, are built by separate creators below and are not attached by
        // this call.
        return new DocumentEntity();
    }

    /**
     * Create an instance of {@link DocumentDataWrapper }
     * 
     */
    public DocumentDataWrapper createDocumentDataWrapper() {
        // DocumentDataWrapper's nested DocumentsWrapper and BatchItemsWrapper are likewise built
        // by their own creators, not by this method.
        return new DocumentDataWrapper();
    }

    /**
     * Create an instance of {@link DbSearchResults }
     * 
     */
    public DbSearchResults createDbSearchResults() {
        return new DbSearchResults();
    }

    /**
     * Create an instance of {@link CaptureWorkspaceEntity }
     * 
     */
    public CaptureWorkspaceEntity createCaptureWorkspaceEntity() {
        // The nested StatusesWrapper of CaptureWorkspaceEntity has a separate creator near the end
        // of the no-argument group.
        return new CaptureWorkspaceEntity();
    }

    /**
     * Create an instance of {@link BatchEntity }
     * 
     */
    public BatchEntity createBatchEntity() {
        // Shares its name with the wrapping createBatchEntity(BatchEntity) further down, and Java
        // picks the overload by argument count. So createBatchEntity(null) calls the wrapping form
        // and returns a JAXBElement; it does not create a new BatchEntity.
        return new BatchEntity();
    }

    /**
     * Create an instance of {@link BatchItemEntity }
     * 
     */
    public BatchItemEntity createBatchItemEntity() {
        return new BatchItemEntity();
    }

    /**
     * Create an instance of {@link BatchLockEntity }
     * 
     */
    public BatchLockEntity createBatchLockEntity() {
        return new BatchLockEntity();
    }

    /**
     * Create an instance of {@link BatchSearchConfiguration }
     * 
     */
    public BatchSearchConfiguration createBatchSearchConfiguration() {
        return new BatchSearchConfiguration();
    }

    /**
     * Create an instance of {@link BatchStatusEntity }
     * 
     */
    public BatchStatusEntity createBatchStatusEntity() {
        return new BatchStatusEntity();
    }

    /**
     * Create an instance of {@link BundleEntity }
     * 
     */
    public BundleEntity createBundleEntity() {
        return new BundleEntity();
    }

    /**
     * Create an instance of {@link CaptureObjectEntity }
     * 
     */
    public CaptureObjectEntity createCaptureObjectEntity() {
        return new CaptureObjectEntity();
    }

    /**
     * Create an instance of {@link CommitProfileEntity }
     * 
     */
    public CommitProfileEntity createCommitProfileEntity() {
        return new CommitProfileEntity();
    }

    /**
     * Create an instance of {@link DbReturnFieldEntity }
     * 
     */
    public DbReturnFieldEntity createDbReturnFieldEntity() {
        return new DbReturnFieldEntity();
    }

    /**
     * Create an instance of {@link DbSearchEntity }
     * 
     */
    public DbSearchEntity createDbSearchEntity() {
        return new DbSearchEntity();
    }

    /**
     * Create an instance of {@link DbSearchFieldEntity }
     * 
     */
    public DbSearchFieldEntity createDbSearchFieldEntity() {
        return new DbSearchFieldEntity();
    }

    /**
     * Create an instance of {@link DocumentAttachmentTypeEntity }
     * 
     */
    public DocumentAttachmentTypeEntity createDocumentAttachmentTypeEntity() {
        return new DocumentAttachmentTypeEntity();
    }

    /**
     * Create an instance of {@link DocumentCommitResultEntity }
     * 
     */
    public DocumentCommitResultEntity createDocumentCommitResultEntity() {
        return new DocumentCommitResultEntity();
    }

    /**
     * Create an instance of {@link DocumentPageEntity }
     * 
     */
    public DocumentPageEntity createDocumentPageEntity() {
        return new DocumentPageEntity();
    }

    /**
     * Create an instance of {@link ExtensionProfileEntity }
     * 
     */
    public ExtensionProfileEntity createExtensionProfileEntity() {
        return new ExtensionProfileEntity();
    }

    /**
     * Create an instance of {@link ExtensionProfileEntityDTO }
     * 
     */
    public ExtensionProfileEntityDTO createExtensionProfileEntityDTO() {
        // A separate class from ExtensionProfileEntity. Code that needs one cannot be handed the
        // object this method returns.
        return new ExtensionProfileEntityDTO();
    }

    /**
     * Create an instance of {@link IndexDefinitionEntity }
     * 
     */
    public IndexDefinitionEntity createIndexDefinitionEntity() {
        return new IndexDefinitionEntity();
    }

    /**
     * Create an instance of {@link PickListEntity }
     * 
     */
    public PickListEntity createPickListEntity() {
        return new PickListEntity();
    }

    /**
     * Create an instance of {@link PickListItemEntity }
     * 
     */
    public PickListItemEntity createPickListItemEntity() {
        return new PickListItemEntity();
    }

    /**
     * Create an instance of {@link PickListLinkEntity }
     * 
     */
    public PickListLinkEntity createPickListLinkEntity() {
        return new PickListLinkEntity();
    }

    /**
     * Create an instance of {@link PickListLinkProfileEntity }
     * 
     */
    public PickListLinkProfileEntity createPickListLinkProfileEntity() {
        return new PickListLinkProfileEntity();
    }

    /**
     * Create an instance of {@link PickListSourceEntity }
     * 
     */
    public PickListSourceEntity createPickListSourceEntity() {
        return new PickListSourceEntity();
    }

    /**
     * Create an instance of {@link Profile }
     * 
     */
    public Profile createProfile() {
        // Same overload pairing as the other root types: no argument creates a Profile, and one
        // Profile argument wraps it under the profile element name.
        return new Profile();
    }

    /**
     * Create an instance of {@link ReleaseProcess }
     * 
     */
    public ReleaseProcess createReleaseProcess() {
        return new ReleaseProcess();
    }

    /**
     * Create an instance of {@link SessionInfo }
     * 
     */
    public SessionInfo createSessionInfo() {
        return new SessionInfo();
    }

    /**
     * Create an instance of {@link DbSearchFieldInfo }
     * 
     */
    public DbSearchFieldInfo createDbSearchFieldInfo() {
        // DbSearchFieldInfo, DbSearchResultRow, ScriptEntity and IndexValue get creators but no
        // @XmlElementDecl or QName in this factory. To write one of them as a standalone element,
        // the element name must come from outside this factory.
        return new DbSearchFieldInfo();
    }

    /**
     * Create an instance of {@link DbSearchResultRow }
     * 
     */
    public DbSearchResultRow createDbSearchResultRow() {
        return new DbSearchResultRow();
    }

    /**
     * Create an instance of {@link ScriptEntity }
     * 
     */
    public ScriptEntity createScriptEntity() {
        return new ScriptEntity();
    }

    /**
     * Create an instance of {@link IndexValue }
     * 
     */
    public IndexValue createIndexValue() {
        return new IndexValue();
    }

    /**
     * Create an instance of {@link StringListWrapper.StringList }
     * 
     */
    public StringListWrapper.StringList createStringListWrapperStringList() {
        // Nested classes are built with new Outer.Inner(), which needs no outer instance. The
        // creator name joins both class names: StringListWrapper + StringList gives
        // createStringListWrapperStringList.
        return new StringListWrapper.StringList();
    }

    /**
     * Create an instance of {@link DocumentTypeEntity.Fields }
     * 
     */
    public DocumentTypeEntity.Fields createDocumentTypeEntityFields() {
        // The Fields holder is the scope class for createDocumentTypeEntityFieldsField.
        // Unqualified field elements resolve through that declaration only inside this holder.
        return new DocumentTypeEntity.Fields();
    }

    /**
     * Create an instance of {@link DocumentTypeEntity.AttachmentTypes }
     * 
     */
    public DocumentTypeEntity.AttachmentTypes createDocumentTypeEntityAttachmentTypes() {
        // AttachmentTypes is, in the same way, the scope class for
        // createDocumentTypeEntityAttachmentTypesAttachmentType.
        return new DocumentTypeEntity.AttachmentTypes();
    }

    /**
     * Create an instance of {@link DocumentEntity.DocumentPagesWrapper }
     * 
     */
    public DocumentEntity.DocumentPagesWrapper createDocumentEntityDocumentPagesWrapper() {
        return new DocumentEntity.DocumentPagesWrapper();
    }

    /**
     * Create an instance of {@link DocumentEntity.DocumentCommitResultsWrapper }
     * 
     */
    public DocumentEntity.DocumentCommitResultsWrapper createDocumentEntityDocumentCommitResultsWrapper() {
        return new DocumentEntity.DocumentCommitResultsWrapper();
    }

    /**
     * Create an instance of {@link DocumentEntity.IndexesWrapper }
     * 
     */
    public DocumentEntity.IndexesWrapper createDocumentEntityIndexesWrapper() {
        return new DocumentEntity.IndexesWrapper();
    }

    /**
     * Create an instance of {@link DocumentEntity.AttachmentsWrapper }
     * 
     */
    public DocumentEntity.AttachmentsWrapper createDocumentEntityAttachmentsWrapper() {
        return new DocumentEntity.AttachmentsWrapper();
    }

    /**
     * Create an instance of {@link DocumentDataWrapper.DocumentsWrapper }
     * 
     */
    public DocumentDataWrapper.DocumentsWrapper createDocumentDataWrapperDocumentsWrapper() {
        // One of two nested holders of DocumentDataWrapper. Its partner, BatchItemsWrapper, is
        // created by the next method.
        return new DocumentDataWrapper.DocumentsWrapper();
    }

    /**
     * Create an instance of {@link DocumentDataWrapper.BatchItemsWrapper }
     * 
     */
    public DocumentDataWrapper.BatchItemsWrapper createDocumentDataWrapperBatchItemsWrapper() {
        return new DocumentDataWrapper.BatchItemsWrapper();
    }

    /**
     * Create an instance of {@link DbSearchResults.ResultsListWrapper }
     * 
     */
    public DbSearchResults.ResultsListWrapper createDbSearchResultsResultsListWrapper() {
        // DbSearchResults has two nested holders: this one and FieldInfoListWrapper. Neither has
        // an element declaration in this factory.
        return new DbSearchResults.ResultsListWrapper();
    }

    /**
     * Create an instance of {@link DbSearchResults.FieldInfoListWrapper }
     * 
     */
    public DbSearchResults.FieldInfoListWrapper createDbSearchResultsFieldInfoListWrapper() {
        return new DbSearchResults.FieldInfoListWrapper();
    }

    /**
     * Create an instance of {@link CaptureWorkspaceEntity.StatusesWrapper }
     * 
     */
    public CaptureWorkspaceEntity.StatusesWrapper createCaptureWorkspaceEntityStatusesWrapper() {
        // Last of the no-argument creators. Everything after this takes a value and wraps it
        // instead of creating one.
        return new CaptureWorkspaceEntity.StatusesWrapper();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AbstractCaptureEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "abstractCaptureEntity")
    public JAXBElement<AbstractCaptureEntity> createAbstractCaptureEntity(AbstractCaptureEntity value) {
        // Every wrapping creator passes four things: the element QName, the declared class, a null
        // scope that marks a global element, and the caller's value unchanged. Because the
        // declared type is AbstractCaptureEntity, a subclass instance passed here is still written
        // under abstractCaptureEntity, and JAXB records its actual class with an xsi:type
        // attribute when it differs from the declared one.
        return new JAXBElement<AbstractCaptureEntity>(_AbstractCaptureEntity_QNAME, AbstractCaptureEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BatchEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "batchEntity")
    public JAXBElement<BatchEntity> createBatchEntity(BatchEntity value) {
        // Wraps rather than creates. The JAXBElement holds the given BatchEntity by reference, so
        // changes made to that object after this call still show up when the element is
        // marshalled.
        return new JAXBElement<BatchEntity>(_BatchEntity_QNAME, BatchEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BatchItemEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "batchItemEntity")
    public JAXBElement<BatchItemEntity> createBatchItemEntity(BatchItemEntity value) {
        // A null value is accepted. The JAXBElement then reports isNil() as true and is written as
        // a nil element instead of failing here, so any rule against null must be enforced by the
        // caller.
        return new JAXBElement<BatchItemEntity>(_BatchItemEntity_QNAME, BatchItemEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BatchLockEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "batchLockEntity")
    public JAXBElement<BatchLockEntity> createBatchLockEntity(BatchLockEntity value) {
        return new JAXBElement<BatchLockEntity>(_BatchLockEntity_QNAME, BatchLockEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BatchSearchConfiguration }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "batchSearchConfiguration")
    public JAXBElement<BatchSearchConfiguration> createBatchSearchConfiguration(BatchSearchConfiguration value) {
        return new JAXBElement<BatchSearchConfiguration>(_BatchSearchConfiguration_QNAME, BatchSearchConfiguration.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BatchStatusEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "batchStatusEntity")
    public JAXBElement<BatchStatusEntity> createBatchStatusEntity(BatchStatusEntity value) {
        return new JAXBElement<BatchStatusEntity>(_BatchStatusEntity_QNAME, BatchStatusEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BundleEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "bundleEntity")
    public JAXBElement<BundleEntity> createBundleEntity(BundleEntity value) {
        return new JAXBElement<BundleEntity>(_BundleEntity_QNAME, BundleEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CaptureObjectEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "captureObjectEntity")
    public JAXBElement<CaptureObjectEntity> createCaptureObjectEntity(CaptureObjectEntity value) {
        return new JAXBElement<CaptureObjectEntity>(_CaptureObjectEntity_QNAME, CaptureObjectEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CaptureWorkspaceEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "captureWorkspaceEntity")
    public JAXBElement<CaptureWorkspaceEntity> createCaptureWorkspaceEntity(CaptureWorkspaceEntity value) {
        // The declared class passed here, CaptureWorkspaceEntity.class, must match the generic
        // type argument. JAXB compares it with the value's runtime class to decide whether a type
        // attribute is needed.
        return new JAXBElement<CaptureWorkspaceEntity>(_CaptureWorkspaceEntity_QNAME, CaptureWorkspaceEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CommitProfileEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "commitProfileEntity")
    public JAXBElement<CommitProfileEntity> createCommitProfileEntity(CommitProfileEntity value) {
        return new JAXBElement<CommitProfileEntity>(_CommitProfileEntity_QNAME, CommitProfileEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DbReturnFieldEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "dbReturnFieldEntity")
    public JAXBElement<DbReturnFieldEntity> createDbReturnFieldEntity(DbReturnFieldEntity value) {
        return new JAXBElement<DbReturnFieldEntity>(_DbReturnFieldEntity_QNAME, DbReturnFieldEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DbSearchEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "dbSearchEntity")
    public JAXBElement<DbSearchEntity> createDbSearchEntity(DbSearchEntity value) {
        return new JAXBElement<DbSearchEntity>(_DbSearchEntity_QNAME, DbSearchEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DbSearchFieldEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "dbSearchFieldEntity")
    public JAXBElement<DbSearchFieldEntity> createDbSearchFieldEntity(DbSearchFieldEntity value) {
        return new JAXBElement<DbSearchFieldEntity>(_DbSearchFieldEntity_QNAME, DbSearchFieldEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DbSearchResults }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "dbSearchResults")
    public JAXBElement<DbSearchResults> createDbSearchResults(DbSearchResults value) {
        // Wraps the outer results object only. Its nested list holders travel inside it and have
        // no wrapping method of their own.
        return new JAXBElement<DbSearchResults>(_DbSearchResults_QNAME, DbSearchResults.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentAttachmentTypeEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "documentAttachmentTypeEntity")
    public JAXBElement<DocumentAttachmentTypeEntity> createDocumentAttachmentTypeEntity(DocumentAttachmentTypeEntity value) {
        return new JAXBElement<DocumentAttachmentTypeEntity>(_DocumentAttachmentTypeEntity_QNAME, DocumentAttachmentTypeEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentCommitResultEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "documentCommitResultEntity")
    public JAXBElement<DocumentCommitResultEntity> createDocumentCommitResultEntity(DocumentCommitResultEntity value) {
        return new JAXBElement<DocumentCommitResultEntity>(_DocumentCommitResultEntity_QNAME, DocumentCommitResultEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentDataWrapper }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "documentDataWrapper")
    public JAXBElement<DocumentDataWrapper> createDocumentDataWrapper(DocumentDataWrapper value) {
        return new JAXBElement<DocumentDataWrapper>(_DocumentDataWrapper_QNAME, DocumentDataWrapper.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "documentEntity")
    public JAXBElement<DocumentEntity> createDocumentEntity(DocumentEntity value) {
        // Global element for a single DocumentEntity. Several documents together go through
        // DocumentDataWrapper and its DocumentsWrapper holder.
        return new JAXBElement<DocumentEntity>(_DocumentEntity_QNAME, DocumentEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentPageEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "documentPageEntity")
    public JAXBElement<DocumentPageEntity> createDocumentPageEntity(DocumentPageEntity value) {
        return new JAXBElement<DocumentPageEntity>(_DocumentPageEntity_QNAME, DocumentPageEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentTypeEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "documentTypeEntity")
    public JAXBElement<DocumentTypeEntity> createDocumentTypeEntity(DocumentTypeEntity value) {
        // Global wrapping of a whole DocumentTypeEntity. This differs from the scoped field and
        // attachmentType declarations below, which only reference other objects.
        return new JAXBElement<DocumentTypeEntity>(_DocumentTypeEntity_QNAME, DocumentTypeEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExtensionProfileEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "extensionProfileEntity")
    public JAXBElement<ExtensionProfileEntity> createExtensionProfileEntity(ExtensionProfileEntity value) {
        return new JAXBElement<ExtensionProfileEntity>(_ExtensionProfileEntity_QNAME, ExtensionProfileEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ExtensionProfileEntityDTO }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "extensionProfileEntityDTO")
    public JAXBElement<ExtensionProfileEntityDTO> createExtensionProfileEntityDTO(ExtensionProfileEntityDTO value) {
        return new JAXBElement<ExtensionProfileEntityDTO>(_ExtensionProfileEntityDTO_QNAME, ExtensionProfileEntityDTO.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link IndexDefinitionEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "indexDefinitionEntity")
    public JAXBElement<IndexDefinitionEntity> createIndexDefinitionEntity(IndexDefinitionEntity value) {
        return new JAXBElement<IndexDefinitionEntity>(_IndexDefinitionEntity_QNAME, IndexDefinitionEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PickListEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "pickListEntity")
    public JAXBElement<PickListEntity> createPickListEntity(PickListEntity value) {
        return new JAXBElement<PickListEntity>(_PickListEntity_QNAME, PickListEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PickListItemEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "pickListItemEntity")
    public JAXBElement<PickListItemEntity> createPickListItemEntity(PickListItemEntity value) {
        return new JAXBElement<PickListItemEntity>(_PickListItemEntity_QNAME, PickListItemEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PickListLinkEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "pickListLinkEntity")
    public JAXBElement<PickListLinkEntity> createPickListLinkEntity(PickListLinkEntity value) {
        return new JAXBElement<PickListLinkEntity>(_PickListLinkEntity_QNAME, PickListLinkEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PickListLinkProfileEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "pickListLinkProfileEntity")
    public JAXBElement<PickListLinkProfileEntity> createPickListLinkProfileEntity(PickListLinkProfileEntity value) {
        return new JAXBElement<PickListLinkProfileEntity>(_PickListLinkProfileEntity_QNAME, PickListLinkProfileEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PickListSourceEntity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "pickListSourceEntity")
    public JAXBElement<PickListSourceEntity> createPickListSourceEntity(PickListSourceEntity value) {
        return new JAXBElement<PickListSourceEntity>(_PickListSourceEntity_QNAME, PickListSourceEntity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Profile }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "profile")
    public JAXBElement<Profile> createProfile(Profile value) {
        // Overload of the no-argument createProfile(). The one Profile argument selects this form,
        // which returns a JAXBElement named profile.
        return new JAXBElement<Profile>(_Profile_QNAME, Profile.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ReleaseProcess }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "releaseProcess")
    public JAXBElement<ReleaseProcess> createReleaseProcess(ReleaseProcess value) {
        return new JAXBElement<ReleaseProcess>(_ReleaseProcess_QNAME, ReleaseProcess.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SessionInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "sessionInfo")
    public JAXBElement<SessionInfo> createSessionInfo(SessionInfo value) {
        // Like every global declaration here, the scope argument is null, so sessionInfo is
        // recognised at any position in a document and not only under one parent type.
        return new JAXBElement<SessionInfo>(_SessionInfo_QNAME, SessionInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link StringListWrapper }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://www.oracle.com/odc/schema", name = "stringListWrapper")
    public JAXBElement<StringListWrapper> createStringListWrapper(StringListWrapper value) {
        // Last of the global wrapping methods. The three that follow carry a non-null scope class
        // and an Object declared type.
        return new JAXBElement<StringListWrapper>(_StringListWrapper_QNAME, StringListWrapper.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "attachmentType", scope = DocumentTypeEntity.AttachmentTypes.class)
    @XmlIDREF
    public JAXBElement<Object> createDocumentTypeEntityAttachmentTypesAttachmentType(Object value) {
        // The scope DocumentTypeEntity.AttachmentTypes ties this unqualified name to that holder
        // only. With @XmlIDREF the value is written as the ID string of the object it refers to,
        // not as that object's content. The declared type is Object because any bound object with
        // an ID property can be referenced.
        return new JAXBElement<Object>(_DocumentTypeEntityAttachmentTypesAttachmentType_QNAME, Object.class, DocumentTypeEntity.AttachmentTypes.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "field", scope = DocumentTypeEntity.Fields.class)
    @XmlIDREF
    public JAXBElement<Object> createDocumentTypeEntityFieldsField(Object value) {
        // Same reference scheme for field entries inside DocumentTypeEntity.Fields. The referenced
        // object's own content must appear elsewhere in the same document for the ID to resolve to
        // an object when read back.
        return new JAXBElement<Object>(_DocumentTypeEntityFieldsField_QNAME, Object.class, DocumentTypeEntity.Fields.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "documentTypes", scope = CommitProfileEntity.class)
    @XmlIDREF
    public JAXBElement<Object> createCommitProfileEntityDocumentTypes(Object value) {
        // The scope here is CommitProfileEntity itself, so documentTypes references sit directly
        // in that type with no nested holder. The value is again written only as an ID reference
        // typed as Object.
        return new JAXBElement<Object>(_CommitProfileEntityDocumentTypes_QNAME, Object.class, CommitProfileEntity.class, value);
    }

}
