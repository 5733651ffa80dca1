package com.quarelia.protocol;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestConnControl;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;

/**
 * <b>HttpConnection</b>
 * 
 * The HTTP connection layer facilitating HTTP clients to communicate with 
 * Quarelia SDK servers.
 * 
 */
public class HttpConnection {
    private HttpParams params;
    private BasicHttpProcessor httpProcessor;
    private HttpHost host;
    private HttpRequestExecutor httpExecutor;
    private HttpContext context;
    private DefaultHttpClientConnection conn;
    private boolean isSecure;
    private Socket socket;
    private SSLSocket sslSocket;

    /**
     * Consturcts HttpConnection object with the specified server name and port.
     * @param serverName server name.
     * @param port server port.
     */
	public HttpConnection(String serverName, int port) {
        host = new HttpHost(serverName, port);
        params = new BasicHttpParams();
        // Expect-continue lets the server reject a request, for example with 401, before the body
        // is sent.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        httpProcessor = new BasicHttpProcessor();
        // These interceptors run during preProcess in sendRequest and add the Host, Connection,
        // User-Agent and body-length headers; the body-length headers replace those of an earlier
        // send, so a copied request can be sent again.
        httpProcessor.addInterceptor(new RequestTargetHost());
        httpProcessor.addInterceptor(new RequestConnControl());
        httpProcessor.addInterceptor(new RequestUserAgent());
        httpProcessor.addInterceptor(new RequestContent(true));
        httpExecutor = new HttpRequestExecutor();
        conn = new DefaultHttpClientConnection();
        context = new BasicHttpContext();
        // The executor and the interceptors look up the connection and the target host under these
        // context attribute names.
        context.setAttribute(ExecutionContext.HTTP_CONNECTION, conn);
        context.setAttribute(ExecutionContext.HTTP_TARGET_HOST, host);
    }
    
    /**
     * Copies only host, port and the security flag. The copy starts unconnected with fresh params,
     * so a user agent set on the source is not carried over.
     */
    public HttpConnection(HttpConnection conn) {
        this(conn.host.getHostName(), conn.host.getPort());
        isSecure = conn.isSecure;
    }
    
    /**
     * Checks the connection state.
     */
    public boolean isOpen(){
        return conn != null && conn.isOpen();
    }
    
    /**
     * Checks if the connection is secure.
     * @return true if the connection is secure; otherwise false.
     */
    public boolean isSecure(){
        return isSecure;
    }
    
    /**
     * Sets the security for the connection.
     * @param isSecure true for the secured connection; otherwise, false.
     */
    public void setSecure(boolean isSecure){    
        // The security flag decides which kind of socket connect creates, so it cannot change once
        // a socket is open.
        if(isOpen()){
            throw new IllegalStateException("HttpConnection security must be set before connect is called.");
        }
        this.isSecure = isSecure;
    }
    
    /**
     * Establishes the HTTP connection to the host.
     */
	public void connect(){
		try {
			if (!isSecure) {
				socket = new Socket(host.getHostName(), host.getPort());
			}
			else {
				// The default factory uses the JVM's default SSL settings, and the certificate must
				// be issued for the host name. sslSocket is kept so getSSLSession can expose the
				// negotiated session.
				SSLSocketFactory ssf = (SSLSocketFactory) SSLSocketFactory
						.getDefault();
				sslSocket = (SSLSocket) ssf.createSocket(host.getHostName(),
						host.getPort());
				SSLParameters sslParameters = sslSocket.getSSLParameters();
				sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
				sslSocket.setSSLParameters(sslParameters);

				socket = sslSocket;
			}
			// Binding hands the socket to HttpCore. Any failure here or while creating the socket
			// becomes an unchecked HttpException.
			conn.bind(socket, params);
		} catch (Exception e) {
			throw new HttpException("Connect to HTTP server failed.", e);
		}
	}
	
    /**
     * Closes the HTTP connection.
     */
    public void close()
    {
    	try {
    		conn.close();
    	}
    	catch(IOException e) {
    		return;
    	}
    	finally {
	    	// Cleared even when closing fails, so afterwards isOpen reports false and
	    	// getSSLSession returns null.
	    	conn = null;
	    	sslSocket = null;
    	}
    }

    /**
     * Set the "User-Agent" HTTP header to the specified name.
     * @param userAgent the user agent.
     */
    public void setUserAgent(String userAgent) {
        HttpProtocolParams.setUserAgent(params, userAgent);
    }
    
    /**
     * Creates a GET HTTP request off of the connection.
     * @param uri URL of the request.
     * @return HttpRequest object.
     */
    public HttpRequest createRequest(HttpUrl uri) {
        return createRequest("GET", uri);
    }

    /**
     * Creates an HTTP request off of the connection.
     * @param method HTTP method of the request.
     * @param uri URL of the request.
     * @return HttpRequest object.
     */
    public HttpRequest createRequest(String method, HttpUrl uri) {
    	// Connects lazily: the first request created on an unopened connection opens the socket.
    	if (!isOpen()) {
    		connect();
    	}	
        return new HttpRequest(this, method, uri);
    }
    
    public String getHost(){
        return host != null ? host.getHostName() : null;
    }
    
    /**
     * Null when the connection is not secure or has not connected yet.
     */
    public SSLSession getSSLSession() {
    	return sslSocket != null ? sslSocket.getSession() : null;
    }


    /**
     * Sends an HTTP request through the connection and obtains the HTTP response.
     * @param request HTTP request to send through the connection.
     * @return HTTP response.
     */
    HttpResponse sendRequest(HttpRequest request) {
        HttpResponse response;    
        // Exchanges on one connection are serialized, so a request is written and its response
        // read before the next request starts.
        synchronized(conn) {
        	try {
        		BasicHttpEntityEnclosingRequest innerRequest = request.getInnerRequest();
        		// Applies the connection's params (HTTP/1.1, UTF-8, expect-continue, user agent)
        		// to each request at send time.
        		innerRequest.setParams(params);
        		httpExecutor.preProcess(innerRequest, httpProcessor, context);
        		org.apache.http.HttpResponse httpResponse = httpExecutor.execute(innerRequest, conn, context);
        		httpExecutor.postProcess(httpResponse, httpProcessor, context);
        		Header [] headers = httpResponse.getHeaders("Connection");
        		// The server will close its side after this response, so the body is read into
        		// memory and a new socket is opened for later requests on this object.
        		if(headers != null && headers.length > 0 && headers[0].getValue().equalsIgnoreCase("close")) {
        			if (httpResponse.getEntity() != null) {
        				httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
        			}
        			conn.close();
        			connect();
        		}
        		response = new HttpResponse(httpResponse);
        	} catch (IOException e) {
        		// Both I/O and protocol failures surface as the unchecked HttpException, carrying
        		// only the message.
        		throw new HttpException(e.getLocalizedMessage());
        	} catch (org.apache.http.HttpException e) {
        		throw new HttpException(e.getLocalizedMessage());
        	}
        }
        return response;
    }

}
