package com.ralrerix.web.blocks;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.renderers.Renderer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A class that contains named {@link BlockProperty}s.
 * A block is essentially a {@link java.util.Map} that holds a set of {@link BlockProperty} objects. Each block property is, in effect, a Map Entry
 * with a name and a Type. In this regard, the name and type of a block property resembles the name and type of 
 * the {@code put(...)} parameters.
 * <p> 
 * This class contains convenience put(...) methods to create the necessary names and types of properties. For example,
 * for a {@link String} value it uses the name of the String type as the property type; similarly, for an {@code int} value, it uses the type name {@code "Integer"}. The 
 * {@code blockPropertyFactory} knows how to create block properties of these types.
 * <p>
 * Here is how it works. When you call 
 * {@link #put(String, int)} the function will do the following:
 * 
 * @code <pre>
 * // search for a block property with the 'name'
 * BlockProperty bProp = getProperty(name);
 * if (bProp == null)
 * {
 *     // no block property with the name exists so create a new one
 *     bProp = blockPropertyFactory.newProperty("Integer");
 *     bProp.setName(name);
 *     // ...
 *     // add the new block property to the block
 *     // after this, the newly created block property can be searched for
 *     // using the above getProperty(name) method
 * }
 * // here 'bProp' will hold the newly or previously created block property
 * // set the value of the block property to 'value'
 * bProp.setValue(value); 
 * // also notice that we assume that the type of block property is the same as a type of 'value'
 * // this is what we commit ourselves to always do when we make calls to put(...)
 * </pre>
 * 
 * By extension,  when you call {@link #putNewBlock(String)} the function will do the following:
 * @code <pre>
 * // Create a new block
 * Block block = BlockFactory.getInstance().newBlock();
 * // use the assumptions defined above - call the 'put' function with 'block' parameter
 * put(name, block);
 * // lastly, return the block as a way to avoid a search for
 * // a property just created via a call to 'put(name, block)'
 * return block;
 * </pre>
 */
public class Block extends BlockListElement
{
    /**
     * Named properties are held in insertion order and can be looked up by name or by index; the
     * list is created only when the first property is defined.
     */
    private static final long serialVersionUID = -146492738964367091L;

    private static final String CLASS_NAME = "com.ralrerix.web.blocks.Block";

    private String          name;

    private HashList<String, BlockProperty>  baseProperties;

    /** keeps track of the content importing based on mode */
    private Set<String>           modeImported;

    private List<String>          directBaseBlocks;

    private List<String>          allBaseBlocks;


    /** builds properties of the required type */
    private BlockPropertyFactory blockPropertyFactory = null;


    private String fileName;

    private int lineNumber;

    private BlockPropertyAnnotationGroups annotationGroups;

    Block(BlockPropertyFactory blockPropertyFactory)
    {
        // Block extends BlockListElement; the value 3 is passed to that superclass.
        super(3);
        this.blockPropertyFactory = blockPropertyFactory;
    }

    public String getName()
    {
        return this.name;
    }
    public void setName(String name)
    {
        this.name = name;
    }

    public int getPropertySize()
    {
        return (baseProperties == null) ? 0 : baseProperties.size();
    }

    /**
     * Creates a new property with the given name and type. An Exception is
     * thrown if the name is not unique within the Block.
     * @param name the name of the property to create.
     * @param typeName the name of the desired property datatype.  
     * This must be one of the datatype names defined by the BlockPropertyFactory
     * implementation provided to this Block.
     * @return the newly created property
     * @throws Exception 
     */
    public BlockProperty defineProperty(String name, String typeName) throws Exception
    {
        // Names must be unique; a second definition with the same name throws instead of replacing
        // the first.
        if (this.baseProperties != null && this.baseProperties.containsKey(name) == true)
            throw new Exception("Property '" + name + "' already exists in this Block.");
        
        // The type name must be known to the factory given to this block.
        BlockProperty property = this.blockPropertyFactory.newProperty(typeName);
        property.setName(name);
        
        if (baseProperties == null) 
            baseProperties = new HashList<String, BlockProperty>();
        baseProperties.add(name, property);
        return property;
    }

    /**
     * Lets you know if the Block has a property by the given name
     * @param name the name of the property to find
     * @return true if the property exists within the block, or false
     */ 
    public boolean propertyExists(String name)
    {
        if (baseProperties == null)
            return false;

        return baseProperties.containsKey(name);
    }

    /**
     * Retrieves the named property 
     * @param name the name of the property to retrieve
     * @return the named property, or null if no property by that name exists
     */ 
    public BlockProperty getProperty(String name)
    {
        if (baseProperties == null || baseProperties.containsKey(name) == false)
            return null;
        
        return (BlockProperty) baseProperties.get(name);
    }

    /**
     * Any failure from defineProperty is swallowed, so this returns null, and the put(...) methods
     * that dereference it at once would then throw NullPointerException.
     */
    public BlockProperty getOrCreateProperty(String name, String type)
    {
        BlockProperty property = getProperty(name);
        if (property == null)
        {
            try
            {
                property = defineProperty(name, type);
            }
            catch (Exception e)
            {
            }
        }

        return property;
    }

    public void put(String name, int value)
    {
        // An existing property is reused whatever its type, so the caller must keep using the same
        // value type for a given name.
        getOrCreateProperty(name, "Integer").setValue(value);
    }

    public void put(String name, String value)
    {
        getOrCreateProperty(name, "String").setValue(value);
    }

    public void put(String name, long value)
    {
        getOrCreateProperty(name, "Long").setValue(value);
    }

    public void put(String name, double value)
    {
        getOrCreateProperty(name, "Double").setValue(value);
    }

    public void put(String name, boolean value)
    {
        getOrCreateProperty(name, "Boolean").setValue(value);
    }

    public void put(String name, Block bValue)
    {
        getOrCreateProperty(name, "Block").setValue(bValue);
    }

    public void put(String name, BlockList bValue)
    {
        getOrCreateProperty(name, "List").setValue(bValue);
    }
    
    /**
     * Creates a new block and puts it into this
     * Block under the key <code>name</code> 
     *  
     * @param name the key of the new Block that will be inserted into this Block
     * @return the newly created and inserted Block
     */
    public Block putNewBlock(String name)
    {
        Block newBlock = BlockFactory.getInstance().newBlock();
        put(name, newBlock);
        return newBlock;
    }
    
    /**
     * Creates a new block with the specified <code>childName</code> and puts it into the
     * Block with a key also specified <code>mapName</code>
     * <p>
     * Note: the pairs <code>childName</code> and <code>mapName</code> may be the
     * same or different - you decide. An example of when these values may differ is 
     * when childName is "Group" and mapName is "Books" for a group of books.
     *  
     * @param mapName the name/key of the new Block being inserted into this Block
     * @param childName the name of the Block being inserted
     * @return the newly created and inserted Block
     */
    public Block putNewBlock(String mapName, String childName) throws Exception
    {
        Block newBlock = BlockFactory.getInstance().newBlock(childName);
        put(mapName, newBlock);
        return newBlock;
    }

    /**
     * Creates a new BlockList and puts it into the
     * Block. 
     *  
     * @param name the name/key of the new BlockList
     * @return the newly created and inserted BlockList
     */
    public BlockList putNewList(String name)
    {
        BlockList newBList = BlockFactory.getInstance().newBlockList();
        put(name, newBList);
        return newBList;
    }

    public BlockProperty setOrCreateProperty(String name, String type, Object value)
    {
        BlockProperty property = getOrCreateProperty(name, type);
        property.setValue(value);
        return property;
    }

    public BlockProperty getPropertyByIndex(int index)
    {
        // Only the upper bound is checked here; a negative index is passed straight to the list.
        if (baseProperties == null || index >= baseProperties.size())
            throw new IllegalArgumentException("Invalid index parameter to "
                                               + "com.ralrerix.web.blocks.Block.getPropertyByIndex");
        
        return (BlockProperty) baseProperties.get(index);
    }

    public MarkupOutput generateMarkup(BlockContext blockContext) throws Exception
    {
        if (blockContext == null)
            throw new IllegalArgumentException("In com.ralrerix.web.blocks.Block.generateMarkup: blockContext parameter is null.");
        
        Renderer renderer = blockContext.getRenderer();
        
        if (renderer == null)
            throw new Exception("There is no renderer associated with this Block ('"+ name +"').");
        
        return renderer.generateMarkup(blockContext, this);
    }
    
    public Iterator<String> getBaseBlocks(boolean expandMultiLevelHierarchy) 
    {
        // Either list may be null until it is set; the helper below turns null into an empty
        // iterator.
        List<String> baseName = expandMultiLevelHierarchy ? this.allBaseBlocks : this.directBaseBlocks;
        return getIteratorFromList(baseName);
    }
    
    public String getFileName()
    {
       return this.fileName;
    }

    public void accept(BlockVisitor visitor)
    {
        accept(visitor, null, null);
    }
    
    public void accept(BlockVisitor visitor, Comparator<BlockProperty> comparator)
    {
        accept(visitor, null, comparator);
    }
    
    void accept(BlockVisitor visitor, BlockTarget blockTarget)
    {
        accept(visitor, blockTarget, null);
    }
    
    
    
    
    void accept(BlockVisitor visitor, BlockTarget blockTarget, Comparator<BlockProperty> comparator)
    {
        // The visitor can skip the properties, but visitBlockEnd is still called so start and end
        // stay paired.
        boolean okToVisitProperties = visitor.visitBlockStart(this, blockTarget);
        if (okToVisitProperties && this.baseProperties != null)
        {
            BlockPropertyAccessor propertyAccessor = null;

            if (comparator != null)
                propertyAccessor = new SortedBlockPropertyAccessor(this, comparator);
            int counter = 0;
            for (int index = 0, propCount = this.baseProperties.size(); index < propCount; ++index)
            {
                BlockProperty property = propertyAccessor != null ? 
                                         propertyAccessor.get(index) : 
                                         (BlockProperty) baseProperties.get(index);
                
                // Marks the first property with a non-null value so the visitor can handle
                // separators. Example: values null, x, y mark x as first.
                boolean firstNonEmptyProperty = false;
                if (property.getValue() != null)
                {
                    // the traversal itself ignores the properties with null values
                    // so we have to do the bookkeeping for the information this gives us
                    firstNonEmptyProperty = counter == 0;
                    ++counter;
                }
                property.accept(visitor, this, comparator, firstNonEmptyProperty);
            }
        }
        visitor.visitBlockEnd(this, blockTarget);
    }

    void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    int getLineNumber()
    {
       return this.lineNumber;
    }
    
    void setLineNumber(int lineNumber)
    {
       this.lineNumber = lineNumber;
    }
    
    void resolvePathTokens(BlockTarget.PathInfo pathInfo, BlockTarget.PathTokenizer tokenizer)
    {
        // Push this block onto the path, then see if the block has a
        // property named by the next token.
        BlockTarget.BlockTargetInfo blockTargetInfo = new BlockTarget.BlockTargetInfo(this);
        pathInfo.pushPathFrame(blockTargetInfo);
        if (tokenizer.hasMoreTokens() == false)
            // pathInfo already contains what we want--return.
            return;
        
        String token = tokenizer.getNextToken();
        // A delimiter where a property name is expected fails the whole path and does not throw.
        if (token.equals("[") || token.equals("]") || token.equals("/"))
        {
            pathInfo.setFailed("Cannot resolve the path '" + tokenizer.getCurrentPath() + 
                               "'--unexpected delimiter found: " + token);
            return;
        }
        
        // The index is recorded before the lookup, so a failed path still shows which token
        // failed.
        blockTargetInfo.setIndex(token);
        if (baseProperties != null && baseProperties.containsKey(token) == true)
        {
            BlockProperty propertyBase = (BlockProperty) baseProperties.get(token);
            // once we found the property we are resolving the rest of the path
            // within the context of the property
            propertyBase.resolvePathTokens(pathInfo, tokenizer);
        }
        else
        {
            pathInfo.setFailed("Cannot resolve the path '" + tokenizer.getCurrentPath() + 
                               "'--property does not exist.");
            return;
        }
        
    }
                   
    static void indent(PrintWriter pw, int depth)
    {
        for (int i=0; i < depth; i++)
            pw.print(" ");
    }
    
    void setDirectBaseBlocks(List<String> baseBlocks)
    {
        this.directBaseBlocks = baseBlocks;
    }
    
    void setAllBaseBlocks(List<String> baseBlocks)
    {
        this.allBaseBlocks = baseBlocks;
    }
    
    /** 
     * @param baseBlock the source Block i.e., its property definitions 
     * will be imported into this target Block, and this Block is
     * actually a derived block (i.e., its base class refers to the 
     * baseBlock).
     * @throws Exception if a property cannot be defined or its definitions differ
     */
    void importDefn(Block baseBlock) throws Exception
    {
        if (baseBlock == null)
            return;
        
        for (int i=0, pCount=baseBlock.getPropertySize(); i < pCount; ++i)
        {
            BlockProperty baseProperty = baseBlock.getPropertyByIndex(i);
            BlockProperty thisProperty = this.getProperty(baseProperty.getName());
            // Properties only the base block has are added here; for properties both blocks have,
            // the types must match or the import fails.
            if (thisProperty == null)
            {
                try
                {
                    thisProperty = this.defineProperty(baseProperty.getName(), 
                                                       baseProperty.getType());
                    
                    // record the component that defined the property: the base
                    // block's name, unless the base property already carries one
                    String path = baseBlock.getName();
                    // An origin name already on the base property is kept, so the first defining
                    // ancestor is recorded across several levels.
                    if (baseProperty.getDefnCompName() != null)
                        path = baseProperty.getDefnCompName();
                    thisProperty.setDefnCompName(path);
                }
                catch (Exception e)
                {
                    throw new Exception("Can't import the definition of Block '" + baseBlock.getName() + 
                                             "': unable to define a new property '" + baseProperty.getName() + 
                                             "' with type '" + baseProperty.getType() + "'.");
                }
            }
            else if (baseProperty.getType().equals(thisProperty.getType()) == false)
            {
                throw new Exception("Can't import the definition of Block '" + baseBlock.getName() + 
                                         "' into Block '" + this.name + "': the definitions of property '" + 
                                         thisProperty.getName() + " differ (source=" + 
                                         baseProperty.getType() + ", target=" + thisProperty.getType() + ").");
            }
            
            // import the annotations from the baseProperty
            // into the corresponding property in this Block
            thisProperty.importAnnotationGroups(baseProperty);
        }
    }


    /**
     * imports the assignments from the given block into this block.
     * @param baseBlock  the base expanded block that contains the assignments
     * that needs to be merged at that current level into the derived/complete Block.
     * @param mode the mode of the assignments, or null for the default assignments
     */
    void importData(Block baseBlock, String mode) throws Exception
    {
        // skip if this block and mode have already been imported
        if (modeImported != null && modeImported.contains(formModeImportedKey(baseBlock, mode)))
            return;
        
        // A block with no name or an empty name takes its name from the first base imported into
        // it.
        if (this.name == null || this.name.equals(""))
            this.name = baseBlock.getName();
        
        // importing the annotation specs
        importAnnotationGroups(baseBlock);
        
        // import the list element key
        String listElementKey = baseBlock.getListElementKey();
        if (listElementKey != null) setListElementKey(listElementKey);

        for (int i = 0; i < baseBlock.getPropertySize(); ++i)
        {
            BlockProperty baseProperty = baseBlock.getPropertyByIndex(i);
            BlockProperty thisProperty = this.getProperty(baseProperty.getName());
            if (thisProperty == null)
            {
                try
                {
                    thisProperty = this.defineProperty(baseProperty.getName(),
                                                  baseProperty.getType());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A property that cannot be defined stops the import early, and this block and
                    // mode are not recorded as imported.
                    return;
                }
            }
            
            thisProperty.importData(baseProperty, mode, this);
            
            // set the path where each component is being set into
            // this child block
            if (this.name != null && baseBlock.getName() != null && this.name.equals(baseBlock.getName()) == false)
            {
                String path = baseBlock.getName();
                if (baseProperty.getAssnCompName() != null)
                    path = baseProperty.getAssnCompName();
                thisProperty.setAssnCompName(path);
            }
        }

        // remember that this block and mode have been imported
        if (modeImported == null)
            modeImported = new HashSet<String>();
        
        // The pair is recorded only after a full pass.
        modeImported.add(formModeImportedKey(baseBlock, mode));
    }
    
    void dump(PrintWriter pw, int depth, boolean showPrivate)
    {
        indent(pw, depth);
        pw.print("<block");

        if (name != null && name.equals("") == false)
        {
            pw.print(" name=");
            pw.print("\""+name+"\"");
        }
        if (getListElementKey() != null)
        {
            pw.print(" listElementKey=");
            pw.print("\""+getListElementKey()+"\"");
        }
        // A block with no properties is printed as a self-closing element.
        if (baseProperties == null || baseProperties.size() == 0)
        {
            pw.println(" />");
            return;
        }
        pw.println(">");
        
        for (int i=0; i < baseProperties.size(); ++i)
        {
            BlockProperty property = (BlockProperty) baseProperties.get(i);
            property.dump(pw, depth + 2, showPrivate);
        }
        
        indent(pw, depth);
        pw.println("</block>");
    }
    
    void addAnnotationSpec(String text) throws Exception
    {
        if (annotationGroups == null)
            annotationGroups = new BlockPropertyAnnotationGroups();
        annotationGroups.parseAnnotationSpec(text);
    }
    
    public boolean hasAnnotationGroups()
    {
        return this.annotationGroups != null;
    }
    
    /**
     * With create false this can return null; with create true it never does.
     */
    public BlockPropertyAnnotationGroups getAnnotationGroups(boolean create)
    {
        if (this.annotationGroups != null)
            return this.annotationGroups;
        if (create)
            this.annotationGroups = new BlockPropertyAnnotationGroups();
        return this.annotationGroups;
    }
    
    @Override
    public String toString()
    {
        try 
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            
            // print this Block in its JSON representation
            MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
            BlockContext blockContext = new BlockContext();
            // The JSON form is used for the string output; on any failure this logs a warning and
            // returns an empty string.
            blockContext.setDefaultContentType("JSON");
            output.setBlockContext(blockContext);
            output.addBlock(this);
            output.send(pw);
            
            pw.flush();
            return sw.getBuffer().toString();
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "printBlock", "EXCEPTION",
                            e);
        }
        return "";
    }    
    
    private static Iterator<String> getIteratorFromList(List<String> list)
    {
        if (list == null)
            return Collections.<String> emptyList().iterator();

        return list.iterator();

    }    
    
    private String formModeImportedKey(Block baseBlock, String mode)
    {
        if (mode == null)
            return baseBlock.getName();
        
        // Example: base "Grid" with mode "edit" gives the key "Grid edit"; with a null mode the
        // key is just "Grid".
        return baseBlock.getName() + ' '+ mode;
        
    }
    

    private void importAnnotationGroups(Block baseBlock)
    {
        
        BlockPropertyAnnotationGroups myAGroups = baseBlock.getAnnotationGroups(false);
        if (myAGroups == null)
            return;
        getAnnotationGroups(true).importGroups(myAGroups);
    }
    

    private static class SortedBlockPropertyAccessor implements BlockPropertyAccessor
    {
        /**
         * The array is copied and sorted when the accessor is built, so properties added later are
         * not seen.
         */
        private BlockProperty[] blockProperties;
        
        SortedBlockPropertyAccessor(Block block, Comparator<BlockProperty> comparator)
        {
            int size = block.getPropertySize();

            this.blockProperties = new BlockProperty[size];

            for (int index = 0; index < size; ++index)
            {
                this.blockProperties[index] = block.getPropertyByIndex(index);
            }
            Arrays.sort(this.blockProperties, comparator);
        }
        
        public BlockProperty get(int index)
        {
            return this.blockProperties[index];
        }
        
    }
    
    private interface BlockPropertyAccessor
    {
        BlockProperty get(int index);
    }
}
