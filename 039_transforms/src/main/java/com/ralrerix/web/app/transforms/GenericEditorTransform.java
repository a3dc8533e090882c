/*
 * Renders an editor's contents either from one bean named by the beanName parameter, with an
 * optional styleName, or, when beanName is empty, from every child of the edited bean in order. A
 * named bean that is a dialog AppComponent has its dialog flag cleared while renderBean runs, and
 * afterwards its dialog, open and modal flags are set back. initEditor adds the bean's help event
 * to the editor when one exists.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class GenericEditorTransform extends AbstractEditorTransform 
{
	/**
	 * Both parameters default to an empty string. The instance initializer marks them USABLE when
	 * the object is constructed.
	 */
	FormalParameter beanName = addFormalParameter( "beanName", 1,"","");
    FormalParameter styleName;
	{
  		setAnnotation(beanName, FormalParameterAnnotation.USABLE);
  		styleName = addFormalParameter("styleName", 1, "", "");
  		setAnnotation(styleName, FormalParameterAnnotation.USABLE);
	}

	public GenericEditorTransform() {
		super();
	}

	/**
	 * @see com.ralrerix.web.app.transforms.AbstractEditorTransform#renderEditorContents(com.ralrerix.web.beans.MarkupOutput)
	 */
	public void renderEditorContents(MarkupOutput output) 
	{
		String bn = getStringValue(beanName);
        String style = getStringValue(styleName);
		if(bn != null && bn.length() > 0)
		{
			WebComponent webComponent = _bean.getRoot().searchChild(bn);
			boolean isDialog = false;
            boolean isOpen = false;
            boolean isModal = false;
			// isOpen and isModal are saved before the dialog flag is cleared, because all three
			// are set back explicitly after rendering.
			if(webComponent != null && webComponent instanceof AppComponent && ((AppComponent)webComponent).isDialog())
			{
				isDialog = true;
                isOpen = ((AppComponent)webComponent).isOpen();
                isModal = ((AppComponent)webComponent).isModal();
				((AppComponent)webComponent).setIsDialog(false);

			}

            // A non-empty style selects the three-argument renderBean; otherwise the bean is
            // rendered with its default style.
            if (style != null && style.length() > 0) 
                renderBean(output, bn, style);
            else 
			    renderBean(output, bn);

			if(isDialog){
				((AppComponent)webComponent).setIsDialog(true);
                ((AppComponent)webComponent).setIsOpen(isOpen);
                ((AppComponent)webComponent).setIsModal(isModal);
			}
		}
		else
		{
			// With no bean name, each child's generated output is appended in index order.
			for(int i = 0; i < _bean.getChildCount(); i++)
				output.append(_bean.getChild(i).generateOutput());
		}
	}

	/**
	 * @see com.ralrerix.web.beans.AbstractWebTransform#getDescription()
	 */
	public String getDescription() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractEditorTransform#initEditor(com.ralrerix.web.app.gui.Editor)
	 */
	protected void initEditor(Editor editor) {
		super.initEditor(editor);
		// Event 3046 of the bean, when present, becomes the editor's help event. Otherwise the
		// editor keeps whatever super.initEditor set.
		WebEvent help = _bean.getWebEvent(3046);
		if( help != null)
			editor.setHelpEvent(help);
	}
	

}
