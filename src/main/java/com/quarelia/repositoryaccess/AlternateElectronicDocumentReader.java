package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpUrl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * This class enumerates alternate electronic documents.
 */
public final class AlternateElectronicDocumentReader implements Refreshable {
    private Document doc;
    /**
     * Keyed by name, so a listing with a duplicate name keeps only the last entry.
     */
    private HashMap<String, AlternateElectronicDocument> altedocs = new HashMap<String, AlternateElectronicDocument>();

    AlternateElectronicDocumentReader(Document document) {
        doc = document;
        // Construction already performs a PROPFIND against the server.
        refresh();
    }

    /**
     * Gets the count of the alternate electronic documents associated with this document.
     *
     * @return Count of the alternate electronic documents associated with this document.
     */
    public int size() {
        return altedocs.size();
    }

    /**
     * Gets the session object associated with this <code>AlternateElectronicDocumentReader</code> object.
     *
     * @return Session object associated with this <code>AlternateElectronicDocumentReader</code> object.
     */
    public Session getSession() {
        return doc.getSession();
    }

    /**
     * Returns an iterator over <code>AlternateElectronicDocument</code>s.
     *
     * @return an iterator over <code>AlternateElectronicDocument</code>s.
     */
    public Iterator<AlternateElectronicDocument> iterator() {
        // Backed by a HashMap, so iteration order is unspecified.
        return altedocs.values().iterator();
    }

    /**
     * Gets an alternate electronic document by name.
     *
     * @param name Name of the alternate electronic document.
     * @return An <code>AlternateElectronicDocument</code> object that has the specified name, or null if the name cannot be found.
     */
    public AlternateElectronicDocument get(String name) {
        return altedocs.get(name);
    }

    /**
     * Refreshes list of alternate electronic documents with the latest information from the server.
     */
    public void refresh() {
        // Clearing first drops entries removed on the server; objects returned earlier are not
        // updated and become detached.
        altedocs.clear();

        org.dom4j.Document document = ProtocolUtil.run("PROPFIND", getObjectUrl(), null, 200, null, getSession());
        List list = document.selectNodes("/LF:altedoclist/LF:altedoc");
        for(int i = 0; i < list.size(); i++) {
            AlternateElectronicDocument alter = new AlternateElectronicDocument((Element)list.get(i), doc);
            altedocs.put(alter.getName(), alter);
        }
    }

    private HttpUrl getObjectUrl()
    {
        return new HttpUrl(doc.getObjectUrl(), "altedoc");
    }
}
