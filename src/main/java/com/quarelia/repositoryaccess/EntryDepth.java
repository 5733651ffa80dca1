/*
 * Depth levels 0, 1 and infinite, each tied to an integer code (-1 for infinite), with conversion
 * both ways and a text form.
 */
package com.quarelia.repositoryaccess;

public enum EntryDepth {
	ZERO(0),
	ONE(1),
	INFINITE(-1);
	
	private int value;
	
	private EntryDepth(int v) {
		this.value = v;
	}
	
	public int getValue() {
		return this.value;
	}
	
	public boolean equals(EntryDepth other) {
		if (other == null) 
			return false;
		
		return other.value == this.value;
	}
	
	@Override
	public String toString() {
		return this.equals(EntryDepth.ONE)
			    ? "1" : this.equals(EntryDepth.ZERO)
			    		? "0" : "infinite";
	}

	/**
	 * Unmatched codes, such as 2, yield null.
	 */
	public static EntryDepth fromInt(int v) { 
		for (EntryDepth ed : EntryDepth.values()) {
			if (ed.value == v)
				return ed;
		}
		return null;
	}
}
