/*
 * The imaging definitions map their fields straight to XML elements of the connection and export files.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package oracle.imaging;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
