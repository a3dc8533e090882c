package com.ralrerix.web.beans;

import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWVisitor2;

/**
 * The revisitor of an <code>RWBeanVisitor2</code>: also passes on the start and end of the
 * document and of its subsections.
 */
class RWBeanRevisitor2 extends RWBeanRevisitor implements RWVisitor2 {

	private final RWBeanVisitor2 _visitor2;

	RWBeanRevisitor2(MarkupOutput out, RWBeanVisitor2 visitor, RWBeanImpl rwBean, RWIterateSettings settings) {
		super(out, visitor, rwBean, settings);
		_visitor2 = visitor;
	}

	public void onStart(RWDefinition definition) {
		_visitor2.onStart(definition, _out);
	}

	public void onEnd() {
		_visitor2.onEnd(_out);
	}

	public void onStartSubsection(RWSection section) {
		_visitor2.onStartSubsection(section, _out);
	}

	public void onEndSubsection(RWSection section, boolean closeAll) {
		_visitor2.onEndSubsection(section, _out, closeAll);
	}
}
