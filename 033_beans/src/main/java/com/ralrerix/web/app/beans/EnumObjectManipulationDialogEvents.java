package com.ralrerix.web.app.beans;

/**
 * Event ids and argument ids both start at 80001. A number is only meaningful together with
 * whether it names an event or an argument.
 */
public interface EnumObjectManipulationDialogEvents
{
    // for creating new folders, events sent when the 'New Folder' button
    // is pressed in the open/save as dialogs:
    static final public int ObjectManipulationEventOpenCreateFolderDialog  = 80001;
    
    // for save-as, events sent when the show target folder check-box is toggled
    // in the save-as dialog:
    static final public int ObjectManipulationEventToggleShowTargetFlag     = 80002;

    // ObjectManipulationEventArgumentAction is a String built as follow:
    // <EnumObjectCreationActionType>|<EnumObjectYypeId>|<OldFolderName>
    static final public int ObjectManipulationEventArgumentAction = 80001;
    /**
     * Argument ids continue the 8000x series after ObjectManipulationEventArgumentAction. Each new
     * argument needs the next unused value, here 80008.
     */
    static final public int ObjectManipulationEventArgumentObjectId = 80002;
    static final public int ObjectManipulationEventArgumentObjectType = 80003;
    static final public int ObjectManipulationEventArgumentObjectName = 80004;
    static final public int ObjectManipulationEventArgumentObjectDescr = 80005;
    static final public int ObjectManipulationEventArgumentObjectIcon = 80006;
    static final public int ObjectManipulationEventArgumentCopyNameTranslations = 80007;
}
