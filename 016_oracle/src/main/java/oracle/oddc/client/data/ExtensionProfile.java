/*
 * Mutable holder for one extension profile: description, execution order, configuration bytes,
 * driver bundle, ID, owner and script. It can be built empty and filled through setters, or copied
 * value by value from a server DTO, as ExtensionProfiles does when loading.
 */
package oracle.oddc.client.data;

import oracle.oddc.session.BundleEntity;
import oracle.oddc.session.ExtensionProfileEntityDTO;
import oracle.oddc.session.ScriptEntity;

public class ExtensionProfile {
	public ExtensionProfile() {}
	
	/**
	 * Stores the configuration array and the entity objects exactly as the DTO's getters return
	 * them, without making copies here.
	 */
	public ExtensionProfile(ExtensionProfileEntityDTO extensionProfileEntity) {
		super();
		
		this.setDescription(extensionProfileEntity.getDescription());
		this.setExecutionOrder(extensionProfileEntity.getExecutionOrder());
		this.setExtensionConfig(extensionProfileEntity.getExtensionConfig());
		this.setExtensionDriver(extensionProfileEntity.getExtensionDriver());
		this.setExtensionProfileID(extensionProfileEntity.getExtensionProfileID());
		this.setOwnerID(extensionProfileEntity.getOnwerID());
		this.setExtensionScript(extensionProfileEntity.getExtensionScript());		
	}
	
	private String description;
	
	/**
	 * Boxed, so it may be null, for instance after the no-argument constructor.
	 */
	private Integer executionOrder;
	private byte[] extensionConfig;
	private BundleEntity extensionDriver;
	private String extensionProfileID;
	private String ownerID;
	private ScriptEntity extensionScript; 
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Integer getExecutionOrder() {
		return executionOrder;
	}
	
	public void setExecutionOrder(Integer executionOrder) {
		this.executionOrder = executionOrder;
	}
	
	/**
	 * Returns the stored array itself, so changes a caller makes to it are seen by this profile.
	 */
	public byte [] getExtensionConfig() {
		return extensionConfig;
	}
	
	public void setExtensionConfig(byte[] extensionConfig) {
		this.extensionConfig = extensionConfig;
	}
	
	public BundleEntity getExtensionDriver() {
		return extensionDriver;
	}
	
	public void setExtensionDriver(BundleEntity extensionDriver) {
		this.extensionDriver = extensionDriver;
	}
	
	public String getExtensionProfileID() {
		return extensionProfileID;
	}
	
	public void setExtensionProfileID(String extensionProfileID) {
		this.extensionProfileID = extensionProfileID;
	}
	
	public String getOwnerID() {
		return ownerID;
	}
	
	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public ScriptEntity getExtensionScript() {
		return extensionScript;
	}

	public void setExtensionScript(ScriptEntity script) {
		extensionScript = script;
	}

}
