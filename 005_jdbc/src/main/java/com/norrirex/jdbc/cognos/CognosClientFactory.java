package com.norrirex.jdbc.cognos;

import com.norrirex.jdbc.IExecutor;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * Makes the pooled clients of {@link CognosClientPool}: each client is the one a new connection
 * with the given settings logs on with, and is closed with that connection.
 */
class CognosClientFactory extends BaseKeyedPooledObjectFactory<CognosConnectionSettings, CognosClient> {
  private static final CognosClientFactory singleton = new CognosClientFactory();

  static CognosClientFactory getIntsance() {
    return singleton;
  }

  private CognosClientFactory() {
  }

  @Override
  public CognosClient create(CognosConnectionSettings settings) throws Exception {
    return new CognosConnection(settings).getCognosClient();
  }

  @Override
  public PooledObject<CognosClient> wrap(CognosClient client) {
    return new DefaultPooledObject<CognosClient>(client);
  }

  @Override
  public void destroyObject(CognosConnectionSettings settings, PooledObject<CognosClient> pooled) throws Exception {
    pooled.getObject().getConnection().close();
  }

  /**
   * A client is valid until it is closed.
   */
  @Override
  public boolean validateObject(CognosConnectionSettings settings, PooledObject<CognosClient> pooled) {
    return !IExecutor.Status.closed.equals(pooled.getObject().getStatus());
  }
}
