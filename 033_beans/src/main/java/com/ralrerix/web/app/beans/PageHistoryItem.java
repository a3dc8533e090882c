package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.AbstractPersistable;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;

import java.util.Objects;

/**
 * Holds a page title and key for a history item.
 */
public class PageHistoryItem extends AbstractPersistable {
	private String _name, _state, _title, _titleID, _key;

	private int _type = 0;

	private String _targetBeanID;

	private String _targetMessageID;

	/**
	 * Constructor for PageHistoryItem.
	 */
	public PageHistoryItem() {
	}

	/**
	 * Constructor for PageHistoryItem.
	 */
	public PageHistoryItem(String name, String state, String title, String titleID, String key) {
		_name = name;
		_state = state;
		_title = title;
		_titleID = titleID;
		_key = key;
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name The name to set
	 */
	public void setName(String name) {
		_name = name;
	}

	/**
	 * Returns the state.
	 * 
	 * @return String
	 */
	public String getState() {
		return _state;
	}

	/**
	 * Sets the state.
	 * 
	 * @param state The state to set
	 */
	public void setState(String state) {
		_state = state;
	}

	/**
	 * Returns the title.
	 * 
	 * @return String
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * Sets the title.
	 * 
	 * @param title The title to set
	 */
	public void setTitle(String title) {
		_title = title;
	}

	/**
	 * Returns the titleID.
	 * 
	 * @return String
	 */
	public String getTitleID() {
		return _titleID;
	}

	/**
	 * Sets the titleID.
	 * 
	 * @param titleID The titleID to set
	 */
	public void setTitleID(String titleID) {
		_titleID = titleID;
	}

	/**
	 * Returns the key.
	 * 
	 * @return String
	 */
	public String getKey() {
		return _key;
	}

	/**
	 * Sets the key.
	 * 
	 * @param key The key to set
	 */
	public void setKey(String key) {
		_key = key;
	}

	/**
	 * Returns the type of this history item.
	 */
	public int getType() {
		return _type;
	}

	/**
	 * Sets the type of this history item.
	 */
	public void setType(int type) {
		_type = type;
	}

	/**
	 * Returns true for the item types 1, 2 and 3.
	 */
	public boolean isSkipType() {
		return _type == 3 || _type == 1 || _type == 2;
	}

	public String getTargetBeanID() {
		return _targetBeanID;
	}

	public void setTargetBeanID(String targetBeanID) {
		_targetBeanID = targetBeanID;
	}

	public String getTargetMessageID() {
		return _targetMessageID;
	}

	public void setTargetMessageID(String targetMessageID) {
		_targetMessageID = targetMessageID;
	}

	/**
	 * Writes the fields to the serializer when one is given, otherwise reads them
	 * from the tokenizer in the same order.
	 */
	protected void doFlatState(FlatStateSerializer serializer, int flags, FlatStateTokenizer tokenizer) {
		// Both branches must use the same field order and types, because the tokenizer reads back
		// exactly what the serializer wrote. A field added in one branch must be added at the same
		// position in the other.
		if (serializer != null) {
			serializer.addStr(_name);
			serializer.addStr(_state);
			serializer.addStr(_title);
			serializer.addStr(_titleID);
			serializer.addStr(_key);
			serializer.addInt(_type);
			serializer.addStr(_targetBeanID);
			serializer.addStr(_targetMessageID);
		} else {
			_name = tokenizer.nextStr();
			_state = tokenizer.nextStr();
			_title = tokenizer.nextStr();
			_titleID = tokenizer.nextStr();
			_key = tokenizer.nextStr();
			// The type is the only int in the sequence; it sits between the key and the target
			// bean ID on both sides.
			_type = tokenizer.nextInt();
			_targetBeanID = tokenizer.nextStr();
			_targetMessageID = tokenizer.nextStr();
		}
	}

	/**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PageHistoryItem) {
			PageHistoryItem pageItem = (PageHistoryItem)obj;
			// Compares all eight fields, the same set hashCode mixes, so equal items always get
			// equal hashes.
			return StringUtils.isEqual(_key, pageItem.getKey()) && StringUtils.isEqual(_name, pageItem.getName())
				&& StringUtils.isEqual(_state, pageItem.getState()) && StringUtils.isEqual(_title, pageItem.getTitle())
				&& StringUtils.isEqual(_titleID, pageItem.getTitleID()) && _type == pageItem.getType()
				&& StringUtils.isEqual(_targetBeanID, pageItem.getTargetBeanID())
				&& StringUtils.isEqual(_targetMessageID, pageItem.getTargetMessageID());
		}
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Combines the field hashes with XOR, with null fields adding 0. Two fields with equal
		// hashes cancel out; for example, a name and a key that are both "a" together add nothing.
		int hashCode = 0;
		hashCode = hashCode ^ Objects.hashCode(_name);
		hashCode = hashCode ^ Objects.hashCode(_key);
		hashCode = hashCode ^ Objects.hashCode(_state);
		hashCode = hashCode ^ Objects.hashCode(_title);
		hashCode = hashCode ^ Objects.hashCode(_titleID);
		// The type is hashed through its decimal string: type 3 contributes "3".hashCode(), which
		// is 51.
		hashCode = hashCode ^ String.valueOf(_type).hashCode();
		hashCode = hashCode ^ Objects.hashCode(_targetBeanID);
		hashCode = hashCode ^ Objects.hashCode(_targetMessageID);

		return hashCode;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// Builds a new instance instead of calling super.clone(), and copies every field that
		// equals compares, so a clone equals its source.
		PageHistoryItem pageHistoryItem = new PageHistoryItem();
		pageHistoryItem._name = this._name;
		pageHistoryItem._state = this._state;
		pageHistoryItem._title = this._title;
		pageHistoryItem._titleID = this._titleID;
		pageHistoryItem._key = this._key;
		pageHistoryItem._type = this._type;
		pageHistoryItem._targetBeanID = this._targetBeanID;
		pageHistoryItem._targetMessageID = this._targetMessageID;

		return pageHistoryItem;
	}
}
