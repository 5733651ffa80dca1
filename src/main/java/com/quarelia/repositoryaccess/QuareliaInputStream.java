package com.quarelia.repositoryaccess;

import com.quarelia.protocol.HttpRequest;
import com.quarelia.protocol.HttpResponse;
import com.quarelia.protocol.HttpUrl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper stream for input stream from the repository.
 */
class QuareliaInputStream extends InputStream {

    private InputStream innerInputStream;
    private HttpResponse response;

    private boolean deflated;
    private int lfLen;

    /**
     * Tells if the stream is deflated.
     * @return Tells if the stream is deflated.
     */
    public boolean isDeflated() {
        return deflated;
    }

    /**
     * Get the original uncompressed length.
     * @return The original uncompressed length.
     */
    int getLfLen() {
        return lfLen;
    }

    /**
     * Creates a new instance for the given range in the given entry.
     * @param uri URI of the entry.
     * @param range Optional range to select.
     * @param session The session supporting the stream.
     */
    public QuareliaInputStream(HttpUrl uri, StreamRange range, Session session) {
        // The request runs in the constructor, so every failure surfaces here.
        try {
            HttpRequest request = session.createRequest("GET", uri);

            if (range != null) {
                request.addHeader("Range", range.toString());
            }

            response = session.sendRequest(request);
            HttpResponse curResponse = response;
            int code = curResponse.getStatusCode().getCode();

            // No content gives an empty, uncompressed stream of length 0.
            if (code == 204) {
                deflated = false;
                lfLen = 0;
                innerInputStream = new ByteArrayInputStream(new byte[0]);
            } else if (code == 200 || code == 206) {
                deflated = false;
                // The presence of this header marks the body as deflated and carries the
                // uncompressed length. A non-numeric value fails the constructor.
                String lfLenString = curResponse.getHeader("X-LF-Length");
                if (lfLenString != null && lfLenString.length() > 0) {
                    lfLen = Integer.parseInt(lfLenString);
                    deflated = true;
                }

                innerInputStream = curResponse.getResponseStream();
            } else {
                throw ProtocolUtil.decodeError(session, curResponse.getStatusCode().getCode(), curResponse.getErrorCode());
            }

        } catch (Exception ex) {
            // The response is released on a failure. Decoded repository errors pass through
            // unchanged, and anything else is wrapped once.
            if (response != null) {
                response.close();
            }
            if (ex instanceof QuareliaRepositoryException) {
                throw (QuareliaRepositoryException) ex;
            }

            throw new QuareliaRepositoryException("error reading content.", ex);
        }
    }

    @Override
    public int read() throws IOException {
        return innerInputStream.read();
    }

    @Override
    public void close() throws IOException {
        super.close();

        // Nulling the stream makes a second close harmless.
        if (innerInputStream != null) {
            innerInputStream.close();
            innerInputStream = null;
        }

        if (response != null) {
            response.close();
        }
    }
}
