/*
 * Wraps a list of strings in two levels of elements: the outer type has a single stringList child,
 * and the nested static class holds the repeating strings elements. The outer field is not created
 * lazily, so it stays null until set or unmarshalled. The inner list, by contrast, is created on
 * first access. To fill a new wrapper, call setStringList with a new StringList, then add to its
 * getStrings list.
 */
package oracle.oddc.session;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper class for a String List.
 *
 *
 * <p>Java class for stringListWrapper complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="stringListWrapper"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="stringList"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="strings" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stringListWrapper", propOrder = {
    "stringList"
})
public class StringListWrapper {

    // Null by default and after unmarshalling input without the element.
    // getStringList().getStrings() then throws NullPointerException, so callers check for null or
    // set a new StringList first.
    protected StringListWrapper.StringList stringList;

    /**
     * Gets the value of the stringList property.
     *
     * @return
     *     possible object is
     *     {@link StringListWrapper.StringList }
     *
     */
    public StringListWrapper.StringList getStringList() {
        return stringList;
    }

    /**
     * Sets the value of the stringList property.
     *
     * @param value
     *     allowed object is
     *     {@link StringListWrapper.StringList }
     *
     */
    public void setStringList(StringListWrapper.StringList value) {
        // Stores the given holder itself, so strings added to it afterwards through getStrings
        // become part of this wrapper.
        this.stringList = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained
     * within this class.
     *
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="strings" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "strings"
    })
    public static class StringList {

        // Each entry becomes one strings element inside stringList. When the holder is set but
        // this list is empty or never created, stringList is written with no children.
        protected List<String> strings;

        /**
         * Gets the value of the strings property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is no <CODE>set</CODE> method for the strings property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getStrings().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         *
         *
         */
        public List<String> getStrings() {
            // Because of the lazy creation, an unmarshalled stringList with no strings children
            // still returns an empty list here rather than null.
            if (strings == null) {
                strings = new ArrayList<String>();
            }
            return this.strings;
        }

    }

}
