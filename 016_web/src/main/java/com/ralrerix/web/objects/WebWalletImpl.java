/*
 * Stores wallet data decoded from a Base64 string into a list of byte arrays, which the getter
 * hands back as held.
 */
package com.ralrerix.web.objects;

import java.util.List;

public class WebWalletImpl extends WebObjectInfoImpl implements WebWallet {

    private List<byte[]> walletBinary =null;
    
    /* package */ WebWalletImpl (WebObjectsFactory objFactory)
    {
        super(objFactory, 61);
    }

    @Override
    public void setWalletBinary(String walletBinary) throws IllegalArgumentException
    {
        this.walletBinary = WebWalletUtil.decodeWalletBinaryInBase64(walletBinary);
    }

    @Override
    public List<byte[]> getWalletBinary()
    {
        // Null until setWalletBinary has been called.
        return walletBinary;
    }
}
