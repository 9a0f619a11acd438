/* Stand-in for the host application: the names of the change events fired on MxSystem's listeners. */
package com.st.microxplorer.mxsystem;

public interface MxSystemChangeEvents {
	String EVENT_MXSYSTEM_START_NEW_PROJECT = "EventMxSystemStartNewProject";
	String EVENT_MXSYSTEM_START_LOAD_PROJECT = "EventMxSystemStartLoadProject";
	String EVENT_MXSYSTEM_LOAD_PROJECT_FAIL = "EventMxSystemLoadProjectFail";
	String EVENT_MXSYSTEM_CHANGE_PROJECT = "EventMxSystemChangeProject";
	String EVENT_MXSYSTEM_CLOSE_PROJECT = "EventMxSystemCloseProject";
	String EVENT_MXSYSTEM_IMPORT_PROJECT = "EventMxSystemImportProject";
	String EVENT_MCU_CHANGE_MODE = "EventMcuChangeMode";
	String EVENT_MCU_CHANGE_PIN = "EventMcuChangePin";
	String EVENT_MCU_LOCK_PIN = "EventMcuLockPin";
	String EVENT_MCU_STACK_PIN = "EventMcuStackPin";
	String EVENT_MCU_CONTEXT_CHANGE = "EventMcuContextChange";
	String EVENT_MCU_CHANGE_PIN_CONTEXT = "EventMcuChangePinContext";
	String EVENT_MCU_CHANGE_COMPOUND_USAGE = "EventMcuChangeCompoundUsage";
	String EVENT_MCU_CHANGE_KEEP_USER = "EventMcuChangeKeepUser";
	String EVENT_MCU_DISABLE_ALL_PERIPHERALS = "EventMcuDisableAllPeripherals";
	String EVENT_MCU_RESTORE_PINOUT = "EventMcuRestorePinOut";
	String EVENT_MCU_SET_PIN_LABEL = "EventMcuSetPinLabel";
	String EVENT_MCU_SET_PIN_TAG = "EventMcuSetPinTag";
	String EVENT_MCU_CONFIGURED_PIN = "EventMcuConfiguredPin";
	String EVENT_MCU_VARIANT_CHANGED = "EventMcuVariantChanged";
	String EVENT_MCU_ADD_THIRD_PARTY = "EventMcuAddThirdParty";
	String EVENT_MCU_REMOVE_THIRD_PARTY = "EventMcuRemoveThirdParty";
	String EVENT_GUI_IP_SELECTED = "EventGuiIPSelected";
	String EVENT_GUI_UNDO_REDO = "EventGuiUndoRedo";
}
