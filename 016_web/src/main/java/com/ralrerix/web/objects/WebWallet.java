package com.ralrerix.web.objects;

import java.util.List;

/**
 * Holds wallet data that is set as one Base64 string but read back as a list of byte arrays.
 */
public interface WebWallet extends WebObjectInfo {

    // set Wallet binary data
    void setWalletBinary(String walletBinary);
    
    // get Wallet binary data
    List<byte[]> getWalletBinary();
}
