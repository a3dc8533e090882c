/*
 * Defines a subsection: a section definition whose children are limited to field, grid/graph,
 * control and panel-stack definitions unless its tree type is "4". It can copy format properties
 * from another unit definition. Its horizontal setting is read and written through the parent
 * definition.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class RWSubsectionDefImpl extends RWSectionDefImpl implements RWSubsectionDef {
	private static final String CLASSNAME = RWSubsectionDefImpl.class.getName();

	RWSubsectionDefImpl(final int definitionType, final String name, final RWDefinitionImpl parent) {
		super(definitionType, name, parent);
	}

	RWSubsectionDefImpl(final String name, final RWDefinitionImpl parent) {
		// Definition type defaults to 4.
		this(4, name, parent);
	}

	@Override
    void validateAdd(RWUnitDefImpl newUnit) {

        // When the tree type is "4", any unit type is accepted.
        if (!String.valueOf(4).equals(getTreeType())) {
           
            if ( ! ( newUnit instanceof RWFieldDefImpl ) &&
                 ! ( newUnit instanceof RWGridGraphDefImpl ) &&
                 ! ( newUnit instanceof RWControlDefImpl ) &&
                 ! ( newUnit instanceof RWPanelStackDefImpl ) ) {
                reportInvalidUnitType(newUnit);
            }
        }
    }

	/**
	 * Copies every format property of the source, walking its full property groups. It skips the
	 * "FormattingAppearance" set and "FormattingSection"/"ForceNewPage". Example: a source with
	 * FormattingSection.ForceNewPage and FormattingFont.Bold copies only Bold.
	 */
	public void inheritFormat(final RWUnitDef source) throws WebObjectsException {
		if (source != null) {

			final WebFormatImpl fsrc = (WebFormatImpl) source.getFormat();
			final WebFormatImpl ftgt = (WebFormatImpl) getFormat();

			// use the complete set of format property groups of the source
			final WebPropertyGroupImpl pgrpImpl = fsrc.getDefImpl().getFormatPropertyGroupImpl();

			for (int n = 0, psize = pgrpImpl.size(); n < psize; n++) {
				final WebPropertySet propSet = pgrpImpl.get(n);
				final String pset = propSet.getName();
				if ("FormattingAppearance".equals(pset)) {
					continue;
				}
				for (int b = 0, osize = propSet.size(); b < osize; b++) {
					final String oname = propSet.get(b).getName();
					if ("FormattingSection".equals(pset) && "ForceNewPage".equals(oname)) {
						// don't assign ForceNewPage
						continue;
					}
					final String sourceValue = fsrc.getValue(pset, oname);
					// The source value must be non-null. setValue runs only when the values
					// differ.
					if (!sourceValue.equals(ftgt.getValue(pset, oname))) {
						ftgt.setValue(pset, oname, sourceValue);
					}
				}
			}
		}
	}

	@Override
	void handleBody(final SAXSupport parser, final String uri, final Attributes attrs, final WebObjectInfoImpl oiMap)
			throws SAXException {
		// Reuses the section handler for the body, so subsection XML is parsed like a section's.
		new RWSectionDefImpl.SectionHandler(parser, oiMap);
	}
	
	public boolean isHorizontal() {
		// Needs a parent definition, since both the getter and setter delegate to it.
		return this.getParent().isHorizontal();
	}
	
	public void setHorizontal(boolean horizontal)  throws WebObjectsException{
		this.getParent().setHorizontal(horizontal);
	}
}
