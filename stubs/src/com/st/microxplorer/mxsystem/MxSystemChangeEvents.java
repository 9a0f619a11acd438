/* Stand-in for the host application: the names of the change events fired on MxSystem's listeners. */
package com.st.microxplorer.mxsystem;

/** The plug-in's listeners implement it but name the events ("EventMcu...", "EventMxSystem...") by literals. */
public interface MxSystemChangeEvents {
}
