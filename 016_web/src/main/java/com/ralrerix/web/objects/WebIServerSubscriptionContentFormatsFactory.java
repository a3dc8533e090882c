/*
 * Builds a fixed lookup table once and answers format queries against it. Each key is a triple of
 * content type, content subtype and delivery type, and it maps to an ordered list of
 * WebIServerSubscriptionContentFormatImpl entries. The constructor runs three groups of create
 * methods, and each method stores a fresh LinkedList under a key made by getKey. No two of them
 * write the same key, so their order does not change the result. getFormat normalizes the subtype
 * before picking one entry by type. getAvailableFormats looks up a whole list by the exact key and
 * returns clones, while two static methods translate format codes to and from the numbering that
 * their names call IServer.
 */
package com.ralrerix.web.objects;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class WebIServerSubscriptionContentFormatsFactory {
    /**
     * Created eagerly when the class is initialized, so the whole table is built before
     * getInstance can return it.
     */
    private static final WebIServerSubscriptionContentFormatsFactory instance = new WebIServerSubscriptionContentFormatsFactory();
    private static final String KEY_SEPARATOR = ":";
    /**
     * Maps a key string from getKey to its list of formats. Only the create methods write to it,
     * during construction; getFormat, getAllFormats and getAvailableFormats only read it. A
     * missing key makes get return null, and each reader checks for that.
     */
    private Map<String, List<WebIServerSubscriptionContentFormatImpl>> formatListMap = new HashMap<String, List<WebIServerSubscriptionContentFormatImpl>>();

    /**
     * The three groups use distinct content types (3, 14081 and 55), so no put in one group
     * replaces a list stored by another.
     */
    WebIServerSubscriptionContentFormatsFactory() {
        this.createReportFormats();
        this.createRWDocumentFormats();
        this.createDocumentFormats();
    }

    /**
     * Every key in this group uses content type 14081 and subtype 14080. The delivery types 1, 2,
     * 16, 4, 64, 128 and 8192 keep the seven keys apart.
     */
    private void createRWDocumentFormats() {
        this.createRWDocumentEmailFormats();
        this.createRWDocumentFileFormats();
        this.createRWDocumentHistoryListFormats();
        this.createRWDocumentPrintFormats();
        this.createRWDocumentCacheFormats();
        this.createRWDocumentMobileFormats();
        this.createRWDocumentFTPFormats();
    }

    private void createRWDocumentPrintFormats() {
        // getDefaultContentSubType(55) returns the same 14080 as for 14081, so this key is
        // "14081:14080:4".
        String key = this.getKey(14081, 4, getDefaultContentSubType(55));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        this.formatListMap.put(key, formats);
    }

    private void createRWDocumentFileFormats() {
        String key = this.getKey(14081, 2, getDefaultContentSubType(55));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Flash", 10, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("MSTR", 20, 2, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    private void createRWDocumentFTPFormats() {
        String key = this.getKey(14081, 8192, getDefaultContentSubType(55));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Flash", 10, 2, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    private void createRWDocumentHistoryListFormats() {
        String key = this.getKey(14081, 16, getDefaultContentSubType(55));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 2, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    private void createRWDocumentEmailFormats() {
        String key = this.getKey(14081, 1, getDefaultContentSubType(55));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Flash", 10, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("MSTR", 20, 2, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    private void createRWDocumentCacheFormats() {
        // getDefaultContentSubType(14081) also yields 14080, so this key, "14081:14080:64", has
        // the same shape as the rest of the group.
        String key = this.getKey(14081, 64, getDefaultContentSubType(14081));
        this.formatListMap.put(key, this.getCacheFormats());
    }

    /**
     * Builds a new list on each call. The list stored under "14081:14080:64" therefore shares no
     * objects with the identical-looking list built separately in createDocumentCacheFormats.
     */
    private List<WebIServerSubscriptionContentFormatImpl> getCacheFormats() {
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Flash", 10, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Presentation", 13, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Interactive XML", 14, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Editable XML", 15, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Phone", 17, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Tablet", 18, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML5", 19, 4, 3, "No"));
        return formats;
    }

    private void createRWDocumentMobileFormats() {
        String key = this.getKey(14081, 128, getDefaultContentSubType(14081));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        this.formatListMap.put(key, formats);
    }

    /**
     * Four keys, all for content type 55 and subtype 14080, with delivery types 1, 2, 16 and 64.
     * Every list except the one for 64 holds a single entry.
     */
    private void createDocumentFormats() {
        this.createDocumentEmailFormats();
        this.createDocumentFileFormats();
        this.createDocumentHistoryListFormats();
        this.createDocumentCacheFormats();
    }

    private void createDocumentFileFormats() {
        String key = this.getKey(55, 2, getDefaultContentSubType(55));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 2, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    private void createDocumentHistoryListFormats() {
        String key = this.getKey(55, 16, getDefaultContentSubType(55));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    private void createDocumentEmailFormats() {
        String key = this.getKey(55, 1, getDefaultContentSubType(55));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    /**
     * This is the longest list for content type 55, at ten entries. It matches getCacheFormats
     * entry for entry but is made of its own new objects.
     */
    private void createDocumentCacheFormats() {
        String key = this.getKey(55, 64, getDefaultContentSubType(55));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Flash", 10, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Presentation", 13, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Interactive XML", 14, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Editable XML", 15, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Phone", 17, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Tablet", 18, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML5", 19, 4, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    /**
     * Six keys for content type 3 with subtype 768. The file and FTP methods add two more keys
     * with subtype 775, giving eight in all.
     */
    private void createReportFormats() {
        this.createReportEmailFormats();
        this.createReportFileFormats();
        this.createReportPrintFormats();
        this.createReportMobileFormats();
        this.createReportCacheFormats();
        this.createReportFTPFormats();
    }

    private void createReportPrintFormats() {
        String key = this.getKey(3, 4, getDefaultContentSubType(3));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        this.formatListMap.put(key, formats);
    }

    private void createReportFileFormats() {
        String key = this.getKey(3, 2, getDefaultContentSubType(3));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Flash", 10, 2, 3, "No"));
        // These two entries are built with 1 as the fourth argument, where most entries use 3; the
        // streaming entry below uses 4.
        formats.add(new WebIServerSubscriptionContentFormatImpl("PlainText", 2, 2, 1, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("CSV", 12, 2, 1, "No"));
        this.formatListMap.put(key, formats);
        // Stores a second key under the same content and delivery type but with the fixed subtype
        // 775, holding a one-entry list. getFormat reaches it only when called with subtype 775,
        // because adjustContentSubType turns every other subtype of content type 3 into 768.
        String streamingKey = this.getKey(3, 2, 775);
        WebIServerSubscriptionContentFormatImpl streamingFormat = new WebIServerSubscriptionContentFormatImpl("Streaming", 9, 2, 4, "No");
        LinkedList<WebIServerSubscriptionContentFormatImpl> streamingFormats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        streamingFormats.add(streamingFormat);
        this.formatListMap.put(streamingKey, streamingFormats);
    }

    private void createReportFTPFormats() {
        String key = this.getKey(3, 8192, getDefaultContentSubType(3));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Flash", 10, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PlainText", 2, 2, 1, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("CSV", 12, 2, 1, "No"));
        this.formatListMap.put(key, formats);
        // Follows the same pattern as the file delivery. The key "3:775:8192" holds its own
        // one-entry list and object, separate from the one stored under "3:775:2".
        String streamingKey = this.getKey(3, 8192, 775);
        WebIServerSubscriptionContentFormatImpl streamingFormat = new WebIServerSubscriptionContentFormatImpl("Streaming", 9, 2, 4, "No");
        LinkedList<WebIServerSubscriptionContentFormatImpl> streamingFormats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        streamingFormats.add(streamingFormat);
        this.formatListMap.put(streamingKey, streamingFormats);
    }

    private void createReportEmailFormats() {
        String key = this.getKey(3, 1, getDefaultContentSubType(3));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 2, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Flash", 10, 2, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PlainText", 2, 2, 1, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("CSV", 12, 2, 1, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("MSTR", 20, 2, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    private void createReportMobileFormats() {
        String key = this.getKey(3, 128, getDefaultContentSubType(3));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    /**
     * Unlike the other lists for content type 3, every entry here is built with 4 as its third
     * argument.
     */
    private void createReportCacheFormats() {
        String key = this.getKey(3, 64, getDefaultContentSubType(3));
        LinkedList<WebIServerSubscriptionContentFormatImpl> formats = new LinkedList<WebIServerSubscriptionContentFormatImpl>();
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML", 4, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Excel", 3, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Flash", 10, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("PDF", 8, 4, 3, "Yes"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Phone", 17, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Tablet", 18, 4, 3, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("Plain Text", 2, 4, 1, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("CSV", 12, 4, 1, "No"));
        formats.add(new WebIServerSubscriptionContentFormatImpl("HTML5", 19, 4, 3, "No"));
        this.formatListMap.put(key, formats);
    }

    // Key layout is contentType:contentSubType:deliveryType
    private String getKey(int contentType, int deliveryType, int contentSubType) {
        // Example: getKey(3, 2, 768) returns "3:768:2", so the delivery type passed second ends up
        // last in the string.
        return contentType + ":" + contentSubType + ":" + deliveryType;
    }

    /**
     * Always returns the same object, taken from the static field.
     */
    static WebIServerSubscriptionContentFormatsFactory getInstance() {
        return instance;
    }

    /**
     * Normalizes the subtype first, so callers for content type 55 or 14081 can pass any subtype
     * and still reach the 14080 lists. Example: getFormat(3, 2, f, 500) turns 500 into 768 and
     * searches the list under "3:768:2", while getFormat(3, 2, f, 775) searches "3:775:2". Returns
     * null when the key or the format type is absent.
     */
    WebSubscriptionContentFormat getFormat(int contentType, int deliveryType, int formatType, int contentSubType) {
        contentSubType = this.adjustContentSubType(contentType, contentSubType);
        WebIServerSubscriptionContentFormatImpl format = this.getFormatFromList(formatType, this.formatListMap.get(this.getKey(contentType, deliveryType, contentSubType)));
        // Only results from a 775 key are cloned. For every other subtype the caller gets the very
        // object held in the map, the same one later lookups and getAllFormats return.
        if (contentSubType == 775 && format != null) {
            format = (WebIServerSubscriptionContentFormatImpl) format.clone();
        }
        return format;
    }

    /**
     * A linear scan that returns the first entry whose getType() equals formatType. A null list,
     * as from a missing key, yields null rather than an exception.
     */
    private WebIServerSubscriptionContentFormatImpl getFormatFromList(int formatType, List<WebIServerSubscriptionContentFormatImpl> formatList) {
        if (formatList == null) {
            return null;
        }
        for (WebIServerSubscriptionContentFormatImpl format : formatList) {
            if (format.getType() != formatType) continue;
            return format;
        }
        return null;
    }

    /**
     * For content type 3, a subtype of 775 is kept and every other subtype becomes 768; types 55
     * and 14081 always become 14080. Any other type keeps its subtype, but no key exists for it,
     * so getFormat then returns null.
     */
    private int adjustContentSubType(int contentType, int contentSubType) {
        int n = contentType;
        if (n == 3) {
            return contentSubType != 775 ? 768 : contentSubType;
        }
        if (n == 55 || n == 14081) {
            return 14080;
        }
        return contentSubType;
    }

    /**
     * Walks every stored list and adds each entry not already in the result, as
     * SimpleListImpl.contains judges it. The entries are the map's own objects, not clones. Their
     * order follows HashMap iteration over the values, which is not tied to the order of the puts.
     */
    SimpleList getAllFormats() {
        SimpleListImpl result = new SimpleListImpl();
        Collection<List<WebIServerSubscriptionContentFormatImpl>> formatsSet = this.formatListMap.values();
        for (List<WebIServerSubscriptionContentFormatImpl> list : formatsSet) {
            for (WebIServerSubscriptionContentFormatImpl format : list) {
                if (result.contains(format)) continue;
                result.add(format);
            }
        }
        return result;
    }

    /**
     * Returns -1 for any code not listed, such as 0, 6, 12, 13 or 17. Example: 2 maps to 8, and 18
     * maps to 20.
     */
    static int mapFromIServerFormat(int iServerFormat) {
        switch (iServerFormat) {
            case 4: {
                return 4;
            }
            case 2: {
                return 8;
            }
            case 5: {
                return 2;
            }
            case 7: {
                return 10;
            }
            case 16: {
                return 19;
            }
            case 1: {
                return 3;
            }
            case 3: {
                return 12;
            }
            case 15: {
                return 18;
            }
            case 14: {
                return 17;
            }
            case 11: {
                return 16;
            }
            case 10: {
                return 15;
            }
            case 9: {
                return 14;
            }
            case 8: {
                return 13;
            }
            case 18: {
                return 20;
            }
        }
        return -1;
    }

    /**
     * Not a strict inverse of mapFromIServerFormat: 10 and 11 both give 7, and 9 and 12 both give
     * 3. mapFromIServerFormat sends 7 back to 10 and 3 back to 12, so 11 comes back as 10 and 9 as
     * 12. Codes not listed give -1.
     */
    static int mapToIServerFormat(int formatType) {
        switch (formatType) {
            case 4: {
                return 4;
            }
            case 8: {
                return 2;
            }
            case 13: {
                return 8;
            }
            case 14: {
                return 9;
            }
            case 15: {
                return 10;
            }
            case 16: {
                return 11;
            }
            case 17: {
                return 14;
            }
            case 18: {
                return 15;
            }
            case 19: {
                return 16;
            }
            case 10: 
            case 11: {
                return 7;
            }
            case 20: {
                return 18;
            }
            case 2: {
                return 5;
            }
            case 9: 
            case 12: {
                return 3;
            }
            case 3: {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Accepts only 3, 55 and 14081; any other value throws IllegalArgumentException. The
     * constructor passes only these three, so building the table never throws here.
     */
    static int getDefaultContentSubType(int contentType) {
        switch (contentType) {
            case 3: {
                return 768;
            }
            case 14081: 
            case 55: {
                return 14080;
            }
        }
        throw new IllegalArgumentException("Wrong content type");
    }

    /**
     * Fills in the default subtype, so for a content type other than 3, 55 or 14081 this overload
     * throws the unchecked IllegalArgumentException rather than WebObjectsException. Example: (3,
     * 2) looks up "3:768:2" and never reaches the streaming list under subtype 775.
     */
    SimpleList getAvailableFormats(int contentType, int deliveryType) throws WebObjectsException {
        return this.getAvailableFormats(contentType, deliveryType, WebIServerSubscriptionContentFormatsFactory.getDefaultContentSubType(contentType));
    }

    /**
     * Unlike getFormat, the subtype is not adjusted, so it must match a stored value exactly: 768
     * or 775 for type 3, or 14080 for 55 and 14081. Anything else gives an empty list, never null.
     */
    SimpleList getAvailableFormats(int contentType, int deliveryType, int contentSubType) throws WebObjectsException {
        SimpleListImpl result = new SimpleListImpl();
        List<WebIServerSubscriptionContentFormatImpl> allList = this.formatListMap.get(this.getKey(contentType, deliveryType, contentSubType));
        if (allList != null) {
            for (WebIServerSubscriptionContentFormatImpl format : allList) {
                // Each entry is cloned, so the returned list holds clone() results rather than the
                // objects kept in the map.
                result.add((WebIServerSubscriptionContentFormatImpl) format.clone());
            }
        }
        return result;
    }
}
