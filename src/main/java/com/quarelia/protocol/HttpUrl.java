package com.quarelia.protocol;

/**
 * <b>HttpUrl</b>
 * 
 * Represents an URL specified in HTTP requests.
 * 
 */
public class HttpUrl {

	private String uriString;
	/**
	 * Query string without the leading '?'; null or empty means the URL has no query.
	 */
	private String param;
	
	/**
	 * Constructs the HttpUrl with the specified uri.
	 * @param uriString the uri of the URL.
	 */
	public HttpUrl( String uriString )
	{
		this.uriString = uriString;
		param = null;
	}

	/**
	 * Constructs the HttpUrl with the specified uri and the query parameters.
	 * @param uriString the uri of the URL.
	 * @param param the query parameters of the URL.
	 */
	public HttpUrl( String uriString, String param )
	{
		this.uriString = uriString;
		this.param = param;
	}

	/**
	 * Constructs the HttpUrl by appending the specified query parameters to
	 * the existing HttpUrl.
	 * @param uri original HttpUrl.
	 * @param param the query parameters of the URL.
	 */
	public HttpUrl( HttpUrl uri, String param )
	{
		this.uriString = uri.uriString;
		this.param = param;
	}

	/**
	 * Constructs the HttpUrl by copying from the existing HttpUrl.
	 * @param uri original HttpUrl.
	 */
	public HttpUrl( HttpUrl uri )
	{
		this.uriString = uri.uriString;
		this.param = uri.param;
	}

    @Override
    public String toString(){
        if(param != null && param.length()>0){
            // Every path is prefixed with /lf: uri "/repo" with param "a=1" gives "/lf/repo?a=1".
            return "/lf" + uriString + "?" + param;
        } else {
            return "/lf" + uriString;
        }
    } 
}
