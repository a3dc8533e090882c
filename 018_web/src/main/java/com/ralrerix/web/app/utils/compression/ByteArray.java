package com.ralrerix.web.app.utils.compression;

import java.util.Arrays;

/**
 * ByteArray Class is a wrapper around byte[] with value-based
 * equality and hashing, plus helpers for concatenation and
 * dropping the last byte.
 * 
 * ByteArray constructor does not copy the supplied byte array.
 * 
 * 
 */
public class ByteArray {
    final byte[] arr;

    /**
     * The array is shared, not copied, so changing it later changes equality and hash of this
     * object.
     */
    ByteArray(byte[] pArr) { super(); arr = pArr; }

    ByteArray() { super(); arr = new byte[0]; }

    ByteArray(byte b) { super(); arr = new byte[]{ b }; }

    @Override
    public boolean equals(Object o) {
	if(o instanceof ByteArray) {
	    return Arrays.equals(arr, ((ByteArray) o).arr);
	} else return false;
    }

    @Override
    public int hashCode() {
	int result = 0;	
	int arrSize = size();
	for (int i=0;i<arrSize;i++)
	    result = (result << 1) + ((0xFF)& arr[i]);	
	return result;
    }

    public int size() { return arr.length; }

    byte getAt(int i) { return arr[i]; }

    public ByteArray conc(ByteArray other) {
       int j = size ();
       byte[] concarray = new byte[j + other.size() ];
       System.arraycopy (arr, 0, concarray, 0, j);
       other.copyInto (concarray, j);
       return new ByteArray (concarray);
    }
	
	void copyInto (byte[] a, int start) {
		System.arraycopy (arr, 0, a, start, size());
	} //copyInto
    
    public ByteArray conc(byte b) {
        int j = size ();
        byte[] concarray = new byte[j + 1 ];
        System.arraycopy (arr, 0, concarray, 0, j);
        concarray[j] = b;
        return new ByteArray (concarray);
    }

	public byte[]	getBytes() {
		return arr;
	}

	public boolean isEmpty() {
		return size() == 0;
	} //isEmpty

	//of course caller has to ensure not empty
	public byte getLast() {
		return arr[size() - 1 ];
	} //getLast

	public ByteArray dropLast() {
		// An empty array gives size -1 here and throws NegativeArraySizeException.
		byte[] a = new byte[size() - 1 ];
		for (int i = 0; i < a.length; i++) a[i] = arr[i];
		return new ByteArray (a);
	} //dropLast

    @Override
    public String toString() {
	// Uses the platform default charset.
	return new String(arr);
    }
}
