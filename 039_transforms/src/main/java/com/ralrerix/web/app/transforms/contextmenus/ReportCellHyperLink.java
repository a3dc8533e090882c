/*
 * Decides whether the hyperlink editor item is offered for a grid cell and what script opens it.
 * isActionEnabled first rules out some execution modes. It then accepts title cells by their unit
 * or target type codes, and header cells only when they hold a metric. getJSCode sends RW beans to
 * the command of the 'rwb_viewer' bone and other transforms to the active context menu's bone.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.AbstractReportDataTransform;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.ReportGridTransformImpl;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.objects.WebObjectsException;

public class ReportCellHyperLink extends AbstractReportCellContextMenuItemBuilder {

	public ReportCellHyperLink(Shortcut shortcut) {
		super(shortcut);
	}

	@Override
	protected boolean isActionEnabled(TransformContext context) {
		
		// This check also returns false for any transform that is not a ReportGridTransformImpl.
		if ( !checkExecutionMode(context) ) {
			return false;
		}
		
		ReportGridDisplayCell cell = getCell(context);
		
		// Title cells are those with cell type 1 or 2. Every path in this block returns, so a
		// title never reaches the header test.
		if (isTitle(cell)) {
			ReportGridCellTitle titleCell = (ReportGridCellTitle) cell;
            
		try
        {
			if (titleCell == null)
			{
				return false;
			}
			
			// A template unit takes precedence, and only three unit type codes qualify. Without a
			// unit, the title's target type must equal 12. A WebObjectsException from these
			// lookups yields false.
			if (titleCell.getWebTemplateUnit() != null) 
            {
				int unitType =  titleCell.getWebTemplateUnit().getUnitType();
			
                return (unitType == 1
                || unitType == 5
                || unitType == 4);
            } 
            else if (titleCell.getWebTitle() != null && titleCell.getWebTitle().getTarget() != null) 
            {
                return (titleCell.getWebTitle().getTarget()
                            .getType() == 12);
            } 
            else
            {
				return false;
            }
        }
        catch (WebObjectsException ex)
        {
            // Just return false and go on.
            return false;
        }
        }

		if (isHeader(cell)) {
            
            // Header cells have cell type 3 or 4; the instanceof guard protects the cast when the
            // type code and the class do not match.
            if (cell instanceof ReportGridCellHeader) {
                return ((ReportGridCellHeader) cell).isMetric();
            }
		}

		// Other cells are not supported.
		return false;
	}
	
	/**
	 * Checks whether the current execution mode allows the hyperlink editor.
	 */
	private boolean checkExecutionMode(TransformContext context) {
		if ( context.getTransform() instanceof ReportGridTransformImpl ) {
			ReportGridTransformImpl transform = (ReportGridTransformImpl) context.getTransform();
			// The item is blocked only when the interactive view-mode feature is available and
			// either the transform is an RW bean or the design-mode check feature is available.
			// For example, with the feature on, no RW bean and no design check, the method returns
			// true.
			return !( transform.isFeatureAvailable("rw-interactive-view-mode") && 
					  ( transform.isRWBean() || isFeatureAvailable(context, "check-design-mode") ));
		}
		
		return false;
	}
	
	private static boolean isTitle(ReportGridDisplayCell cell) {
		return cell.getCellType() == 2 || 
				cell.getCellType() == 1;
	}
	
	private static boolean isHeader(ReportGridDisplayCell cell) {
		return cell.getCellType() == 4 || 
				cell.getCellType() == 3;
	}
	
	@Override
	public ContextMenuItem createItem(TransformContext context) {
		ContextMenuItem contextMenuItem = super.createItem(context);
		// Image type 0 is set on each item this builder creates.
		contextMenuItem.setImageType(0);
		return contextMenuItem;
	}
	
	@Override
	protected String getJSCode(TransformContext context) {
		 String method;
        // getJSCode casts the transform to AbstractReportDataTransform, so the context's transform
        // must be one. The RW bean test then decides which bone receives the command.
        AbstractReportDataTransform transform = (AbstractReportDataTransform)context.getTransform();
        if (transform.isRWBean()) {
             
           method = "ralrerix.bone('rwb_viewer').commands.exec('WebHyperLinkEditor')";
           
        } else {
           
           method = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.processContextMenus('WebHyperLinkEditor');";
}

return method;
	}

}
