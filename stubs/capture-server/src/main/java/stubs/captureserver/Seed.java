/*
 * Stand-in for the capture server's configuration store: the contents of the seed file
 * (capture-seed.xml) that the capture-server stand-in starts from. Users who may sign in, the
 * session settings, workspaces (index fields, document and attachment types, batch statuses, pick
 * list sources and links, database searches), client profiles, extension profiles and the
 * SQL that creates and fills the table the database searches read. The entity elements are the
 * client's own oracle.oddc.session types, so the file reads like the wire XML.
 */
package stubs.captureserver;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.oddc.session.CaptureWorkspaceEntity;
import oracle.oddc.session.ExtensionProfileEntityDTO;
import oracle.oddc.session.Profile;

@XmlRootElement(name = "seed")
@XmlAccessorType(XmlAccessType.FIELD)
public class Seed {

    /** A user of the form sign-in; admins may unlock batches that others hold. */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class User {
        @XmlAttribute String name;
        @XmlAttribute String password;
        @XmlAttribute boolean admin;
    }

    @XmlElement(name = "user")
    List<User> users = new ArrayList<>();
    String systemID;
    Integer daysToRetainBatches;
    /** Seconds. */
    Integer sessionTimeout;
    @XmlElement(name = "workspace")
    List<CaptureWorkspaceEntity> workspaces = new ArrayList<>();
    @XmlElement(name = "profile")
    List<Profile> profiles = new ArrayList<>();
    /** Owner ID of each is the client profile it belongs to. */
    @XmlElement(name = "extensionProfile")
    List<ExtensionProfileEntityDTO> extensionProfiles = new ArrayList<>();
    /** Statements separated by ';' run once at start on the lookup database. */
    String lookupTableSql;
}
