/*
 * Represents one unit placed on a template axis, which is either a metrics unit (tuMetrics set) or
 * an object unit backed by an object info plus a typed template object built from it. Public
 * changers such as setCurrentElement, setAlias, lock, unlock and clear update local fields and
 * also append a matching request to the owner template's delta, reached through the current axis,
 * so the axis must be set before they run. handleTu fills the same fields from a "tu" XML element
 * through nested SAX handlers, and buildBody writes them back in the same tag layout. Hyperlink
 * state is kept by an anonymous data helper, and a changed flag decides whether
 * appendHyperLinksDelta writes anything.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.rw.RWControl;

import org.xml.sax.SAXException;

/* package */
class WebTemplateUnitImpl implements WebTemplateUnit, WebFormatContainerHost, WebHyperLinkContainer {

    //目前所在的轴
    private WebAxisImpl currentAxis;

    //系统工厂类
    private WebObjectsFactory factory;

    //轴对象的度量
    private WebTemplateMetricsImpl tuMetrics;

    //轴元素的对象信息
    private WebObjectInfoImpl tuObjectInfo;

    /**
     * Typed template object built for the object info (attribute, dimension, consolidation or
     * custom group, or parsed from the matching tag); getTarget returns it only when tuMetrics is
     * null, and it stays null for prompt units.
     */
    private Object templateObject;

    //轴上的当前对象
    private WebElement currentElement;

    //轴对象的格式容器
    private WebFormatContainerImpl fmtContainer;

    //轴对象的key
    private int key;

    //轴对象的显示别名
    private String alias;

    //轴对象是否被锁住
    private boolean locked;

    /**
     * Class name passed as the source class to the logger calls below.
     */
    private static final String CLASSNAME =
            "com.ralrerix.web.objects.WebTemplateUnitImpl";

    //当前元素的状态（取值0到3，1-没有选中）
    private int currentElementStatus;

    /**
     * Set only through setControlImpl and returned by getControl; nothing else in this class reads
     * it.
     */
    private RWControlImpl control;

    //数据处理助手（处理超链等相关业务）
    private WebUnitDataHelper unitDataHelper;

    /**
     * Set by onHyperLinksChange or by a parsed "hl_changed" tag; it gates both the "hl_changed"
     * tag in buildBody and appendHyperLinksDelta, and is cleared by discardDeltas or by a saving
     * append.
     */
    private boolean hyperLinksChanged;

    //unit上的limit标志位
    private boolean hasUnitLimit = false;

    /**
     * 轴对象的构造函数
     * @param factory
     * @param theAxis
     */
    WebTemplateUnitImpl(WebObjectsFactory factory, WebAxisImpl theAxis) {
        // No target is set here; setTarget, setOITarget, setMetricsTarget or handleTu must supply
        // one before the type-dependent methods give useful results, and key stays -1 until setKey
        // or a parsed "key" tag replaces it.
        currentAxis = theAxis;
        this.factory = factory;
        tuObjectInfo = null;
        tuMetrics = null;
        currentElement = null;
        fmtContainer = null;
        alias = "";
        locked = false;
        templateObject = null;
        key = -1;
        // 默认值为未选中的当前元素状态
        currentElementStatus = 1;
        //轴对象的数据处理助手（创建对应的WebHyperLinksImpl）
        unitDataHelper = new WebUnitDataHelper() {
            // Passes the enclosing unit, not the anonymous helper, as the owner of the hyperlink
            // collection the helper creates.
            WebHyperLinksImpl createHyperLink() {
                return new WebHyperLinksImpl(WebTemplateUnitImpl.this);
            }
        };
    }

    /**
     * 获得所在轴的ownerTemplate
     * @return
     */
    WebTemplateImpl getOwnerTemplate() {
        // Returns null for a detached unit, but the delta-appending methods dereference the result
        // directly, so they need an axis.
        if (currentAxis == null) {
            return null;
        }
        return (WebTemplateImpl)currentAxis.getOwnerTemplate();
    }

    /**
     * 获得目前所在轴的索引
     * @return
     */
    public int getAxisIndex() {
        // Unlike getOwnerTemplate, this does not guard a null axis and would throw
        // NullPointerException.
        int index = currentAxis.getIndex();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,"getAxisIndex", "Property value", String.valueOf(index));
        }
        return index;
    }

    /**
     * 设置当前所在的轴
     * @param a
     */
    void setCurrentAxis(WebAxisImpl a) {
        currentAxis = a;
    }

    /**
     * 获得目前所在的轴
     * @return
     */
    WebAxisImpl getCurrentAxis() {
        return currentAxis;
    }

    /**
     * 获得轴对象在轴中的位置
     * @return
     */
    public int getPosition() {
        // Delegates to the axis; together with getAxisIndex this locates the unit for getDrillMap.
        int index = currentAxis.positionOf(this);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,"getPosition", "Property value", String.valueOf(index));
        }
        return index;
    }

    /**
     * 返回目前轴对象的key
     * @return
     */
    public int getKey() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,"getKey", "Property value", String.valueOf(key));
        }
        return key;
    }

    void setKey(int num) {
        key = num;
    }

    /**
     * 获得单元类型
     * @return
     */
    public int getUnitType() {
        // Example traces: a metrics unit (no object info, metrics set) gives 3; an object info of
        // type 14 gives 2; type 1 gives 4, 10 gives 6, 12 gives 1 and 47 gives 5; any other type,
        // or neither target set, leaves 0.
        int retvalue = 0;
        // 根据实际的轴对象类型区分其所属的单元类型
        if (tuObjectInfo == null) {  //对象信息为空时，只有metrics对应单元类型3，否则为0
            if (tuMetrics != null) {
                retvalue = 3;
            }
        } else {
            // The object-info branch is taken whenever tuObjectInfo is set, even if tuMetrics is
            // set too.
            switch (tuObjectInfo.getType()) {
                //筛选器类型（自定义组）
                case 1:
                    retvalue = 4;
                    break;
                case 10:
                    retvalue = 6;
                    break;
                //属性类型
                case 12:
                    retvalue = 1;
                    break;
                //维度类型
                case 14:
                    retvalue = 2;
                    break;
                //组合类型
                case 47:
                    retvalue = 5;
                    break;
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,"getUnitType", "Property value",
                    String.valueOf(retvalue));
        }
        return retvalue;
    }

    /**
     * 获得轴元素对象的名称
     * @return
     */
    public String getName() {
        // Stays null when neither target is set; the finally block logs whatever value is
        // returned.
        String name = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getName", "ENTRY");
        }

        try {
            //目前对象的类型是否是metrics（默认用"Metrics"表示）或者传入的对象信息为空（返回null）
            if (tuMetrics == null) {
                if (tuObjectInfo != null) {
                    name = tuObjectInfo.getName();
                }
            } else {
                // Here tuMetrics takes precedence, the reverse of the order used by getUnitType.
                name = "Metrics";
            }
            return name;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getName", "RETURN", name);
            }
        }
    }

    /**
     * 通过传入的元素id设置当前轴对象的当前元素
     * @param elemID
     * @throws UnsupportedOperationException
     * @throws IllegalArgumentException
     */
    public void setCurrentElement(String elemID)
            throws UnsupportedOperationException, IllegalArgumentException {
        // Status is promoted from 1 to 2 before the id is checked, so a null or empty id still
        // leaves status 2 when the exception is thrown.
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME, "setCurrentElement", new Object[]{elemID});
            }
            //当前元素状态为未选中则改为添加状态
            if (currentElementStatus == 1) {
                currentElementStatus = 2;
            }

            if (elemID == null || elemID.length() == 0) {
                IllegalArgumentException e = new IllegalArgumentException("The elementID cannot be null or empty.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "setCurrentElement", "EXCEPTION", e);
                throw e;
            }

            //非metrics的类型通过id构建新的轴元素对象，并将该元素添加到模板的delta中
            if (tuMetrics == null) {
                // Records the id with the status as it is now; for example a unit that was at
                // status 1 records (elemID, 2) because of the promotion above.
                currentElement = new WebElementImpl(factory, elemID);
                getOwnerTemplate().getTemplateDelta().appendPageByToDelta(elemID, currentElementStatus);
            } else { //如果是metrics类型，则找到对应的度量并将其设为当前元素
                // Metrics branch: derives a source id from the element id, looks it up in the
                // object source with type code 4, finds that metric in tuMetrics by its key and
                // makes it current; no delta request is appended on this path.
                currentElement = new WebElementImpl(factory, elemID);
                String objectSourceID = WebElementHelper.getElementSourceID(elemID);
                WebObjectSource objSource = factory.getObjectSource();
                WebObjectInfo objinfo = objSource.getObject(objectSourceID, 4);
                WebTemplateMetricsImpl metricsImpl = (WebTemplateMetricsImpl) tuMetrics;
                WebTemplateMetricImpl metricImpl = (WebTemplateMetricImpl) metricsImpl.getItemByKey(metricsImpl.keyOf(objinfo));
                metricImpl.makeCurrentElement();
            }
        } catch (WebObjectsException e) {
            // Only the message of the lookup failure is carried over; the original exception is
            // not attached as a cause.
            IllegalArgumentException e1 = new IllegalArgumentException(e.getMessage());
            Log.logger.logp(Level.SEVERE, CLASSNAME, "setCurrentElement", "EXCEPTION", e1);
            throw e1;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "setCurrentElement");
            }
        }
    }

    /**
     * 根据元素的id和当前元素的状态设置元素
     * @param elemID
     * @param status
     * @throws UnsupportedOperationException
     * @throws IllegalArgumentException
     */
    public void setCurrentElement(String elemID, int status)
            throws UnsupportedOperationException, IllegalArgumentException {
        //传人的元素id合法性检测
        if (elemID == null || elemID.length() == 0) {
            // This overload throws without logging, unlike the single-argument version.
            throw new IllegalArgumentException("The elementID cannot be null or empty.");
        }

        //状态为未选中时清除当前元素
        if (status == 1) {
            // Status 1 clears only when elemID matches the current element; otherwise nothing
            // changes.
            clearCurrentElement(elemID);
        } else {
            if (status != currentElementStatus) {
                // The new status is range-checked and stored first so that setCurrentElement
                // records it; e.g. status 3 is kept (only 1 is promoted) and the delta gets
                // (elemID, 3).
                setCurrentElementStatusInternally(status);
            }

            setCurrentElement(elemID);
        }
    }

    /**
     * 清除轴元素
     * @param elemID
     */
    void clearCurrentElement(String elemID) {
        // Non-metrics units clear only when the stored element's id equals elemID, and then record
        // status 1 in the delta.
        if (tuMetrics == null) {
            //置当前元素为空，并设置其状态为未选中
            if (currentElement != null && currentElement.getElementID().equals(elemID)) {
                currentElement = null;
                currentElementStatus = 1;
                getOwnerTemplate().getTemplateDelta().appendPageByToDelta(elemID, 1);
            }
        } else {
            //get the sub metric id from element id
            String metricID = elemID.substring(3, 35);
            // Compared against the metric that is current in tuMetrics, so if another metric is
            // current nothing is cleared and no state changes.
            WebTemplateMetricImpl metric = (WebTemplateMetricImpl) ((WebTemplateMetricsImpl) tuMetrics).getCurrentElement();
            if (metric != null && metric.getMetric() != null && metric.getMetric().getID().equals(metricID)) {
                currentElement = null;
                currentElementStatus = 1;
                metric.clearCurrentElement();
            }
        }
    }


    /**
     * 设置当前元素的状态（公有接口方法）
     * @param status
     * @throws IllegalArgumentException
     */
    public void setCurrentElementStatus(int status) throws IllegalArgumentException {
        // Acts only on a real change. With a current element, status 1 goes through
        // clearCurrentElement, which resets status to 1 itself, and any other status is sent to
        // the delta with that element's id; without a current element only the field changes.
        if (status != currentElementStatus) {
            setCurrentElementStatusInternally(status);

            if (currentElement != null) {
                if (status == 1) {
                    clearCurrentElement(currentElement.getElementID());
                } else {
                    getOwnerTemplate().getTemplateDelta().
                            appendPageByToDelta(currentElement.getElementID(), status);
                }
            }
        }
    }

    /**
     * 获得当前元素的状态
     * @return
     */
    public int getCurrentElementStatus() {
        return currentElementStatus;
    }

    /**
     * 设置当前轴对象上元素的状态
     * @param status
     */
    void setCurrentElementStatusInternally(int status)
            throws IllegalArgumentException {
        // Valid range is 0 to 3 inclusive; for example 4 or -1 throws before the field is touched.
        if (status < 0 ||
                status > 3) {
            throw new IllegalArgumentException("Input currrent element status is invalid.");
        }

        // Stored before the metrics are notified, so the notification happens only after the new
        // value is in place.
        currentElementStatus = status;
        // Notify the status change to metrics
        if (tuMetrics != null) {
            ((WebTemplateMetricsImpl) tuMetrics).updateCurrentElement();
        }
    }

    /**
     * 返回当前元素
     * @return
     */
    public WebElement getCurrentElement() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCurrentElement", "Property value", currentElement);
        }
        return currentElement;
    }

    /**
     * 获取template目标信息
     * @return
     */
    public Object getTarget() {
        // For a metrics unit this returns the metrics object; otherwise templateObject, which may
        // be null, e.g. for a prompt unit.
        Object object = null;
        //根据目前所在的轴对象是否是metrics确认返回的目标
        if (tuMetrics == null) {
            object = templateObject;
        } else {
            object = tuMetrics;
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getTarget", "Property value", object);
        }
        return object;
    }

    //获取template目标
    WebObjectInfo getOITarget() {
        // Returns the same field as getOI; equals uses this accessor on the other unit.
        return tuObjectInfo;
    }

    //返回轴对象的对象信息
    public WebObjectInfo getOI() {
        return tuObjectInfo;
    }

    /**
     * Returns the prompt on a prompt-type template unit.
     */
    public WebObjectInfo getPrompt() throws UnsupportedOperationException {
        // Only a unit whose object info has type 10 counts as a prompt unit.
        if (this.tuObjectInfo == null || tuObjectInfo.getType() != 10) {
            throw new UnsupportedOperationException("Cannot get the prompt of a template unit not of prompt type.");
        }
        return tuObjectInfo;
    }

    /**
     * 为轴对象设置特定类型的元素值
     * @param objInfo
     * @throws IllegalArgumentException
     */
    void setOITarget(WebObjectInfo objInfo) throws IllegalArgumentException {
        // The info is stored before the type switch, so it stays replaced even when an unsupported
        // type throws below; a non-WebObjectInfoImpl argument fails this cast.
        tuObjectInfo = (WebObjectInfoImpl)objInfo;
        //根据元素的类型判断应该设置tObject属性类型
        switch (objInfo.getType()) {
            //筛选器类型（只有自定义组子类型可以放在模板上）
            case 1 :
                // Subtype 257 is the only filter subtype that gets a template object, matching the
                // custom-group wording of the message below.
                if (objInfo.getSubType() == 257) {
                    templateObject = new WebTemplateCustomGroupImpl(
                            factory,
                            this,
                            tuObjectInfo);
                } else {
                    // A filter of another subtype is rejected only while the unit sits on an axis;
                    // a detached unit accepts it and keeps its previous templateObject.
                    if (currentAxis != null) {
                        IllegalArgumentException e = new IllegalArgumentException(
                                "Filter passed to objects is not of type custom group, and therefore cannot appear on a template." );
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "setOITarget", "EXCEPTION", e);
                        throw e;
                    }
                }
                break;
            //没有对应的模板对象
            case 10 :
                // Clears any template object left from an earlier target.
                templateObject = null;
                break;
            //属性类型(直接设置为WebTemplateAttribute)
            case 12 :
                templateObject = new WebTemplateAttributeImpl(
                        factory,
                        this,
                        tuObjectInfo);
                break;
            //维度类型（直接设置为WebTemplateDimension）
            case 14 :
                templateObject = new WebTemplateDimensionImpl(
                        factory,
                        this,
                        tuObjectInfo);
                break;
            //组合类型（直接创建一个WebTemplateConsolidation）
            case 47 :
                templateObject = new WebTemplateConsolidationImpl(
                        factory,
                        this,
                        tuObjectInfo);
                break;
            default:
                // Any other type is rejected, though tuObjectInfo has already been replaced.
                IllegalArgumentException e = new IllegalArgumentException("The given object type " + objInfo.getType() + " cannot exist on a template");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "setOITarget", "EXCEPTION", e);
                throw e;
        }
    }

    /**
     * Sets the unit's object info as read from its target's element while the unit is parsed,
     * keeping the target already made for it.
     */
    void setOIInternally(WebObjectInfoImpl objInfo) {
        // Touches neither templateObject nor tuMetrics.
        tuObjectInfo = objInfo;
    }

    /**
     * tuObjectInfo is left as it was, so if one was set earlier getUnitType still reports the
     * object type; the metrics are notified only when a current element exists.
     */
    void setMetricsTarget(WebTemplateMetrics m) {
        tuMetrics = (WebTemplateMetricsImpl)m;
        // Notify the current element to metrics.
        if (currentElement != null) {
            ((WebTemplateMetricsImpl) tuMetrics).updateCurrentElement();
        }
    }

    /**
     * The WebObjectInfo check runs first, so an object implementing both interfaces is treated as
     * an object info.
     */
    void setTarget(Object target) throws IllegalArgumentException{
        if (target instanceof WebObjectInfo) {
            setOITarget((WebObjectInfo) target);
        } else if (target instanceof WebTemplateMetrics) {
            setMetricsTarget((WebTemplateMetrics) target);
        } else {
            IllegalArgumentException e = new IllegalArgumentException("The given object cannot be placed on a template.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "setTarget", "EXCEPTION", e);
            throw e;
        }
    }

    //返回轴元素对象信息的hashcode
    public int hashCode() {
        // Units over equal object infos hash alike; units without one fall back to identity
        // hashing.
        return tuObjectInfo == null ? super.hashCode() : tuObjectInfo.hashCode();
    }

    /**
     * A unit without object info equals any unit whose target is a metrics object; one with object
     * info equals a unit whose info is equal. A null argument throws NullPointerException.
     */
    public boolean equals(WebTemplateUnitImpl wa) {
        if (tuObjectInfo == null) {
            if (WebTemplateMetrics.class.isInstance(wa.getTarget())){
                return true;
            } else {
                return false;
            }
        } else {
            if (tuObjectInfo.equals(wa.getOITarget())){
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean equals(Object obj) {
        // instanceof is false for null, so null compares unequal without reaching the typed
        // overload.
        if(obj instanceof WebTemplateUnitImpl) {
            return equals((WebTemplateUnitImpl)obj);
        } else {
            return false;
        }
    }

    /**
     * 获得轴对象的格式容器接口
     * @return
     */
    public WebFormatContainer getFormatContainer() {
        // Created lazily and reused; the parser may already have created it from a format tag, and
        // clear drops it so the next call builds a new one.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getFormatContainer", "ENTRY");
        }
        try {
            //如果fmtContainer为空，根据工厂类和轴对象主机创建一个fmtContainer对象（作为目前轴对象的格式容器）
            if (fmtContainer == null) {
                fmtContainer = new WebFormatContainerImpl(factory, this);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getFormatContainer", "RETURN", fmtContainer);
            }
        }

        //返回目前轴对应的fmtContainer
        return fmtContainer;
    }

    /**
     * 根据传入的元素id设置轴对象的当前元素
     * @param elemRefDoc 元素id，为空时清除当前元素
     */
    void setActivePageByMetricElem(String elemRefDoc) {
        // Sets state only: no delta request and no metrics notification. An empty id clears the
        // element, while a non-empty one creates an element of type 2 and promotes status 1 to 2,
        // leaving 0 or 3 unchanged.
        if (elemRefDoc == null || elemRefDoc.length() == 0) {
            currentElement = null;
            currentElementStatus = 1;

        } else {
            //创建轴对象的当前元素（元素类型为2），未选中状态时将当前元素的状态改为2
            currentElement = new WebElementImpl(factory, elemRefDoc, 2);
            if (currentElementStatus == 1) {
                currentElementStatus = 2;
            }
        }
    }

    /**
     * 获取单元的别名
     * @return WebTemplateUnitImpl对象的别名
     */
    public String getAlias() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getAlias", "Property value", alias);
        }
        return alias;
    }

    /**
     * 设置目前轴对象的别名
     * @param newAlias 单元新的别名
     */
    public void setAlias(String newAlias) {
        // Null, empty and unchanged values return early. The comparison happens before trimming,
        // so with alias "A" a new value " A " is not equal, is trimmed to "A" and still appends a
        // request.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setAlias", "RETURN", newAlias);
        }

        try {
            //轴对象别名的边缘情况处理
            if (newAlias == null || "".equals(newAlias)) {
                return;
            } else if (newAlias.equals(alias)) {
                return;
            } else {
                if (StringUtils.isNotEmpty(newAlias)) {
                    newAlias = newAlias.trim();
                }
                alias = newAlias;
            }
            //添加调整别名的请求(如果是metricsTemplateUnit，则添加修改度量展示名到delta中；普通的轴对象则添加修改单元展示名到delta中)
            if(getUnitType() == 3) {
                getOwnerTemplate().getTemplateDelta().appendChangeMetricsDisplayNameToDelta(alias);
            } else {
                getOwnerTemplate().getTemplateDelta().appendChangeUnitDisplayNameToDelta(tuObjectInfo.getID(), tuObjectInfo.getType(), alias);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "setAlias", "RETURN");
            }
        }
    }

    /**
     * Sets the field without any delta request; used when the alias comes from parsing or matches
     * the display name.
     */
    void setAliasInternally(String newAlias) {
        alias = newAlias;
    }

    /**
     * A non-empty alias from getWSAlias goes through the display-name check below; otherwise the
     * object's display name is stored directly with no delta request.
     */
    void setAliasWithCheck(WebObjectInfo objInfo) {
        String wsAlias = getOwnerTemplate().getWSAlias(objInfo);

        if (!StringUtils.isEmpty(wsAlias)) {
            setAliasWithCheck(wsAlias);
        } else {
            setAliasInternally(objInfo.getDisplayName());
        }
    }

    /**
     * 设置别名前检查新别名是否与对象的显示名一致
     * @param alias
     */
    void setAliasWithCheck(String alias) {
        //如果对象的显示名和新别名相同则直接设置新别名，否则通过setAlias设置别名
        String oldAlias = getOwnerTemplate().getObjDispName(tuObjectInfo);

        // An alias equal to the object's display name is stored silently; any other value goes
        // through setAlias and may append a delta request.
        if (oldAlias.equals(alias)) {
            setAliasInternally(alias);
        } else {
            setAlias(alias);
        }
    }

    /**
     * 返回目前轴对象是否被锁住
     * @return
     */
    public boolean isLocked() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            CLASSNAME,
                            "isLocked",
                            "Property value",
                            String.valueOf(locked));
        }
        return locked;
    }

    /**
     * Changes only the field; lock and unlock are the ones that also append requests.
     */
    void setLocked(boolean flag) {
        locked = flag;
    }

    /**
     * 锁住当前轴对象（需要先判断轴对象是否被锁住，其次判断目前轴对象的tuumetrics或者tuobjectinfo）
     */
    public void lock() {
        // Repeated calls append nothing once locked. A unit without object info sends a null id
        // and type -1, and the flag is set only after the request was appended.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "lock");
        }
        try {
            //如果目前轴对象已经被锁住，则直接返回
            if (locked) {
                return;
            }
            //如果目前轴对象绑定了tuObjectInfo的话，在templateDelta中添加对应轴对象的锁（指定type）
            if (tuObjectInfo != null) {
                getOwnerTemplate().getTemplateDelta().appendLockUnitToDelta(tuObjectInfo.getID(), tuObjectInfo.getType());
            } else {//如果目前轴对象绑定了tuMetrics的话，添加对应轴对象的锁
                getOwnerTemplate().getTemplateDelta().appendLockUnitToDelta(null, -1);
            }
            setLocked(true);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "lock");
            }
        }
    }

    /**
     * 解锁当前轴对象
     */
    public void unlock() {
        // Mirrors lock: returns early when already unlocked, and otherwise sends the same id and
        // type pair as lock before clearing the flag.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "unlock");
        }
        try {
            if (!locked) {
                return;
            }

            if (tuObjectInfo != null) {
                getOwnerTemplate().getTemplateDelta().appendUnlockUnitToDelta(tuObjectInfo.getID(), tuObjectInfo.getType());
            } else {
                getOwnerTemplate().getTemplateDelta().appendUnlockUnitToDelta(null, -1);
            }
            setLocked(false);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "unlock");
            }
        }
    }

    /**
     * 清理轴上的对象
     */
    public void clear() {
        // Unlike lock there is no early return, so each call appends a clear request. Alias resets
        // to "Metrics" or the object's name; key, status, templateObject and hyperlink state are
        // left untouched.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "clear");
        }
        //如果轴对象绑定了tuObjectInfo信息，添加清理单元的请求
        if (tuObjectInfo != null) {
            getOwnerTemplate().getTemplateDelta().appendClearUnitToDelta(tuObjectInfo.getID(), tuObjectInfo.getType());
        } else {
            getOwnerTemplate().getTemplateDelta().appendClearUnitToDelta(null, -1);
        }
        if(tuObjectInfo == null) {
            alias = "Metrics";
        } else {
            alias = tuObjectInfo.getName();
        }
        currentElement = null;
        locked  = false;
        fmtContainer = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "clear");
        }
    }

    /**
     * 获得轴对象的钻取映射
     * @return
     * @throws WebObjectsException
     */
    public WebDrillMap getDrillMap() throws WebObjectsException {
        // Uses this unit's axis index and position within the report instance; a failure is logged
        // and rethrown, and the finally block then logs a null map.
        WebDrillMap drillmap  =null;
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.entering(CLASSNAME,
                                    "getDrillMap");
            }
            //通过ownerTemplate所属的报表实例获得目前axis和轴上position对应的drillMap
            drillmap = getOwnerTemplate().getOwnerReportInstance().
                getDrillMap(getAxisIndex(), getPosition());
        }
        catch (WebObjectsException e) {
            Log.logger.throwing(CLASSNAME,
                                "getDrillMap",
                                e);
            throw e;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME,
                                   "getDrillMap",
                                   drillmap);
            }
        }
        return drillmap;
    }

    //根据目前轴对象的element获取其对应的元素对象
    WebElement getCurrentElementObject() {
        // Same field as getCurrentElement, returned without logging.
        return currentElement;
    }

    //解析tu元素
    void handleTu(SAXSupport parser, AttributesXt attrList) throws SAXSupportException {
        // The helper reads the tu element's attributes first; constructing TuHandler with the
        // parser is the whole hand-off, and the instance is not kept here.
        unitDataHelper.handle(attrList);
        new TuHandler(parser);
    }

    /**
     * Collects three child texts of a current_element tag and replaces the unit's current element
     * once that tag ends.
     */
    private class CurrentElementHandler extends AbstractHandler {

        String elementType = "";
        String elementID = "";
        String dispName = "";

        CurrentElementHandler(SAXSupport ef_parser) {
            super(ef_parser);
        }

        protected void doStartElement(String uri,
                                      String localName,
                                      String qName,
                                      AttributesXt attrList) throws
                SAXException {
        }

        protected void doEndElement(String uri, String localName, String qName) throws
                SAXException {
            // Depth 1 marks direct children of current_element; texts at deeper levels are
            // ignored.
            if (depth == 1) {
                if ("element_type".equals(localName)) {
                    elementType = getText();
                } else if ("element_id".equals(localName)) {
                    elementID = getText();
                } else if ("display_text".equals(localName)) {
                    dispName = getText();
                }
            }

            // Depth 0 is the end of current_element itself. A missing element_type leaves "" and
            // parseInt throws NumberFormatException; a missing element_id yields an element with
            // id "".
            if (depth == 0) {
                currentElement = new WebElementImpl(factory, elementID,
                        Integer.parseInt(elementType));

                // Guards a null text so the element never holds a null display name.
                currentElement.setDisplayName(dispName == null ? "" : dispName);

                // If mts was parsed before this tag, the metrics are told here; otherwise the end
                // of mts in TuHandler does it.
                if (tuMetrics != null) {
                    ((WebTemplateMetricsImpl)tuMetrics).updateCurrentElement();
                }
            }
        }
    }
    /**
     * Handles direct children of tu: start events hand nested structures to their own handlers,
     * end events read scalar texts into the unit's fields.
     */
    private class TuHandler
            extends AbstractHandler {

        TuHandler(SAXSupport ef_parser) {
            super(ef_parser);
        }

        protected void doStartElement(String uri,
                                      String localName,
                                      String qName,
                                      AttributesXt attrList) throws
                SAXException {
            // Only direct children of tu are dispatched; deeper starts belong to the sub-handlers.
            if (depth == 1) {
                if ("current_element".equals(localName)) {
                    new CurrentElementHandler(parser);
                } else if ("mts".equals(localName)) {
                    // The new metrics object is registered with the owner template through
                    // currentAxis, so the axis must be set before parsing, and then it parses the
                    // mts body itself.
                    tuMetrics = new WebTemplateMetricsImpl(factory, WebTemplateUnitImpl.this);
                    ((WebTemplateImpl)currentAxis.getOwnerTemplate()).setTemplateMetrics(tuMetrics);
                    tuMetrics.handleMts(parser);
                } else if ("template_attribute".equals(localName)) {
                    // Each typed tag replaces templateObject before parsing its own body, so the
                    // last such tag seen wins.
                    WebTemplateAttributeImpl tempAttr =new WebTemplateAttributeImpl(factory, WebTemplateUnitImpl.this);
                    templateObject = tempAttr;
                    tempAttr.handleTemplateAttribute(parser,attrList);
                } else if ("template_consolidation".equals(localName)) {
                    WebTemplateConsolidationImpl tempConsolid= new WebTemplateConsolidationImpl(factory, WebTemplateUnitImpl.this);
                    tempConsolid.setAggregation(attrList.getIntValue("agg",0));
                    // Only "1" or "true" enable subtotals; any other text or a missing attribute
                    // gives false, and agg defaults to 0.
                    tempConsolid.setSubtotalEnabled("1".equals(attrList.getValue("subtotal_enabled")) || "true".equals(attrList.getValue("subtotal_enabled")));
                    templateObject = tempConsolid;
                    tempConsolid.handleTemplateConsolidation(parser);
                } else if ("template_dimension".equals(localName)) {
                    WebTemplateDimensionImpl tempDimty= new WebTemplateDimensionImpl(factory, WebTemplateUnitImpl.this);
                    templateObject = tempDimty;
                    tempDimty.handleTemplateDimension(parser);
                } else if ("template_customgroup".equals(localName)) {
                    WebTemplateCustomGroupImpl tempCustomGroup = new WebTemplateCustomGroupImpl(factory, WebTemplateUnitImpl.this);
                    tempCustomGroup.setAggregation(attrList.getIntValue("agg",0));
                    tempCustomGroup.setSubtotalEnabled("1".equals(attrList.getValue("subtotal_enabled")) || "true".equals(attrList.getValue("subtotal_enabled")));
                    templateObject = tempCustomGroup;
                    tempCustomGroup.handleTemplateCustomGroup(parser);
                } else if ("header_format".equals(localName)
                            || "grid_format".equals(localName)
                            || "subtotal_grid_format".equals(localName)
                            || "subtotal_header_format".equals(localName)) {
                    // All four format tags share one container, created on the first of them.
                    if(fmtContainer==null) {
                        fmtContainer = new WebFormatContainerImpl(factory, WebTemplateUnitImpl.this);
                    }
                    fmtContainer.handleFmt(parser,localName,attrList);
                } else if ("ul".equals(localName)) { //for Unit card with unit limits.
                    // Only the presence of the ul tag is recorded; its content is not read here.
                    hasUnitLimit = true;
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qName) throws
                SAXException {
            if (depth == 1) {
                if ("alias".equals(localName)) {
                    // These texts come from the end event, once the child's full text has been
                    // read.
                    alias  = getText();
                } else if ("key".equals(localName)) {
                    // Non-numeric key text throws NumberFormatException out of the parse.
                    key = Integer.parseInt(getText());
                } else if ("is_locked".equals(localName)) {
                    locked = WebUtils.convertStringToBoolean(getText());
                } else if ("hl_changed".equals(localName)) {
                    hyperLinksChanged = WebUtils.convertStringToBoolean(getText());
                } else if ("current_element_status".equals(localName)) {
                    // Goes through the 0 to 3 range check, so a bad value aborts the parse with
                    // IllegalArgumentException, and it notifies metrics if they were already
                    // parsed.
                    setCurrentElementStatusInternally(Integer.parseInt(getText()));
                } else if ("mts".equals(localName) && currentElement != null) {
                    // Covers the case where current_element came before mts; the other order is
                    // handled in CurrentElementHandler.
                    tuMetrics.updateCurrentElement();
                }
            }
        }

    }

    /**
     *  Method to build the XML for tu element
     *  @param xb : XML structure which will contain the report delta XML
     */
    void buildBody(WebXMLBuilder xb) {
        //建立子元素，添加属性
        xb.addChild("tu");
        // Unit type is recomputed from the targets at write time rather than stored.
        xb.addAttribute("ut", String.valueOf(getUnitType()));
        // The helper writes its part right after the tu attributes, before the first child.
        unitDataHelper.buildXML(xb);
        //轴对象的key值
        xb.addChild("key");
        // The child tags below mirror what TuHandler reads, so a written body can be parsed back.
        xb.addText(String.valueOf(key));
        xb.closeElement();
        //添加子元素，设置轴上元素的锁状态
        xb.addChild("is_locked");
        // Written as 1 or 0, and read back through convertStringToBoolean.
        xb.addText(locked ? "1" : "0");
        xb.closeElement();

        // Omitted when false, so a parsed body without it leaves the flag false.
        if (hyperLinksChanged) {
            xb.addChild("hl_changed");
            xb.addText("1");
            xb.closeElement();
        }
        //alias标签为轴对象的别名
        xb.addChild("alias");
        // A null alias is written as empty text.
        xb.addText(alias == null ? "": alias);
        xb.closeElement();
        //如果当前轴对象上的当前元素有效（不为空），则建立current element子元素（element type/element id/display text）
        if (currentElement != null) {
            // The element tags match the three texts CurrentElementHandler collects; the status
            // tag below is written even without a current element.
            xb.addChild("current_element");
            xb.addChild("element_type");
            xb.addText(String.valueOf(currentElement.getElementType()));
            xb.closeElement();
            xb.addChild("element_id");
            xb.addText(currentElement.getID());
            xb.closeElement();
            xb.addChild("display_text");
            xb.addText(currentElement.getDisplayName());
            xb.closeElement();
            xb.closeElements("current_element", true);
        }
        //当前轴上元素状态
        xb.addChild("current_element_status");
        xb.addText(String.valueOf(getCurrentElementStatus()));
        xb.closeElement();

        //轴上设置有度量（轴元素类型为metrics）
        if(tuMetrics!=null) {
            //通过模版度量构建body
            tuMetrics.buildBody(xb);
        } else if(templateObject instanceof WebTemplateAttributeImpl) {  //轴上元素类型为属性
            //通过模板的轴元素属性构建body
            ((WebTemplateAttributeImpl)templateObject).buildBody(xb);
        } else if (templateObject instanceof WebTemplateCustomGroupImpl) { //如果轴元素类型为自定义组
            ((WebTemplateCustomGroupImpl)templateObject).buildBody(xb);
        } else if (templateObject instanceof WebTemplateConsolidationImpl) { //如果轴元素类型为组合
            ((WebTemplateConsolidationImpl)templateObject).buildBody(xb);
        } else if (templateObject instanceof WebTemplateDimensionImpl) { //如果轴元素类型为维度
            ((WebTemplateDimensionImpl)templateObject).buildBody(xb);
        }

        // Format XML is written only after a container has been created by getFormatContainer or
        // by parsing.
        if (fmtContainer != null)
        {
            fmtContainer.buildXMLBody(xb);
        }
        // Closes the tu element opened at the top of this method.
        xb.closeElements("tu", true);
    }

    /**
     * Metrics units delegate; otherwise attribute units first add their own dependents and then
     * the unit's object info is added to the template's dependent container.
     */
    void buildOis(WebXMLBuilder xb) {
        if(tuMetrics!=null) {
            tuMetrics.buildOis(xb);
        } else {
            WebObjectInfoImpl dependent=((WebTemplateImpl)currentAxis.getOwnerTemplate()).getDependentContainer();

            if(templateObject instanceof WebTemplateAttributeImpl) {
                ((WebTemplateAttributeImpl)templateObject).buildOis(xb,dependent);
            }
            dependent.addDependent(xb, tuObjectInfo);
        }
    }

    /**
     * Same effect as setOIInternally: replaces the info without touching any target.
     */
    void setTUOI(WebObjectInfoImpl tuOI) {
        tuObjectInfo=tuOI;
    }

    /**
     * Acts only for a metrics unit with change type 2, pushing the change into each metric's
     * format container; every other combination does nothing.
     */
    public void propogateChange(int type
                                , boolean incl
                                , String s1
                                , String s2
                                , String s3
                                ) {
        if(getUnitType() == 3) {
            if(type == 2) {
                int size = tuMetrics.size();
                WebFormatContainerImpl fc=null;
                for(int i=0;i<size; i++) {
                    fc=(WebFormatContainerImpl)(tuMetrics.get(i)).getFormatContainer();
                    fc.applyPropogatedChange(1, incl, s1, s2,
                                             s3, true);
                }
            }
        }
    }

    /**
     * Metrics units send a metrics format request; other units add their object info's id and its
     * type as text, so they need an object info.
     */
    public void appendFormatDelta(String currentObjectID,
                                  String cellName, String attributeName,
                                  String paramValue0, String paramValue1, String paramValue2,
                                  String paramValue3, String paramValue4, boolean applyToAllOfType) {
        if (getUnitType() == 3) {
            //如果目前类型是模板指标类型，将格式信息加入到度量的delta中
            getOwnerTemplate().getTemplateDelta().appendFormatMetricsToDelta(
                    currentObjectID, cellName, attributeName,
                    paramValue0, paramValue1, paramValue2,
                    paramValue3, paramValue4, applyToAllOfType);
        } else {
            getOwnerTemplate().getTemplateDelta().appendFormatUnitToDelta(
                    this.getOITarget().getID(), String.valueOf(this.getOITarget().getType()), currentObjectID, cellName,
                    attributeName, paramValue0, paramValue1, paramValue2,
                    paramValue3, paramValue4, applyToAllOfType);
        }
    }

    /**
     * Always reports support and ignores showAll.
     */
    public boolean checkSubtotalFormatSupport(boolean showAll)
    throws UnsupportedOperationException
    {
        return true;
    }

    public RWControl getControl() {
        return control;
    }

    void setControlImpl(RWControlImpl controlImpl) {
        control = controlImpl;
    }

    public boolean hasUnitLimit() {
        return hasUnitLimit;
    }

    WebObjectsFactory getFactory() {
        return factory;
    }

    /**
     * The collection comes from the data helper, whose factory method ties it to this unit.
     */
    public WebHyperLinks getHyperLinks() throws WebObjectsException {
        return unitDataHelper.getHyperLinksImpl();
    }

    /**
     * Builds a link against this unit's collection; this method neither sets the changed flag nor
     * appends a delta request.
     */
    public WebHyperLink newHyperLink() throws WebObjectsException {
        WebHyperLinksImpl hh = (WebHyperLinksImpl)getHyperLinks();
        return new WebHyperLinkImpl(hh);
    }

    /**
     * Marks this unit and notifies the owner template, which needs an axis.
     */
    public void onHyperLinksChange() {
        hyperLinksChanged = true;
        getOwnerTemplate().onHyperLinksChanged();
    }

    /**
     * Method used to save the hyper link changes so far to the delta.
     *
     * @param xmlBuilder
     */
    public boolean appendHyperLinksDelta(WebXMLBuilder xmlBuilder,boolean toSave) {
        // Returns false without writing when nothing changed. Metrics units let each metric append
        // its own part; other units write one report manipulation with method 81, the unit's id
        // and type, and the helper's unit data.
        if (!hyperLinksChanged) {
            return false;
        }
        if (tuMetrics != null) {
            int count = tuMetrics.size();
            for (int i = 0; i < count; i++) {
                WebTemplateMetricImpl m = (WebTemplateMetricImpl) tuMetrics.get(i);
                m.appendHyperLinksDelta(xmlBuilder,toSave);
            }
        } else {
            xmlBuilder.addChild("report_manipulation");
            xmlBuilder.addValueTag("report_manipulation_method", 81);
            xmlBuilder.addValueTag("unit_id", getOITarget().getID());
            xmlBuilder.addValueTag("unit_type", getOITarget().getType());
            String dxXML = unitDataHelper.getUdXML();
            xmlBuilder.addValueTag("unit_data", dxXML);
            xmlBuilder.closeElement();
        }

        // Saving clears the flag so the next call returns false; otherwise the flag stays set and
        // the same changes are written again.
        if (toSave) {
            hyperLinksChanged = false;
        }
        return true;
    }


    /**
     * Clears this unit's flag and has each metric discard its own, so a later
     * appendHyperLinksDelta writes nothing until a new change.
     */
    void discardDeltas() {
        // Template Unit will cache the hyperlink unsaved changes since last save.
        hyperLinksChanged = false;
        if (tuMetrics != null) {
            int count = tuMetrics.size();
            for (int i = 0; i < count; i++) {
                WebTemplateMetricImpl m = (WebTemplateMetricImpl) tuMetrics.get(i);
                m.discardDeltas();
            }
        }
    }

}
