package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPrompts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Bean holding the prompts of a report or document. Its prompt sources give the
 * <code>WebPrompts</code>; each prompt becomes a child prompt bean of the class matching its
 * type (1 constant, 2 elements, 3 expression, 4 objects, 5 dimensionality), numbered in the order
 * the sources give them. The prompt objects are built again whenever the bean is stale.
 * <p>
 * The flags of {@link #getPromptObjects(int)} and {@link #getCount(int)} form three groups; a
 * prompt matches when it matches every group that has a bit set in the flags (a group without
 * bits matches every prompt): the answer state (1 closed, 2 open, 4 canceled), the need of an
 * answer (8 required, 16 optional) and the use (32 used, 64 not used).
 */
class PromptsBeanImpl extends AbstractWebBean implements PromptsBean
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.PromptsBeanImpl"; //$NON-NLS-1$

    // state element and attribute names
    static final String PROMPTS_BEAN = "pb"; //$NON-NLS-1$

    static final String CURRENT_POSITION = "cp"; //$NON-NLS-1$

    private static final int FLAGS_STATE = 1 | 2 | 4;

    private static final int FLAGS_REQUIRED = 8 | 16;

    private static final int FLAGS_USED = 32 | 64;

    private final List _sources = new ArrayList();

    private final List _promptObjects = new ArrayList();

    private int _currentPosition = 0;

    private boolean _readOnlySourceList = false;

    /**
     * The result set bean the prompts belong to, null for a stand-alone prompts bean.
     */
    private AbstractResultSetBean _owner;

    /**
     * Saved states of prompt objects read before the prompts were loaded, by prompt key.
     */
    private List _pendingStates = new ArrayList();

    public PromptsBeanImpl()
    {
        super();
    }

    /**
     * Ties the bean to the result set bean whose prompts it holds.
     */
    void init(AbstractResultSetBean owner)
    {
        _owner = owner;
    }

    AbstractResultSetBean getOwner()
    {
        return _owner;
    }

    public int getType()
    {
        return 4;
    }

    /**
     * The prompts handler (type 8) with the events configured for it, such as answering the prompts
     * in advance (8026), whose argument names the execute events map their answers to.
     */
    protected WebEventHandler newDefaultEventHandler()
    {
        return WebEventHandlerFactory.getInstance().newEventHandler(8);
    }

    public Document getDocument() throws WebBeanException
    {
        return null;
    }

    /**
     * Adds a source of prompts. Type 1 is the metadata prompts source of a report or document.
     *
     * @throws UnsupportedOperationException if the list of sources is read-only
     */
    PromptsSource addPromptsSource(int type)
    {
        if (_readOnlySourceList)
            throw new UnsupportedOperationException("The prompts sources of this bean cannot be changed"); //$NON-NLS-1$
        PromptsSourceImpl source = (type == 1) ? new MetadataPromptsSourceImpl(this) : new PromptsSourceImpl(type);
        _sources.add(source);
        setStale(true);
        return source;
    }

    void setReadOnlySourceList(boolean readOnly)
    {
        _readOnlySourceList = readOnly;
    }

    boolean isReadOnlySourceList()
    {
        return _readOnlySourceList;
    }

    public Iterator getPromptsSources()
    {
        return new ArrayList(_sources).iterator();
    }

    public WebPrompts getPrompts()
    {
        for (int s = 0; s < _sources.size(); s++)
        {
            WebPrompts prompts;
            try
            {
                prompts = ((PromptsSource) _sources.get(s)).getWebPrompts();
            }
            catch (WebObjectsException e)
            {
                throw new MSTRUncheckedException(e);
            }
            catch (UnsupportedOperationException e)
            {
                // a source type that cannot give prompts
                prompts = null;
            }
            if (prompts != null)
                return prompts;
        }
        return null;
    }

    /**
     * Adds a prompt bean built outside the sources (a prompt definition's default answer or
     * available list) to the prompts of this bean.
     */
    void addPromptBeanChild(PromptBeanImpl promptBean)
    {
        promptBean.setPromptPosition(_promptObjects.size());
        _promptObjects.add(promptBean);
    }

    /**
     * Removes the prompt objects that came from the given source, with their child beans.
     */
    void removePromptObjects(MetadataPromptsSourceImpl source)
    {
        boolean removed = false;
        for (Iterator it = _promptObjects.iterator(); it.hasNext();)
        {
            PromptObjectImpl po = (PromptObjectImpl) it.next();
            if (po.getPromptsSource() == source)
            {
                it.remove();
                if (po.getName() != null)
                    removeChild(po);
                removed = true;
            }
        }
        if (removed)
        {
            renumber();
            if (_currentPosition >= _promptObjects.size())
                _currentPosition = 0;
        }
    }

    private void renumber()
    {
        for (int i = 0; i < _promptObjects.size(); i++)
        {
            ((PromptObjectImpl) _promptObjects.get(i)).setPromptPosition(i);
        }
    }

    /**
     * Builds the prompt objects from the prompts of every source. A source that can give no prompts
     * yet (no instance, or a prompt-less object) adds none.
     */
    protected void doCollectData() throws WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, "doCollectData"); //$NON-NLS-1$
        }
        if (isStale() || !_hasCollectedData)
        {
            setErrorInfo(null);
            loadPromptObjects();
            setStale(false);
        }
        setXMLStatus(3);
    }

    private void loadPromptObjects() throws WebBeanException
    {
        // keep the prompts built outside the sources
        List kept = new ArrayList();
        for (int i = 0; i < _promptObjects.size(); i++)
        {
            PromptObjectImpl po = (PromptObjectImpl) _promptObjects.get(i);
            if (!_sources.contains(po.getPromptsSource()))
                kept.add(po);
            else if (po.getName() != null)
                removeChild(po);
        }
        _promptObjects.clear();
        _promptObjects.addAll(kept);

        for (int s = 0; s < _sources.size(); s++)
        {
            PromptsSourceImpl source = (PromptsSourceImpl) _sources.get(s);
            WebPrompts prompts;
            try
            {
                prompts = source.getWebPrompts();
            }
            catch (WebObjectsException e)
            {
                throw new WebBeanException(e);
            }
            catch (UnsupportedOperationException e)
            {
                // a source type that cannot give prompts
                prompts = null;
            }
            if (prompts == null)
                continue;
            for (int i = 0; i < prompts.size(); i++)
            {
                WebPrompt prompt = prompts.get(i);
                PromptObjectImpl po = newPromptObject(_promptObjects.size(), prompt, source);
                po.setSessionInfo(getSessionInfo());
                po.setName(getName() + "_p" + po.getPromptPosition()); //$NON-NLS-1$
                addChild(po.getName(), po);
                _promptObjects.add(po);
            }
            source.setLoaded(true);
        }
        applyPendingStates();
        if (_currentPosition >= _promptObjects.size())
            _currentPosition = 0;
    }

    /**
     * @return the prompt bean for the type of the prompt
     */
    PromptObjectImpl newPromptObject(int position, WebPrompt prompt, PromptsSource source)
    {
        switch (prompt.getPromptType())
        {
        case 1:
            return new ConstantPromptBeanImpl(position, prompt, source, this);
        case 2:
            return new ElementPromptBeanImpl(position, prompt, source, this);
        case 3:
            return new ExpressionPromptBeanImpl(position, prompt, source, this);
        case 4:
            return new ObjectPromptBeanImpl(position, prompt, source, this);
        case 5:
            return new DimtyPromptBeanImpl(position, prompt, source, this);
        default:
            return new PromptObjectImpl(position, prompt, source, this);
        }
    }

    /**
     * Collects the data when the prompt objects are asked for before any transform did.
     */
    private void ensurePromptObjects()
    {
        if (!_hasCollectedData || isStale())
        {
            try
            {
                collectData();
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, CLASSNAME, "ensurePromptObjects", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    public PromptObject getPromptObject()
    {
        return getPromptObject(_currentPosition);
    }

    /**
     * @return null when there is no prompt at the position
     */
    public PromptObject getPromptObject(int position)
    {
        ensurePromptObjects();
        if (position < 0 || position >= _promptObjects.size())
            return null;
        return (PromptObject) _promptObjects.get(position);
    }

    public Iterator getPromptObjects(int flags)
    {
        ensurePromptObjects();
        List matching = new ArrayList();
        for (int i = 0; i < _promptObjects.size(); i++)
        {
            PromptObjectImpl po = (PromptObjectImpl) _promptObjects.get(i);
            if (matches(po.getWebPrompt(), flags))
                matching.add(po);
        }
        return matching.iterator();
    }

    public PromptBean getPromptBean()
    {
        PromptObject po = getPromptObject();
        return po instanceof PromptBean ? (PromptBean) po : null;
    }

    /**
     * The prompt objects matching the flags that are prompt beans.
     */
    public Iterator getPromptBeans(int flags)
    {
        List beans = new ArrayList();
        for (Iterator it = getPromptObjects(flags); it.hasNext();)
        {
            Object po = it.next();
            if (po instanceof PromptBean)
                beans.add(po);
        }
        return beans.iterator();
    }

    public int getCount(int flags)
    {
        int count = 0;
        for (Iterator it = getPromptObjects(flags); it.hasNext(); it.next())
        {
            count++;
        }
        return count;
    }

    /**
     * Whether the prompt matches every group of the flags that has a bit set.
     */
    static boolean matches(WebPrompt prompt, int flags)
    {
        if (prompt == null)
            return false;
        int state = prompt.isCanceled() ? 4 : (prompt.isClosed() ? 1 : 2);
        if ((flags & FLAGS_STATE) != 0 && (flags & state) == 0)
            return false;
        int required = prompt.isRequired() ? 8 : 16;
        if ((flags & FLAGS_REQUIRED) != 0 && (flags & required) == 0)
            return false;
        int used = prompt.isUsed() ? 32 : 64;
        if ((flags & FLAGS_USED) != 0 && (flags & used) == 0)
            return false;
        return true;
    }

    public int getCurrentPromptPosition()
    {
        return _currentPosition;
    }

    /**
     * @throws IllegalArgumentException if the position is negative
     */
    public void setCurrentPromptPosition(int position)
    {
        if (position < 0)
            throw new IllegalArgumentException("Invalid prompt position: " + position); //$NON-NLS-1$
        if (position != _currentPosition)
        {
            _currentPosition = position;
            setChanged(true);
        }
    }

    /**
     * Marks the sources unloaded as well, so the prompts are read from them again.
     */
    public void setStale(boolean stale)
    {
        super.setStale(stale);
        if (stale)
        {
            for (int i = 0; i < _sources.size(); i++)
            {
                ((PromptsSourceImpl) _sources.get(i)).setLoaded(false);
            }
        }
    }

    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer)
    {
        if (tokenizer != null)
        {
            _currentPosition = tokenizer.nextInt();
        }
        else
        {
            serializer.addInt(_currentPosition);
        }
    }

    /**
     * Writes a "pb" element holding the current position and the state of each prompt object.
     */
    protected void saveXMLState(XMLStateSerializer serializer, int stateLevel)
    {
        serializer.addChild(PROMPTS_BEAN);
        serializer.addAttribute(CURRENT_POSITION, _currentPosition);
        for (int i = 0; i < _promptObjects.size(); i++)
        {
            PromptObjectImpl po = (PromptObjectImpl) _promptObjects.get(i);
            if (po.getWebPrompt() != null)
                po.saveState(serializer, stateLevel);
        }
        serializer.closeElements(PROMPTS_BEAN, true);
    }

    protected AbstractHandler getStateHandler()
    {
        return new StateHandler(true);
    }

    /**
     * Restores the state written by saveXMLState when the "pb" element is embedded in the state of
     * another bean: called at the start of that element, it reads its attributes and takes over its
     * content.
     */
    void handleEmbedded(SAXSupport parser, String localName, AttributesXt atts)
    {
        readBeanAttributes(atts);
        parser.pushContentHandler(new StateHandler(false));
    }

    private void readBeanAttributes(AttributesXt atts)
    {
        try
        {
            _currentPosition = atts.getIntValue(CURRENT_POSITION, 0);
        }
        catch (SAXSupportException e)
        {
            // a position that is not a number leaves the first prompt current
            _currentPosition = 0;
        }
    }

    /**
     * The state of a prompt object is applied to the prompt of the same key once the prompts are
     * loaded; it is kept until then.
     */
    private void restorePromptObject(AttributesXt atts)
    {
        String[] state = new String[] { atts.getValue(PromptObjectImpl.PROMPT_KEY),
            atts.getValue(PromptObjectImpl.USER_SEARCH_PATTERN), atts.getValue(PromptObjectImpl.ORIGINAL_SEARCH_ROOT),
            atts.getValue(PromptObjectImpl.PROMPT_ANSWER_CHANGED) };
        _pendingStates.add(state);
        if (_hasCollectedData && !isStale())
            applyPendingStates();
    }

    private void applyPendingStates()
    {
        for (Iterator it = _pendingStates.iterator(); it.hasNext();)
        {
            String[] state = (String[]) it.next();
            for (int i = 0; i < _promptObjects.size(); i++)
            {
                PromptObjectImpl po = (PromptObjectImpl) _promptObjects.get(i);
                if (po.getWebPrompt() != null && state[0] != null && state[0].equals(po.getWebPrompt().getKey()))
                {
                    po.setUserSearchPattern(state[1]);
                    if (state[2] != null)
                        po.setOriginalSearchRoot(state[2]);
                    po.setAnswerChanged("1".equals(state[3])); //$NON-NLS-1$
                    it.remove();
                    break;
                }
            }
        }
    }

    private class StateHandler extends AbstractHandler
    {
        /**
         * Whether the handler reads a whole state, its "pb" element included, rather than the
         * content of an embedded "pb" element.
         */
        private final boolean _topLevel;

        StateHandler(boolean topLevel)
        {
            _topLevel = topLevel;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt atts)
        {
            int poDepth = _topLevel ? 2 : 1;
            if (_topLevel && depth == 1 && PROMPTS_BEAN.equals(localName))
            {
                readBeanAttributes(atts);
            }
            else if (depth == poDepth && PromptObjectImpl.PROMPT_OBJECT.equals(localName))
            {
                restorePromptObject(atts);
            }
        }
    }

    /**
     * The prompt objects belong to the sources they came from, so a reused bean starts with none.
     */
    protected void reset()
    {
        super.reset();
        _currentPosition = 0;
        _pendingStates.clear();
    }
}
