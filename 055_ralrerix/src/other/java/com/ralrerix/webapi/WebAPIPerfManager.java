package com.ralrerix.webapi;

import com.ralrerix.utils.log.MSTRLog;

// The WebAPIPerfManager class is used for gathering information for 
// for performance loggins as soon as a method enters and then 
// spits the information out to the performance log at the end of a methods
// execution.  This class is intended to gather the following information:
// - task traversal name
// - delta in milliseconds between entering and exiting finish method (approx)
// - total bytes sent to the server 
// - total bytes recvd from the server

class WebAPIPerfManager
{
	private boolean enabled;
	private String componentInfo;
	private long startTime;
	/**
	 * Only the last addXmitInfo values are kept; calls replace them rather than add to them.
	 */
	private int sentBytes;
	private int recvBytes;
	
	WebAPIPerfManager()
	{
		this.reset();
		this.enabled = false;
	}
	
	private void reset()
	{
		this.componentInfo = "";
		this.startTime = 0l;
		this.sentBytes = 0;
		this.recvBytes = 0;
	}
	
	void refreshEnabledStatus()
	{
		int perfStatus = MSTRLog.getPerformanceLogStatus();
		// Only bit 0 of the log status turns timing on.
		this.enabled = ( ( perfStatus & 1 ) == 1 );
	}
	
	void init( String componentInfo )
	{
		// The status is re-checked on each init, so a logging change takes effect on the next
		// request.
		this.refreshEnabledStatus();
		
		if( this.enabled )
		{
			this.reset();
			this.componentInfo = componentInfo;
			// If logging was off at init, startTime stays 0 and every later call in the request
			// does nothing.
			this.startTime = System.currentTimeMillis();
		}
	}
	
	void addXmitInfo( int sent, int recvd )
	{
		if( this.enabled )
		{
			this.sentBytes = sent;
			this.recvBytes = recvd;
		}
	}
	
	void finish()
	{
		if( this.enabled )
		{
			long duration = System.currentTimeMillis() - this.startTime;
			
			// Xmit format is        
			//  [total_time=9456, bytes_sent=6127, bytes_recv=9123.]
			String xmitInfo = "[total_time=" + String.valueOf( duration ) +
			                ", bytes_sent=" + String.valueOf( this.sentBytes ) +
			                ", bytes_recv=" + String.valueOf( this.recvBytes ) +
			                ".]";
			
			 int level = 1;
			MSTRLog.logPerformance(level, this.componentInfo, xmitInfo);
			// Clearing enabled makes a second finish call a no-op until init runs again.
			this.enabled = false;
		}
	}
} // end class WebAPIPerfManager
