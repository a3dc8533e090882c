/*
 * Sends this machine's license details to the server as one XML command over the given connection.
 * getLicenseInformationXML builds the XML from LicenseInfo. sendLicenseInformation wraps that XML
 * in a CDSSXMLCommand, sends it, reads the reply with a little-endian Unicode encoding and logs a
 * warning when the result code is negative. Any Throwable raised along the way is logged as a
 * warning and not rethrown, so callers get no error from this call.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

class WebLicenseManagementHelper {
    
    private static final String CLASSNAME = "com.ralrerix.webapi.WebLicenseManagementHelper";

    static void sendLicenseInformation( Connection connection  ) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASSNAME, "sendLicenseInformation", "ENTRY", connection);
        }
        
        try {
            CDSSMsg response = CDSSMsg.getInstance();
            
            CDSSXMLCommand cmd1 = new CDSSXMLCommand();
            cmd1.OpenCommand();
            cmd1.Node( getLicenseInformationXML() );
            cmd1.CloseCommand();
            
            response.setEncoding("UnicodeLittleUnmarked");
            cmd1.SendandReceive(null, 0,  connection, response, 0 );
            response.MsgBegin();
            int resultcode1 = response.getResultCode();
                        
            if (resultcode1 < 0)
            {
                // On a negative result the next string in the reply becomes the warning text.
                Log.logger.logp(Level.WARNING, CLASSNAME, "sendLicenseInformation", response.UnPackString());
            }
            
        } catch (Throwable e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "sendLicenseInformation", "Error sending license information to the server", e);
        } finally {
            if (Log.logger.isLoggable(Level.FINER)) {
                Log.logger.logp(Level.FINER, CLASSNAME, "sendLicenseInformation", "RETURN");
            }
        }
    }
    
    private static String getLicenseInformationXML() {
        LicenseInfo info = LicenseInfo.getInstance();
        LicenseInfo.ProcessorCount procCount = info.getProcessorCount();
        
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("web_license_info");
        
            // The indentation mirrors the XML nesting: machine_info sits inside web_license_info
            // and holds each element added below it.
            builder.addChild("machine_info");
            
                builder.addChild("address");
                builder.addText(info.getMachineIdentifier());
                builder.closeElement();
                builder.addChild("os_name");
                builder.addText(info.getOSName());
                builder.closeElement();
                builder.addChild("os_version");
                builder.addText(info.getOSVersion());
                builder.closeElement();
                // processor_count carries the count as its text and where that count came from as
                // a source attribute.
                builder.addChild("processor_count").addAttribute("source", procCount.getSource());
                builder.addText(String.valueOf(procCount.getCount()));
                builder.closeElement();
                // jre gets only attributes and is left open; closeAll then closes jre,
                // machine_info and web_license_info together.
                builder.addChild("jre");
                builder.addAttribute("version", info.getJavaVersion());
                builder.addAttribute("vendor", info.getJavaVendor());
        
        builder.closeAll();
        return builder.getBuffer().toString();
    }

}
