package com.ralrerix.web.beans;

import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWVisitor;

/**
 * Passes the iteration of an RW instance on to an <code>RWBeanVisitor</code>, adding the output
 * and, for a grid or graph, the view bean the RW bean keeps for it.
 */
class RWBeanRevisitor implements RWVisitor {

	final MarkupOutput _out;

	private final RWBeanVisitor _visitor;

	final RWBeanImpl _rwBean;

	final RWIterateSettings _settings;

	RWBeanRevisitor(MarkupOutput out, RWBeanVisitor visitor, RWBeanImpl rwBean, RWIterateSettings settings) {
		_out = out;
		_visitor = visitor;
		_rwBean = rwBean;
		_settings = settings;
	}

	public void onStartSection(RWSection section) {
		_visitor.onStartSection(section, _out);
	}

	public void onEndSection(RWSection section) {
		_visitor.onEndSection(section, _out);
	}

	/**
	 * A grid or graph is visited with its view bean; an object without one is visited alone.
	 */
	public void onObject(RWObject object) {
		if (object instanceof RWGridGraphObject) {
			ViewBean viewBean = _rwBean.getEmbeddedBeans().getViewBean(object);
			if (viewBean != null) {
				_visitor.onObject(viewBean, object, _out);
				return;
			}
		}
		_visitor.onObject(object, _out);
	}
}
