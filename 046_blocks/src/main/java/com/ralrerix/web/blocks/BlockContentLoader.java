package com.ralrerix.web.blocks;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.xml.MessageRouter;
import com.ralrerix.web.blocks.config.Assignments;
import com.ralrerix.web.blocks.config.BlockConfig;
import com.ralrerix.web.blocks.config.BlockListConfig;
import com.ralrerix.web.blocks.config.Definition;
import com.ralrerix.web.blocks.config.Property;

import java.util.Stack;

import org.xml.sax.SAXException;

@SuppressWarnings("squid:S00101")
class BlockContentLoader extends BaseContentLoader implements LibraryConfigConstants {

	/**
	 * Both flags are passed as the "peek" argument of getTarget and as the mode of processBlock.
	 * True selects the root-block path and a peek; false selects the nested path and a pop.
	 */
	private static final boolean PEEK_ONLY = true;
	private static final boolean POP = false;

	private Stack<BlockTarget> targetStack;

	private String currentAssignmentMode;
	private BlockCacheEntry currentBlockCacheEntry;
	private BlockRegistry blockRegistry;

	/**
	 * Creates a new content loader for blocks and libraries
	 * 
	 * @param sourceLocation
	 * @param blockRegistry
	 * @param messages
	 */
	public BlockContentLoader(String sourceLocation, BlockRegistry blockRegistry, MessageRouter messages) {
		super(sourceLocation, messages);
		this.blockRegistry = blockRegistry;
	}

	/**
	 * Continues processing a block file after we have encountered a block in a global library
	 * 
	 * @param blockConfig
	 */
	public void continueProcessingBlock(BlockConfig blockConfig) throws SAXException {
		// A global library has already seen this block, so loose properties here are rejected in
		// the same way as in loadBlockFile.
		if (blockConfig.getProperties().size() > 0) {
			validationError("It is illegal to either declare or assign a property outside of a <definition> or <assignments> block.",
					blockConfig.getProperties().get(0));
			return;
		}

		// PEEK_ONLY sends the call to processRootBlock, which registers the block and sets
		// currentBlockCacheEntry. The definition and assignment steps read that entry, so this
		// call must come first.
		processBlock(PEEK_ONLY, blockConfig);
		processDefinition(blockConfig);
		processAssignments(blockConfig);
	}

	@Override
	public void resetData() {
		super.resetData();
		// A fresh stack per load, so entries left by an aborted parse cannot leak into the next
		// file.
		targetStack = new Stack<BlockTarget>();
		currentBlockCacheEntry = null;
		currentAssignmentMode = null;
	}

	/**
	 * Loads a BlockConfig object from a file
	 * 
	 * @param fileName
	 *            - the block file to parse
	 * @return BlockConfig
	 * @throws SAXException
	 */
	public BlockConfig loadBlockFile(String fileName) throws SAXException {
		BlockConfig blockConfig = null;
		try {
			blockConfig = (BlockConfig) ConfigurationFilesCache.getConfiguration(fileName, BlockConfig.class);
		} catch (CacheException e) {
			// The cache lookup failed before any element was seen, so the count is raised with no
			// element to report against.
			incrementValidationErrorCount(); // to indicate failure was at source level
			return null;
		}

		if (blockConfig.getProperties().size() > 0) {
			validationError("It is illegal to either declare or assign a property outside of a <definition> or <assignments> block.",
					blockConfig);
			// A configuration that fails validation is dropped from the cache, so the next request
			// re-parses the file instead of reusing the bad object.
			ConfigurationFilesCache.removeConfiguration(sourceLocation, BlockConfig.class);
			return null;
		}

		try {
			processBlock(PEEK_ONLY, blockConfig);
			processDefinition(blockConfig);
			processAssignments(blockConfig);
		} catch (SAXException e) {
			ConfigurationFilesCache.removeConfiguration(sourceLocation, BlockConfig.class);
			throw e;
		}

		// Validation errors are counted rather than thrown, so one pass can report all of them;
		// the file fails as a whole afterwards.
		if (validationErrorCount > 0) {
			ConfigurationFilesCache.removeConfiguration(sourceLocation, BlockConfig.class);

			throw new SAXException("Validation of the document failed.");
		}

		return blockConfig;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// General Processing Methods
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Processes a Block Config object PEEK_ONLY set to true would be used when we want to start parsing the file from the Element <block> but the target stack is not clear
	 * 
	 * @param block
	 * @throws SAXException
	 */
	private void processBlock(boolean peekOnly, BlockConfig block) throws SAXException {
		if (peekOnly == true) {
			processRootBlock(block);
		} else {
			processNestedBlock(block);
			processDefinition(block);
			processAssignments(block);
			processProperties(block);
			getTarget(POP);
		}

	}

	/**
	 * Processes a nested block
	 * 
	 * @param blockConfig
	 * @throws SAXException
	 */
	@SuppressWarnings("squid:S3776")
	private void processNestedBlock(BlockConfig blockConfig) throws SAXException {
		boolean newBlock = false;
		Block block = null;

		// The enclosing target decides where the block goes. If it is a list, an existing element
		// with the same key is reused rather than a new block being created.
		BlockTarget target = getTarget(PEEK_ONLY);
		if (target.getTargetType() == BlockTarget.TARGET_TYPE_BLOCKLIST) {
			block = ((BlockList) target).getElement(blockConfig.getListElementKey());
		}

		if (block == null) {
			block = blockRegistry.newBlock();
			newBlock = true;
		}

		// parse the annotation attribute
		String annotation = blockConfig.getAnnotation();
		if (StringUtils.isNotEmpty(annotation)) {
			try {
				block.addAnnotationSpec(annotation);
			} catch (Exception e) {
				validationError(e.getMessage(), blockConfig);
			}
		}

		// process inheritance and memory block references
		String name = blockConfig.getName();
		String inherits = blockConfig.getInherits();

		// An unnamed block gets only the inherited definitions. A named block must already exist
		// in the registry, and its definitions are imported first, then its default data (null
		// mode), then the data for the current assignment mode.
		if (name == null || name.equals("")) {

			// add the inherited defns
			if (newBlock && inherits != null && !inherits.equals("")) {
				try {
					importDefns(block, inherits, blockRegistry);
				} catch (Exception e) {
					validationError(e.getMessage(), blockConfig);
				}
			}
		} else {
			if (!blockRegistry.hasBlock(name)) {
				validationError("There is no block named '" + name + "' for this library.", blockConfig);
			} else if (newBlock) {
				block.setName(name);

				try {
					importDefns(block, name, blockRegistry);

					importData(block, null, name, blockRegistry);
					// add the assignments
					if (currentAssignmentMode != null) {
						importData(block, currentAssignmentMode, name, blockRegistry);
					}
				} catch (Exception e) {
					validationError(e.getMessage(), blockConfig);
				}

			}
		}

		// process list members
		String listElementKey = blockConfig.getListElementKey();
		String listAction = blockConfig.getListAction();
		String listItem = blockConfig.getListItem();

		switch (target.getTargetType()) {

			case BlockTarget.TARGET_TYPE_BLOCKPROPERTY:
				BlockProperty prop = (BlockProperty) target;

				if (listElementKey != null) {
					validationError("A list element key is not allowed in this context.", blockConfig);
				}

				try {
					prop.setValue(block);
				} catch (RuntimeException e) {
					validationError(e.getMessage(), blockConfig);
				}

				break;

			case BlockTarget.TARGET_TYPE_BLOCKLIST:
				BlockList blockList = (BlockList) target;

				// A reused list element keeps its original key. It is added to the list again only
				// when a list action is given; otherwise the existing entry is simply updated in
				// place.
				if (newBlock && listElementKey != null) {
					if (BlockList.isValidIdentifier(listElementKey)) {
						block.setListElementKey(listElementKey);
					} else {
						validationError("The list element key is invalid: " + listElementKey, blockConfig);
					}
				}

				if (listItem != null) {
					block.setListItem(listItem);
				}

				if (listAction != null) {
					// valueOf throws IllegalArgumentException for any name not in ListAction, and
					// nothing here catches it.
					block.setListAction(BlockListElement.ListAction.valueOf(listAction));
				}

				if (!newBlock && listAction == null) {
					break;
				}

				blockList.add(block);
				break;

			case BlockTarget.TARGET_TYPE_BLOCK:
				// Neither case breaks after internalError; the Block case falls through to the
				// default case.
				internalError("Unexpected target type: Block");

			default:
				internalError("Unknown target type: " + target.getTargetType());

		}

		// The block is pushed even if validation failed above, so the pop in processBlock stays
		// balanced.
		targetStack.push(block);
	}

	/**
	 * Processes the root block
	 * 
	 * @param blockConfig
	 */
	private void processRootBlock(BlockConfig blockConfig) {
		String name = blockConfig.getName();
		// A missing or duplicate name is reported, and the block is still registered under a
		// generated name so that parsing can go on and report further errors.
		if (name == null || name.equals("")) {
			validationError("A name was not specified for this block.", blockConfig);
			name = blockRegistry.getUniqueErrorBlockName();
		} else {
			if (blockRegistry.hasBlock(name)) {
				validationError("A Block already exists with the name '" + name + "'.", blockConfig);
				name = blockRegistry.getUniqueErrorBlockName();
			}
		}

		// Root blocks may not define list attributes
		if (blockConfig.getListElementKey() != null) {
			validationError("A root Block may not define a list element key.", blockConfig);
		}

		if (blockConfig.getListAction() != null) {
			validationError("A root Block may not define a list action.", blockConfig);
		}

		if (blockConfig.getListItem() != null) {
			validationError("A root Block may not define a list item.", blockConfig);
		}

		BlockCacheEntry block = new BlockCacheEntry(name);
		block.setFileName(sourceLocation);

		String inherits = blockConfig.getInherits();
		if (inherits != null && !inherits.equals("")) {
			try {
				block.importFromBaseClasses(inherits, blockRegistry);
			} catch (Exception e) {
				validationError(e.getMessage(), blockConfig);
			}
		}

		// parse the annotation attribute
		String annotation = blockConfig.getAnnotation();
		if (StringUtils.isNotEmpty(annotation)) {
			block.addAnnotations(annotation);
		}

		blockRegistry.add(block);
		currentBlockCacheEntry = block;

	}

	/**
	 * Processes a block definition
	 * 
	 * @param blockConfig
	 * @throws SAXException
	 */
	private void processDefinition(BlockConfig blockConfig) throws SAXException {
		// getDefinition(true, …) creates the definition when it is absent; the other callers pass
		// false and handle null.
		Block defn = currentBlockCacheEntry.getDefinition(true, blockRegistry);

		// push the block on the property stack
		targetStack.push(defn);

		Definition defnConfig = blockConfig.getDefinition();
		if (defnConfig != null) {
			for (int i = 0; i < defnConfig.size(); i++) {
				Property property = defnConfig.getProperty(i);
				String name = property.getName();
				if (!isValidPropertyName(name)) {
					validationError("Property Name '" + name + "' is not valid inside Block '" + defn.getName() + "'.",
							property);
					continue;
				}

				// <definitions> cannot contain values
				if (property.getNodeValue() != null) {
					validationError(
							"Property '" + property.getName() + "' is being defined inside a <" + "definition"
									+ ">, however, it was assigned a value: " + property.getNodeValue(),
							property);
					continue;
				}

				// <definitions> cannot contain sub-elements
				HashList elements = property.getElements();
				// A child element inside a definition aborts the whole parse at once. The message
				// is recorded only when the first child is a block.
				if (elements != null && elements.size() > 0) {
					AbstractConfigurationElement element = (AbstractConfigurationElement) elements.get(0);
					if (element instanceof BlockConfig) {
						validationError("Unable to define a Block inside a <definition> section.",
								element);
					}

					throw new SAXException("Validation of the document failed.");
				}

				// With pop false, processProperty requires a type and does not assign a value. It
				// still pushes the property, which the next call pops.
				processProperty(property, POP);
				getTarget(POP);
			}
		}

		// Pops the definition block pushed at the start of this method.
		getTarget(POP);
	}

	private boolean isValidPropertyName(String name) {
		if (name.contains("/")) {
			return false;
		}
		return true;
	}

	/**
	 * Processes assignments
	 * 
	 * @param blockConfig
	 * @throws SAXException
	 */
	private void processAssignments(BlockConfig blockConfig) throws SAXException {
		for (Assignments assignments : blockConfig.getAssignments()) {
			// The mode stays set after the loop ends. processNestedBlock reads it to import
			// mode-specific data for named blocks met later.
			currentAssignmentMode = assignments.getMode();

			Block pvs = currentBlockCacheEntry.getAssignments(currentAssignmentMode, true, blockRegistry);

			// Make sure to import the definition in case this is all we got
			try {
				// The definition is imported so that an assignments block with no definition of
				// its own still knows the property types.
				pvs.importDefn(currentBlockCacheEntry.getDefinition(false, blockRegistry));
			} catch (Exception e) {
				validationError(e.getMessage(), blockConfig);
			}

			// push the pvs
			targetStack.push(pvs);

			for (int i = 0; i < assignments.size(); i++) {
				Property value = assignments.getProperty(i);

				processProperty(value, true);

				HashList elements = value.getElements();
				if (elements != null) {
					for (int j = 0; j < elements.size(); j++) {
						AbstractConfigurationElement element = (AbstractConfigurationElement) elements.get(j);

						if (element instanceof BlockConfig) {
							processBlock(POP, (BlockConfig) element);

						} else if (element instanceof BlockListConfig) {
							processList((BlockListConfig) element);

						} else {
							internalError("Properties can have only block or list as children");
						}
					}
				}

				// Pops the property pushed by processProperty; the pop after the loop removes the
				// assignments block.
				getTarget(POP);
			}
			getTarget(POP);
		}
	}

	/**
	 * Processes properties
	 * 
	 * @param blockConfig
	 * @throws SAXException
	 */
	private void processProperties(BlockConfig blockConfig) throws SAXException {
		for (Property property : blockConfig.getProperties()) {

			processProperty(property, true);

			HashList elements = property.getElements();
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {
					AbstractConfigurationElement element = (AbstractConfigurationElement) elements.get(i);

					if (element instanceof BlockConfig) {
						processBlock(POP, (BlockConfig) element);

					} else if (element instanceof BlockListConfig) {
						processList((BlockListConfig) element);

					} else {
						internalError("Properties can have only block or list as children");
					}
				}
			}

			getTarget(POP);
		}
	}

	/**
	 * Processes a property
	 * 
	 * @param property
	 * @throws SAXException
	 */

	private void processProperty(Property property, boolean pop) throws SAXException {
		// The pop flag here means "assigning". When true, an unknown name may be a path into a
		// nested block, a type may come from the existing definition, and the node value is
		// stored. When false, a type attribute is required.
		String name = property.getName();
		String type = property.getType();
		String annotation = property.getAnnotation();

		BlockPropertyFactory.PropertyTypeSpec typeSpec = blockRegistry.parsePropertyType(type);

		// An empty type spec is allowed, because the type is then taken from the existing
		// property. A spec that is present but invalid stops the call before anything is pushed.
		if (!typeSpec.isEmpty() && !typeSpec.isValid()) {
			validationError(typeSpec.getErrorMessage(), property);
			return;
		}

		BlockTarget prop = null;
		Block parent = null;
		BlockProperty currProperty;

		prop = getTarget(PEEK_ONLY);
		switch (prop.getTargetType()) {

			case BlockTarget.TARGET_TYPE_BLOCK:
				parent = (Block) prop;
				break;

			default:
				internalError("Unexpected target type: " + prop.getTargetType());
		}
		// If the peeked target is not a Block, internalError is called and parent stays null.
		currProperty = parent.getProperty(name);

		if (currProperty == null && pop == true) {
			BlockTarget.PathInfo info = new BlockTarget.PathInfo();

			try {
				// if the property does not exist, see if we are adding a value in a nested block
				prop = parent.resolvePath(name, info);

				if (prop.getTargetType() != BlockTarget.TARGET_TYPE_BLOCKPROPERTY) {
					validationError("The property referenced as '" + name + "' does not refer to a nested property.",
							property);
					return;
				}

				currProperty = (BlockProperty) prop;

			} catch (Exception e) {
				// If the path cannot be resolved but every token was consumed and a type is given,
				// the last segment is defined on the innermost block that resolved. For example,
				// "a/b/c" with a type defines "c" inside block "b".
				if (typeSpec.hasType() && info.getAllTokensConsumed()) {
					prop = info.getInnermostBlockTarget();
					if (prop != null && prop.getTargetType() == BlockTarget.TARGET_TYPE_BLOCK) {
						Block innerMostParent = (Block) prop;

						try {
							currProperty = innerMostParent.defineProperty((String) info.getInnermostIndex(),
									typeSpec.getType());
						} catch (Exception e2) {
							// We don't want an exception be thrown so we just continue
						}

					}
				}

				// we really could not resolve the path
				if (typeSpec.isEmpty()) {
					validationError("Unable to resolve the path '" + name + "' inside Block '" + parent.getName() + "'.",
							property);
					return;
				}
			}
		}

		/*
		 * If we are assigning, then we need one of type to assign the property Otherwise we can use the type in the defn, if any
		 */
		String currPropertyType = "Unknown";
		if (currProperty != null) {
			currPropertyType = currProperty.getType();
		}
		String typeSpecType = "Unknown";
		if (typeSpec.hasType()) {
			typeSpecType = typeSpec.getType();
		}

		String selectedType;
		// A type given explicitly wins over the type already defined. A mismatch is reported and
		// does not change the type.
		if (!typeSpecType.equals("Unknown")) {
			selectedType = typeSpecType;
		} else {
			selectedType = currPropertyType;
		}

		if (pop == true) {
			if (selectedType == null || selectedType.equals("Unknown")) {
				validationError("We are unable to determine the type of the property '" + name + "'.", property);
			}
		} else {
			if (selectedType == null || selectedType.equals("Unknown")) {
				validationError("Missing a 'type' attribute for 'property'.", property);
			}
		}

		// The property is defined here when it was not found, or when path resolution failed and a
		// type was given.
		if (currProperty == null) {
			try {
				currProperty = parent.defineProperty(name, selectedType);
			} catch (Exception e) {
				internalError(e.getMessage());
			}
		} else if (!selectedType.equals(currPropertyType)) {
			validationError("We are trying to change the property type for '" + name + "' from '" + currPropertyType
					+ "' to '" + typeSpec.getType() + "'.", property);
		}

		if (annotation != null) {
			try {
				currProperty.addAnnotationSpec(annotation);
			} catch (Exception e) {
				validationError(e.getMessage(), property);
			}
		}

		if (pop == true) {
			if (currProperty.isScalarType() == true) {
				currProperty.setValue(property.getNodeValue());
			} else {
				if (property.getNodeValue() != null) {
					validationError("Non-scalar Property '" + property.getName()
							+ "' is being assigned a scalar value: " + property.getNodeValue(), property);
				}
			}
		}

		// Always pushed on success; callers must pop it. The early returns above push nothing.
		targetStack.push(currProperty);

	}

	/**
	 * Processes a list
	 * 
	 * @param list
	 * @throws SAXException
	 */
	private void processList(BlockListConfig list) throws SAXException {
		BlockList blockList = null;
		BlockTarget target = getTarget(PEEK_ONLY);
		switch (target.getTargetType()) {

			case BlockTarget.TARGET_TYPE_BLOCKPROPERTY:
				BlockProperty prop = (BlockProperty) target;
				// A value already present comes from inheritance or a named block, so the new
				// elements are added to that list rather than replacing it.
				if (prop.getValue() != null) {
					// we are either in an inherits chain or just had a name tag (short-hand for a
					// property with inherits and no child elements)
					blockList = (BlockList) prop.getValue();

				} else {
					blockList = blockRegistry.newBlockList();

					try {
						prop.setValue(blockList);
					} catch (RuntimeException e) {
						validationError(e.getMessage(), list);
					}
				}
				break;

			case BlockTarget.TARGET_TYPE_BLOCKLIST:
				BlockList parent = (BlockList) target;

				blockList = blockRegistry.newBlockList();

				parent.add(blockList);
				break;

			case BlockTarget.TARGET_TYPE_BLOCK:
				// there is no way to get here because we have handled this
				// condition in the Property type
			default:
				internalError("Unexpected target type: " + target.getTargetType());
		}

		targetStack.push(blockList);

		// Each block in the list is processed with the list as the target on top of the stack.
		for (int i = 0; i < list.size(); i++) {
			processBlock(POP, list.getBlock(i));

		}

		getTarget(POP);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Utility Methods to help with processing
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Retrieves the current block target
	 * 
	 * @param peek
	 * @return
	 */
	private BlockTarget getTarget(boolean peek) {
		BlockTarget target = null;

		// An empty stack yields null instead of throwing EmptyStackException, so callers that
		// dereference the result fail with a NullPointerException instead.
		if (targetStack.size() == 0) {
			return null;
		}
		if (peek == true) {
			target = targetStack.peek();
		} else {
			target = targetStack.pop();
		}

		return target;
	}

	/**
	 * Imports the definitions from the inherited block in the library
	 * 
	 * @param block
	 * @param inheritedName
	 * @param registry
	 * @throws Exception
	 */
	private void importDefns(Block block, String inheritedName, BlockRegistry registry) throws Exception {
		// All cache entries returned for the name are applied in array order, so a later entry's
		// annotations and definitions are applied after an earlier one's.
		BlockCacheEntry[] blocks = registry.getBlocks(inheritedName, block.getName());

		for (int i = 0; i < blocks.length; i++) {
			BlockCacheEntry baseBlock = blocks[i];

			// Get the annotation attribute and add the annotations
			String annotation = baseBlock.getAnnotations();
			if (StringUtils.isNotEmpty(annotation)) {
				block.addAnnotationSpec(annotation);
			}

			// Add the definitions
			Block defn = baseBlock.getDefinition(false, registry);
			if (defn != null) {
				block.importDefn(defn);
			}
		}
	}

	/**
	 * Imports data for a block
	 * 
	 * @param block
	 * @param mode
	 * @param name
	 * @param registry
	 * @throws Exception
	 */
	private void importData(Block block, String mode, String name, BlockRegistry registry) throws Exception {
		BlockCacheEntry[] blocks = registry.getBlocks(name, block.getName());

		for (int i = 0; i < blocks.length; i++) {
			BlockCacheEntry baseBlock = blocks[i];
			// Passing false leaves the base block unchanged when it has no assignments for this
			// mode, and null results are skipped.
			Block pvs = baseBlock.getAssignments(mode, false, blockRegistry);

			if (pvs != null) {
				block.importData(pvs, mode);
			}

		}
	}

}
