/*
 * Single-method interface for objects that can be told to refresh.
 */
package com.quarelia.repositoryaccess;

public interface Refreshable {

    void refresh();
}
