package com.ralrerix.web.objects.admin.serverconfig;

public interface ServerVersionInfo {

    /**
     * Get the file version. 
     *  
     * @return  the file version
     */
    public String getFileVersion();

    /**
     * Get the file description. 
     *  
     * @return  the description of the file
     */
    public String getFileDescription();

    /**
     * Get the name of the company that produced this service.
     * 
     * @return  name of the company 
     */
    public String getCompanyName();

    /**
     * Get the original (canonical) name of this executable.
     * 
     * @return  original file name of the service
     */
    public String getOriginalFilename();

    /**
     * Get the product name.
     *  
     * @return  product name
     */
    public String getProductName();

    /**
     * Get the product version.
     * 
     * @return  product version
     */
    public String getProductVersion();

    /**
     * Get the copyright information for the server.
     * 
     * @return  string containing copyright info 
     */
    public String getLegalCopyright();

    /**
     * Get the legal trademarks.
     * 
     * @return  list of trademarks
     */
    public String getLegalTrademarks();

    /**
     * Get the machine that the source was built on.
     * 
     * @return the name of the machine on which the source code was built
     */
    public String getBuildMachineName();
}
