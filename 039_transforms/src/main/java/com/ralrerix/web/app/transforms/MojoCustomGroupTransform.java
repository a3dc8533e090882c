package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.CustomGroupBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebCustomGroup;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatIterator;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;

import java.util.Locale;

/**
 * MojoCustomGroupTransform
 * 
 * <p>Title:  Mojo Custom Group Transform</p>
 * <p>Description:  This is a Transform for the Mojo framework to transform CustomGroupBean output to JSON Text</p>
 */
@SuppressWarnings("deprecation")
public class MojoCustomGroupTransform extends AbstractMojoTransform {

	/** The name of this class, used for logging. */
	private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.MojoCustomGroupTransform";


    //////// Mojo Block Headers

    private final static String BLK_CUSTOMGROUP = "CustomGroup";
    private final static String BLP_CUSTOMGROUP_ITEMS = "items";
    private final static String BLP_CUSTOMGROUP_PROPERTIES = "cgp";
    private final static String BLP_CUSTOMGROUP_PARENT_FOLDER = "pf";

    private final static String BLK_CUSTOMGROUP_PROPERTIES = "CustomGroupProperties";
    /**
     * "pf" is reused here for parent-first, while the CustomGroup block uses "pf" for the parent
     * folder; each is read within its own block.
     */
    private final static String BLP_CUSTOMGROUP_PROPERTIES_PARENT_FIRST = "pf";
    private final static String BLP_CUSTOMGROUP_PROPERTIES_FLATTEN = "flat";
    private final static String BLP_CUSTOMGROUP_PROPERTIES_CAN_EXPAND = "ce";
    private final static String BLP_CUSTOMGROUP_PROPERTIES_IS_SPLICED = "isp";

    private final static String BLK_CUSTOMGROUPELEMENT = "CustomGroupElement";
    private final static String BLP_CUSTOMGROUPELEMENT_DSSID = "did";
    private final static String BLP_CUSTOMGROUPELEMENT_NAME = "n";
    private final static String BLP_CUSTOMGROUPELEMENT_CAN_EXPAND = "ce";
    private final static String BLP_CUSTOMGROUPELEMENT_IS_SPLICED = "isp";
    private final static String BLP_CUSTOMGROUPELEMENT_EXPRESSION = "expr";
    private final static String BLP_REPORT_FILTER_INTERACTION = "rfi";


	/** The custom group of the associated CustomGroupBean */
    private WebCustomGroup _customGroup;


	/**
	 * Called after the requestSucceeded() or requestFail() methods are called from the IServerRequestLister interface.
	 * @param output
	 */
	@SuppressWarnings("unused")
	public void transformForRequestSuccessful(MarkupOutput output) {
        // Any failure, including a bean that is not a CustomGroupBean, is logged and rethrown as
        // one unchecked error with descriptor 8021.
        try {

            // The custom group is cached in a field because the helper methods below read it
            // instead of taking it as a parameter.
            _customGroup = ((CustomGroupBean) _bean).getCustomGroup();

            output.addBlock(getCustomGroupBlock());
            
        } catch (Exception e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformForRequestSuccessful",
                    "EXCEPTION", e);
            throw new MSTRUncheckedException(getDescriptor(8021));
        }
	}
	
	/**
	 * Prints markupOutput.
	 * @param markupOutput 
	 */
	void debugPrint(MarkupOutput markupOutput) {
		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
		output.append(markupOutput);
		System.out.println(output.getCopyAsString());
	}


	/**
	 * A meaningful description of this Transform.
	 * @return
	 */
	public String getDescription() { 
		return "Renders the Custom Group information as block properties"; 
	}

	/**
	 * Returns the CustomGroupBean class.
	 */
	public Class<CustomGroupBean> getSupportedBeanType() { 
		return CustomGroupBean.class; 
	}


  
    /**
     * Returns a block that holds the the Custom Group block content.
     * @return
     * @throws Exception
     */
    private Block getCustomGroupBlock() throws Exception {

        Block customGroupBlock = BlockFactory.getInstance().newBlock(BLK_CUSTOMGROUP);

        // basic properties
        ExpressionBlockBuilder.buildBasicProperties(customGroupBlock, this._customGroup);
        // Set after buildBasicProperties so that the description is always present in the block.
        customGroupBlock.getProperty(MojoBlockProperties.BLP_WEBOBJECTINFO_DESC).setValue(this._customGroup.getDescription());

        // parent folder
        WebFolder parentFolder = this._customGroup.getParent();
        // A custom group with no parent folder gets no "pf" property at all, rather than a null
        // value.
        if (parentFolder != null) {
            customGroupBlock.getProperty(BLP_CUSTOMGROUP_PARENT_FOLDER).setValue(parentFolder.getID());
        }

        Block cgPropertiesBlock = BlockFactory.getInstance().newBlock(BLK_CUSTOMGROUP_PROPERTIES);
        // The properties block is attached before it is filled; it is the same block instance, so
        // later writes to it still appear in the output.
        customGroupBlock.getProperty(BLP_CUSTOMGROUP_PROPERTIES).setValue(cgPropertiesBlock);
        buildCustomGroupProperties(cgPropertiesBlock);

        BlockList itemsBlockList = BlockFactory.getInstance().newBlockList();
        customGroupBlock.getProperty(BLP_CUSTOMGROUP_ITEMS).setValue(itemsBlockList);

        WebNode rootNode = this._customGroup.getExpression().getRootNode();
        // The root node's expand and splice flags are written here, after
        // buildCustomGroupProperties, so they join the flags set there.
        cgPropertiesBlock.getProperty(BLP_CUSTOMGROUP_PROPERTIES_CAN_EXPAND).setValue(rootNode.getCanExpand());
        cgPropertiesBlock.getProperty(BLP_CUSTOMGROUP_PROPERTIES_IS_SPLICED).setValue(rootNode.getIsSpliced());

        // Only the root's direct children become elements; deeper nodes are reached through each
        // element's sub-expression.
        for (int cgElemIdx = 0; cgElemIdx < rootNode.getChildCount(); cgElemIdx++) {
            Block cgElemBlock = BlockFactory.getInstance().newBlock(BLK_CUSTOMGROUPELEMENT);

            WebNode cgChildNode = rootNode.getChild(cgElemIdx);
            // Moves the custom group's node key to this child before building it, so calls in
            // buildCGElement that read the group work on the current element.
            this._customGroup.setNodeKey(cgChildNode.getKey());

            buildCGElement(cgElemBlock, cgChildNode);

            itemsBlockList.add(cgElemBlock);
        }

        return customGroupBlock;
    }

    /**
     * Fills the CustomGroupProperties block with the related property values.
     * @param cgPropertiesBlock
     * @throws Exception
     * @throws WebObjectsException
     */
    private void buildCustomGroupProperties(Block cgPropertiesBlock) throws Exception, WebObjectsException {

        // Unlike the other properties, the aggregation key is written as a literal rather than a
        // named constant.
        cgPropertiesBlock.getProperty("agg").setValue(_customGroup.getAggregation());
        cgPropertiesBlock.getProperty(BLP_CUSTOMGROUP_PROPERTIES_FLATTEN).setValue(_customGroup.isFlatten());
        cgPropertiesBlock.getProperty(BLP_CUSTOMGROUP_PROPERTIES_PARENT_FIRST).setValue(_customGroup.isParentFirst());
        cgPropertiesBlock.getProperty(BLP_REPORT_FILTER_INTERACTION).setValue(this.getReportFilterInteraction());

    }

    /**
     * Returns how this Custom Group interacts with the Report Filter, or -1 if the default setting is used.
     * @return
     * @throws IllegalArgumentException 
     * @throws WebObjectsException 
     */
    private int getReportFilterInteraction () throws IllegalArgumentException, WebObjectsException {
        // Looks up the property by its exact set and property name; both names must match the
        // server's property sets.
        WebProperty selectedInteractionProperty = _customGroup.getPropertySets().getItemByName("VLDB Select").getItemByName("CG Custom Group Interaction With the Report Filter");
        // -1 tells the client that the default setting is in force.
        if (selectedInteractionProperty.getUseDefault()) {
            return -1;
        }

        // The stored value is parsed as a base-10 integer, for example "2" becomes 2; text that is
        // not a number raises NumberFormatException.
        return Integer.parseInt(selectedInteractionProperty.getValue(), 10);

    }


    /**
     * Fills the CustomGroupElement block with the corresponding properties and values.
     * @param cgElementBlock
     * @param cgElement
     * @throws Exception
     */
    private void buildCGElement(Block cgElementBlock, WebNode cgElement) throws Exception {

        cgElementBlock.getProperty(BLP_CUSTOMGROUPELEMENT_DSSID).setValue(cgElement.getKey());
        cgElementBlock.getProperty(BLP_CUSTOMGROUPELEMENT_NAME).setValue(cgElement.getDisplayName());
        cgElementBlock.getProperty(BLP_CUSTOMGROUPELEMENT_CAN_EXPAND).setValue(cgElement.getCanExpand());
        cgElementBlock.getProperty(BLP_CUSTOMGROUPELEMENT_IS_SPLICED).setValue(cgElement.getIsSpliced());

        buildElementFormats(cgElementBlock, cgElement);

        // A new builder is created for every element over the whole expression, with US as the
        // fallback locale; buildSubExpression then limits output to this element's node.
        ExpressionBlockBuilder exprBuilder = new ExpressionBlockBuilder(_customGroup.getExpression(), getAppContext(), getLocale(false, Locale.US));
        cgElementBlock.getProperty(BLP_CUSTOMGROUPELEMENT_EXPRESSION).setValue(exprBuilder.buildSubExpression(cgElement));
    }


    /**
     * Sets the Header/Grid and child-Header/Grid format blocks.
     * @param cgElemBlock
     * @param cgElement
     */
    private void buildElementFormats(Block cgElemBlock, WebNode cgElement) {

        // header format
        Block headerBlock = buildSingleFormat(_customGroup.getHeaderFormat());
        cgElemBlock.getProperty("header_format").setValue(headerBlock);

        // grid format
        Block gridBlock = buildSingleFormat(_customGroup.getGridFormat());
        cgElemBlock.getProperty("grid_format").setValue(gridBlock);

        // child header format
        Block childHeaderBlock = buildSingleFormat(_customGroup.getChildHeaderFormat());
        cgElemBlock.getProperty("child_header_format").setValue(childHeaderBlock);

        // child grid format
        Block childGridBlock = buildSingleFormat(_customGroup.getChildGridFormat());
        cgElemBlock.getProperty("child_grid_format").setValue(childGridBlock);

    }

    /**
     * Returns a single format block. The related properties/values are set for given format object.
     * @param webFormat
     * @return single formatBlock, or null if the format has no own properties
     */
    private Block buildSingleFormat(WebFormat webFormat) {

    	// Stays true unless at least one property is set on this format itself, so formats with
    	// only inherited values produce null.
    	boolean isEmpty = true;
        Block formatBlock = BlockFactory.getInstance().newBlock();

        WebFormatIterator fmtIter = webFormat.getIterator();
        String pSetName;
        String pName;
        Block propertySetBlock = null;
        while (fmtIter.nextPropertySet()) {
            pSetName = null;
            // Reset for each property set, so a set's block is created only when it has at least
            // one own property.
            propertySetBlock = null;

            pSetName = fmtIter.getPropertySetName();

            while (fmtIter.nextProperty()) {
                pName = fmtIter.getPropertyName();

                // Skips inherited values so that only overrides set on this format are sent.
                if (!webFormat.hasOwnProperty(pSetName, pName)) {
                    continue;
                }

                isEmpty = false;

                if (propertySetBlock == null) {
                    propertySetBlock = BlockFactory.getInstance().newBlock();
                    formatBlock.setOrCreateProperty(pSetName, "Block", propertySetBlock);
                }

                // retrieve the property value
                String pValue = null;
                try {
					// If reading the value fails, the property is still written, with a null
					// value.
					pValue = webFormat.getValue(pSetName, pName);
				} catch (WebObjectsException e) {
					//Do Nothing
				}

                propertySetBlock.setOrCreateProperty(pName, "String", pValue);

            }

        }
        
        // The caller stores this result directly, so a format property can hold null.
        return isEmpty ? null : formatBlock;

    }




}
