/*
 * Holds the outcome of one commit attempt for a document as a JAXB-bound value object. Each field
 * maps straight to an XML element, written in the order that propOrder gives. The getters and
 * setters only read and write those fields, and because the class uses field access, JAXB binds
 * the fields and not the accessors.
 */
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The Class DocumentCommitResultEntity being used to represent objects of type DocumentCommitResultEntity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "documentCommitResultEntity", propOrder = {
    "resultID",
    "result",
    "message",
    "attempts",
    "commitProfileName"
})
public class DocumentCommitResultEntity {

    // JAXB binds by field, so renaming a field changes its XML element name. The matching
    // propOrder entry must be renamed with it, or building the JAXB context fails with an
    // annotation error.
    protected String resultID;
    // This is a boxed Boolean, so null means no result element was present. isResult passes that
    // null through, and a caller that unboxes it in a condition such as if (isResult()) gets a
    // NullPointerException.
    protected Boolean result;
    protected String message;
    // This is a boxed Integer, left null when no attempts element was read. For example, a
    // response carrying attempts 3 gives getAttempts() == 3, and a response without the element
    // gives null rather than 0.
    protected Integer attempts;
    protected String commitProfileName;

    /**
     * Gets the value of the resultID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getResultID() {
        return resultID;
    }

    /**
     * Sets the value of the resultID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setResultID(String value) {
        this.resultID = value;
    }

    /**
     * Gets the value of the result property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isResult() {
        return result;
    }

    /**
     * Sets the value of the result property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setResult(Boolean value) {
        this.result = value;
    }

    /**
     * Gets the value of the message property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the attempts property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     */
    public Integer getAttempts() {
        return attempts;
    }

    /**
     * Sets the value of the attempts property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     */
    public void setAttempts(Integer value) {
        this.attempts = value;
    }

    /**
     * Gets the value of the commitProfileName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCommitProfileName() {
        return commitProfileName;
    }

    /**
     * Sets the value of the commitProfileName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCommitProfileName(String value) {
        this.commitProfileName = value;
    }

}
