/*
 * Pairs one Transform with the transformable object that owns it, and holds the instance's default
 * flag, key, markup output and cache validity. The public setters do not write the default and key
 * fields themselves: they hand the change to the owner, and the fields change only through
 * setDefaultSpecial and setKeySpecial. When a key mapper is given, markup output and cache
 * validity are stored in maps under mapper.getKey(transform). Otherwise they live in single
 * fields.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.Transform;

import java.util.HashMap;
import java.util.Map;

// When a key mapper is given, markup output and cache validity are kept
// per mapped transform key instead of in the single fields.
class TransformInstanceImpl implements TransformInstance {
	
	/**
	 * The constructors cast the owner, so any Transformable that is not an AbstractTransformable
	 * fails with ClassCastException.
	 */
	private AbstractTransformable _data;
	private Transform _transform;
	private boolean _isDefault;
	private String _key;
	private MarkupOutput _markupOutput;
	private boolean _isCacheValid;
	
	/**
	 * These maps are created only when a mapper is given; every accessor checks _mapper first, so
	 * they are never touched while null.
	 */
	private Map<String, MarkupOutput> _markupOutputs;
	private Map<String, Boolean> _cacheValids;
	
	private static final String CLASSNAME = "com.ralrerix.web.beans.TransformInstanceImpl";
	private TransformKeyMapper _mapper;
 
	TransformInstanceImpl( Transformable trfable, Transform transform, TransformKeyMapper mapper)
	{
		_mapper = mapper;
		_data = (AbstractTransformable)trfable;
		_transform = transform;

		if (_mapper != null) {
			_markupOutputs = new HashMap<String, MarkupOutput>();
			_cacheValids = new HashMap<String, Boolean>();
		}
		
	}

	/**
	 * With no mapper, the single fields are always used.
	 */
	TransformInstanceImpl( Transformable trfable, Transform transform)
	{
		_data = (AbstractTransformable) trfable;
		_transform = transform;
	}

	public boolean isDefault()
	{
		boolean result = false;

		try 
		{
		   if ( Log.logger.isLoggable( Level.FINE ) )
		   {
		   	Log.logger.entering( CLASSNAME, "isDefault" );
		   }
		   result = _isDefault;
		}
		finally 
		{
		   if ( Log.logger.isLoggable( Level.FINE ) )
		   {
		   	Log.logger.exiting( CLASSNAME, "isDefault",
		   		String.valueOf( result ) );
		   }
		}
		return result;
	}

	public void setDefault( boolean isDefault )
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.logp( Level.FINE, CLASSNAME, "setDefault",
				"Property value", new Object[] {
					String.valueOf( isDefault ) } );
		}

		// _isDefault is not changed here; the owner decides, and only setDefaultSpecial writes the
		// field.
		_data.setDefaultTransform( this, isDefault );
	}

	public String getKey() 
	{
		String key = null;
		key = this._key;
		if ( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.logp( Level.FINE, CLASSNAME, "getKey",
					"Property value", key );
		}

		return key;
	}

	public void setKey( String key )
	throws KeyAlreadyExistsException, IllegalArgumentException
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.logp( Level.FINE, CLASSNAME, "setKey",
					"Property value", new Object[] { key } );
		}

		// A null key is logged at SEVERE before it is thrown, so the failure shows even if the
		// caller swallows it.
		if( key == null )
		{
			IllegalArgumentException e = new IllegalArgumentException( "key should not be null" );
			Log.logger.logp( Level.SEVERE, CLASSNAME, "setKey", "EXCEPTION", e );
			throw e;
		}

		// Setting the current key is a no-op; otherwise the owner binds the key and may throw
		// KeyAlreadyExistsException, while _key itself changes only through setKeySpecial.
		if( !key.equals( _key ) )
			_data.bindKeyWithTransform( key, this );
	}

	public Transform getTransform()
	{
		Transform result = null;
		result = this._transform;

		if ( Log.logger.isLoggable( Level.FINE ) )
		{
			Log.logger.logp( Level.FINE, CLASSNAME, "getTransform",
					"Property value", result );
		}

		return result;
	}

	public void setFormalParameter(String aParamName, String aParamValue) throws IllegalArgumentException
	{
		getTransform().getFormalParams().getFormalParameter(aParamName).setValue(aParamValue);
	}

	MarkupOutput getMarkupOutput()
	{
		if (_mapper != null) {
			// The map key is recomputed from the transform on every call, so a mapper that returns
			// a new key sees an empty slot and gets null.
			return _markupOutputs.get(_mapper.getKey(_transform));
		} else {
			return _markupOutput;
		}
	}
	void setMarkupOutput(MarkupOutput markupout)
	{
		if (_mapper != null) {
			_markupOutputs.put(_mapper.getKey(_transform), markupout);
		} else {
			_markupOutput = markupout;
		}
	}
	boolean isCacheValid()
	{
		if (_mapper != null) {
			// A key that was never stored counts as invalid: with a mapper, a new instance reports
			// false until setCacheValid(true) runs for the current key.
			return _cacheValids.containsKey(_mapper.getKey(_transform)) ? _cacheValids.get(_mapper.getKey(_transform)) : false;
		} else {
			return _isCacheValid;
		}
	}
	void setCacheValid(boolean isvalid)
	{
		if (_mapper != null) {
			_cacheValids.put(_mapper.getKey(_transform), isvalid);
		} else {
			_isCacheValid = isvalid;
		}
	}
	
	/**
	 * Writes the key directly, with no null check and no binding through the owner.
	 */
	void setKeySpecial(String key)
	{
		this._key = key;
	}

	void setDefaultSpecial(boolean isDefault)
	{
		this._isDefault = isDefault;
	}
}
