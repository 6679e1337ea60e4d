/*
 * Compares two address-book entries, each a Hashtable, by the string form of their "pronunciation"
 * values, so a sort using it lists entries alphabetically by pronunciation.
 */
package com.cynerex.steinsgate.interfaceclass;

import com.cynerex.steinsgate.gameclass.GlobalMacro;

import java.util.Comparator;
import java.util.Hashtable;

class AddressBookSort implements Comparator {

	AddressBookSort(PhoneView phoneView) {
	}

	@Override
	public int compare(Object obj1, Object obj2) {

		Hashtable a1 = (Hashtable) obj1;
		Hashtable a2 = (Hashtable) obj2;
		String s1 = GlobalMacro.toStringAny(a1.get("pronunciation"));
		String s2 = GlobalMacro.toStringAny(a2.get("pronunciation"));
		return s1.compareTo(s2); // 低 -> 高 的顺序（递增）
	}
};
