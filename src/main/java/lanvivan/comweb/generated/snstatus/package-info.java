/**
 * Maps the JAXB types of this package to the given namespace, qualifying their elements.
 */
@XmlSchema(namespace = "http://snstatus.generated.comweb.lanvivan", elementFormDefault = XmlNsForm.QUALIFIED)
package lanvivan.comweb.generated.snstatus;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
