/*
 * A static parsing layer over one shared Gson. Single objects go through parseObject, which turns
 * any parse error into null. Lists go through parseList, which reads one named array from a
 * top-level object and appends each element to the caller's list. Several public methods differ
 * only in the array key (list, hospital or subject) and the item class.
 */
package com.gu.appapplication.controller;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.gu.appapplication.data.kanghubang.KanghubangData;
import com.gu.appapplication.jsonbean.AddressListItemJsonBean;
import com.gu.appapplication.jsonbean.BalanceDetailJsonBean;
import com.gu.appapplication.jsonbean.DoctorListItemJsonBean;
import com.gu.appapplication.jsonbean.HospitalInfoJsonBean;
import com.gu.appapplication.jsonbean.MessageJsonBean;
import com.gu.appapplication.jsonbean.NeedRechargeJsonBean;
import com.gu.appapplication.jsonbean.OrderJsonBean;
import com.gu.appapplication.jsonbean.SubjectJsonBean;

/**
 * 服务端应答 JSON 的解析（Gson）。列表类方法把解析出的条目追加到传入的列表，JSON 不对时返回 false。
 */
public class JSONController {

	private static final Gson GSON = new Gson();

	public static MessageJsonBean parseMessgeJson(String json) {
		return parseObject(json, MessageJsonBean.class);
	}

	public static KanghubangData parseKanghuBangData(String json) {
		return parseObject(json, KanghubangData.class);
	}

	public static boolean parseKanghuBangList(String json, List<KanghubangData> list) {
		return parseList(json, "list", list, KanghubangData.class);
	}

	/** 余额不足的应答（list 中有订单号）才返回对象，否则返回 null。 */
	public static NeedRechargeJsonBean parseNeedRechargeJson(String json) {
		NeedRechargeJsonBean bean = parseObject(json, NeedRechargeJsonBean.class);
		// An object that parsed but has no list is treated like a failed parse, so callers need to
		// check only for null.
		return bean != null && bean.getList() != null ? bean : null;
	}

	public static boolean parseAddressList(String json, List<AddressListItemJsonBean> list) {
		return parseList(json, "list", list, AddressListItemJsonBean.class);
	}

	public static boolean parseFindDoctorList(String json, List<DoctorListItemJsonBean> list) {
		return parseList(json, "list", list, DoctorListItemJsonBean.class);
	}

	public static boolean parseSearchDoctorList(String json, List<DoctorListItemJsonBean> list) {
		return parseList(json, "list", list, DoctorListItemJsonBean.class);
	}

	public static boolean parseHospitalList(String json, List<HospitalInfoJsonBean> list) {
		return parseList(json, "hospital", list, HospitalInfoJsonBean.class);
	}

	public static boolean parseSubjectList(String json, List<SubjectJsonBean> list) {
		return parseList(json, "subject", list, SubjectJsonBean.class);
	}

	public static boolean parseBalanceDetailList(String json, List<BalanceDetailJsonBean> list) {
		return parseList(json, "list", list, BalanceDetailJsonBean.class);
	}

	public static boolean parseOrderList(String json, List<OrderJsonBean> list) {
		return parseList(json, "list", list, OrderJsonBean.class);
	}

	/** 解析失败（包括 json 为 null）返回 null。 */
	private static <T> T parseObject(String json, Class<T> type) {
		try {
			// A null json already gives null from fromJson; malformed text throws
			// JsonSyntaxException, a RuntimeException, and is caught below.
			return GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 把 json 对象中 key 数组的每一项解析后追加到 list；json 为 null、不是对象或没有该数组时返回 false。 */
	private static <T> boolean parseList(String json, String key, List<T> list, Class<T> type) {
		try {
			// getAsJsonArray returns null for a missing key, and iterating it then throws
			// NullPointerException; a key that is not an array throws ClassCastException. Both are
			// caught below.
			for (JsonElement item : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray(key)) {
				// Items are appended one at a time, so if a later item fails, the earlier ones
				// stay in list even though false is returned.
				list.add(GSON.fromJson(item, type));
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
