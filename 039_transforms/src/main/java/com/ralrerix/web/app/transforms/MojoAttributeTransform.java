/*
 * Turns an attribute bean into a block tree: an Attribute block with the object's id, name and
 * type, optional form blocks, and a page of element blocks. initializeTransform must run before
 * transformForRequestSuccessful, because it casts the bean to AttributeBean and stores it.
 * transformForRequestSuccessful then reads the object info into _attr, builds the block with
 * createAttributeBlock and adds it to the output. Form blocks go through the overridable
 * createAttrFormBaseBlock, which by default delegates to the static createAttrFormBlock, and
 * element blocks come from createElementBlock. Formal parameters choose which forms are listed and
 * whether form blocks and element weights are written.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.AttributeBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * A Transform used with the Mojo project to output Attribute into a block.
 */
public class MojoAttributeTransform extends AbstractMojoTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MojoAttributeTransform";
	private FormalParameter attForms;
	private FormalParameter includeAttFormNames;
	private FormalParameter includeAttFormValues;
	private FormalParameter includeWeight;

	/**
	 * Set in initializeTransform; the cast there fails for a bean that is not an AttributeBean.
	 */
	private AttributeBean _attrBean;
	/**
	 * Read again on each successful request; when it is null, createAttributeBlock returns an
	 * empty Attribute block.
	 */
	private WebObjectInfo _attr;

	public MojoAttributeTransform() {
		// Its value is read as an int and passed to WebAttribute.getForms in createAttributeBlock;
		// the default is the string form of 1.
		attForms = addFormalParameter("attForms", 2, String.valueOf(1),
				"Specifies which forms to display. Valid values are from enumeration EnumWebDisplayedForms.");
		setAnnotation(attForms, FormalParameterAnnotation.USABLE);
		includeAttFormNames = addFormalParameter("includeAttributeFormNames", 4, Boolean.FALSE,
				"Specifies whether to include the attribute form names for each of form values.");
		setAnnotation(includeAttFormNames, FormalParameterAnnotation.USABLE);
		includeAttFormValues = addFormalParameter("includeAttributeFormValues", 4, Boolean.FALSE,
				"Specifies whether to include the attribute form names for each of form values.");
		setAnnotation(includeAttFormValues, FormalParameterAnnotation.USABLE);
		// Defaults to true, so weights are written unless this is turned off, and even then only
		// when the weight is non-empty.
		includeWeight = addFormalParameter("includeWeight", 4, Boolean.TRUE,
				"Specifies whether to include the weight property for each attribute element.");
		setAnnotation(includeWeight, FormalParameterAnnotation.USABLE);
	}

	@Override
	public String getDescription() {
		return "A Transform used with the Mojo project to output Attribute into a block.";
	}

	@Override
	public void initializeTransform(Transformable bean) {
		super.initializeTransform(bean);
		_attrBean = (AttributeBean) (_bean);
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		// Any exception while building replaces the block with a plain error message in the output
		// and a logged warning, so a failed request still produces some output.
		try {
			_attr = _attrBean.getObjectInfo();
			Block aBlock = createAttributeBlock();
			output.addBlock(aBlock);
		} catch (Exception e) {
			output.append("Error occurred while processing data.");
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "EXCEPTION", e);
		}
	}

	/**
	 * This defines a hook for sub-classes to override and customize the repr of the
	 * attribute form.
	 * 
	 * @return a Mojo 'AttributeForm' block
	 */
	protected Block createAttrFormBaseBlock(WebAttribute webAttr, WebAttributeForm webAttrForm) throws Exception {
		return createAttrFormBlock(webAttr, webAttrForm);
	}

	/**
	 * Forms are listed only when includeAttributeFormNames is true and the object info is a
	 * WebAttribute, and fms is set only when at least one form block was built. Element data is
	 * written only for a non-zero block count: bb and bc hold the bean's block begin and count, es
	 * the element blocks, sz the elements' child count (0 when none were fetched) and raad whether
	 * all available data was returned.
	 */
	public Block createAttributeBlock() throws Exception {
		Block attributeBlock = BlockFactory.getInstance().newBlock("Attribute");

		if (_attr == null) {
			return attributeBlock;
		}

		buildObjInfoProp(_attr, attributeBlock);

		WebAttribute webAttr = null;
		if (isTrue(includeAttFormNames) && _attr instanceof WebAttribute) {
			webAttr = (WebAttribute) _attr;
			WebAttributeForms webAttrForms = webAttr.getForms(getIntValue(attForms));
			WebAttributeForm webAttrForm;
			BlockList attrFormList = BlockFactory.getInstance().newBlockList();

			if (webAttrForms != null) {
				for (int i = 0; i < webAttrForms.size(); i++) {
					webAttrForm = webAttrForms.get(i);
					attrFormList.add(createAttrFormBaseBlock(webAttr, webAttrForm));
				}

				if (attrFormList.size() > 0) {
					attributeBlock.getProperty("fms").setValue(attrFormList);
				}
			}
		}

		if (_attrBean.getBlockCount() != 0) {
			int elemCount = 0;
			attributeBlock.getProperty("bb").setValue(_attrBean.getBlockBegin());
			attributeBlock.getProperty("bc").setValue(_attrBean.getBlockCount());

			WebElements elems = getElements();

			if (elems != null && !elems.isEmpty()) {
				// sz takes getChildCount, not the size the loop below iterates over.
				elemCount = elems.getChildCount();
				BlockList elemList = BlockFactory.getInstance().newBlockList();
				attributeBlock.getProperty("es").setValue(elemList);
				for (int i = 0; i < elems.size(); i++) {
					elemList.add(createElementBlock(elems.get(i)));
				}
			}

			attributeBlock.getProperty("bb").setValue(_attrBean.getBlockBegin());
			attributeBlock.getProperty("bc").setValue(_attrBean.getBlockCount());

			attributeBlock.getProperty("sz").setValue(elemCount);
			if (elems != null) {
				// Skipped when getElements returned null, for instance after the bean threw.
				attributeBlock.getProperty("raad").setValue(elems.returnedAllAvailableData());
			}
		}

		return attributeBlock;
	}

	/**
	 * v and n are always written, and every other property only when it carries information. For
	 * example, a regular element of type 1 at level 0, with no children, no parent id, not hidden,
	 * expanded or leaf, parent index -1 and no weight, gets only v and n.
	 */
	public Block createElementBlock(WebElement webElem) throws Exception {
		Block elemBlock = BlockFactory.getInstance().newBlock("Element");
		elemBlock.getProperty("v").setValue(webElem.getID());
		elemBlock.getProperty("n").setValue(webElem.getDisplayName());

		// the type is written only for elements other than regular ones (type 1)
		if (webElem.getElementType() != 1)
			elemBlock.getProperty("t").setValue(webElem.getElementType());
		
		int lvl = webElem.getLevel();
		if (lvl > 0) {
			elemBlock.getProperty("lv").setValue(lvl);
		}

		boolean hasChild = webElem.hasChildren();
		if (hasChild) {
			elemBlock.getProperty("hcd").setValue(hasChild);
		}

		String pElemID = webElem.getParentElementID();
		if (StringUtils.isNotEmpty(pElemID)) {
			elemBlock.getProperty("pid").setValue(pElemID);
		}

		boolean isHidden = webElem.isHidden();
		if (isHidden) {
			elemBlock.getProperty("hid").setValue(isHidden);
		}

		boolean isExpanded = webElem.isExpanded();
		if (isExpanded)
			elemBlock.getProperty("epd").setValue(isExpanded);

		boolean isLeaf = webElem.isLeafNode();
		if (isLeaf) {
			elemBlock.getProperty("ln").setValue(isLeaf);
		}

		int pIndex = webElem.getParentElementIndex();
		// -1 means there is no parent index, so any value from 0 up is written.
		if (pIndex > -1) {
			elemBlock.getProperty("pi").setValue(pIndex);
		}

		if (isTrue(includeWeight) && StringUtils.isNotEmpty(webElem.getWeight())) {
			elemBlock.getProperty("wt").setValue(webElem.getWeight());
		}

		return elemBlock;
	}

	/**
	 * Creates an AttributeForm block.
	 */
	public static Block createAttrFormBlock(WebAttribute attr, WebAttributeForm attrForm) throws Exception {

		return createCustomizeAttrFormBlock(attr, attrForm, "itf");
	}

	/**
	 * Creates an AttributeForm block.
	 * 
	 * @param templateFormPropName name of the property that marks a template form
	 */
	public static Block createCustomizeAttrFormBlock(WebAttribute attr, WebAttributeForm attrForm,
			String templateFormPropName) throws Exception {
		// Sets ibf when the form is among the attribute's browse forms, and the template-form
		// property when it is among its template forms; a null form list is skipped. icf marks a
		// form with no base form. An ID form sets idf and also sets the template-form property,
		// whatever the template forms list holds.
		Block attrFormBlock = BlockFactory.getInstance().newBlock("AttributeForm");
		buildObjInfoProp(attrForm, attrFormBlock);
		attrFormBlock.getProperty("dtp").setValue(attrForm.getBaseAttributeFormDataType());

		if ((attr.getBrowseForms() != null) && attr.getBrowseForms().contains(attrForm)) {
			attrFormBlock.getProperty("ibf").setValue(true);
		}
		if ((attr.getTemplateForms() != null) && attr.getTemplateForms().contains(attrForm)) {
			attrFormBlock.getProperty(templateFormPropName).setValue(true);
		}

		if (!attrForm.hasBaseAttributeForm())
			attrFormBlock.getProperty("icf").setValue(true);

		if (attrForm.isIDForm()) {
			attrFormBlock.getProperty("idf").setValue(true);
			attrFormBlock.getProperty(templateFormPropName).setValue(true);
		}

		return attrFormBlock;
	}

	/**
	 * Shared by attribute and form blocks: did, n and t come from the object's id, display name
	 * and type.
	 */
	private static void buildObjInfoProp(WebObjectInfo webOjt, Block outBlock) {
		outBlock.getProperty("did").setValue(webOjt.getID());
		outBlock.getProperty("n").setValue(webOjt.getDisplayName());

		outBlock.getProperty("t").setValue(webOjt.getType());
	}

	/**
	 * Returns null when the bean throws WebBeanException; createAttributeBlock then writes sz as 0
	 * and leaves out es and raad.
	 */
	private WebElements getElements() {
		WebElements elems = null;
		try {
			elems = _attrBean.getAttributeElements();
		} catch (WebBeanException e) {
		}

		return elems;
	}
}
