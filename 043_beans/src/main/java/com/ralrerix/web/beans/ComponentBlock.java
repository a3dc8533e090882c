package com.ralrerix.web.beans;

import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A named piece of the markup of a page that the client updates on its own: the markup of one
 * component, the blocks nested in it, the error text raised while rendering it and any further
 * properties the client needs. It is written into the output as a script object literal.
 */
public class ComponentBlock
{
    private final String _name;

    private final MarkupOutput _content;

    private List<ComponentBlock> _childBlocks;

    private StringBuffer _errorInfo;

    /**
     * The further properties, created with the first one.
     */
    private Block _properties;

    /**
     * @param name the ID of the element the client puts the markup in
     * @param content the markup of the component
     */
    public ComponentBlock(String name, MarkupOutput content)
    {
        _name = name;
        _content = content;
    }

    public String getName()
    {
        return _name;
    }

    public MarkupOutput getContent()
    {
        return _content;
    }

    public void addChildBlock(ComponentBlock child)
    {
        if (_childBlocks == null)
        {
            _childBlocks = new ArrayList<ComponentBlock>();
        }
        _childBlocks.add(child);
    }

    public List<ComponentBlock> getChildBlocks()
    {
        return _childBlocks;
    }

    public StringBuffer getErrorInfo()
    {
        return _errorInfo;
    }

    public void setErrorInfo(StringBuffer info)
    {
        _errorInfo = info;
    }

    /**
     * @param data error text, already encoded for a script string
     */
    public void addErrorInfo(String data)
    {
        if (_errorInfo == null)
        {
            _errorInfo = new StringBuffer(data);
        }
        else
        {
            _errorInfo.append(data);
        }
    }

    /**
     * Sets a further property of the block, creating it with the type when missing.
     */
    public BlockProperty setOrCreateProperty(String name, String type, Object value)
    {
        if (_properties == null)
        {
            _properties = BlockFactory.getInstance().newBlock();
        }
        return _properties.setOrCreateProperty(name, type, value);
    }

    /**
     * Writes the block as <code>{id:'...',html:'...',err:'...',props:...,children:[...]}</code>;
     * the error, the further properties (rendered by the renderer of the context) and the children
     * are written only when present.
     */
    public void serializeInto(MarkupOutput out, BlockContext blockContext)
    {
        out.append("{id:'");
        out.append(MarkupOutputImpl.encodeJSCode(_name));
        out.append("',html:'");
        if (_content != null)
        {
            out.append(MarkupOutputImpl.encodeJSCode(_content.getCopyAsString()));
        }
        out.append("'");
        if (_errorInfo != null)
        {
            out.append(",err:'");
            out.append(_errorInfo.toString());
            out.append("'");
        }
        if (_properties != null)
        {
            out.append(",props:");
            try
            {
                out.append(_properties.generateMarkup(blockContext));
            }
            catch (Exception e)
            {
                throw new IllegalStateException("The properties of the block '" + _name + "' could not be rendered.", e);
            }
        }
        if (_childBlocks != null && _childBlocks.size() > 0)
        {
            out.append(",children:[");
            for (int i = 0; i < _childBlocks.size(); i++)
            {
                if (i > 0)
                {
                    out.append(",");
                }
                _childBlocks.get(i).serializeInto(out, blockContext);
            }
            out.append("]");
        }
        out.append("}");
    }
}
