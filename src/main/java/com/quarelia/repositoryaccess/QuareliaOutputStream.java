package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Random;

/**
 * Uploads content to the repository when constructed; single-byte writes are not supported.
 */
class QuareliaOutputStream extends OutputStream {

    /**
     * 524288 bytes.
     */
    public final int BufferSize = 1024 * 512;
    /**
     * Bytes sent by the upload, known once the constructor returns.
     */
    protected long size;

    public long getSize() {
        return size;
    }

    protected QuareliaOutputStream() {
    }

    /**
     * Create a new instance coppying to the given stream.
     * @param file File to upload.
     * @param uri URI to upload to.
     * @param mimetype The mime type describing the stream.
     * @param lockToken If the entry is locked then a lock token should be provided.
     * @param session Session to invoke the coppy.
     */
    public QuareliaOutputStream(File file, HttpUrl uri, String mimetype, EntryLockToken lockToken, Session session) {
        // The upload finishes inside the constructor, and the response is closed on every path.
        HttpResponse response = null;

        try {
            HttpRequest request = session.createRequest("PUT", uri);
            // The If header is sent only when a lock token is given.
            if (lockToken != null) {
                request.addHeader("If", lockToken.getUntaggedIfToken());
            }

            size = file.length();
            request.setFile(file, mimetype);
            response = session.sendRequest(request);

            int code = response.getStatusCode().getCode();
            // Only 200 and 201 count as success. Other codes are decoded into a repository
            // exception.
            if (code != 200 && code != 201) {
                throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(), response.getErrorCode());
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }

    }

    /**
     * Creates a new instance coppying from the given source reader.
     * @param source The source to copy into the repository.
     * @param uri URI of the entry.
     * @param mimetype The mime type describing the stream.
     * @param lockToken If the entry is locked then a lock token should be provided.
     * @param session Session to invoke the coppy.
     */
    public QuareliaOutputStream(Reader source, HttpUrl uri, String mimetype, EntryLockToken lockToken, Session session) {
        File temp = null;
        HttpResponse response;
        try {
            // Characters are spooled to a temp file first, so the byte length is known before the
            // PUT.
            temp = File.createTempFile(Integer.toHexString(new Random().nextInt()), "tmp");
            // Encoded as UTF-16LE, so size is in bytes: for example, 10 characters from the reader
            // give 20 bytes.
            try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(temp), "UTF-16LE")) {
                char[] buf = new char[BufferSize];
                int count = 0;
                while ((count = source.read(buf, 0, buf.length)) > 0) {
                    out.write(buf, 0, count);
                }
            }
            size = temp.length();
            response = null;
        } catch (IOException ex) {
            // The temp file is removed after a failed read and, below, after the upload whether or
            // not it succeeded.
            if (temp != null) {
                temp.delete();
            }

            throw new QuareliaRepositoryException("error reading source content.", ex);
        }

        try {
            HttpRequest request = session.createRequest("PUT", uri);
            if (lockToken != null) {
                request.addHeader("If", lockToken.getUntaggedIfToken());
            }
            request.setFile(temp, mimetype);
            response = session.sendRequest(request);

            int code = response.getStatusCode().getCode();
            if (code != 200 && code != 201) {
                throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(), response.getErrorCode());
            }
        } finally {
            if (temp != null) {
                temp.delete();
            }

            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Creates a new instance coppying from the given source.
     * @param source The source to copy into the repository.
     * @param length The length of the stream.
     * @param uri URI of the entry.
     * @param mimetype The mime type describing the stream.
     * @param lockToken If the entry is locked then a lock token should be provided.
     * @param session Session to invoke the coppy.
     */
    public QuareliaOutputStream(InputStream source, long length, HttpUrl uri, String mimetype, EntryLockToken lockToken, Session session) {
        // size reports the length the caller gave, not a measured count.
        size = length;
        HttpResponse response = null;

        try {
            HttpRequest request = session.createRequest("PUT", uri);
            if (lockToken != null) {
                request.addHeader("If", lockToken.getUntaggedIfToken());
            }
            if (mimetype != null) {
                request.addHeader("Content-Type", mimetype);
            }
            // The stream is sent directly, with no temp file.
            request.setRequestStream(source, length);
            response = session.sendRequest(request);

            int code = response.getStatusCode().getCode();
            if (code != 200 && code != 201) {
                throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(), response.getErrorCode());
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Creates a new instance coppying from the given source stream.
     * @param source The source to copy into the repository.
     * @param uri URI of the entry.
     * @param mimetype The mime type describing the stream.
     * @param lockToken If the entry is locked then a lock token should be provided.
     * @param session Session to invoke the coppy.
     */
    public QuareliaOutputStream(InputStream source, HttpUrl uri, String mimetype, EntryLockToken lockToken, Session session) {
        File temp = null;
        HttpResponse response;

        try {
            // Bytes are spooled to a temp file because the total length is unknown until the
            // source ends.
            temp = File.createTempFile(Integer.toHexString(new Random().nextInt()), "tmp");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                byte[] buf = new byte[BufferSize];
                int count = 0;

                // Stops when read returns -1 at the end of the stream.
                while ((count = source.read(buf, 0, buf.length)) > 0) {
                    out.write(buf, 0, count);
                }
            }
            size = temp.length();
            response = null;
        } catch (IOException ex) {
            if (temp != null) {
                temp.delete();
            }
            throw new QuareliaRepositoryException("error reading source content.", ex);
        }

        try {
            HttpRequest request = session.createRequest("PUT", uri);
            if (lockToken != null) {
                request.addHeader("If", lockToken.getUntaggedIfToken());
            }

            request.setFile(temp, mimetype);
            response = session.sendRequest(request);

            int code = response.getStatusCode().getCode();
            if (code != 200 && code != 201) {
                throw ProtocolUtil.decodeError(session, response.getStatusCode().getCode(), response.getErrorCode());
            }
        } finally {
            if (temp != null) {
                temp.delete();
            }

            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Content is written only through the constructors.
     */
    @Override
    public void write(int value) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }
}
