/*
 * Holds a file name with a core flag; equality, hashing, ordering and toString use only the name,
 * so two entries with the same name but different core flags are equal and sort together.
 */
package com.ralrerix.web.mkit;

public class MkitFileName implements Comparable<MkitFileName> {
	private String name;
	private boolean core;
	
	public MkitFileName(String name, boolean core) {
		this.name = name;
		this.core = core;
	}
	
	public MkitFileName(String name) {
		this(name, false);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCore() {
		return core;
	}



	public void setCore(boolean core) {
		this.core = core;
	}



	/**
	 * Compares names only; a null name throws here, in hashCode and in compareTo.
	 */
	public boolean equals(Object o) {  
		if(o instanceof MkitFileName){
			return this.name.equals(((MkitFileName)o).getName());  
		}
		return false;  
	} 
	
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(MkitFileName other) {
		return this.name.compareTo(other.getName());
	}

	public int hashCode() {
		return name.hashCode();
	}
}
