/*
 * Builds an RWVisitor2 wrapper that rewrites section callbacks before passing them to another
 * RWVisitor2. A type 4 section is forwarded as a subsection start and held open until the next
 * subsection, a section of another type or onEnd closes it; its own end event is dropped. Types 8
 * and 9 are forwarded directly. Ends of other sections are queued until the pending subsection
 * closes, and the suppress variant also holds section starts and drops sections that end with
 * nothing inside.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.UnsynchronizedStack;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWVisitor2;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates an RWVisitor2 that converts section callbacks before passing them to another RWVisitor2.
 * 
 */
class RWVisitorToRWVisitor2 {

	/**
	 * Picks the suppressing converter when settings ask to suppress empty sections; both arguments
	 * must be non-null.
	 */
	public static RWVisitor2 create(RWVisitor2 visitor, RWIterateSettings settings)
	{
		// params check
		if( visitor == null ) throw new IllegalArgumentException("RWVisitor2 parameter must not be empty");
		if( settings == null ) throw new IllegalArgumentException("Settings parameter must not be empty");

		if( settings.suppressEmptySections()) return new RWVisitorSuppressSectionsConverter (visitor);

		return new RWVisitorConverter (visitor);
	}

	private static abstract class RWVisitorConverterBase implements RWVisitor2{
		RWVisitor2 visitor2;

		/**
		 * The open type 4 subsection whose end has not yet been sent; null when none is open.
		 */
		RWSection prevSubsection;
		/**
		 * Section ends held back in arrival order and flushed after the pending subsection ends.
		 */
		List prevOnEndSections = new ArrayList();

		RWVisitorConverterBase (RWVisitor2 visitor2) {
			this.visitor2 = visitor2;
		}

		abstract void onStartSectionCaseSubsection(RWSection section);

		abstract void onStartSectionCaseDefault(RWSection section);

		abstract void onEndSectionCaseDefault(RWSection section);


		public final void onStartSection(RWSection section)
		{
			int type = section.getDefinition().getType();
			switch(type){
			case 4:
				onStartSectionCaseSubsection(section);
				visitor2.onStartSubsection(section);
				prevSubsection = section;
				break;
			case 8:
				visitor2.onStartSection(section);
				break;
			case 9:
				visitor2.onStartSubsection(section);
				break;
			default:
				// A new section of another type first closes any pending subsection, passing false
				// as the flag.
				onEndPrevSubsection(false);
				onStartSectionCaseDefault(section);
				break;
			}
		}

		public final void onEndSection(RWSection section)
		{
			switch(section.getDefinition().getType()){
			case 4:
				//skip
				break;
			case 8:
				visitor2.onEndSection(section);
				break;
			case 9:
				visitor2.onEndSubsection(section, false);
				break;
			default:
				onEndSectionCaseDefault(section);
				break;
			}
		}

		/**
		 * Incoming subsection callbacks are ignored; subsections reach the wrapped visitor only
		 * through onStartSection.
		 */
		public void onStartSubsection(RWSection section)
		{}

		public void onEndSubsection(RWSection section, boolean hackDeleteRowsColumnsHeaderAndFooter)
		{}

		public void onObject(RWObject object)
		{
			visitor2.onObject(object);
		}

		public void onStart(RWDefinition definition)
		{
			visitor2.onStart(definition);
		}

		public void onEnd()
		{
			// Closes any open subsection with the flag true and flushes queued section ends before
			// the final onEnd.
			onEndPrevSubsection(true);
			visitor2.onEnd();
		}


		/**
		 * The subsection end always goes out before the queued section ends, which are then sent
		 * first-in first-out.
		 */
		void onEndPrevSubsection(boolean hackDeleteRowsColumnsHeaderAndFooter) {
			if( prevSubsection != null ) {
				visitor2.onEndSubsection(prevSubsection, hackDeleteRowsColumnsHeaderAndFooter);
				prevSubsection = null;
			}
			while( !prevOnEndSections.isEmpty()) {
				RWSection section = (RWSection) prevOnEndSections.remove(0);
				visitor2.onEndSection(section);
			}
		}
	}

	private static class RWVisitorConverter extends RWVisitorConverterBase {
		RWVisitorConverter(RWVisitor2 visitor) {
			super(visitor);
		}

		void onStartSectionCaseSubsection(RWSection section)
		{
			// A new type 4 subsection closes the previous one with the flag true.
			onEndPrevSubsection(true);
		}

		void onStartSectionCaseDefault(RWSection section)
		{
			visitor2.onStartSection(section);
		}

		void onEndSectionCaseDefault(RWSection section)
		{
			// callback on end records
			// it is necessary because records can be in virtual subsections
			prevOnEndSections.add(section); 
		}

	}

	private static class RWVisitorSuppressSectionsConverter extends RWVisitorConverterBase {
		/**
		 * Starts of non-subsection sections that have not been forwarded yet.
		 */
		private UnsynchronizedStack prevOnStartSections = new UnsynchronizedStack();

		RWVisitorSuppressSectionsConverter(RWVisitor2 visitor) {
			super(visitor);
		}

		/**
		 * Held section starts are forwarded before the previous subsection is closed, and both
		 * happen before the new subsection start.
		 */
		void onStartSectionCaseSubsection(RWSection section)
		{
			callbackStartSections();			
			onEndPrevSubsection(true);
		}


		void onStartSectionCaseDefault(RWSection section)
		{
			// callback on start records
			// it is necessary to suppress empty virtual subsections that can appear if records are out of all subsections
			prevOnStartSections.add(section); 
		}

		void onEndSectionCaseDefault(RWSection section)
		{
			// Identity check: a section that ends while its start is still on top of the stack
			// contained no subsection, so neither its start nor its end is forwarded.
			if( section == prevOnStartSections.peek() ){ 
				prevOnStartSections.pop();
			}
			else{
				prevOnEndSections.add(section);
			}
		}

		private void callbackStartSections() {
			// Forwards the held starts in index order and then empties the stack.
			for(int i=0; i<prevOnStartSections.size(); ++i){
				visitor2.onStartSection((RWSection) prevOnStartSections.get(i));
			}
			prevOnStartSections.clear();
		}
	} 
}
