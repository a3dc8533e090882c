package com.pelvirex.collector.plugin.ralrerix.handler;

import org.codegist.crest.handler.ResponseHandler;
import org.codegist.crest.io.Response;
import org.w3c.dom.Document;

/**
 * Turns task replies into what the RalreRixApi methods return: a Document is parsed from the reply as
 * HttpResponseHandler does, any other type (the export streams) is left to the response itself.
 */
public class RalreRixResponseHandler implements ResponseHandler {

  private HttpResponseHandler responseHandler = new HttpResponseHandler();

  @Override
  public Object handle(Response response) throws Exception {
    if (Document.class.equals(response.getExpectedType())) {
      return responseHandler.parseDocument(response.asStream());
    }

    return response.deserialize();
  }
}
