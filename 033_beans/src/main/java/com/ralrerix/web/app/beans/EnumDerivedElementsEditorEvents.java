/*
 * Event ids and argument keys for the derived elements editor. The argument keys reuse the event
 * id range, so a key and an event can share a value: WebEventArgumentDEId and
 * WebEventDESetCurrentElement are both 109001. Only the context, event id or argument key, tells
 * them apart.
 */
package com.ralrerix.web.app.beans;

/**
 * This interface implements the interfaces neccssary to support the 
 * derived element editor web events.
 */
public interface EnumDerivedElementsEditorEvents
{
        public static final int WebEventDESetCurrentElement =          109001;
        public static final int WebEventDEAddListElement =             109002;
        public static final int WebEventDEAddCalculationElement =      109003;
        public static final int WebEventDEAddFilterElement =           109004;
        public static final int WebEventDEToggleShowChildren =         109005;
        public static final int WebEventDEToggleShowParent =           109006;
        public static final int WebEventDESetName =                    109007;
        public static final int WebEventDERemove =                     109008;
        public static final int WebEventDERemoveAll =                  109009;
        public static final int WebEventDEOpenFormatEditor =           109010;
        public static final int WebEventDEUpdateFormat =               109011;
        public static final int WebEventDEToggleVisible =              109012;
        public static final int WebEventDEOpenSaveAsDialog =            109013;
        public static final int WebEventDEOpenImportDialog =            109014;
        public static final int WebEventDEAddElement =                  109015;

        public static final int WebEventArgumentDEId =                  109001;
        public static final int WebEventArgumentDEName =                109002;
        public static final int WebEventArgumentDEFormatType=           109003;
        public static final int WebEventArgumentDEFormatValues=         109004;
        /**
         * These three argument keys fall in 516004 to 516006 rather than the 109xxx range used by
         * the others.
         */
        public static final int WebEventArgumentDEAggregationType=      516004;
        public static final int WebEventArgumentDEApplyToAllOthers=     516005;
        public static final int WebEventArgumentDEBehavior=             516006;
        /**
         * This key has the same value, 109015, as the event WebEventDEAddElement, and
         * WebEventArgumentDonotAskAgain continues at 109016.
         */
        public static final int WebEventArgumentCloseParentEditor=		109015;
        public static final int WebEventArgumentDonotAskAgain=			109016;
}
