package com.quarelia.repositoryaccess;

/**
 * A field value the server refused when an entry was saved.
 */
public class BadFieldValue extends QuareliaErrorObject {

    BadFieldValue(InnerExtraException exception, Session session) {
        super(exception.getPropName(), exception, session);
    }
}
