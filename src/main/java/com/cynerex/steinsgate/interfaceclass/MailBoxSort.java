/*
 * Orders mail entries, each a Hashtable holding a String array under one string-table key, newest
 * first by a time built from array fields 2 and 3, with ties ordered by field 0 ascending.
 */
package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.util.Comparator;
import java.util.Hashtable;

import unnamed.StringTable;

class MailBoxSort implements Comparator {

	MailBoxSort(PhoneView phoneView) {
	}

	@Override
	public int compare(Object obj1, Object obj2) {

		Hashtable<String, Object> a1 = (Hashtable<String, Object>) obj1;
		Hashtable<String, Object> a2 = (Hashtable<String, Object>) obj2;
		String meta1[] = (String[]) a1.get(StringTable.get(1746));
		// Fields 2 and 3 are folded into one sortable number, e.g. 12 and 345 give 120345, which
		// keeps the order only while field 3 stays below 10000.
		long longtime1 = GlobalMacro.ObjectToInt(meta1[2]) * 10000
				+ GlobalMacro.ObjectToInt(meta1[3]);
		String meta2[] = (String[]) a2.get(StringTable.get(1746));

		long longtime2 = GlobalMacro.ObjectToInt(meta2[2]) * 10000
				+ GlobalMacro.ObjectToInt(meta2[3]);

		// later times first
		if (longtime1 > longtime2) {
			return -1;
		}
		if (longtime1 < longtime2) {
			return 1;
		}
		// same time: order by the first metadata field
		if (GlobalMacro.ObjectToInt(meta1[0]) > GlobalMacro.ObjectToInt(meta2[0])) {
			return 1;
		}
		if (GlobalMacro.ObjectToInt(meta1[0]) < GlobalMacro.ObjectToInt(meta2[0])) {
			return -1;
		}
		// Equal first fields give 0.
		return 0;
	}
};
