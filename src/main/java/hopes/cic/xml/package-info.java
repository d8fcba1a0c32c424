/**
 * The CIC XML schedule: beans that JAXB writes field by field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package hopes.cic.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
