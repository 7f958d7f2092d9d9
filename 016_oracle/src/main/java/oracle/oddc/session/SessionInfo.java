/*
 * Carries session values: a principal name, a system identifier, two optional integers and an
 * admin flag. JAXB binds the fields directly in propOrder order. The two optional integers are
 * boxed so that their absence survives as null, while captureAdmin is a primitive that is always
 * written.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Information about the ODDC Session.
 *
 *
 * <p>Java class for sessionInfo complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="sessionInfo"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="principalName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="systemID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="daysToRetainBatches" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
 *         &lt;element name="sessionTimeout" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/&gt;
 *         &lt;element name="captureAdmin" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sessionInfo", propOrder = {
    "principalName",
    "systemID",
    "daysToRetainBatches",
    "sessionTimeout",
    "captureAdmin"
})
public class SessionInfo {

    // Both strings start null and are omitted from output while null; no format is required of
    // either.
    protected String principalName;
    protected String systemID;
    // Boxed to match minOccurs 0, so null means the element was absent, which is distinct from 0.
    // A caller unboxing it into an int gets a NullPointerException on null.
    protected Integer daysToRetainBatches;
    // No unit is applied here; the integer is stored exactly as received and may be null like
    // daysToRetainBatches.
    protected Integer sessionTimeout;
    // A primitive, so a missing element unmarshals as false and admin status defaults to off.
    protected boolean captureAdmin;

    /**
     * Gets the value of the principalName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getPrincipalName() {
        return principalName;
    }

    /**
     * Sets the value of the principalName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setPrincipalName(String value) {
        this.principalName = value;
    }

    /**
     * Gets the value of the systemID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSystemID() {
        return systemID;
    }

    /**
     * Sets the value of the systemID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSystemID(String value) {
        this.systemID = value;
    }

    /**
     * Gets the value of the daysToRetainBatches property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getDaysToRetainBatches() {
        return daysToRetainBatches;
    }

    /**
     * Sets the value of the daysToRetainBatches property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setDaysToRetainBatches(Integer value) {
        this.daysToRetainBatches = value;
    }

    /**
     * Gets the value of the sessionTimeout property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Sets the value of the sessionTimeout property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setSessionTimeout(Integer value) {
        this.sessionTimeout = value;
    }

    /**
     * Gets the value of the captureAdmin property.
     *
     */
    public boolean isCaptureAdmin() {
        return captureAdmin;
    }

    /**
     * Sets the value of the captureAdmin property.
     *
     */
    public void setCaptureAdmin(boolean value) {
        // Stored only, with no check against principalName or any other field.
        this.captureAdmin = value;
    }

}
