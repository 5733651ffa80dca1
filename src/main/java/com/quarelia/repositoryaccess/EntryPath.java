package com.quarelia.repositoryaccess;

import java.util.Stack;

/**
 * Represents a Quarelia path.
 */
public class EntryPath {
    /**
     * Holds a path that starts with a backslash and has no trailing backslash except for the root
     * "\". It stays null only for an instance made by the no-argument constructor.
     */
    private String path;

    /**
     * ROOT Represents the root entry's path. The value of ROOT is \\.
     */
    public static final EntryPath ROOT = new EntryPath("\\");

    /**
     * Lets toUserPath set the path directly, without the normalization the public constructor
     * applies.
     */
    EntryPath() {}

    /**
     * Create an instance of EntryPath with a path string.
     *
     * @param path Path of the entry. It must be an absolute path starting with \\.
     * @throws IllegalArgumentException Thrown if the path does not start with \\.
     */
    public EntryPath(String path) {
        // Relative paths are rejected. A null path throws NullPointerException here.
        if (!path.startsWith("\\"))
            throw new IllegalArgumentException("invalid path");

        // Resolves "." and ".." components, e.g. "\a\.\b\..\c" becomes "\a\c". A ".." that would
        // climb above the root is dropped.
        this.path = normalize(path);
        // Keeps the rule that only the root ends with a separator, e.g. "\a\" becomes "\a".
        while (this.path.endsWith("\\") && !this.path.equals("\\")) {
            this.path = this.path.substring(0, this.path.length() - 1);
        }
    }

    /**
     * Create an instance of EntryPath  with its parent path and the entry name.
     *
     * @param parent    the parent path.
     * @param name      the entry name.
     * @throws IllegalArgumentException Thrown if the entry name contains \\.
     */
    public EntryPath(EntryPath parent, String name) {
        // The name must be a single component. It is not normalized, so "." or ".." stay literal.
        if (name.contains("\\"))
            throw new IllegalArgumentException("invalid entry name");

         // The root already ends with the separator, so appending another one would give "\\name".
         if (parent.path.equals("\\"))
            path = parent.path + name;
        else
            path = parent.path + "\\" + name;
    }

    /**
     * Gets the parent path of the entry represented by the current entry path.
     *
     * @return the parent path of the entry represented by the current entry path.
     */
    public EntryPath getParentPath() {
        // The root is its own parent.
        if (path.equals("\\"))
            return new EntryPath("\\");

        // A separator at index 0 means the parent is the root, so one character is kept. For
        // example, "\a\b" cuts at 2 and gives "\a", and "\a" cuts at 1 and gives "\".
        int lastIndex = path.lastIndexOf("\\") == 0 ? 1 : path.lastIndexOf("\\");
        return new EntryPath(path.substring(0, lastIndex));
    }

    /**
     * Encode the path to protocol path string.
     *
     * @return the protocol path string corresponding to the specified path.
     */
    String toEscapedPath() {
        if (path.equals("\\"))
            return "/";

        if (path.startsWith("/"))
            return path;

        // The regex "\\\\" matches one backslash. The leading separator yields an empty first
        // component, which is skipped.
        String[] components = path.split("\\\\");

        //translate the original path to protocol path
        StringBuilder builder = new StringBuilder(path.length());
        for (int i=0; i<components.length; i++) {
            if (components[i].length() != 0) {
                // "/" is the protocol separator, so inside a component it becomes a backslash
                // before escaping. toUnescapedPath reverses this.
                if (components[i].contains("/"))
                    builder.append("/").append(ProtocolUtil.escapeString(components[i].replace("/", "\\")));
                else
                    builder.append("/").append(ProtocolUtil.escapeString(components[i]));
            }
        }

        return builder.toString();
    }

    /**
     * Gets the entry name.
     *
     * @return The entry name.
     */
    public String getEntryName() {
        if (path.equals("\\"))
            return "";

        // Takes the text after the last separator, e.g. "\a\b" gives "b".
        return path.substring(path.lastIndexOf("\\")+1);
    }

    /**
     * Combine a relative path with a base path.
     *
     * @param parent the base path to combine with.
     * @param relPath The relative path to combine.
     * @return the combined path.
     */
    public static EntryPath combine(EntryPath parent, String relPath) {
        // An absolute relPath ignores the parent.
        if (relPath.startsWith("\\"))
            return new EntryPath(relPath);

        // ".." is resolved against the parent, e.g. "\a\b" plus "..\c" gives "\a\c", and "\a" plus
        // "..\..\x" gives "\x".
        return new EntryPath(normalize(parent.path + "\\" + relPath));
    }

    /**
     * Convert the protocol path string to a full unescaped path string.
     *
     * @param protocolPath the specified protocol path string.
     * @return the full unescaped path string.
     */
    static EntryPath toUserPath(String protocolPath) {
        // A null argument throws NullPointerException here.
        if (!protocolPath.startsWith("/"))
            throw new IllegalArgumentException("protocolPath");

        if (protocolPath.equals("/"))
            return new EntryPath("\\");

        String[] components = protocolPath.split("/");

        //translate the protocol path to user path
        StringBuilder builder = new StringBuilder(protocolPath.length());
        for (int i=0; i<components.length; i++) {
            if (components[i].length() != 0)
                builder.append("\\").append(ProtocolUtil.unescapeString(components[i]));
        }

        // Components are stored exactly as unescaped, so "." or ".." are not resolved.
        EntryPath entryPath = new EntryPath();
        entryPath.path = builder.toString();
        return entryPath;
    }

    /**
     * Normalize the string representation of entry path.
     *
     * @param path The string representation of entry path.
     * @return The normalized path.
     */
    static String normalize(String path) {
        if (path == null)
            return null;

        // A whitespace-only input returns "". Other inputs are not trimmed.
        if (path.trim().length() == 0)
            return "";

        if (path.compareTo("\\") == 0)
            return "\\";

        // Only relative paths may keep a leading "..", because an absolute path cannot climb above
        // the root.
        boolean isAbsolute = path.startsWith("\\");
        String[] components = path.split("\\\\");

        Stack<String> newComponents = new Stack<String>();
        for (int i=0; i<components.length; i++) {
            if (components[i].length() != 0) {
                String component = components[i];
                if (component.compareTo(".") == 0)
                    continue;
                if (component.compareTo("..") == 0) {
                    // A ".." removes the previous real component. With nothing to remove, a
                    // relative path keeps it ("a\..\..\b" gives "..\b") and an absolute one drops
                    // it ("\..\b" gives "\b").
                    if (newComponents.size() != 0 && newComponents.peek().compareTo("..") != 0) // Not the case ..\..
                        newComponents.pop();
                    else if (!isAbsolute)
                        newComponents.push(component);
                }
                else {
                    newComponents.push(component);
                }
            }
        }

        // Everything cancelled out, e.g. "\a\.." gives "\" and "a\.." gives ".".
        if (newComponents.size() == 0)
            return isAbsolute ? "\\" : ".";

        String[] pathComponents = new String[newComponents.size()];
        int n = newComponents.size();
        // Popping returns components last-first, so the array is filled from the end.
        for (int i=n; i>0; i--)
            pathComponents[i-1] = newComponents.pop();

        StringBuilder builder = new StringBuilder();

        for (int i=0; i<pathComponents.length; i++) {
            if (i == 0)
                builder.append(pathComponents[0]);
            else
                builder.append("\\").append(pathComponents[i]);
        }

        if (isAbsolute)
            return "\\" + builder.toString();
        else
            return builder.toString();
    }

    /**
     * Unescape the parameter object name.
     *
     * @param escapedPath The escaped path name of the object.
     * @return The unescaped path name.
     */
    static EntryPath toUnescapedPath(String escapedPath) {
        // Unlike toUserPath, null throws IllegalArgumentException rather than
        // NullPointerException.
        if (escapedPath == null || !escapedPath.startsWith("/"))
            throw new IllegalArgumentException("invalid escaped path");

        if (escapedPath.equals("/"))
            return new EntryPath("\\");

        String[] components = escapedPath.split("/");

        StringBuilder builder = new StringBuilder(escapedPath.length());
        for (int i=0; i<components.length; i++) {
            if (components[i].length() != 0) {
                String comp = ProtocolUtil.unescapeString(components[i]);
                // A backslash inside an unescaped component becomes "/" so it is not read as a
                // separator. This reverses toEscapedPath.
                builder.append("\\").append(comp.contains("\\") ? comp.replace("\\", "/") : comp);
            }
        }

        return new EntryPath(builder.toString());
    }

    /**
     * Unlike toEscapedPath, a "/" inside a component is escaped as it is, with no swap to a
     * backslash.
     */
    static String toProtocolPath(String userPath) {
        if (!userPath.startsWith("\\"))
            throw new IllegalArgumentException("protocolPath");

        if (userPath.equals("\\"))
            return "/";

        StringBuilder builder = new StringBuilder(userPath.length());
        String[] components = userPath.split("\\\\");

        //translate the original path to protocol path
        for (int i=0; i<components.length; i++) {
            if (components[i].length() != 0)
                builder.append("/").append(ProtocolUtil.escapeString(components[i]));
        }

        return builder.toString();
    }

    static EntryPath toUserPathNoEscape(String protocolPath) {
        if (!protocolPath.startsWith("/"))
            throw new IllegalArgumentException("protocolPath");

        if (protocolPath.equals("/"))
            return new EntryPath("\\");

        String[] components = protocolPath.split("/");

        //translate the protocol path to user path without unescaping
        StringBuilder builder = new StringBuilder(protocolPath.length());
        for (int i=0; i<components.length; i++) {
            if (components[i].length() != 0)
                builder.append("\\").append(components[i]);
        }

        // The components are not unescaped, but the constructor still resolves "." and "..".
        return new EntryPath(builder.toString());
    }

    @Override
    public String toString() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EntryPath other = (EntryPath) obj;
        // A path is null only for an instance from the no-argument constructor. Two such instances
        // are equal.
        return this.path == null ? other.path == null : this.path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return this.path != null ? this.path.hashCode() : 0;
    }

}
