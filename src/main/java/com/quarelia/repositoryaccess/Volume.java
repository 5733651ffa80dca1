package com.quarelia.repositoryaccess;

import com.quarelia.protocol.ErrorCode;
import com.quarelia.protocol.HttpUrl;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Represents a volume in the Quarelia repository.
 */
public final class Volume implements Refreshable {
    
    /**
     * Value that getMaximumSize returns for a volume with no size limit. maxSize starts at the
     * same -1 and keeps it when the server sends no LF:maxsize element.
     */
    public static long UNLIMITED_SIZE = -1;

    private Volume() {
    }

    /**
     * Used for entries built from a volume listing. Fields are filled by fromXML from the listing,
     * with no request of their own.
     */
    private Volume(Session session) {
        this.session = session;
    }

    /**
     * id is set before refresh so that getObjectUrl addresses the volume by ID. The GET then fills
     * every other field.
     */
    private Volume(int id, Session session) {
        this.session = session;
        this.id = id;
        refresh();
    }

    /**
     * id stays 0 here, so getObjectUrl falls back to the escaped name path.
     */
    private Volume(String name, Session session) {
        this.session = session;
        this.name = name;
        refresh();
    }

    /**
     * Gets an existing volume by volume ID.
     *
     * @param id A valid volume ID
     * @param session The server connection to use for the operations.
     * @return A Volume object representing the volume.
     */
    public static Volume getById(int id, Session session) {
        // IDs below 1 are rejected. An id of 0 also means "no ID" in getObjectUrl.
        if (id < 1) {
            throw new IllegalArgumentException("id");
        }

        // Every request goes through this session, so it must be present and authenticated before
        // any URL is built.
        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        Volume volume = new Volume(id, session);
        volume.refresh();
        return volume;
    }

    /**
     * Gets an existing volume by name.
     *
     * @param name A volume name.
     * @param session The server connection to use for the operations.
     * @return A Volume object representing the volume.
     */
    public static Volume getByName(String name, Session session) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name");
        }

        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        Volume volume = new Volume(name, session);
        volume.refresh();
        return volume;
    }

    /**
     * Gets a collection of Volume objects representing all the volumes in the repository.
     *
     * @param session The server connection to use for the operations.
     * @return A VolumeCollection of (0 based index) Volume objects.
     */
    public static VolumeCollection getAllVolumes(Session session) {
        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        // NONE has value 0, so toInt yields no filter bits and the request URL carries no query.
        EnumSet<VolumeCollectionOptions> volOptions = EnumSet.of(VolumeCollectionOptions.NONE);
        return getAllVolumesFromServer(volOptions, session);
    }


    /**
     * Gets a collection of Volume objects representing volumes of the specified type.
     * If the value specified is NONE, all volumes will be retrieved.
     *
     * @param options A set of VolumeCollectionOptions values to select the
     * volumes to retrieve.
     * @param session The server connection to use for the operations.
     * @return A VolumeCollection of (0 based index) Volume objects.
     */
    public static VolumeCollection getVolumes(EnumSet<VolumeCollectionOptions> options, Session session) {
        // A null set is treated like an empty one, which also returns all volumes.
        if (options == null) {
            options = EnumSet.noneOf(VolumeCollectionOptions.class);
        }

        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        return getAllVolumesFromServer(options, session);
    }

    /**
     * Builds "/+LF/vol" plus at most one ro and one vt parameter. For example, {READ_ONLY,
     * LOGICAL_ONLY} gives "/+LF/vol?ro=1&vt=log" and {ROLLOVER_ONLY} gives "/+LF/vol?vt=scr".
     * Conflicting options throw before any request is sent.
     */
    private static VolumeCollection getAllVolumesFromServer(EnumSet<VolumeCollectionOptions> options, Session session) {

        StringBuilder url = new StringBuilder();
        url.append("/+LF/vol");
        int optionBits = VolumeCollectionOptions.toInt(options);

        // READ_ONLY and WRITABLE_ONLY exclude each other. The ro parameter is always written
        // first, so when present it opens the query with '?'.
        if ((optionBits & VolumeCollectionOptions.READ_ONLY.getValue()) != 0) {
            if ((optionBits & VolumeCollectionOptions.WRITABLE_ONLY.getValue()) != 0) {
                throw new IllegalArgumentException("Conflicting VolumeCollectionOptions values.");
            }

            url.append("?ro=1");
        } else {
            if ((optionBits & VolumeCollectionOptions.WRITABLE_ONLY.getValue()) != 0) {
                url.append("?ro=0");
            }
        }

        // At most one type filter is allowed. PHYSICAL_ONLY conflicts with LOGICAL_ONLY and
        // ROLLOVER_ONLY, and LOGICAL_ONLY conflicts with ROLLOVER_ONLY.
        if ((optionBits & VolumeCollectionOptions.PHYSICAL_ONLY.getValue()) != 0) {
            if ((optionBits & (VolumeCollectionOptions.LOGICAL_ONLY.getValue() |
                    VolumeCollectionOptions.ROLLOVER_ONLY.getValue())) != 0) {
                throw new IllegalArgumentException("Conflicting VolumeCollectionOptions values.");
            }

            // If an ro parameter was already written, the type joins it with '&'. Otherwise the
            // type opens the query.
            if ((optionBits & (VolumeCollectionOptions.READ_ONLY.getValue() |
                    VolumeCollectionOptions.WRITABLE_ONLY.getValue())) != 0) {
                url.append("&");
            } else {
                url.append("?");
            }

            url.append("vt=phy");
        } else if ((optionBits & VolumeCollectionOptions.LOGICAL_ONLY.getValue()) != 0) {
            if ((optionBits & VolumeCollectionOptions.ROLLOVER_ONLY.getValue()) != 0) {
                throw new IllegalArgumentException("Conflicting VolumeCollectionOptions values.");
            }

            if ((optionBits & (VolumeCollectionOptions.READ_ONLY.getValue() |
                    VolumeCollectionOptions.WRITABLE_ONLY.getValue())) != 0) {
                url.append("&");
            } else {
                url.append("?");
            }

            url.append("vt=log");
        } else if ((optionBits & VolumeCollectionOptions.ROLLOVER_ONLY.getValue()) != 0) {
            if ((optionBits & (VolumeCollectionOptions.READ_ONLY.getValue() |
                    VolumeCollectionOptions.WRITABLE_ONLY.getValue())) != 0) {
                url.append("&");
            } else {
                url.append("?");
            }

            url.append("vt=scr");
        }

        HttpUrl requestUri = new HttpUrl(url.toString());

        org.dom4j.Document content = ProtocolUtil.run("GET", requestUri, null,
                200, null, session);
        VolumeCollection volumes = new VolumeCollection();

        // A null body yields an empty collection rather than an exception.
        if (content != null) {
            List list = content.selectNodes("/LF:col/LF:volume");
            for (int i = 0; i < list.size(); ++i) {
                // Each entry is filled from the listing XML, without a separate GET per volume.
                Volume vol = new Volume(session);
                vol.fromXML((Element) list.get(i));
                volumes.add(vol);
            }
        }


        return volumes;
    }

    /**
     * Get the effective access rights for the current user for the
     * specified Volume.
     *
     * @param id The ID of the volume for which to get effective access rights.
     * @param session The server connection to use for the operations.
     * @return A set of effective VolumeRights for the current user's Volume ACE.
     */
    public static EnumSet<VolumeRights> getEffectiveRights(int id, Session session) {
        if (id < 1) {
            throw new IllegalArgumentException("id");
        }

        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        // Same URL form that getObjectUrl uses for a volume with an ID.
        HttpUrl objectUrl = new HttpUrl("/+LF/vol?id=" + Integer.toString(id));
        return getEffectiveRightsFromServer(objectUrl, session);
    }

    /**
     * Get the effective access rights for the current user for the
     * specified Volume.
     *
     * @param name The name of the volume for which to get effective access rights.
     * @param session The server connection to use for the operations.
     * @return A set of effective VolumeRights for the current user's Volume ACE.
     */
    public static EnumSet<VolumeRights> getEffectiveRights(String name, Session session) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name");
        }

        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        HttpUrl objectUrl = new HttpUrl("/+LF/vol/" + ProtocolUtil.escapeString(name));
        return getEffectiveRightsFromServer(objectUrl, session);
    }

    /**
     * Get the default effective access rights for all created volumes.
     *
     * @param session The server connection to use for the operations.
     * @return A set of effective VolumeRights for the current user's Repository ACE.
     */
    public static EnumSet<VolumeRights> getDefaultEffectiveRights(Session session) {
        if (session == null || !session.isAuthenticated()) {
            throw new IllegalArgumentException("session");
        }

        // "id=default" asks for the rights that apply to volumes at creation, not to one existing
        // volume.
        HttpUrl objectUrl = new HttpUrl("/+LF/vol?id=default");
        return getEffectiveRightsFromServer(objectUrl, session);
    }

    /**
     * Sends a WebDAV PROPFIND with Depth 0, so only the target itself is queried, and expects 207
     * Multi-Status.
     */
    private static EnumSet<VolumeRights> getEffectiveRightsFromServer(HttpUrl objectUrl, Session session) {
        EnumSet<VolumeRights> vRights = EnumSet.noneOf(VolumeRights.class);
        HashMap<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.put("Depth", "0");
        org.dom4j.Document reqcontent = DocumentHelper.createDocument();
        Element root = reqcontent.addElement("D:propfind", "DAV:");
        Element set = root.addElement("D:prop", "DAV:");
        set.addElement("D:current-user-privilege-set", "DAV:");

        org.dom4j.Document content = ProtocolUtil.run("PROPFIND", objectUrl, requestHeaders,
                207, reqcontent, session);
        // Errors carried inside the multistatus body are raised here, before the privilege set is
        // read.
        ProtocolUtil.decodeMultistatusError(session, content);

        // Each DAV or LF privilege element found adds one right. If none is present the result is
        // an empty set, not NONE.
        Element parentElement = (Element) content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:prop/D:current-user-privilege-set");
        Node node = parentElement.selectSingleNode("D:privilege/D:read");
        if (node != null) {
            vRights.add(VolumeRights.READ_DATA); // read data
        }

        node = parentElement.selectSingleNode("D:privilege/D:write-content");
        if (node != null) {
            vRights.add(VolumeRights.WRITE_DATA); // write data
        }

        node = parentElement.selectSingleNode("D:privilege/D:read-acl");
        if (node != null) {
            vRights.add(VolumeRights.READ_PERMISSIONS); // read permissions
        }

        node = parentElement.selectSingleNode("D:privilege/D:write-acl");
        if (node != null) {
            vRights.add(VolumeRights.CHANGE_PERMISSIONS); // change permissions
        }

        node = parentElement.selectSingleNode("D:privilege/LF:append");
        if (node != null) {
            vRights.add(VolumeRights.APPEND_DATA); // append data
        }

        node = parentElement.selectSingleNode("D:privilege/LF:create-document");
        if (node != null) {
            vRights.add(VolumeRights.CREATE_DOCUMENT); // create document
        }

        node = parentElement.selectSingleNode("D:privilege/LF:delete");
        if (node != null) {
            vRights.add(VolumeRights.DELETE); // delete
        }

        node = parentElement.selectSingleNode("D:privilege/LF:write-owner");
        if (node != null) {
            vRights.add(VolumeRights.TAKE_OWNERSHIP); // take ownership
        }

        // The propstat status is checked after the rights are gathered. Trimmed text not ending in
        // "200 OK" (any case) throws, so partial rights are never returned. A missing or blank
        // status passes.
        node = content.selectSingleNode("/D:multistatus/D:response/D:propstat/D:status");
        if (node != null) {
            String text = node.getText();
            if (text != null && (text.trim().length() != 0) && !text.trim().toUpperCase().endsWith("200 OK")) {
                throw ProtocolUtil.decodeError(session, ProtocolUtil.decodeStatus(text.trim()).getCode(),
                        ErrorCode.NO_ERROR);
            }
        }

        return vRights;
    }

    /**
     * Initialize the Volume from an XML Element.
     *
     * @param volumeElement XML Element representing the Volume
     */
    void fromXML(Element volumeElement) {
        // The name attribute and the LF:id, LF:volflags, LF:ismounted and LF:islocked elements
        // must be present, or this throws a NullPointerException. Non-numeric id or flags throw
        // NumberFormatException. Missing optional elements leave field values unchanged.
        this.name = volumeElement.attribute("name").getText();

        Element element = (Element) volumeElement.selectSingleNode("LF:id");
        this.id = Integer.parseInt(element.getTextTrim());

        element = (Element) volumeElement.selectSingleNode("LF:fpath");
        if (element != null) {
            this.fixedPath = element.getTextTrim();
        }

        element = (Element) volumeElement.selectSingleNode("LF:rpath");
        if (element != null) {
            this.removablePath = element.getTextTrim();
        }

        element = (Element) volumeElement.selectSingleNode("LF:volflags");
        // Each flag bit sets one field. For example, 0x0081 gives readOnly true and type LOGICAL.
        // The Checksums bit is not kept.
        int flags = Integer.parseInt(element.getTextTrim());
        this.readOnly = (flags & VolumeFlags.ReadOnly) != 0;
        this.imageFixed = (flags & VolumeFlags.ImageFixed) != 0;
        this.textFixed = (flags & VolumeFlags.TextFixed) != 0;
        this.offline = (flags & VolumeFlags.Offline) != 0;
        this.writeOnce = (flags & VolumeFlags.WriteOnce) != 0;
        this.edocFixed = (flags & VolumeFlags.EDocFixed) != 0;
        // A clear Logical bit means PHYSICAL. No other type is derived.
        this.volumeType = (flags & VolumeFlags.Logical) != 0 ? VolumeType.LOGICAL : VolumeType.PHYSICAL;
        this.compress = (flags & VolumeFlags.Compress) != 0;
        this.encrypt = (flags & VolumeFlags.Encrypt) != 0;

        element = (Element) volumeElement.selectSingleNode("LF:maxsize");
        if (element != null) {
            this.maxSize = Long.parseLong(element.getTextTrim());
        }

        element = (Element) volumeElement.selectSingleNode("LF:localid");
        if (element != null) {
            this.localId = element.getTextTrim();
        }

        element = (Element) volumeElement.selectSingleNode("LF:ismounted");
        // Only "T", in any case, counts as true. Any other text means false.
        this.mounted = element.getTextTrim().equalsIgnoreCase("T");

        element = (Element) volumeElement.selectSingleNode("LF:islocked");
        this.isLocked = element.getTextTrim().equalsIgnoreCase("T");

        element = (Element) volumeElement.selectSingleNode("LF:sourceid");
        if (element != null) {
            this.sourceVolumeId = Integer.parseInt(element.getTextTrim());
        }
    }

    @Override
    public void refresh() {
        // Reloads all fields from the server. The volume needs an id or a name, because
        // getObjectUrl builds the URL from them.
        org.dom4j.Document content = ProtocolUtil.run("GET", this.getObjectUrl(), null, 200, null, this.getSession());

        Element volumeElement = (Element) content.selectSingleNode("/LF:volume");
        fromXML(volumeElement);
    }

    /**
     * Gets the session object for this volume.
     *
     * @return The session object for this volume.
     */
    public Session getSession() {
        return session;
    }

    /**
     * Gets the volume ID.
     *
     * @return Volume ID
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the volume name.
     *
     * @return Volume name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the Quarelia Server Local ID for the volume.
     *
     * @return Local ID string with the ID of the local Quarelia
     * Server that the volume was created on.
     */
    public String getLocalId() {
        return localId;
    }

    /**
     * Gets the path on a fixed disk defining the location of the volume.
     *
     * @return The volume directory path on a fixed disk.
     */
    public String getFixedPath() {
        return fixedPath;
    }

    /**
     * Returns the path on a removable disk defining the location of the volume.
     *
     * @return The volume directory path on a removable disk.
     */
    public String getRemovablePath() {
        return removablePath;
    }

    /**
     * Returns the maximum allowable size of the volume.
     *
     * @return The maximum volume size or -1 if unlimited.
     */
    public long getMaximumSize() {
        return maxSize;
    }

    /**
     * Gets the ID of the volume on which a rollover volume has been configured.
     *
     * @return The ID of the source volume on which a rollover volume has been configured
     * or 0 if no rollover volume has been configured on this volume.
     */
    public int getSourceVolumeId() {
        return sourceVolumeId;
    }

    /**
     * Returns the type of the volume could be Physical or Logical.
     *
     * @return Physical or Logical Volume type.
     */
    public VolumeType getVolumeType() {
        return volumeType;
    }

    /**
     * Returns True if the volume is mounted; False otherwise.
     *
     * @return True if the volume is mounted, otherwise False.
     */
    public boolean getIsMounted() {
        return mounted;
    }

    /**
     * Gets a value indicating whether the volume is offline.
     *
     * @return True if the volume is offline, otherwise False.
     */
    public boolean getIsOffline() {
        return offline;
    }

    /**
     * Gets a value indicating whether the volume is configured read-only.
     *
     * @return True if the volume is configured read-only, otherwise False.
     */
    public boolean getIsReadOnly() {
        return readOnly;
    }

    /**
     * Gets a value indicating whether data can be written to the volume only once.
     *
     * @return True if data can be written to the volume only once, otherwise False.
     */
    public boolean getIsWriteOnce() {
        return writeOnce;
    }

    /**
     * Gets a value indicating whether images can be stored on the volume.
     *
     * @return True if images can be stored on the volume, otherwise False.
     */
    public boolean getIsImageFixed() {
        return imageFixed;
    }

    /**
     * Gets a value indicating whether text can be stored on the volume.
     *
     * @return True if text can be stored on the volume, otherwise False.
     */
    public boolean getIsTextFixed() {
        return textFixed;
    }

    /**
     * Gets a value indicating whether electronic documents can be stored on the volume.
     *
     * @return True if electronic documents can be stored on the volume, otherwise False.
     */
    public boolean getIsEDocFixed() {
        return edocFixed;
    }

    /**
     * Gets a value indicating whether the volume is locked.
     *
     * @return True if the volume is locked, otherwise false.
     */
    public boolean getIsLocked() {
        return isLocked;
    }

    /**
     * Gets a value indicating whether the volume is encrypted
     *
     * @return True if the volume is encrypted
     */
    public boolean getIsEncrypted() {
        return encrypt;
    }

    /**
     * Gets a value indicating whether the volume is compressed.
     *
     * @return True if the volume is compressed, otherwise false.
     */
    public boolean getIsCompressed() {
        return compress;
    }


    /**
     * Get the effective access rights for the volume
     *
     * @return An enum set of rights
     */
    public EnumSet<VolumeRights> getEffectiveRights() {
        return getEffectiveRightsFromServer(this.getObjectUrl(), this.getSession());
    }

    /**
     * Unlocks the volume.
     *
     * @param password The password to use to unlock the volume
     */
    public void unlock(String password) {
        // A null password is rejected before the encryption state is checked.
        if (password == null) {
            throw new NullPointerException("password");
        }

        // Uses the encrypt flag from the last fromXML, not a fresh server value.
        if (!encrypt) {
            throw new UnsupportedOperationException("Only encrypted volumes can be unlocked.");
        }

        org.dom4j.Document reqcontent = DocumentHelper.createDocument();
        Element root = reqcontent.addElement("LF:volume", "http://quarelia.com/namespaces/cr/");
        root.addAttribute("action", "Unlock");
        // The password travels as an attribute of the POST body.
        root.addAttribute("passwd", password);

        ProtocolUtil.run("POST", this.getObjectUrl(), null, 200, reqcontent, this.getSession());
    }

    HttpUrl getObjectUrl() {
        // The ID takes precedence, and 0 means unset. For example, id 5 gives "/+LF/vol?id=5".
        // With id 0 the escaped name is used instead.
        if (id != 0) {
            return new HttpUrl("/+LF/vol?id=" + Integer.toString(id));
        } else {
            return new HttpUrl("/+LF/vol/" + ProtocolUtil.escapeString(name));
        }
    }

    private Session session;
    private int id;
    private String name;
    private String localId;
    /**
     * These defaults hold until fromXML runs. For optional elements the server omits, they remain
     * afterwards.
     */
    private String fixedPath = "";
    private String removablePath = "";
    private long maxSize = UNLIMITED_SIZE;
    /**
     * 0 means no rollover volume is configured.
     */
    private int sourceVolumeId;
    private VolumeType volumeType;
    private boolean mounted = true;
    private boolean offline;
    private boolean readOnly;
    private boolean writeOnce;
    private boolean isLocked;
    private boolean imageFixed = true;
    private boolean textFixed = true;
    private boolean edocFixed = true;
    private boolean encrypt;
    private boolean compress;
}
