/**
 * Places every type in this package into the one schema namespace their XML uses.
 */
@XmlSchema(namespace = "http://www.oracle.com/odc/schema")
package oracle.oddc.session;

import javax.xml.bind.annotation.XmlSchema;
