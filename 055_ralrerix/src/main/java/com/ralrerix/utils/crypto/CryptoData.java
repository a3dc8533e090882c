package com.ralrerix.utils.crypto;

/**
 * The CryptoData class provides an abstract representation of data
 * that can be encrypted or decrypted.
 * The class keeps track of the data internally and provides a number
 * of convenient data access functions.  
 **/

public class CryptoData {

    private byte [] mData;
    private static final int mSignatureSize = 16;
    
    

    //
    // Constructors
    //

    public CryptoData () {
    }

    public CryptoData (byte [] pData) {
	mData = new byte [pData.length];
	System.arraycopy (pData, 0, mData, 0, pData.length);
    }

    public CryptoData (String pData) {
	int lLen = pData.length ();
	mData = new byte [lLen * 2];
	for (int lX = 0; lX < lLen; lX++) {
	    mData[lX*2] = (byte) (pData.charAt(lX) & 0x00ff);
	    mData[lX*2+1] = (byte) (((pData.charAt(lX) & 0xff00) >>> 8) & 0x00ff);
	}
    }

    //
    // The equals operator
    //

    public final boolean equals (CryptoData pObj) {
	if (mData.length == pObj.mData.length) {
	    for (int lX = 0; lX < mData.length; lX++) {
		if (mData[lX] != pObj.mData[lX]) return false;
	    }
	    return true;
	}
	return false;
    }

    //
    // The getAsString operator
    //

    public final String getAsString () {
	int lLen = (mData.length + 1) / 2;
	char [] lCArr = new char [lLen];
	int lX;
	for (lX = 0; lX < lLen; lX++) {
	    char lC0 =  (char) (lX * 2 < mData.length ? mData[lX*2] : 0);
	    char lC1 =  (char) ((lX * 2 + 1 < mData.length ? mData[lX*2+1] : 0) & 0x00ff);
	    lCArr[lX] = (char) ((lC0 & 0x00ff) | (lC1 << 8));
	}
	return new String (lCArr);
    }
    
    //
    // The getData operator
    //

    public final byte [] getData () {
	return mData;
    }

    //
    // The hexDecode method
    // The hexDecode method will check the hex encoded data
    // and set the internal representation accordingly.
    //
    // Note: the hex decode method will return false if the
    // hex encoded data is incorrect.  The internal representation
    // is not changed in such cases.
    //
    // Note: this method implicitely only works for ASCII
    // strings.
    //
    // Refer to hexEncode() for more details regarding the
    // implied structure of the hex encoded data.
    //

    private static final char [] mVersion =
    { '0', '0', '0', '0', '0', '0', '0', '0' };

    public final boolean hexDecode (String pString) {
	if ((pString.length () > mVersion.length + 1)) {
	    int lDataLen = pString.length () - mVersion.length;
	    if ((lDataLen % 2 != 0) ||
		(lDataLen < mSignatureSize * 2 + 2)) return false;
	    int lX;
	    lDataLen /= 2;
	    byte [] lSig = new byte [mSignatureSize];
	    byte [] lData = new byte [lDataLen - mSignatureSize];
	    int lV0 = mVersion.length;
	    for (lX = 0; lX < lDataLen; lX++) {
		char  lC0 = pString.charAt (lV0 + lX*2);
		char  lC1 = pString.charAt (lV0 + lX*2 + 1);
		char  lCS0 = 0;
		char  lCS1 = 0;
		if (lC0 >= '0' && lC0 <= '9') lCS0 = (char) (lC0 - 48);
		else if (lC0 >= 'a' && lC0 <= 'f') lCS0 = (char) (lC0 - 87);
		else return false;
		if (lC1 >= '0' && lC1 <= '9') lCS1 = (char) (lC1 - 48);
		else if (lC1 >= 'a' && lC1 <= 'f') lCS1 = (char) (lC1 - 87);
		else return false;
		char lCC = (char) (lCS0 | (lCS1 << 4));
		if (lX >= mSignatureSize) {
		    lData[lX - mSignatureSize] = (byte) lCC;
		} else lSig[lX] = (byte) lCC;
	    }
	    CryptoData lSigData = new CryptoData (lSig);
	    CryptoData lDataData = new CryptoData (lData);
	    CryptoData lDigest = CryptoHash.ripemd160 (lDataData,
						       mSignatureSize);
	    if (lDigest.equals (lSigData)) {
		mData = lData;
		return true;
	    }
	    return false;
	}
	return false;
    }

    //
    // The hexEncode method
    // The hexEncode method will produce hex encoded data
    // using the internal representation.
    //
    // The hex encoded data contains an embedded signature
    // as well as an encoded version that can be
    // used to easily change the structure of the data.
    //
    // Format:
    //    signature := ripemd160 (data)
    //
    //    hexencoded := version  signature data
    //          version  := 8 hex digits
    //

    public final String hexEncode () {
	String lHText = null;
	if (mData != null) {
	    int lHA = (mData.length + mSignatureSize) * 2;
	    CryptoData lDigestData = CryptoHash.ripemd160 (this,
						       mSignatureSize);
	    char [] lHArr = new char [lHA];
	    int lA0 = 0;
	    int lA1 = 0;
	    int lX;
	    for (lX = 0; lX < mSignatureSize; lX++) {
		byte lB = lDigestData.getData () [lX];
		lA0 = lB & 0x0F;
		lA1 = (lB & 0xf0) >>> 4;
		lHArr [lX * 2] = mDigits[lA0];
		lHArr [lX * 2 + 1] = mDigits[lA1];
	    }
	    for (lX = 0; lX < mData.length; lX++) {
		byte lB = mData[lX];
		lA0 = lB & 0x0F;
		lA1 = (lB & 0xf0) >>> 4;
		lHArr [lX * 2 + mSignatureSize * 2] = mDigits[lA0];
		lHArr [lX * 2 + mSignatureSize * 2 + 1] = mDigits[lA1];
	    }
	    String lVS0 = new String (mVersion);
	    String lVS = new String (lVS0);
	    String lHS = new String (lHArr);
	    StringBuffer lBuffer = new StringBuffer ();
	    lBuffer.append (lVS).append (lHS);
	    lHText = lBuffer.toString ();
	}
	return lHText;
    }


    private static final char [] mDigits =
    { '0', '1', '2', '3', '4', '5', '6', '7',
      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    
}
