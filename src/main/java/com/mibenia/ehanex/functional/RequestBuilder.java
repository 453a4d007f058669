/*
 * Turns app actions into JSON request strings, one static method per request. Nearly every method
 * starts from buildBaseObject, which fills memId and secure_code from PrefManager. It then adds
 * its own fields and hands the object to buildEnvelope, which wraps it as {"type": code, "data":
 * payload} before toString serializes it. buildLoginRequest and buildVersionCheckRequest skip the
 * base object, so their payloads carry no memId or secure_code. A JSONException is logged through
 * verbose and swallowed, and the envelope is still returned with whatever fields were set before
 * the failure.
 */
package com.mibenia.ehanex.functional;

import static com.mibenia.ehanex.base.LogUtil.verbose;

import android.content.Context;
import android.text.TextUtils;

import com.mibenia.ehanex.BuildConfig;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;
import com.mibenia.ehanex.vo.UsageDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
	/**
	 * Log tag for the verbose calls that record swallowed JSONExceptions, and for the
	 * LogUtil.error call in buildServiceRequest.
	 */
	private static final String TAG = "RequestBuilder";

	/**
	 * Puts the request code under "type" and the payload under "data". Both key names are non-null
	 * constants, so the catch is not expected to run. Code "U010307" with a payload holding memId
	 * and secure_code serializes to an object with exactly those two top-level keys, the payload
	 * nested under "data".
	 */
	private static JSONObject buildEnvelope(String code, JSONObject data) {
		JSONObject outData = new JSONObject();
		try {
			outData.put("type", code);
			outData.put("data", data);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		return outData;
	}

	/**
	 * Each call creates a new object, so fields one builder adds never reach another request. The
	 * values are read through the application context rather than the caller's context. If
	 * PrefManager returns null for either value, JSONObject.put removes that key instead of
	 * writing null, and the payload silently lacks it.
	 */
	private static JSONObject buildBaseObject(Context context) {
		JSONObject outData = new JSONObject();
		try {
			outData.put("memId", PrefManager.getInstance().getUserId(
					context.getApplicationContext()));
			outData.put(
					"secure_code",
					PrefManager.getInstance().getSecureCode(
							context.getApplicationContext()));
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		return outData;
	}

	/**
	 * Sends one {"edi_grp_sno": sno} entry per string in infoList, in list order; an empty list
	 * still sends "list": []. infoList must be non-null: a null list throws NullPointerException,
	 * which the JSONException catch does not handle.
	 */
	public static String buildGroupListRequest(Context context, String grpId,
			ArrayList<String> infoList) {
		JSONObject outData = buildBaseObject(context);
		try {
			// put replaces the memId that buildBaseObject set, so this request carries grpId under
			// memId instead of the stored user id.
			outData.put("memId", grpId);
			JSONArray jsonArray = new JSONArray();
			for (int prodCnt = 0; prodCnt < infoList.size(); prodCnt++) {
				String sno = infoList.get(prodCnt);
				JSONObject product = new JSONObject();
				product.put("edi_grp_sno", sno);
				jsonArray.put(product);
			}
			outData.put("list", jsonArray);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}

		JSONObject packet = buildEnvelope("U010108", outData);
		return packet.toString();
	}

	/**
	 * Sends the group serial and the item serial side by side in one flat payload. A null argument
	 * drops its key, because put removes a key whose value is null.
	 */
	public static String buildEdiPairRequest(Context c, String grpSno,
			String ediSno) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("edi_grp_sno", grpSno);
			outData.put("edi_sno", ediSno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010113", outData);
		return packet.toString();
	}

	/**
	 * Adds four filter strings unchanged to the member fields. No value is checked here, and a
	 * null argument omits its key.
	 */
	public static String buildOrderCheckRequest(Context context,
			String boundGubun, String inspection, String ordType, String vehicle) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("bound_gubun", boundGubun);
			outData.put("inspection_option", inspection);
			outData.put("ordType", ordType);
			outData.put("vehicle", vehicle);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010302", outData);
		return packet.toString();
	}

	/**
	 * Sends the center value as given. buildLegacyCenterRequest builds the same payload under a
	 * different type code.
	 */
	public static String buildCenterRequest(Context context, String center) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("center", center);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010901", outData);
		return packet.toString();
	}

	/**
	 * Carries a single gubunCode string next to the member fields, sent as given.
	 */
	public static String buildGubunCodeRequest(Context c, String code) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("gubunCode", code);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());

		}
		JSONObject packet = buildEnvelope("U000007", outData);
		return packet.toString();
	}

	/**
	 * Sends artl_sno under code U010602. buildArticleDetailRequest sends the same key under
	 * U020102, so the two differ only in their envelope type.
	 */
	public static String buildArticleRequest(Context context, String artl_sno) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("artl_sno", artl_sno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010602", outData);
		return packet.toString();
	}

	/**
	 * The payload is only the member id and secure code from buildBaseObject.
	 */
	public static String buildUserInfoRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U010307", outData);
		return packet.toString();
	}

	/**
	 * Same bound_gubun key that buildOrderCheckRequest uses, here sent alone under its own code.
	 */
	public static String buildBoundGubunRequest(Context context,
			String boundGubun) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("bound_gubun", boundGubun);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010312", outData);
		return packet.toString();
	}

	/**
	 * sPage is written as the JSON number 1. buildAddressRequest passes sPage as a String, so the
	 * two requests give the field different JSON types.
	 */
	public static String buildFirstPageRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("sPage", 1);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010305", outData);
		return packet.toString();
	}

	/**
	 * Same payload as buildCenterRequest (member fields plus center); only the type code differs.
	 */
	@Deprecated
	public static String buildLegacyCenterRequest(Context context, String center) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("center", center);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U030301", outData);
		return packet.toString();
	}

	/**
	 * Sends only edi_grp_sno. buildGroupInfoRequest, buildGroupStatusRequest,
	 * buildGroupCancelRequest and buildGroupCheckRequest build the same payload shape and differ
	 * only by type code.
	 */
	public static String buildGroupDetailRequest(Context context, String grpSno) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", grpSno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010112", outData);
		return packet.toString();
	}

	/**
	 * todayDate is passed through untouched. Callers must supply it already formatted, because
	 * this method neither formats nor validates it.
	 */
	public static String buildTodayDateRequest(Context context, String todayDate) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("today_date", todayDate);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010311", outData);
		return packet.toString();
	}

	/**
	 * Keyword only, with no page number. buildKeywordPageRequest sends the same keyWord key plus
	 * sPage under a different code.
	 */
	public static String buildKeywordSearchRequest(Context context,
			String keyword) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("keyWord", keyword);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010303", outData);
		return packet.toString();
	}

	/**
	 * Payload identical in shape to buildGroupDetailRequest; only the envelope type differs.
	 */
	public static String buildGroupInfoRequest(Context context, String grpSno) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", grpSno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010102", outData);
		return packet.toString();
	}

	/**
	 * Does not call buildBaseObject, so no memId or secure_code is sent. capa carries whatever
	 * Utils.getSignatureHash(c) returns, and a null result would drop the key.
	 */
	public static String buildVersionCheckRequest(Context c, String version) {
		JSONObject outData = new JSONObject();
		try {
			outData.put("version", version);
			outData.put("capa", Utils.getSignatureHash(c));
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U000000", outData);
		return packet.toString();
	}

	/**
	 * Another edi_grp_sno-only request; only the type code sets it apart.
	 */
	public static String buildGroupStatusRequest(Context context, String grpSno) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", grpSno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010104", outData);
		return packet.toString();
	}

	/**
	 * custEmail replaces the stored user id under memId, because put overwrites the key that
	 * buildBaseObject filled.
	 */
	public static String buildMemberRequest(Context c, String custEmail) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("memId", custEmail);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010103", outData);
		return packet.toString();
	}

	/**
	 * Uses the ret_grp_sno key rather than edi_grp_sno, like the other return-group builders in
	 * this class.
	 */
	public static String buildReturnGroupRequest(Context context, String grpSno) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("ret_grp_sno", grpSno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U070103", outData);
		return packet.toString();
	}

	/**
	 * Takes no Context and skips buildBaseObject, so the payload is exactly userId and pwd as
	 * passed in.
	 */
	public static String buildLoginRequest(String userId, String pw) {
		JSONObject outData = new JSONObject();
		try {
			outData.put("userId", userId);
			outData.put("pwd", pw);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U000002", outData);
		return packet.toString();
	}

	public static String buildKeywordPageRequest(Context context,
			String keyword, int page) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("keyWord", keyword);
			outData.put("sPage", page);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U000001", outData);
		return packet.toString();
	}

	/**
	 * email is always the empty string, so the key is present but blank rather than absent.
	 * buildPaymentWithPointRequest adds point_use_amt to the same set of fields.
	 */
	@Deprecated
	public static String buildLegacyPaymentRequest(Context context,
			String gubun, String grpSno, String type, String price) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("pay_gubun", gubun);
			outData.put("edi_grp_sno", grpSno);
			outData.put("pay_type", type);
			outData.put("price", price);
			outData.put("email", "");
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U030101", outData);
		return packet.toString();
	}

	/**
	 * Member fields only, with no extra parameters.
	 */
	public static String buildNoticeListRequest(Context c) {
		JSONObject outData = buildBaseObject(c);
		JSONObject packet = buildEnvelope("U020105", outData);
		return packet.toString();
	}

	/**
	 * Member fields only; the type code alone selects the request.
	 */
	public static String buildCouponListRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U050009", outData);
		return packet.toString();
	}

	/**
	 * Member fields only, like buildCouponListRequest but under a different code.
	 */
	public static String buildCouponCheckRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U050008", outData);
		return packet.toString();
	}

	/**
	 * Same artl_sno payload as buildArticleRequest, under a different type code.
	 */
	public static String buildArticleDetailRequest(Context c, String sno) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("artl_sno", sno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());

		}
		JSONObject packet = buildEnvelope("U020102", outData);
		return packet.toString();
	}

	/**
	 * Member fields only.
	 */
	public static String buildReturnListRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U070005", outData);
		return packet.toString();
	}

	/**
	 * Member fields only.
	 */
	public static String buildReturnCountRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U070004", outData);
		return packet.toString();
	}

	/**
	 * Shares code U050003 with buildCouponOrderSubmitRequest but sends none of that method's five
	 * order fields.
	 */
	public static String buildCouponOrderRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U050003", outData);
		return packet.toString();
	}

	/**
	 * Builds exactly the same string as buildCouponStatusRequest: same code U050004 and same
	 * member-only payload.
	 */
	public static String buildCouponUsageRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U050004", outData);
		return packet.toString();
	}

	/**
	 * Member fields only.
	 */
	public static String buildEventListRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U060001", outData);
		return packet.toString();
	}

	/**
	 * Member fields only.
	 */
	public static String buildReturnSummaryRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U070001", outData);
		return packet.toString();
	}

	/**
	 * Same edi_grp_sno-only payload shape as the other group builders, under its own code.
	 */
	public static String buildGroupCancelRequest(Context context, String grpSno) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", grpSno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());

		}
		JSONObject packet = buildEnvelope("U010115", outData);
		return packet.toString();
	}

	/**
	 * Takes no return serial, so the payload is only the member fields.
	 */
	public static String buildReturnCancelRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U070107", outData);
		return packet.toString();
	}

	/**
	 * All four values are strings; sett_amt is sent as the caller formatted it, with no comma
	 * stripping as in buildUsageDetailRequest.
	 */
	public static String buildReturnPromotionRequest(Context context,
			String retGrpSno, String inspection, String promotionId,
			String settAmt) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("ret_grp_sno", retGrpSno);
			outData.put("inspection_option", inspection);
			outData.put("promotion_id", promotionId);
			outData.put("sett_amt", settAmt);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U070110", outData);
		return packet.toString();
	}

	/**
	 * Sends one prod_category value as given.
	 */
	public static String buildProdCategoryRequest(Context context,
			String category) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("prod_category", category);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010313", outData);
		return packet.toString();
	}

	/**
	 * Builds an order-history query whose date window starts three months before the current date.
	 * center is always "", ordStatus is normalized so its key is always present, and page is
	 * written as a JSON number.
	 */
	public static String buildRecentOrderRequest(Context context,
			String ordStatus, String ordType, int page, String continentCd) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("center", "");

			// 조회 시작일: 3개월 전 (yyyyMMdd)
			Calendar cal = Calendar.getInstance();
			// Calendar.add on MONTH clamps the day when the target month is shorter. Day 31 in a
			// month whose target month has 30 days becomes day 30 rather than rolling into the
			// next month.
			cal.add(Calendar.MONTH, -3);
			String fDate = String.valueOf(cal.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded to two
			// digits so fDate is always yyyyMMdd: month index 8 gives 9, written "09"; day 7 gives
			// "07"; day 31 stays "31".
			fDate += (cal.get(Calendar.MONTH) + 1 < 10) ? "0" + String.valueOf(cal.get(Calendar.MONTH) + 1) : String.valueOf(cal.get(Calendar.MONTH) + 1);
			fDate += (cal.get(Calendar.DATE) < 10) ? "0" + String.valueOf(cal.get(Calendar.DATE)) : String.valueOf(cal.get(Calendar.DATE));

			String tdate = null;
			// Uses the same yyyyMMdd pattern as fDate, so fromDate and toDate share one
			// eight-digit format.
			tdate = Utils.formatDate("yyyyMMdd");

			// A null or empty ordStatus becomes "", so the key is always sent. Writing null would
			// make put remove the key.
			outData.put("ordStatus", (ordStatus != null && ordStatus.length() != 0) ? ordStatus : "");

			outData.put("fromDate", fDate);
			outData.put("toDate", tdate);

			// 주문 타입, 페이지
			outData.put("ordType", ordType);
			outData.put("sPage", page);

			// 대륙 정보
			outData.put("continent", continentCd);
		} catch (JSONException je) {
			verbose(TAG, je.getMessage());
			// Logs the same message a second time under the "NLC" tag.
			LogUtil.verbose("NLC", "je: " + je.getMessage());
		}

		JSONObject packet = buildEnvelope("U070108", outData);
		return packet.toString();
	}

	/**
	 * One {"edi_sno": sno} entry per list element, in order. Unlike buildReturnCancelListRequest,
	 * an empty list is still sent as "list": [].
	 */
	public static String buildEdiDeleteListRequest(Context context,
			String grpSno, ArrayList<String> ediSnoList) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", grpSno);

			JSONArray jsonArray = new JSONArray();
			for (int prodCnt = 0; prodCnt < ediSnoList.size(); prodCnt++) {
				String sno = ediSnoList.get(prodCnt);
				JSONObject info = new JSONObject();
				info.put("edi_sno", sno);
				jsonArray.put(info);
			}
			outData.put("list", jsonArray);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010114", outData);
		return packet.toString();
	}

	/**
	 * sPage is taken as a String and written as a JSON string, unlike the int page numbers in
	 * buildFirstPageRequest and buildRecentOrderRequest.
	 */
	public static String buildAddressRequest(Context context, String addrFlag,
			String addrData, String addrDetailData, String sPage) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("addrFlag", addrFlag);
			outData.put("addrData", addrData);
			outData.put("addrDetailData", addrDetailData);
			outData.put("sPage", sPage);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());

		}
		JSONObject packet = buildEnvelope("U010306", outData);
		return packet.toString();
	}

	/**
	 * Sends a group serial and two sub-serials as three flat string fields.
	 */
	public static String buildGroupSplitRequest(Context context, String ediGrpSno, String ediGrpSno1Sub,
			String ediGrpSno2Sub) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", ediGrpSno);
			outData.put("edi_grp_sno1_sub", ediGrpSno1Sub);
			outData.put("edi_grp_sno2_sub", ediGrpSno2Sub);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());

		}
		JSONObject packet = buildEnvelope("U010116", outData);
		return packet.toString();
	}

	/**
	 * Member fields only.
	 */
	public static String buildPendingListRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U010308", outData);
		return packet.toString();
	}

	/**
	 * Sends the promotion word and member grade code unchanged.
	 */
	public static String buildPromoCheckRequest(Context context, String promoWord, String memGrdCd) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("promoWord", promoWord);
			outData.put("memGrdCd", memGrdCd);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U050002", outData);
		return packet.toString();
	}

	/**
	 * The five values go out unchanged under flag1 to flag4 and existyn; nothing here checks their
	 * content.
	 */
	public static String buildFlagUpdateRequest(Context context, String flag1, String flag2,
			String flag3, String flag4,
			String existYn) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("flag1", flag1);
			outData.put("flag2", flag2);
			outData.put("flag3", flag3);
			outData.put("flag4", flag4);
			outData.put("existyn", existYn);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U020104", outData);
		return packet.toString();
	}

	/**
	 * Member fields only.
	 */
	public static String buildCouponHistoryRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U010612", outData);
		return packet.toString();
	}

	/**
	 * Shares code U010309 with buildInvoiceGroupStatusRequest, which adds edi_grp_sno to these two
	 * fields.
	 */
	public static String buildInvoiceStatusRequest(Context context, String invoice
			, String inspectType) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("global_invc_sno", invoice);
			outData.put("inspection_option", inspectType);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010309", outData);
		return packet.toString();
	}

	/**
	 * Output is identical to buildCouponUsageRequest.
	 */
	public static String buildCouponStatusRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U050004", outData);
		return packet.toString();
	}

	/**
	 * ordType goes out under ord_type_cd, not the ordType key that buildOrderCheckRequest uses.
	 */
	public static String buildCouponOrderSubmitRequest(Context context, String boundInfo
			, String inspectType, String ordType, String coupon_gbn, String step_gb) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("bound_gubun", boundInfo);
			outData.put("inspection_option", inspectType);
			outData.put("ord_type_cd", ordType);
			outData.put("coupon_gbn", coupon_gbn);
			outData.put("step_gb", step_gb);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U050003", outData);
		return packet.toString();
	}

	/**
	 * invVer is sent under jehu_prod_deli_note, the same key buildServiceOrderJson fills from the
	 * service item.
	 */
	public static String buildDeliveryNoteRequest(Context context, String grpSno,
			String invVer) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", grpSno);
			outData.put("jehu_prod_deli_note", invVer);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010117", outData);
		return packet.toString();
	}

	/**
	 * Sends the group serial and the hold flag value as given.
	 */
	public static String buildHoldRequest(Context context, String grpSno,
			String yn) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", grpSno);
			outData.put("hold_yn", yn);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010123", outData);
		return packet.toString();
	}

	/**
	 * Sends a single edi_sno next to the member fields.
	 */
	public static String buildEdiInfoRequest(Context context, String ediSno) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_sno", ediSno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010310", outData);
		return packet.toString();
	}

	/**
	 * Flattens a Service and its product list into the order payload under code U010301.
	 * Order-level fields are copied from getters, some only under conditions on ord_type_cd,
	 * inspection_option, bound_gubun, the build type or super_safe_yn. Products become a "list"
	 * array in list order. buildServiceRequest reuses this exact output under a different type.
	 */
	public static String buildServiceOrderJson(Context context, Service item) {
		JSONObject jsonObject = buildBaseObject(context);
		try {
			jsonObject.put("edi_grp_sno", item.getEdi_grp_sno());
			jsonObject.put("ord_type_cd", item.getOrd_type_cd());
			jsonObject.put("bound_gubun", item.getBound_gubun());

			jsonObject.put("inspection_option", item.getInspection_option());
			jsonObject.put("jehu_site_url", item.getJehu_site_url());

			// The order-level delivery company and invoice are sent only when ord_type_cd is "B"
			// and inspection_option is "N". The per-product copies of the same keys are written
			// for every product regardless.
			if ("B".equals(item.getOrd_type_cd()) && "N".equals(item.getInspection_option())) {
				jsonObject.put("global_deli_comp_cd", item.getGlobal_deli_comp_cd());
				jsonObject.put("global_invc_sno", item.getGlobal_invc_sno());
			}

			jsonObject.put("insurance_yn", item.getInsurance_yn());
			jsonObject.put("remove_box_option", item.getRemove_box_option());
			jsonObject.put("jehu_prod_deli_note", item.getJehu_prod_deli_note());

			// The four totals are written as the getters return them, with no formatting or comma
			// stripping here.
			jsonObject.put("tot_sales_tax_amt", item.getTotSalesTaxAmt());
			jsonObject.put("tot_shipping_amt", item.getTotShippingAmt());
			jsonObject.put("tot_discount_amt", item.getTotDiscountAmt());
			jsonObject.put("tot_price", item.getTotPrice());

			jsonObject.put("rcv_nm_kor", item.getRcv_nm_kor());
			jsonObject.put("rcv_nm_eng", item.getRcv_nm_eng());

			jsonObject.put("jumin_no_yn", item.getJumin_no_yn());
			// The three parts are joined in order with no separator.
			jsonObject.put("jumin_no", item.getJumin_no1() + item.getJumin_no2() + item.getJumin_no3());
			jsonObject.put("sample_yn", item.getSample_yn());

			jsonObject.put("rcv_phone1", item.getRcv_phone1());
			jsonObject.put("rcv_phone2", item.getRcv_phone2());
			jsonObject.put("rcv_phone3", item.getRcv_phone3());

			jsonObject.put("rcv_zipcode1", item.getRcv_zipcode1());
			jsonObject.put("rcv_zipcode2", item.getRcv_zipcode2());

			jsonObject.put("rcv_addr1", item.getRcv_addr1());
			jsonObject.put("rcv_addr2", item.getRcv_addr2());
			jsonObject.put("rcv_country_cd", item.getRcv_country_cd());
			jsonObject.put("rcv_country_nm", item.getRcv_country_nm());

			jsonObject.put("auto_pay_req_yn", item.getAuto_pay_req_yn()); // 쿠폰 자동 사용

			jsonObject.put("use_promotionId1", item.getUse_promotionId1());
			jsonObject.put("use_promotionId2", item.getUse_promotionId2());

			jsonObject.put("rep_use_yn1", item.getRepUseYn1());
			jsonObject.put("rep_use_yn2", item.getRepUseYn2());

			// 더슬림 정보
			if ("N".equals(item.getInspection_option()) && "00005".equals(item.getBound_gubun())) {
				// Only sent when inspection_option is "N" and bound_gubun is "00005"; otherwise
				// the key is absent.
				jsonObject.put("the_slim_yn", item.getThe_slim_yn());
			}

			jsonObject.put("vehicle", item.getVehicle());

			// super_pass_yn is only added in debug builds; release builds never send this key.
			if(BuildConfig.DEBUG) {
				jsonObject.put("super_pass_yn", item.getSuper_pass_yn());
			}

			// super_safe_yn is sent only when it equals "Y", so the key is either "Y" or absent.
			// The isEmpty check runs first, so equals is never called on a null value.
			if (!com.valtarel.sdk.common.util.StringUtil.isEmpty(item.getSuper_safe_yn()) && item.getSuper_safe_yn().equals("Y")) {
				jsonObject.put("super_safe_yn", item.getSuper_safe_yn());
			}

			// prod로 아래의 정보 전송
			ArrayList<ServiceDetailProd> serviceDetailProdList = item.getArrProd();
			// getArrProd must return a non-null list; a null list throws NullPointerException,
			// which the JSONException catch does not handle.
			JSONArray array2 = new JSONArray();
			for (int prodCnt = 0; prodCnt < serviceDetailProdList.size(); prodCnt++) {
				ServiceDetailProd prod = serviceDetailProdList.get(prodCnt);

				JSONObject json2 = new JSONObject();
				// prod_seq is the zero-based list position as a string: the first product gets
				// "0", the third "2".
				json2.put("prod_seq", "" + prodCnt);
				json2.put("prod_category", prod.getProdCategory());
				json2.put("prod_category_nm", prod.getProdCategoryNm());
				json2.put("made_in_usa", prod.getMadeInUsa());

				json2.put("jehu_ord_sno", prod.getJehuOrdSno());
				json2.put("jehu_price", prod.getJehuPrice());

				// A null quantity is sent as "" so the key stays present; putting null would
				// remove it.
				if (prod.getOrdQty() == null) {
					json2.put("ord_qty", "");
				} else {
					json2.put("ord_qty", prod.getOrdQty());
				}

				json2.put("global_deli_comp_cd", prod.getGlobalDeliCompCd());
				json2.put("global_invc_sno", prod.getGlobalInvcSno());
				json2.put("prod_color", prod.getProdColor());
				json2.put("prod_size", prod.getProdSize());
				json2.put("jehu_prod_nm_eng", prod.getJehuProdNmEng());

				json2.put("jehu_prod_img_url", prod.getJehuProdImgUrl());

				// 이미지 URL이 있을 때만 전송, 상품 URL이 없으면 이미지 URL로 대체
				String img = prod.getJehuProdImgUrl();
				String url = prod.getJehuProdUrl();
				// When the image URL is empty, jehu_prod_url is left out even if the product has
				// its own page URL. With image "a" and an empty page URL, jehu_prod_url becomes
				// "a".
				if(!TextUtils.isEmpty(img)) {
					if (TextUtils.isEmpty(url)) {
						json2.put("jehu_prod_url", img);
					} else {
						json2.put("jehu_prod_url", prod.getJehuProdUrl());
					}
				}

				json2.put("prod_brand", prod.getProd_brand());
				json2.put("prod_item", prod.getProd_item());
				json2.put("edi_sno", prod.getEdiSno());
				array2.put(json2);
			}

			// With no products, "list" is left out entirely rather than sent as an empty array.
			if (array2.length() > 0) {
				jsonObject.put("list", array2);
				LogUtil.verbose("MakeJSON", "#debug# list size: " + array2.length());
			}
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		// buildServiceRequest depends on this envelope shape, because it parses the string back
		// and swaps only "type".
		JSONObject packet = buildEnvelope("U010301", jsonObject);
		return packet.toString();
	}

	public static String buildFaqListRequest(Context context) {
		JSONObject outData = buildBaseObject(context);
		JSONObject packet = buildEnvelope("U020103", outData);
		return packet.toString();
	}

	// U030101	주문결제연동
	public static String buildPaymentWithPointRequest(Context context, String payGubun,
			String ediSno, String payType, String payAmt, String sPointAmt) {
		// Same fields as buildLegacyPaymentRequest plus point_use_amt, under the shared code
		// U030101. email is always "".
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("pay_gubun", payGubun);
			outData.put("edi_grp_sno", ediSno);
			outData.put("pay_type", payType);
			outData.put("price", payAmt);
			outData.put("email", "");
			outData.put("point_use_amt", sPointAmt);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U030101", outData);
		return packet.toString();
	}

	// U010301 요청을 만든 뒤 type만 U010105로 바꿈
	public static String buildServiceRequest(Context c, Service svc) {
		// Parses the U010301 string back into a JSONObject and changes only "type" to "U010105",
		// so both requests carry identical data. If parsing fails, the error is logged and the
		// unchanged U010301 string is returned.
		String json = buildServiceOrderJson(c, svc);
		LogUtil.info("NLC", "strJson length: " + json.length());
		try {

			JSONObject jObj = new JSONObject(json);
			jObj.remove("type");
			jObj.put("type", "U010105");
			json = jObj.toString();
		} catch (JSONException jx) {
			LogUtil.error(TAG, jx.getMessage());
		}
		return json;
	}

	/**
	 * customCode goes out as promotion_id and managerCode as repPromotion_id.
	 * buildBinSettlementV2Request and buildBinCommissionRequest send the same nine keys and differ
	 * only in type code.
	 */
	public static String buildBinSettlementRequest(Context context,
			String binNo, String ediGrpSno, String totEdiDeliFee,
			String discountFee, String hapPackingFee, String etc_commission,
			String buy_commission, String customCode, String managerCode) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("binNo", binNo);
			outData.put("edi_grp_sno", ediGrpSno);
			outData.put("tot_edi_deli_fee", totEdiDeliFee);
			outData.put("discount_fee", discountFee);
			outData.put("hap_packing_fee", hapPackingFee);
			outData.put("etc_commission", etc_commission);
			outData.put("buy_commission", buy_commission);
			outData.put("promotion_id", customCode);
			outData.put("repPromotion_id", managerCode);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U030318", outData);

		return packet.toString();
	}

	/**
	 * Map entries are written after the two serials, so a map key equal to edi_grp_sno, edi_sno,
	 * memId or secure_code overwrites that field. A null value removes its key. A null map key
	 * makes put throw JSONException, which ends the loop with the remaining entries unsent. A null
	 * map throws NullPointerException, which is not caught.
	 */
	public static String buildEdiUpdateRequest(Context context,
			String ediGrpSno, String ediSno, HashMap<String, String> data) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", ediGrpSno);
			outData.put("edi_sno", ediSno);
			for (Map.Entry<String, String> curentry : data.entrySet()) {
				outData.put(curentry.getKey(), curentry.getValue());
			}
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U010111", outData);

		return packet.toString();
	}

	/**
	 * Commas are stripped from five amount strings, so "1,234.50" is sent as "1234.50". Each of
	 * those getters must return non-null, because replace on null throws NullPointerException,
	 * which is not caught. The three card flags come from the parameters, and the remaining fees
	 * are sent unchanged.
	 */
	public static String buildUsageDetailRequest(Context c, UsageDetail result,
			String coupon_code1, String coupon_code2, String vivae_yn,
			String happy_yn, String wide_yn) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("edi_grp_sno", result.getEdiGrpSno());
			outData.put("promotion_id", coupon_code1);
			outData.put("repPromotion_id", coupon_code2);
			outData.put("edi_event_cd", result.getEdiEventCd());
			outData.put("sett_amt", result.getSettAmt().replace(",", ""));
			outData.put("bound_gubun", result.getBound_gubun());
			outData.put("hap_packing_fee",
					result.getHapPackingFee().replace(",", ""));
			outData.put("buy_commission", result.getBuy_commission().replace(
					",", ""));
			outData.put("discount_fee",
					result.getDiscount_fee().replace(",", ""));
			outData.put("tot_edi_deli_fee", result.getTotEdiDeliFee().replace(
					",", ""));
			outData.put("hana_vivae_card_yn", vivae_yn);
			outData.put("happy_mobi_card_yn", happy_yn);
			outData.put("hana_wide_card_yn", wide_yn);
			outData.put("trucking_fee", result.getTrucking_fee());
			outData.put("the_slim_fee", result.getThe_slim_fee());
			outData.put("super_pass_fee", result.getSuper_pass_fee());
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U010118", outData);

		return packet.toString();
	}

	/**
	 * Sends the auto-pay flag and two promotion ids under the same keys that buildServiceOrderJson
	 * uses for them.
	 */
	public static String buildAutoPayRequest(Context c, String edi,
			String auto_pay_yn, String promo_id, String promo_id2) {
		JSONObject inData = buildBaseObject(c);
		try {
			inData.put("edi_grp_sno", edi);
			inData.put("auto_pay_req_yn", auto_pay_yn);
			inData.put("use_promotionId1", promo_id);
			inData.put("use_promotionId2", promo_id2);
		} catch (JSONException e) {
			LogUtil.verbose(TAG, e.getMessage());

		}
		JSONObject packet = RequestBuilder.buildEnvelope("U010122", inData);
		return packet.toString();
	}

	// U010119	주문 상태 변경
	public static String buildRequestStatusRequest(Context context,
			String sno, String status) {
		// Sends an item serial and a status code as two flat strings.
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_sno", sno);
			outData.put("req_status_cd", status);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U010119", outData);

		return packet.toString();
	}

	/**
	 * Another edi_grp_sno-only payload, distinguished by its type code.
	 */
	public static String buildGroupCheckRequest(Context context, String grpSno)
	{
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", grpSno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U010120", outData);

		return packet.toString();
	}

	// U010121	상품재등록
	public static String buildProductRegisterRequest(Context context,
			String grpSno, String boundGubun, String prod_name,
			String madeInUsa, String prod_gubun, String prodPrice,
			String prodCnt, String orderSno, String etcText,
			String jehu_prod_img_url, String jehu_prod_url,
			String global_deli_comp_cd, String global_invc_sno,
			String color, String size, String brand) {
		// Sends one product as flat fields, with no list. prod_name goes out as jehu_prod_nm_eng,
		// prod_gubun as prod_category, prodCnt as ord_qty and etcText as jehu_site_url.
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", grpSno);
			outData.put("bound_gubun", boundGubun);
			outData.put("jehu_prod_nm_eng", prod_name);
			outData.put("made_in_usa", madeInUsa);
			outData.put("prod_category", prod_gubun);
			outData.put("jehu_price", prodPrice);
			outData.put("ord_qty", prodCnt);
			outData.put("jehu_ord_sno", orderSno);
			outData.put("jehu_site_url", etcText);
			outData.put("jehu_prod_img_url", jehu_prod_img_url);
			outData.put("jehu_prod_url", jehu_prod_url);
			outData.put("global_deli_comp_cd", global_deli_comp_cd);
			outData.put("global_invc_sno", global_invc_sno);
			outData.put("prod_color", color);
			outData.put("prod_size", size);
			outData.put("prod_brand", brand);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U010121", outData);

		return packet.toString();
	}

	// U010314	중량별 신고
	public static String buildWeightDeclarationRequest(Context c, String boundGubun,
			String weight, String weightUnit, String orderPriceTotal,
			String taxUsdAmt, String sendUsdAmt, String sendDsctUsdAmt,
			ArrayList<ServiceDetailProd> prods) {
		// The product list is always attached, even when empty, and each entry holds only
		// prod_item, jehu_price and ord_qty. A null ord_qty drops that key here, whereas
		// buildServiceOrderJson sends "" instead. prods must be non-null.
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("bound_gubun", boundGubun);
			outData.put("weight", weight);
			outData.put("weight_unit", weightUnit);
			outData.put("jehu_sum_price", orderPriceTotal);
			outData.put("tot_sales_tax_usd_amt", taxUsdAmt);
			outData.put("tot_shipping_usd_amt", sendUsdAmt);
			outData.put("tot_discount_usd_amt", sendDsctUsdAmt);

			JSONArray arr = new JSONArray();
			for (int flash = 0; flash < prods.size(); flash++) {
				ServiceDetailProd prod = prods.get(flash);
				JSONObject prodObj = new JSONObject();
				prodObj.put("prod_item", prod.getProd_item());
				prodObj.put("jehu_price", prod.getJehuPrice());
				prodObj.put("ord_qty", prod.getOrdQty());
				arr.put(prodObj);
			}
			outData.put("list", arr);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U010314", outData);

		return packet.toString();
	}

	/**
	 * listCnt is written as a JSON number. buildListOrderCountRequest builds the same three keys
	 * under code U010601.
	 */
	public static String buildArticleListRequest(Context c, String listKey,
			String listOrd, int listCnt) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("listKey", listKey);
			outData.put("listOrd", listOrd);
			outData.put("listCnt", listCnt);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U020101", outData);
		return packet.toString();
	}

	/**
	 * Shares code U030101 with the other payment builders. buildPaymentCompleteRequest sends these
	 * keys plus discount_card and event_cd.
	 */
	public static String buildPaymentWithPromotionRequest(Context c, String gubun,
			String sno, String pay_type, String price, String email,
			String coupon_id, String coupon_id2, String COUPON_DSCT_FEE_USD,
			String COUPON_DSCT_FEE_USD2, String rep_use_yn1, String rep_use_yn2,
			String discountFee, String str_point_price) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("pay_gubun", gubun);
			outData.put("edi_grp_sno", sno);
			outData.put("pay_type", pay_type);
			outData.put("price", price);
			outData.put("email", email);
			outData.put("use_promotionId1", coupon_id);
			outData.put("use_promotionId2", coupon_id2);
			outData.put("discount_promotion1", COUPON_DSCT_FEE_USD);
			outData.put("discount_promotion2", COUPON_DSCT_FEE_USD2);
			outData.put("rep_use_yn1", rep_use_yn1);
			outData.put("rep_use_yn2", rep_use_yn2);
			outData.put("discount_fee", discountFee);
			outData.put("point_use_amt", str_point_price);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U030101", outData);
		return packet.toString();
	}

	/**
	 * The fields of buildInvoiceStatusRequest plus edi_grp_sno, under the same code U010309.
	 */
	public static String buildInvoiceGroupStatusRequest(Context context, String invoice,
			String inspectType, String grpSno) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("global_invc_sno", invoice);
			outData.put("inspection_option", inspectType);
			outData.put("edi_grp_sno", grpSno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010309", outData);
		return packet.toString();
	}

	// U030315	문의내역 조회
	public static String buildInquiryListRequest(Context c) {
		// Member fields only.
		JSONObject outData = buildBaseObject(c);
		JSONObject packet = buildEnvelope("U030315", outData);
		return packet.toString();
	}

	/**
	 * Sends listKey and a numeric listCnt, without the listOrd that the other list builders
	 * include.
	 */
	public static String buildListCountRequest(Context c, String scd, int cnt) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("listKey", scd);
			outData.put("listCnt", cnt);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}

		JSONObject packet = RequestBuilder.buildEnvelope("U010603", outData);
		return packet.toString();
	}

	// U030320	BIN 결제수수료 계산
	public static String buildBinCommissionRequest(Context context,
			String binNo, String ediGrpSno, String totEdiDeliFee,
			String discountFee, String hapPackingFee, String etc_commission,
			String buy_commission, String customCode, String managerCode) {
		// Same nine keys as buildBinSettlementRequest, under code U030320.
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("binNo", binNo);
			outData.put("edi_grp_sno", ediGrpSno);
			outData.put("tot_edi_deli_fee", totEdiDeliFee);
			outData.put("discount_fee", discountFee);
			outData.put("hap_packing_fee", hapPackingFee);
			outData.put("etc_commission", etc_commission);
			outData.put("buy_commission", buy_commission);
			outData.put("promotion_id", customCode);
			outData.put("repPromotion_id", managerCode);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U030320", outData);

		return packet.toString();
	}

	/**
	 * Thirteen flat string fields sent unchanged; any null argument drops its key.
	 */
	public static String buildInquiryRequest(Context context, String ctgrSno,
			String grpSno, String title, String email, String content,
			String phoneNo1, String phoneNo2, String phoneNo3,
			String boundGubun, String reqStatusCd, String compensationGb,
			String bankNm, String accountNo) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("ctgrSno", ctgrSno);
			outData.put("edi_grp_sno", grpSno);
			outData.put("title", title);
			outData.put("email", email);
			outData.put("content", content);
			outData.put("phoneNo1", phoneNo1);
			outData.put("phoneNo2", phoneNo2);
			outData.put("phoneNo3", phoneNo3);
			outData.put("bound_gubun", boundGubun);
			outData.put("req_status_cd", reqStatusCd);
			outData.put("compensation_gb", compensationGb);
			outData.put("bank_nm", bankNm);
			outData.put("account_no", accountNo);
		} catch (JSONException je) {
			verbose(TAG, je.getMessage());
		}

		JSONObject packet = RequestBuilder.buildEnvelope("U010611", outData);

		return packet.toString();
	}

	// U030319	BIN 결제수수료 조회
	public static String buildBinFeeRequest(Context context, String binNo,
			String ediGrpSno, String totEdiDeliFee, String discountFee,
			String hapPackingFee, String etc_commission, String buy_commission) {
		// The first seven keys of buildBinSettlementRequest, without promotion_id and
		// repPromotion_id.
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("binNo", binNo);
			outData.put("edi_grp_sno", ediGrpSno);
			outData.put("tot_edi_deli_fee", totEdiDeliFee);
			outData.put("discount_fee", discountFee);
			outData.put("hap_packing_fee", hapPackingFee);
			outData.put("etc_commission", etc_commission);
			outData.put("buy_commission", buy_commission);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U030319", outData);

		return packet.toString();
	}

	/**
	 * Same payload as buildArticleListRequest, under code U010601.
	 */
	public static String buildListOrderCountRequest(Context c, String listKey,
			String listOrd, int listCnt) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("listKey", listKey);
			outData.put("listOrd", listOrd);
			outData.put("listCnt", listCnt);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U010601", outData);
		return packet.toString();
	}

	/**
	 * Sends the same four keys as buildBinRequestStatusRequest, but under code U030314 instead of
	 * U030316.
	 */
	public static String buildBinStatusCheckRequest(Context c, String binNo,
			String code, String particular, String gubun) {
		JSONObject inData = buildBaseObject(c);
		try {
			inData.put("binNo", binNo);
			inData.put("bound_gubun", code);
			inData.put("inspection_option", particular);
			inData.put("req_status_cd", gubun);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}

		JSONObject packet = RequestBuilder.buildEnvelope("U030314", inData);
		return packet.toString();
	}

	/**
	 * memId is written under email, not memId, so the stored member id from buildBaseObject stays
	 * in memId. Fifteen fields share code U030101 with the other payment builders.
	 */
	public static String buildPaymentCompleteRequest(Context c, String gubun,
			String sno, String pay_type, String price, String memId,
			String coupon_id, String coupon_id2, String COUPON_DSCT_FEE_USD,
			String COUPON_DSCT_FEE_USD2, String rep_use_yn1, String rep_use_yn2,
			String discountFee, String discountCard, String usedEvent, String str_point_price) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("pay_gubun", gubun);
			outData.put("edi_grp_sno", sno);
			outData.put("pay_type", pay_type);
			outData.put("price", price);
			outData.put("email", memId);
			outData.put("use_promotionId1", coupon_id);
			outData.put("use_promotionId2", coupon_id2);
			outData.put("discount_promotion1", COUPON_DSCT_FEE_USD);
			outData.put("discount_promotion2", COUPON_DSCT_FEE_USD2);
			outData.put("rep_use_yn1", rep_use_yn1);
			outData.put("rep_use_yn2", rep_use_yn2);
			outData.put("discount_fee", discountFee);
			outData.put("discount_card", discountCard);
			outData.put("event_cd", usedEvent);
			outData.put("point_use_amt", str_point_price);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());

		}
		JSONObject packet = buildEnvelope("U030101", outData);
		return packet.toString();
	}

	/**
	 * Values are placed by position: the second argument lands in poi_gbn and the fifth in
	 * admin_id. Callers must follow the key order rather than the parameter names.
	 */
	public static String buildPaymentLookupRequest(Context c, String payPrice,
			String pointSno, String gubun, String cardType, String cardId) {
		JSONObject inData = buildBaseObject(c);
		try {

			inData.put("pay_amt", payPrice);
			inData.put("poi_gbn", pointSno);
			inData.put("pay_gbn_cd", gubun);
			inData.put("pay_type", cardType);
			inData.put("admin_id", cardId);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}

		JSONObject packet = buildEnvelope("U070002", inData);
		return packet.toString();
	}

	/**
	 * Sends three flat strings, the second and third under pay_gbn_cd and poi_exch_sno.
	 */
	public static String buildPaymentDetailRequest(Context c, String gubun,
			String paymentType, String sno) {
		JSONObject inData = buildBaseObject(c);
		try {

			inData.put("poi_gbn", gubun);
			inData.put("pay_gbn_cd", paymentType);
			inData.put("poi_exch_sno", sno);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}

		JSONObject packet = buildEnvelope("U070003", inData);
		return packet.toString();
	}

	/**
	 * The payload is the member fields plus every map entry. Overwrite and null rules are the same
	 * as in buildEdiUpdateRequest, so a map entry can replace memId or secure_code.
	 */
	@Deprecated
	public static String buildPaymentMapRequest(Context c,
			HashMap<String, String> payData) {
		JSONObject inData = buildBaseObject(c);
		try {

			for (Map.Entry<String, String> curento : payData.entrySet()) {
				inData.put(curento.getKey(), curento.getValue());
			}
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());

		}

		JSONObject packet = RequestBuilder.buildEnvelope("U030311", inData);
		return packet.toString();
	}

	/**
	 * secure_code is written again from the same PrefManager call that buildBaseObject used, so
	 * the payload ends up holding just memId and secure_code.
	 */
	public static String buildSecureCodeRequest(Context c, String edi) {
		JSONObject inData = buildBaseObject(c);
		try {
			inData.put("secure_code", PrefManager.getInstance()
					.getSecureCode(c.getApplicationContext()));
		} catch (JSONException je) {
			verbose(TAG, je.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U010315", inData);
		return packet.toString();
	}

	/**
	 * Twelve flat fields keyed by ret_grp_sno. repUseYn goes out as rep_use_yn, without the 1 and
	 * 2 suffixes used by the order payment builders.
	 */
	public static String buildReturnSettlementRequest(Context c, String grpSno,
			String method, String type, String email, String paySno,
			String ordUser, String orderPrice, String salePrice,
			String couponPrice, String pointPrice, String couponId,
			String repUseYn) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("ret_grp_sno", grpSno);
			outData.put("use_gbn_cd", method);
			outData.put("pay_type", type);
			outData.put("email", email);
			outData.put("pay_sno", paySno);
			outData.put("ord_nm_kor", ordUser);
			outData.put("sett_amt", orderPrice);
			outData.put("sett_amt_usd", salePrice);
			outData.put("discount_fee", couponPrice);
			outData.put("point_use_amt", pointPrice);
			outData.put("use_promotionId1", couponId);
			outData.put("rep_use_yn", repUseYn);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = buildEnvelope("U070106", outData);
		return packet.toString();
	}

	/**
	 * Same nine keys as buildBinSettlementRequest, under code U030317.
	 */
	public static String buildBinSettlementV2Request(Context context,
			String binNo, String ediGrpSno, String totEdiDeliFee,
			String discountFee, String hapPackingFee, String etcCommission,
			String buyCommission, String promotionId, String repPromotionId) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("binNo", binNo);
			outData.put("edi_grp_sno", ediGrpSno);
			outData.put("tot_edi_deli_fee", totEdiDeliFee);
			outData.put("discount_fee", discountFee);
			outData.put("hap_packing_fee", hapPackingFee);
			outData.put("etc_commission", etcCommission);
			outData.put("buy_commission", buyCommission);
			outData.put("promotion_id", promotionId);
			outData.put("repPromotion_id", repPromotionId);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U030317", outData);

		return packet.toString();
	}

	/**
	 * The seven arguments fill binNo, edi_grp_sno and five fee keys in declaration order; callers
	 * must match that order.
	 */
	public static String buildBinCommissionSimpleRequest(Context context, String binNo,
			String grpSno, String deliFee, String partPrice, String discount,
			String pkgMining, String shipFee) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("binNo", binNo);
			outData.put("edi_grp_sno", grpSno);

			outData.put("tot_edi_deli_fee", deliFee);
			outData.put("discount_fee", partPrice);
			outData.put("hap_packing_fee", discount);

			outData.put("etc_commission", pkgMining);
			outData.put("buy_commission", shipFee);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U030312", outData);

		return packet.toString();
	}

	/**
	 * The first argument is sent under binNo. buildBinRequestStatusCardRequest builds the same
	 * payload under the same code and adds card_cd.
	 */
	public static String buildBinRequestStatusRequest(Context c, String ediSno,
			String code, String particular, String gubun) {
		JSONObject inData = buildBaseObject(c);
		try {
			inData.put("binNo", ediSno);
			inData.put("bound_gubun", code);
			inData.put("inspection_option", particular);
			inData.put("req_status_cd", gubun);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}

		JSONObject packet = RequestBuilder.buildEnvelope("U030316", inData);
		return packet.toString();
	}

	/**
	 * Same four keys and code as buildBinRequestStatusRequest, plus card_cd.
	 */
	public static String buildBinRequestStatusCardRequest(Context context, String binNo,
			String code, String particular, String gubun, String card_cd) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("binNo", binNo);
			outData.put("bound_gubun", code);
			outData.put("inspection_option", particular);
			outData.put("req_status_cd", gubun);
			outData.put("card_cd", card_cd);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U030316", outData);

		return packet.toString();
	}

	/**
	 * edi_sno is always sent as "" unless the map supplies an edi_sno entry, which would overwrite
	 * it. The other map rules follow buildEdiUpdateRequest.
	 */
	public static String buildEdiUpdateWithEmptySnoRequest(Context context, String f_in,
																						HashMap<String, String> data) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("edi_grp_sno", f_in);
			outData.put("edi_sno", "");

			for (Map.Entry<String, String> curentry : data.entrySet()) {
				outData.put(curentry.getKey(), curentry.getValue());
			}
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U010111", outData);

		return packet.toString();
	}

	/**
	 * Sends fourteen flat fields next to the member fields under code U030401; every value is a
	 * String passed through unchanged.
	 */
	public static String buildPaymentRequest(Context c, String grpSno,
			String paySno, String realPrice, String orgPrice, String couponPrice,
			String pointPrice, String couponId, String couponId2,
			String couponPrice1, String couponPrice2, String repUseYn,
			String repUseYn2, String eventId, String paymentMethod) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("edi_grp_sno", grpSno);
			outData.put("pay_sno", paySno);
			outData.put("ord_nm_kor", realPrice);
			outData.put("tot_edi_deli_fee", orgPrice);
			outData.put("discount_fee", couponPrice);
			outData.put("buy_commission", pointPrice);
			outData.put("use_promotionId1", couponId);
			outData.put("use_promotionId2", couponId2);
			outData.put("discount_promotion1", couponPrice1);
			outData.put("discount_promotion2", couponPrice2);
			outData.put("rep_use_yn1", repUseYn);
			outData.put("rep_use_yn2", repUseYn2);
			outData.put("point_use_amt", eventId);
			outData.put("pay_gubun", paymentMethod);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}

		JSONObject packet = RequestBuilder.buildEnvelope("U030401", outData);

		return packet.toString();
	}

	/**
	 * Each list entry is built with buildBaseObject, so every entry carries its own memId and
	 * secure_code next to edi_sno. The list is left out when ediSno is empty. ediSno must be
	 * non-null.
	 */
	public static String buildReturnRequest(Context c, String grpSno,
			String who, String inVoice, String note, String reason,
			String locationTxt, String info, String memId,
			ArrayList<String> ediSno) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("edi_grp_sno", grpSno);
			outData.put("ret_way_cd", who);
			outData.put("ret_label_url", inVoice);
			outData.put("ret_label_phone", note);
			outData.put("ret_req_note", reason);
			outData.put("ret_prod_way_cd", locationTxt);
			outData.put("inspection_option", info);
			outData.put("ordType", memId);

			JSONArray jsonArray = new JSONArray();
			for (int prodCnt = 0; prodCnt < ediSno.size(); prodCnt++) {
				String sno = ediSno.get(prodCnt);
				JSONObject product = buildBaseObject(c);
				product.put("edi_sno", sno);
				jsonArray.put(product);
			}
			if (jsonArray.length() > 0) {
				outData.put("list", jsonArray);
			}
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U070104", outData);

		return packet.toString();
	}

	/**
	 * Updates the return-label and delivery fields of an existing return group. These are the same
	 * keys buildReturnRequest sends, without the list.
	 */
	public static String buildReturnUpdateRequest(Context c, String retGrpSno,
			String channel, String label, String phone, String deliveryNote,
			String deliveryType) {
		JSONObject outData = buildBaseObject(c);
		try {
			outData.put("ret_grp_sno", retGrpSno);
			outData.put("ret_way_cd", channel);
			outData.put("ret_label_url", label);
			outData.put("ret_label_phone", phone);
			outData.put("ret_req_note", deliveryNote);
			outData.put("ret_prod_way_cd", deliveryType);
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}
		JSONObject packet = RequestBuilder.buildEnvelope("U070105", outData);

		return packet.toString();
	}

	/**
	 * One {"ret_sno": sno} entry per element, in order. Unlike buildEdiDeleteListRequest, an empty
	 * list omits the "list" key entirely.
	 */
	public static String buildReturnCancelListRequest(Context context,
			String retGrpSno, ArrayList<String> grpSnoList) {
		JSONObject outData = buildBaseObject(context);
		try {
			outData.put("ret_grp_sno", retGrpSno);
			JSONArray jsonArray = new JSONArray();
			for (int prodCnt = 0; prodCnt < grpSnoList.size(); prodCnt++) {
				String sno = grpSnoList.get(prodCnt);
				JSONObject product = new JSONObject();
				product.put("ret_sno", sno);
				jsonArray.put(product);
			}
			if (jsonArray.length() > 0) {
				outData.put("list", jsonArray);
			}
		} catch (JSONException e) {
			verbose(TAG, e.getMessage());
		}

		JSONObject packet = buildEnvelope("U070109", outData);
		return packet.toString();
	}
}
