/*
 * Declares a deprecated GuiElement contract for a subscription widget that holds its settings as
 * bean-style properties and writes parts of its markup to a MarkupOutput. Most settings come as a
 * value property paired with a String property of the same stem ending in Arg, such as subject
 * with subjectArg or format with formatArg. Some groups expose only part of this pattern: the
 * include-link, send-to-inbox and include-data groups have a boolean query but no getters, and the
 * allow-change and unsubscribe settings have only Arg setters. The render methods each take the
 * target output plus one command string per field they draw.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;

@Deprecated
public interface DefaultSubscriptionWidget extends GuiElement
{

      /**
       * Takes the current address (id, type, value) and device (id, name) with the SimpleList of
       * available devices and a SimpleList of indents, plus two separate command strings, one for
       * devices and one for addresses.
       */
      void renderAddressList(MarkupOutput out, SimpleList indents, String addressId, String addressType,
            String addressValue, String deviceId, String deviceName, SimpleList availableDevices, String availableDevicesWebCommand,
            String availableAddressesWebCommand);

      void renderSubjectField(MarkupOutput out, String subject, String subjectWebCommand);

      void renderCustomMessageField(MarkupOutput out, String customMessage, String customMessageWebCommand);

      /**
       * Devices and addresses are held as SimpleList values, unlike the single address and device
       * ids, which are Strings.
       */
      void setDevices(SimpleList value);

      SimpleList getDevices();

      void setAddresses(SimpleList value);

      SimpleList getAddresses();

      /**
       * Deprecated on its own, in addition to the deprecation of the whole interface.
       */
      @Deprecated
      void setAddressId(String value);

      @Deprecated
      String getAddressId();

      void setNewAddressValue(String value);

      String getNewAddressValue();

      void setDeviceId(String value);

      String getDeviceId();

      void setSubject(String value);

      String getSubject();

      void setCustomMessage(String value);

      String getCustomMessage();

      void setIsCustomMessageAvailable(boolean value);

      boolean getIsCustomMessageAvailable();

      void setAddressArg(String value);

      String getAddressArg();

      void setAddressTypeArg(String value);

      String getAddressTypeArg();

      void setNewAddressArg(String value);

      String getNewAddressArg();

      void setDeviceArg(String value);

      String getDeviceArg();

      void setSubjectArg(String value);

      String getSubjectArg();

      void setCustomMessageArg(String value);

      String getCustomMessageArg();

      void setOpenAddressesEvent(WebEvent value);

      WebEvent getOpenAddressesEvent();

      /**
       * The name is spelled setInitialiIndent here and in its getter, so implementations and
       * callers must use that exact spelling.
       */
      void setInitialiIndent(int value);

      int getInitialiIndent();

      void setSubscriptionObjectType(int value);

      int getSubscriptionObjectType();

      void setSubscriptionObjectViewType(int value);

      int getSubscriptionObjectViewType();

      /**
       * The available formats are a SimpleList, while the chosen format is a single
       * WebSubscriptionContentFormat.
       */
      void setAvailableFormats(SimpleList value);

      SimpleList getAvailableFormats();

      void setCurrentFormat(WebSubscriptionContentFormat value);

      WebSubscriptionContentFormat getCurrentFormat();

      void setCompressed(boolean value);

      boolean getCompressed();

      void setFormatArg(String value);

      String getFormatArg();

      void setCompressedArg(String value);

      String getCompressedArg();

      void setImageBasePath(String value);

      String getImageBasePath();

      void setIsCreateEmailAvailable(boolean value);

      boolean getIsCreateEmailAvailable();

      void setIsRWD(boolean value);

      boolean getIsRWD();

      void renderObjectName(MarkupOutput out, String objectNameWebCommand);

      void setObjectName(String value);

      String getObjectName();

      void setIsExpandPageByAvailable(boolean value);

      boolean getIsExpandPageByAvailable();

      void setExpandPageByArg(String value);

      String getExpandPageByArg();

      void setExpandPageBy(int value);

      int getExpandPageBy();

      void setExpandUseSeparateSheetsArg(String value);

      String getExpandUseSeparateSheetsArg();

      void setExpandUseSeparateSheets(int value);

      int getExpandUseSeparateSheets();

      String getLocationID();

      void setLocationID(String value);

      void setLocationArg(String value);

      String getLocationArg();

      void setAvailableLocations(SimpleList value);

      SimpleList getAvailableLocations();

      void setFileName(String fileName);

      void setFileNameArg(String fileNameArg);

      String getFileNameArg();

      String getFileName();

      void setCompressedFileName(String compressedFileName);

      String getCompressedFileName();

      void setCompressedFileNameArg(String compressedFileNameArg);

      String getCompressedFileNameArg();

      /**
       * The only setter here with no parameter.
       */
      void setIServerAsNCSSource();

      void setIncludeLink(boolean value);

      void setIncludeLinkArg(String value);

      /**
       * Include-link settings expose only this boolean query back, not the value or the Arg that
       * were set.
       */
      boolean isIncludeLinkSet();

      void setSendToInbox(boolean value);

      void setSendToInboxArg(String value);

      boolean isSendToInboxSet();

      void setIncludeData(boolean value);

      void setIncludeDataArg(String value);

      boolean isIncludeDataSet();

      /**
       * The zip password has a getter for its value but none for its Arg.
       */
      void setZipPassword(String value);

      void setZipPasswordArg(String value);

      String getZipPassword();

      void setExpirationDate(String value);

      void setExpirationDateArg(String value);

      String getExpirationDate();

      void setProtectZipFile(boolean value);

      void setProtectZipFileArg(String value);

      boolean isProtectZipFile();

      /**
       * These three Arg setters have no matching value setter or getter here.
       */
      void setAllowChangeDeliverySettingsArg(String value);

      void setAllowChangePersonalizationArg(String value);

      void setAllowUnsubscribeArg(String value);

      /**
       * The changeable mask is an int with its own getter and setter, separate from the three
       * allow Args above.
       */
      int getChangeableMask();

      void setChangeableMask(int changeableMask);

      /**
       * Event and flag for the contacts browser are write-only through this interface.
       */
      void setOpenContactsBrowserEvent(WebEvent value);

      void setOpenContactsBrowser(boolean value);

}
