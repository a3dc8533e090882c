/*
 * Logs the message of any exception raised for a request, then rethrows that same exception
 * unchanged, so handle never returns a value.
 */
package com.pelvirex.collector.plugin.ralrerix.handler;

import org.codegist.crest.handler.ErrorHandler;
import org.codegist.crest.io.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RalreRixErrorHandler implements ErrorHandler {

  private static Logger logger = LoggerFactory.getLogger(RalreRixErrorHandler.class);

  @Override
  public <T> T handle(Request request, Exception e) throws Exception {
    logger.error(e.getMessage());
    throw e;
  }
}
