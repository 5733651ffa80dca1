/*
 * Repository exception that also records the name and namespace of the property it concerns.
 */
package com.quarelia.repositoryaccess;

public final class InnerExtraException extends QuareliaRepositoryException {
	private String propName;
	private String nameSpace;

	InnerExtraException(int code, String msg, String pName, String ns){
		super(code, msg);
		this.propName = pName;
		this.nameSpace = ns;
	}

	public String getPropName(){
		return this.propName;
	}

	String getNamespace(){
		return nameSpace;
	}
}
