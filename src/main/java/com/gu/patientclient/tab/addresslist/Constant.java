/*
 * Collects the server endpoint addresses used by the address-list screens, together with one
 * marker string. The endpoints cover listing, saving, updating and removing labels, grouping
 * people by label, reading and saving remarks, the contact list and its refresh flag, a single
 * contact lookup, and the service-window list, push log and menu editing. HTMLJUMPTAG is a plain
 * string, not an endpoint.
 */
package com.gu.patientclient.tab.addresslist;

public class Constant {

	public static final String FINDTAGBYPERSONURL = "http://app.clinic.example/app/ask/my/label/list";
	public static final String UPDATETAGNAMEURL = "http://app.clinic.example/app/ask/my/label/update";
	public static final String DELETETAGURL = "http://app.clinic.example/app/ask/my/label/remove";
	public static final String ADDNEWTAG = "http://app.clinic.example/app/ask/my/label/save/SPECIAL";
	public static final String UPDATETAGNEWURL = "http://app.clinic.example/app/ask/my/label/update_new/person/SPECIAL";
	public static final String GETTAGGROUPURL = "http://app.clinic.example/app/ask/my/label/list/SPECIAL";
	public static final String UPDATETAGURL = "http://app.clinic.example/app/ask/my/label/update/person/SPECIAL";
	public static final String GETREMARKINFOURL = "http://app.clinic.example/app/ask/my/label/remark";
	public static final String SAVEREMARKINFOURL = "http://app.clinic.example/app/ask/my/remark/save";
	public static final String GETADDRESSLISTURL = "http://app.clinic.example/my/firends/special";

	public static final String GETADDRESSCHANGEFLAGURL = "http://app.clinic.example/my/refreshFlag";

	public static final String GETADDRESSLISTPERSONALURL = "http://app.clinic.example/my/firend";

	public static final String HTMLJUMPTAG = "abcde";
	public static final String GETKANGHUBANGSERVICELISTURL = "http://app.clinic.example/kanghubang/appServiceWindow/list/S/P";
	public static final String GETKANGHUBANGPUSHMESSAGEURL = "http://app.clinic.example/kanghubang/pushLog";
	public static final String GETKANGHUBANGPUSHMESSAGMENUEURL = "http://app.clinic.example/kanghubang/appServiceWindow/edit";

}
