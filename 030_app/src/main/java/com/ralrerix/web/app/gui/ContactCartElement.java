/*
 * Represents one entry in a contacts cart: an address, location, contact or recipient kind,
 * identified by a key and one of nine type codes. Factory methods build entries from subscription
 * objects. For contacts, the mapFromContactType and mapToContactType pair converts between the
 * contact-type flag values (1, 2, 4, 8, 16, 32, 16777216) and this class's codes 3 to 9. The value
 * string joins type and key, and equality and hashing depend only on the key.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionContact;
import com.ralrerix.web.objects.WebSubscriptionLocation;

public class ContactCartElement
  implements CartElement
{
  public static final int TYPE_ADDRESS = 1;
  public static final int TYPE_LOCATION = 2;
  public static final int TYPE_CONTACT = 3;
  public static final int TYPE_CONTACT_COLLECTION = 4;
  public static final int TYPE_MSTR_USER = 5;
  public static final int TYPE_MSTR_USER_GROUP = 6;
  public static final int TYPE_LDAP_USER = 7;
  public static final int TYPE_DYNAMIC_RECIPIENT_LIST = 8;
  public static final int TYPE_ALL_CONSUMERS_RECIPIENTS = 9;
  private String _displayName;
  private String _value;
  private boolean _selected;
  private int _type;
  private String _key;
  
  /**
   * With appendUserName set and a non-empty linked user name, the display name becomes, for
   * example, "Team (user1)". Otherwise it is just the contact name.
   */
  public static ContactCartElement newElement(WebSubscriptionContact contact, boolean appendUserName)
  {
    String formattedName = contact.getName();
    if ((appendUserName) && (StringUtils.isNotEmpty(contact.getLinkedUserName()))) {
      formattedName = formattedName + " (" + contact.getLinkedUserName() + ")";
    }
    return new ContactCartElement(formattedName, mapFromContactType(contact.getContactType()), contact.getID());
  }
  
  public static ContactCartElement newElement(WebSubscriptionContact contact)
  {
    return new ContactCartElement(contact.getName(), mapFromContactType(contact.getContactType()), contact.getID());
  }
  
  /**
   * Only the seven listed flag values map, each to one type code from 3 to 9. Any other value,
   * including combined flags such as 3, throws IllegalArgumentException.
   */
  private static int mapFromContactType(int type)
  {
    switch (type)
    {
    case 1: 
      return 3;
    case 2: 
      return 4;
    case 4: 
      return 5;
    case 8: 
      return 6;
    case 16: 
      return 7;
    case 32: 
      return 8;
    case 16777216: 
      return 9;
    }
    throw new IllegalArgumentException("Unknown contact type");
  }
  
  public static ContactCartElement newElement(WebSubscriptionAddress address)
  {
    return new ContactCartElement(address.getName(), 1, address.getID());
  }
  
  public static ContactCartElement newElement(WebSubscriptionLocation location)
  {
    return new ContactCartElement(location.getDisplayName(), 2, location.getStringKey());
  }
  
  public static ContactCartElement newElement(String name, int contactType, String key)
  {
    return new ContactCartElement(name, contactType, key);
  }
  
  /**
   * The value joins the type code and key with "|~", for example type 3 and key "ABC" give
   * "3|~ABC". _selected starts false.
   */
  private ContactCartElement(String name, int contactType, String key)
  {
    this._displayName = name;
    this._type = contactType;
    this._key = key;
    this._value = (contactType + "|~" + key);
  }
  
  public String getDisplayName()
  {
    return this._displayName;
  }
  
  public String getValue()
  {
    return this._value;
  }
  
  public boolean isSelected()
  {
    return this._selected;
  }
  
  public void setSelected(boolean selected)
  {
    this._selected = selected;
  }
  
  public String getKey()
  {
    return this._key;
  }
  
  public int getType()
  {
    return this._type;
  }
  
  /**
   * Only the keys are compared, so two elements with the same key but different types or names are
   * equal. Two null keys also count as equal.
   */
  public boolean equals(Object o)
  {
    boolean equal = false;
    if ((o instanceof ContactCartElement)) {
      String otherKey = ((ContactCartElement)o).getKey();
      equal = getKey() == null ? otherKey == null : getKey().equals(otherKey);
    }
    return equal;
  }
  
  /**
   * Folds the low 4 bits of up to the first 8 key characters. For key "AB": 'A' is 0x41, giving 1;
   * shifting gives 16, and adding 'B' (0x42, which gives 2) yields 18. Equal keys always give
   * equal hashes, which matches equals. A null key hashes to 7.
   */
  public int hashCode()
  {
    int hash = 0;
    String key = getKey();
    if (key == null)
    {
      hash = 7;
    }
    else
    {
      int to = Math.min(key.length(), 8);
      for (int i = 0; i < to; i++) {
        hash <<= 4;
        hash += (key.charAt(i) & 0xF);
      }
    }
    return hash;
  }
  
  /**
   * This is the inverse of mapFromContactType, turning codes 3 to 9 back into contact flag values.
   * Codes 1 and 2 (address and location) and any other code throw IllegalArgumentException.
   */
  public static int mapToContactType(int type)
  {
    switch (type)
    {
    case 3: 
      return 1;
    case 4: 
      return 2;
    case 5: 
      return 4;
    case 6: 
      return 8;
    case 7: 
      return 16;
    case 8: 
      return 32;
    case 9: 
      return 16777216;
    }
    throw new IllegalArgumentException("Unknown contact type");
  }
}
