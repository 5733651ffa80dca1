package com.quarelia.repositoryaccess;

import org.dom4j.Element;

/**
 * This class represents an assigned tag.
 */
public class AssignedTag {
    private String name;
    private int id;
    private SecurityIdentifier sid;

    /**
     * Name and ID come from the element, while the assignee comes from the caller; the id
     * attribute must be numeric or parseInt throws.
     */
    AssignedTag(SecurityIdentifier sid, Element elem) {
        this.sid = sid;
        name = elem.attributeValue("name");
        id = Integer.parseInt(elem.attributeValue("id"));
    }

    /**
     * Gets the object that is assigned a tag.
     *
     * @return Object that is assigned a tag.
     */
    public SecurityIdentifier getAssigneeIdentity() {
        return sid;
    }

    /**
     * Gets this assigned tag's name.
     *
     * @return this assigned tag's name.
     */
    public String getTagName() {
        return name;
    }

    /**
     * Gets this assigned tag's ID.
     *
     * @return this assigned tag's ID.
     */
    public int getTagId() {
        return id;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 73 * hash + ( this.sid != null ? this.sid.hashCode() : 0 );
        hash = 73 * hash + this.id;
        return hash;
    }

    /**
     * Equality compares only the tag ID and assignee; the tag name is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AssignedTag other = ( AssignedTag ) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.sid == null ? ( other.sid != null ) : !this.sid.equals(other.sid)) {
            return false;
        }
        return true;
    }
}
