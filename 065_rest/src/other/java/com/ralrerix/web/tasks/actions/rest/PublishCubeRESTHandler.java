/*
 * Publishes a cube by asking the report server to refresh the given object in the factory's
 * session, passing the per-table actions through. On success it returns null, and either checked
 * exception is printed and rethrown as a HandlerException.
 */
package com.ralrerix.web.tasks.actions.rest;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.actions.HandlerException;
import com.ralrerix.web.objects.dataimport.TableAction;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.List;

public class PublishCubeRESTHandler  {

	public static String process(WebObjectsFactory wof, String objectID, List<TableAction> tableActions) throws HandlerException {
		try {
			// The numeric flags and null arguments are fixed, and the new IntWrapper is never
			// kept, so nothing it receives is read.
			DSSXMLClassFactory.getServerSessionInstance().getReportServer().Refresh(wof.getIServerSession().getSessionID(), objectID, 384, 33685504, null, null, null, null, null, null, -1, new IntWrapper(), tableActions);
			return null;
		} catch (WebObjectsException e) {
			e.printStackTrace();
			throw new HandlerException(e);
		} catch (MSTRWebAPIException e) {
			e.printStackTrace();
			throw new HandlerException(e);
		}		
	}
}
