/*
 * Three shared StringElem constants holding the type names SettingElem, RangeComboElem and
 * StringElem.
 */
package device;

import core.Element;
import core.StringElem;

public class SettingConsts {

	public static final Element SETTING_ELEM = new StringElem("SettingElem");
	public static final Element RANGE_COMBO_ELEM = new StringElem("RangeComboElem");
	public static final Element STRING_ELEM = new StringElem("StringElem");
}
