/*
 * Adapts section callbacks into RWVisitor2 calls, reporting type-4 sections as subsections and
 * holding back the ends of other sections. create picks one of two converters from the settings.
 * Both converters share the base class's routing of onStartSection and onEndSection by definition
 * type, its pending subsection and its queue of deferred section ends. The pending subsection is
 * flushed first and then the queued ends, whenever a section of a type other than 8 or 9 starts
 * and at onEnd. The suppressing converter also holds section starts back until a type-4 section
 * begins, so a section with no type-4 section started inside it gets no start or end callback of
 * its own.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.UnsynchronizedStack;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWVisitor2;

import java.util.ArrayList;
import java.util.List;

class RWVisitorToRWVisitor2 {

    /**
     * Both arguments are required, and a null for either throws IllegalArgumentException before
     * any converter is built. suppressEmptySections decides whether starts of other-type sections
     * are held back or forwarded at once.
     */
    public static RWVisitor2 create(RWVisitor2 visitor2, RWIterateSettings settings) {
        if (visitor2 == null) 
            throw new IllegalArgumentException("RWVisitor2 parameter must not be empty");
        if (settings == null) 
            throw new IllegalArgumentException("Settings parameter must not be empty");
        if(settings.suppressEmptySections()){
            return new RWVisitorSuppressSectionsConverter(visitor2);
        }else{
            return new RWVisitorConverter(visitor2);
        }
    }
    
    private static abstract class RWVisitorConverterBase implements RWVisitor2 {
        
        RWVisitor2 visitor2;    
        /**
         * Sections whose end callback has been deferred. onEndPrevSubsection removes them from
         * index 0, so the ends go out in the order they arrived.
         */
        List prevOnEndSections = new ArrayList();
        /**
         * The last type-4 section opened as a subsection whose end has not been sent yet. It is
         * null when none is pending.
         */
        RWSection prevSubsection;
        
        RWVisitorConverterBase(RWVisitor2 visitor2) {
            this.visitor2 = visitor2;
        }
    
        public final void onStartSection(RWSection section) {
            // Types 8 and 9 pass straight through without touching the pending state, and type 4
            // becomes a subsection. Every other type is handed to the subclass after the pending
            // subsection and queued ends are closed.
            switch(section.getDefinition().getType()) {
            case 4:
                /** 
                 * Send any subsection and section callbacks that have been delayed.
                 */
                onStartSectionCaseSubsection(section);
                /**
                 * Callback this section as a subsection.
                 */
                visitor2.onStartSubsection(section);
                // The subsection end for this section is not sent from onEndSection but from the
                // next flush.
                prevSubsection = section;
                break;
            case 8:
                visitor2.onStartSection(section);
                break;
            case 9:
                visitor2.onStartSubsection(section);
                break;
            // Other types flush with closeAll false, while the flushes at onEnd and before a
            // type-4 start pass true.
            default:
                /** 
                 * Send any subsection and section callbacks that have been delayed.
                 */
                onEndPrevSubsection(false);
                onStartSectionCaseDefault(section);
            }
        }
        
        abstract void onStartSectionCaseSubsection(RWSection section);
        
        abstract void onStartSectionCaseDefault(RWSection section);
        
        public final void onEndSection(RWSection section) {
            // Type-4 ends are dropped here because onEndPrevSubsection sends their subsection end
            // later. Types 8 and 9 end at once, type 9 with closeAll false.
            switch(section.getDefinition().getType()) {
            case 4:
                /**
                 * Ended as a subsection instead.
                 */
                break;
            case 8:
                visitor2.onEndSection(section);
                break;
            case 9:
                visitor2.onEndSubsection(section, false);
                break;
            default:
                onEndSectionCaseDefault(section);                                                           
            }       
        }   
        
        abstract void onEndSectionCaseDefault(RWSection section);
        
        /**
         * Incoming subsection callbacks are ignored, since subsections are produced only from
         * type-4 and type-9 sections in onStartSection.
         */
        public void onStartSubsection(RWSection section) { /* No action */ }

        public void onEndSubsection(RWSection section, boolean closeAll) { /* No action */ }
        
        public void onObject(RWObject rwObject) {
            visitor2.onObject(rwObject);
        }
        
        public void onStart(RWDefinition definition) {
            visitor2.onStart(definition);
        }
        
        public void onEnd() {
            // Flushing before visitor2.onEnd delivers every deferred subsection and section end,
            // with closeAll true, before the end of the whole walk.
            onEndPrevSubsection(true);
            visitor2.onEnd();
        }
        
        /**
         * Within one flush the pending subsection is ended before any queued section. Calling this
         * with nothing pending sends nothing.
         */
        void onEndPrevSubsection(boolean closeAll) {
            /** 
             * Close delayed subsection.
             */
            if (prevSubsection != null) {
                visitor2.onEndSubsection(prevSubsection, closeAll);
                prevSubsection = null;
            }
            /** 
             * Close delayed sections.
             */
            while (!prevOnEndSections.isEmpty()) {
                RWSection endingSection = (RWSection) prevOnEndSections.remove(0);
                visitor2.onEndSection(endingSection);
            }            
        }
        
    }
    
    private static class RWVisitorSuppressSectionsConverter extends RWVisitorConverterBase {
        /**
         * Default-type sections whose start has not been sent yet, in the order they started.
         */
        private UnsynchronizedStack prevOnStartSections = new UnsynchronizedStack();
        
        RWVisitorSuppressSectionsConverter(RWVisitor2 visitor2) {
            super(visitor2);
        }

        /**
         * Held section starts go out first, then the previous subsection and queued ends are
         * closed with closeAll true. After that, the base class opens the new section as a
         * subsection.
         */
        void onStartSectionCaseSubsection(RWSection section) {
            callbackStartSections();
            onEndPrevSubsection(true);
        }
        
        void onStartSectionCaseDefault(RWSection section) {
            /** 
             * Put section in a queue to be sent when the next subsection starts.
             */
            this.prevOnStartSections.add(section);
        }
        
        /**
         * Example: section A starts and is held. If A ends before any type-4 section starts, it is
         * still on top, so it is popped and neither its start nor its end reaches visitor2. If a
         * type-4 section started inside A, A's start was sent and the stack cleared, so A's end is
         * queued for the next flush.
         */
        void onEndSectionCaseDefault(RWSection section) {
            if (section == this.prevOnStartSections.peek()) {
                /** 
                 *  Remove section from queue if its start has not been sent.
                 */
                this.prevOnStartSections.pop();
            } else { 
                /** 
                 * If the section is not on the top, its start has already been sent,
                 *  so its end callback is queued.
                 */
                prevOnEndSections.add(section);
            }
        }
        
        /**
         * Sends the starts in index order, from the first held section to the last. The stack is
         * then cleared so no start is sent twice.
         */
        private void callbackStartSections() {
            /**
             * Send callback for all delayed sections (top-down order).
             */
            for (int i = 0; i < this.prevOnStartSections.size(); ++i) {
                RWSection section = (RWSection) this.prevOnStartSections.get(i); 
                visitor2.onStartSection(section);
            }
            /** 
             *  Clear queue of sections that haven't been sent yet.
             */
            this.prevOnStartSections.clear();
        }
    }

    /**
     * Forwards every default-type section start at once and defers every default-type end until
     * the next flush.
     */
    private static class RWVisitorConverter extends RWVisitorConverterBase {
        
    	RWVisitorConverter(RWVisitor2 visitor2) {
            super(visitor2);
        }

        void onStartSectionCaseSubsection(RWSection section) {
           onEndPrevSubsection(true);
        }
        
        void onStartSectionCaseDefault(RWSection section) {
            visitor2.onStartSection(section);
        }
        
        void onEndSectionCaseDefault(RWSection section) {
            prevOnEndSections.add(section);
        }
    }   
}
