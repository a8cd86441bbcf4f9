/*
 * Declares what every erasable data category provides: a name and version, an item id taken from
 * the constants below, a scan count, a report text and an erase action.
 */
package com.zenbetro.android.Eraser22.content;

public interface Content {
	
	final int EerAceEraseItemIdBaseTestContent			= 0x00c8;

	final int EerAceEraseItemIdPreTestContent			= 0x0064;
	
	final int EerAceEraseItemIdUndefined				= 0;
	final int EerAceEraseItemIdReleaseFileLocks			= 1;
	final int EerAceEraseItemIdUninstallApps			= 2;
	final int EerAceEraseItemIdCloseApps				= 3;
	final int EerAceEraseItemIdCalendar					= 4;
	final int EerAceEraseItemIdPhoneBook				= 5;
	final int EerAceEraseItemIdMessages					= 6;
	final int EerAceEraseItemIdIAP						= 7;
	final int EerAceEraseItemIdFiles					= 8;
	final int EerAceEraseItemIdWipe						= 9;  
	final int EerAceEraseItemIdReportStatus         	= 10; 
	final int EerAceEraseItemIdEvent         			= 11;
	final int EerAceEraseItemIdToDo						= 12;

	final int EerAceEraseItemIdPostTestContent			= 0x012C;
	
	/**
	 * In the classes here, scan returns a count of items or card paths found, report is always
	 * empty, and erase catches its own exceptions and logs them.
	 */
	String name();
	String version();
	int scan ();
	int id ();
	String report ();
	int erase ();
}
