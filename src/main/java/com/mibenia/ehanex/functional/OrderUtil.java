package com.mibenia.ehanex.functional;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.productdetail.ProductAddressActivity;
import com.mibenia.ehanex.productdetail.ProductImageActivity;
import com.mibenia.ehanex.productdetail.ProductPhoneActivity;
import com.mibenia.ehanex.productdetail.ProductTrackingnumActivity;
import com.mibenia.ehanex.productdetail.RcvActivityEx;
import com.mibenia.ehanex.vo.UsageDetail;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;
import java.util.List;

/**
 * 체크를 해야하는 조건들을 check하는 역할의 utility
 */
public class OrderUtil {
	public static boolean showNotice = true;
	public static boolean debugBuild;
	public static boolean allowCardPayment = true;
	public static boolean allowTransfer = true;
	public static String popupPath = "mobile/test_mobile/m_html/m_150121_popup.html";
	
	// 카드 코드<->이름 매핑
	public final static String[][] cardCodeNames = {		
		{ "00012", "하나VIVA e카드쿠폰"},		
		{ "00014", "신한올댓쿠폰"},		
		{ "00009", "신한VISA쿠폰"},		
		{ "00017", "해피mobi카드쿠폰"},		
		{ "00031", "신한Shopping카드쿠폰"},		
		{ "00033", "얼리버드이벤트"},		
		{ "00034", "우리카드쿠폰"},		
		{ "00044", "KE현대카드"},		
		{ "00011", "하나광역알뜰교통카드쿠폰"},
		};	
	
	// 서비스 타입 코드<->이름 매핑
	public final static String[][] serviceCodeNames = {
		{ "13", "시스템/기타" },
		{ "11", "통관/검역/관세" },
		{ "12", "상품구매 진행상황" },
		{ "16", "국내배송" },
		{ "25", "회원관련" },
		{ "26", "신청서 작성 및 수정" },
		{ "27", "입/출고 진행상황" },
		{ "28", "입고처리 불가" },
		{ "29", "합배송" },
		{ "30", "반품" },
		{ "31", "운송료 결제/확인" },
		{ "32", "보상" },
		{ "33", "모바일관련" },
		{ "34", "eSpecial 문의" },
		{ "35", "THE 빠른 서비스" }
	 };

	// 결제 타입 코드<->이름 매핑
	public final static String[][] paymentTypeNames = {
		{"CARD", "신용카드"},
		{"ACCOUNT", "계좌이체"},
		{"PAYPAL", "PAYPAL"},
		{"ONLINE", "무통장입금"},
		{"PAYCO", "PAYCO"},
		{"MOBX", "휴대폰"}
	};
	
	// 아마존 도메인 조합
	public static String amazonDomains[] = { "amazon.com", "www.amazon.com", "http://amazon.com" , "http://www.amazon.com", "https://amazon.com", "https://www.amazon.com", "102^amazon.com" };
	/**
	 * This list ends with the same "102^amazon.com" entry as the US list.
	 */
	public static String amazonUkDomains[] = { "amazon.co.uk", "www.amazon.co.uk", "http://amazon.co.uk" , "http://www.amazon.co.uk", "https://amazon.co.uk", "https://www.amazon.co.uk", "102^amazon.com" };

	/**
	 * 서버에서 전달된 결과값에 따라 처리하기 위한 함수
	 * 
	 * @param context Toast에 사용할 context
	 * @param resultCode 결과 코드
	 * @return 결과 성공: TRUE, 실패: FALSE
	 */
	public static boolean showResultError(Context context, int resultCode) {
		// Stays null for codes with no case of their own.
		String errorMsg = null;

		switch(resultCode) {
			case -1:
				errorMsg = context.getString(R.string.no_data);

				break;
				
			case -2:
				errorMsg = context.getString(R.string.save_error);

				break;
				
			case -6:
				errorMsg = context.getString(R.string.input_error);

				break;
				
			case -7:
				errorMsg = context.getString(R.string.missing_value);

				break;
				
			case -8:
				errorMsg = context.getString(R.string.json_error);

				break;
				
			case -9:
				errorMsg = context.getString(R.string.server_exception);

				break;
				
			// Success returns before any Toast is shown.
			case 0:
				return true;
				
			default:
				break;
		}
		
		// Any code not handled above, positive ones included, falls back to the server exception
		// message.
		if(errorMsg == null) {
			errorMsg = context.getString(R.string.server_exception);
		}
		
		// A period is appended to every message.
		Toast.makeText(context, errorMsg + ".", Toast.LENGTH_SHORT).show();

		return false;
	}
	
	/**
	 * 서비스 타입 코드를 이름으로 바꿔주는 함수
	 * 
	 * @param code 파싱할 서비스 타입 코드
	 * @return 파싱된 문자열
	 */
	public static String getServiceTypeName(String code) {
		// Returns the code unchanged when it is not in the table. A null code also comes back as
		// null.
		for(int i=0;i<serviceCodeNames.length;i++) {
			if(serviceCodeNames[i][0].equals(code)) {
				code = serviceCodeNames[i][1];

				break;
			}
		}

		return code;
	}

	/**
	 * Country code 값에 따라 국가 명을 반환하는 함수
	 * 
	 * @param context 문자열 리소스를 얻기 위한 context
	 * @param code 국가 코드
	 * @return 국가 명
	 */
	public static String getCountryName(Context context, String code) {
		// Stays null for any code not listed below.
		String country = null;
		
		if("00005".equals(code)) {
			country = context.getString(R.string.us_or_space);
		}
		else if("00001".equals(code)) {
			country = context.getString(R.string.us_ca_space);
		}
		else if("00003".equals(code)) {
			country = context.getString(R.string.us_nj_space);
		}
		else if("00009".equals(code)) {
			country = context.getString(R.string.us_de_space);
		}
		else if("00007".equals(code)) {
			country = context.getString(R.string.ge_ge_space);
		}
		else if("00008".equals(code)) {
			country = context.getString(R.string.uk_uk_space);
		}
		else if("00010".equals(code)){	// 프랑스
			country = context.getString(R.string.france);
		}
		else if("00011".equals(code)){	// 이탈리아
			country = context.getString(R.string.italy);
		}
		else if("00004".equals(code)) {
			country = context.getString(R.string.jp_jp_space);
		}
		else if("00012".equals(code)) {
			country = context.getString(R.string.ch_ch_space);
		}
		else if("00006".equals(code)) {
			country = context.getString(R.string.hk_hk_space);
		}
		else if("00002".equals(code)) {
			country = context.getString(R.string.kr_kr_space);
		}
		
		return country;
	}

	/**
	 * Country code 값으로부터 통화기호를 반환하는 함수
	 * 
	 * @param code 국가 코드
	 * @return 통화기호
	 */
	public static String getCurrencySymbol(String code) {
		// The dollar codes are checked first. The same code groups appear in getCurrencyCode and
		// isEuroCountry, so keep all three in step.
		if(isDollarCountry(code)) {
			return "$";
		}
		else if("00002".equals(code)) {
			return "\u20a9";
		}
		else if("00004".equals(code)) {
			return "\u00a5";
		}
		else if("00006".equals(code)) {
			return "HK $";
		}
		else if("00012".equals(code)) {
			return "\u5143";
		}
		else if("00008".equals(code)) {
			return "\u00a3";
		}
		else if("00007".equals(code) || "00010".equals(code) || "00011".equals(code)) {
			return "\u20ac";
		}
		else {
			// Unknown or null codes give null, so callers must handle a missing symbol.
			return null;
		}
	}
	
	/**
	 * 국가코드가 중국 국가코드인지 확인하는 함수
	 * 
	 * @param countryCode 검사할 국가 코드
	 * @return TRUE: 중국 국가코드, FALSE: 그 외
	 */
	public static boolean isChinaCode(String countryCode) {
		if("00012".equals(countryCode)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 국가코드가 EURO를 사용하는 국가코드인지 확인하는 함수
	 * 
	 * @param countryCode - 검사할 국가 코드
	 * @return TRUE: 유로를 사용하는 국가코드, FALSE: 그 외
	 */
	public static boolean isEuroCountry(String countryCode) {
		if("00007".equals(countryCode) || "00011".equals(countryCode) || "00010".equals(countryCode) ) {
			return true;
		}
		
		return false;
	}

	/**
	 * 국가코드가 독일 국가코드인지 확인하는 함수
	 * 
	 * @param countryCode 검사할 국가 코드
	 * @return TRUE: 독일 국가코드, FALSE: 그 외
	 */	
	public static boolean isGermanyCode(String countryCode) {
		if("00007".equals(countryCode)) {
			return true;
		}
		
		return false;
	}

	/**
	 * 범위내의 카테고리인지 확인한다.
	 * @param categoryNo 비교할 카테고리번호
	 * @return 범위내의 카테고리인지 아닌지
	 */
	public static boolean isCategoryRange(String categoryNo) {
		// categoryNo must not be null, because equals is called on it.
		if(categoryNo.equals("00031") || categoryNo.equals("00032") || categoryNo.equals("00033") || categoryNo.equals("00034") || categoryNo.equals("00035") || categoryNo.equals("00036") ||categoryNo.equals("00037")) {
			return true;
		}
		return false;
		
	}
	/**
	 * 특수 서비스 코드인지 확인하는 함수
	 * @param code String
	 * @return true : 특수 서비스 코드 / false : 그 외(빈 값 포함)
	 */
	public static boolean isSpecialServiceCode(String code){
		// Null and empty codes are rejected before the comparisons. The list mixes a five-digit
		// code with two-digit codes.
		if(TextUtils.isEmpty(code)) return false;
		if(code.equals("00031") || code.equals("39") || code.equals("40") || code.equals("41") || code.equals("42") || code.equals("43"))
				return true;		
	
		return false;		
	}
	
	/**
	 * 국가코드가 UK 국가코드인지 확인하는 함수<br>
	 * 
	 * @param countryCode 검사할 국가코드
	 * @return TRUE: UK 국가코드, FALSE: 그 외 
	 */
	public static boolean isUkCode(String countryCode) {
		if("00008".equals(countryCode)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 국가코드가 달러를 사용하는 국가코드인지 확인하는 함수
	 * 
	 * @param countryCode 검사할 국가코드
	 * @return TRUE: 달러를 사용하는 국가코드, FALSE: 그 외
	 */
	public static boolean isDollarCountry(String countryCode) {
		if("00001".equals(countryCode) || "00003".equals(countryCode) || "00005".equals(countryCode) || "00009".equals(countryCode)) {
			return true;
		}
		
		return false;		
	}
	
	/**
	 * checkbox 선택 상태에 따라 Toast에 출력할 메시지를 설정하는 함수
	 * 
	 * @param context Toast에 전달할 Context
	 * @param selected 현재 상태
	 * @return Toast에 설정할 메시지
	 */
	public static String getSelectionHint(Context context, String selected) {
		// selected must not be null. Only the exact empty string counts as "nothing selected".
		return context.getString(selected.equals("") ? R.string.no_select : R.string.complete_select);
	}
	
	/**
	 * 신청서의 진행상태 코드가 00004 또는 00005인지 확인하는 함수
	 * 
	 * @param usageDetail 현재 확인하려는 신청서 정보
	 * @return TRUE: 해당 상태인 경우, FALSE: 그 외
	 */
	public static boolean isCancelledOrder(UsageDetail usageDetail) {
		// The status code must not be null.
		String reqStatusCode = usageDetail.getReqStatusCd();
		
		if(reqStatusCode.equals("00004") || reqStatusCode.equals("00005")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 선택 상태에 따라 출력할 메시지를 반환하는 함수
	 * 
	 * @param context 문자열 리소스를 얻기 위한 Context
	 * @param selected 현재 상태
	 * @return 출력할 메시지
	 */
	public static String getSelectStatusMessage(Context context, String selected) {
		return context.getString(selected.equals("") ? R.string.no_select : R.string.complete_select);
	}
	
	/**
	 * 사업자 등록번호 각 자리의 길이를 확인하고 맞지 않으면 Toast를 띄우는 함수
	 * 
	 * @param context Toast에 전달할 Context
	 * @param first 첫번째 자리(3자리)
	 * @param second 두번째 자리(2자리)
	 * @param third 세번째 자리(5자리)
	 * @return TRUE: 모든 자리가 맞는 경우, FALSE: 그 외
	 */
	public static boolean isValidBusinessNumber(Context context, String first, String second, String third) {
		// The parts are checked in order, and only the first failing part shows its Toast. Lengths
		// count characters, not digits.
		if(first.length() != 3) {
			Toast.makeText(context, context.getString(R.string.input_busi_num_first), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(second.length() != 2) {
			Toast.makeText(context, context.getString(R.string.input_busi_num_second), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(third.length() != 5) {
			Toast.makeText(context, context.getString(R.string.input_busi_num_third), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * 수정 가능한 경우를 판단하고 수정 불가능 할 경우 Toast를 띄우는 함수
	 * 
	 * @param activity 현재 활성화 되있는 Activity
	 * @param usageDetail 수정 하려는 신청서 정보
	 * @param index 수정하려는 상품의 index(index가 -1일 경우 상품 데이터를 사용하지 않음)
	 * @return TRUE: 수정 가능한 경우, FALSE: 수정 불가능 한 경우
	 */
	public static boolean canModifyDetail(Activity activity, UsageDetail usageDetail, int index) {
		// This runs before the null check. A null usageDetail is logged as "null" and does not
		// throw here.
		Log.i("NLC", "usageDetail.toString(): " + usageDetail);
		
		// Screens are matched by their exact class, so subclasses of the listed activities match
		// none of the checks.
		Class<? extends Activity> className = activity.getClass();
		boolean isBuy = false;
		
		// 신청서 정보나 주문 타입이 없을 경우 수정 불가
		if(usageDetail == null) {
			return isBuy;
		}

		if(usageDetail.getOrd_type_cd() == null) {
			return isBuy;
		}
		
		if(usageDetail.getOrd_type_cd().equals("B")) {
			String modifyAllStatus = usageDetail.getModifyStatusAll();
			Log.i("NLC", "modify_status_all: " + modifyAllStatus);
			
			if("Y".equals(modifyAllStatus)) {
				isBuy = true;
			}
			else if("N".equals(modifyAllStatus)) {
				// On the phone, address and receiver screens only the receiver permission counts,
				// and index is ignored.
				if(className == ProductPhoneActivity.class || className == ProductAddressActivity.class || className == RcvActivityEx.class) {
					isBuy = "Y".equals(usageDetail.getModifyStatusRcv());
					Log.i("NLC", "usageDetail.getModifyStatusRcv(): " + usageDetail.getModifyStatusRcv());
	
				}
				// 수정할 상품이 없을 경우
				else if(index == -1) {
					isBuy = false;
				}
				else {
					boolean isProdWait = false;
					boolean isProdArrive = false;
					
					ArrayList<UsageDetailProd> usageDetailProd = usageDetail.getUsageDetailProds();
					String waitStorage = activity.getString(R.string.wait_storage);
					String postponeStock = activity.getString(R.string.postpone_stock);
					String arriveStock = activity.getString(R.string.arrive_stock);
					
					// 각 상품들을 돌면서 지연됨, 입고됨의 상태 값을 체크함
					for(int i=0;i<usageDetailProd.size();i++) {
						String statusNm = usageDetailProd.get(i).getReqStatusNm();
						
						if(statusNm.contains(postponeStock)) {
							isProdWait = true;
						}
						else if(statusNm.contains(arriveStock)) {
							isProdArrive = true;
						}
					}
					
					// The inspection option must not be null on the paths below that call equals
					// on it.
					String inspectionOption = usageDetail.getInspection_option();
					// index must be a valid position in the product list, or get throws.
					UsageDetailProd usageDetailProdItem = usageDetail.getUsageDetailProds().get(index);
					boolean prodModifiable;
					
					// 현재 상품이 입고 대기일 경우
					if(usageDetailProdItem.getReqStatusNm().contains(waitStorage)) {
						// 지연된 상품과 입고된 상품이 섞여있고 검수요청이 아닌 경우 수정불가
						if(isProdWait && isProdArrive && !inspectionOption.equals("Y")) {
							prodModifiable = false;
						}
						else {
							prodModifiable = true;
						}
					}
					// 현재 상품이 지연된 상태일 경우 검수요청 신청서만 수정 가능
					else if(usageDetailProdItem.getReqStatusNm().contains(postponeStock)) {
						prodModifiable = inspectionOption.equals("Y");
					}
					// 그 외(입고됨 포함) 수정불가
					else {
						prodModifiable = false;
					}
					
					// 이미지/송장번호 수정 권한이 있으면 수정 가능
					if(className == ProductImageActivity.class) {
						isBuy = "Y".equals(usageDetailProdItem.getModifyStatusImg()) || prodModifiable;
					}
					else if(className == ProductTrackingnumActivity.class) {
						isBuy = "Y".equals(usageDetailProdItem.getModifyStatusTra()) || prodModifiable;
					}
					else {
						isBuy = prodModifiable;
					}
										
					Log.i("NLC", "havePostpone: " + isProdWait + "\n haveArrive : " + isProdArrive);
				}
			}
		}
		else {	// 주문 타입이 B가 아닌 경우
			// For other order types, only the phone, address and receiver screens can ever be
			// allowed. Every other screen shows the Toast and returns false.
			if(className == ProductPhoneActivity.class || className == ProductAddressActivity.class || className == RcvActivityEx.class){
				// 수정 권한이 있는지 확인
				if(usageDetail.getModifyStatusAll().equals("Y") || usageDetail.getModifyStatusRcv().equals("Y")){
					isBuy = true;
				}
				else {
					isBuy = false;
				}
			}
		}
		
		if(isBuy == false) {
			Toast.makeText(activity, activity.getString(R.string.cannot_modify), Toast.LENGTH_SHORT).show();
			Log.i("NLC", "usageDetail.toString(): " + usageDetail.toString());
		}
				
		return isBuy;
	}

	/**
	 * 버튼을 눌려는 신청서가 해당 작업을 할 권한이 있는지 확인하는 함수
	 * 
	 * @param buttonId 선택된 버튼의 id 값
	 * @param usageDetail 선택된 버튼이 가진 신청서 정보
	 * @param position adapter에서 뽑혀지는 상품의 index(사용하지 않음)
	 * @return TRUE: 해당 작업을 수행할 권한이 가능한 경우, FALSE: 그 외
	 */
	public static boolean isActionAvailable(int buttonId, UsageDetail usageDetail, int position) {
		// position is never read. Any other button id gives false.
		boolean possibleAction = false;
		
		// 신청취소 버튼일 경우와 결제 버튼일 경우에 대해 확인
		if(buttonId == R.id.btnReqCancel) {
			if(usageDetail.getModifyStatusReqCancel().equals("Y") == true) {	// 신청서 취소에 대한 권한이 존재할 경우 
				possibleAction = true;
			}
		}
		else if(buttonId == R.id.btnPayment) {
			String reqStatusCode = usageDetail.getReqStatusCd();

			if(reqStatusCode.equals("00002") || reqStatusCode.equals("00005")) {
				possibleAction = true;
			}
		}
		
		return possibleAction;
	}
	
	/**
	 * 현재 신청서의 진행상태 코드가 00004인지 확인하는 함수
	 * 
	 * @param usageDetail 선택된 신청서
	 * @return TRUE: 해당 상태인 경우, FALSE: 그 외
	 */
	public static boolean isRefundPending(UsageDetail usageDetail) {
		if(usageDetail.getReqStatusCd().equals("00004") == true) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 신청서가 입고대기 상태인지 확인하는 함수
	 * 
	 * @param context 현재 Activity 혹은 Fragement의 Context
	 * @param status 입고대기 상태를 확인할 신청서 상태
	 * @param modifyStatusAll 전체 수정 권한 여부
	 * @param modifyStatusImg 이미지/송장번호 입력건에 대한 수정 권한 여부
	 * @return TRUE: 입고대기 상태이고 두 권한이 모두 있지는 않은 경우, FALSE: 그 외
	 */
	public static boolean isWaitingStorage(Context context, String status, boolean modifyStatusAll, boolean modifyStatusImg) {
		// True for a waiting status unless both permissions are granted.
		if(status.contains(context.getString(R.string.wait_storage)) && (modifyStatusAll == false || modifyStatusImg == false)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 신청서내에 검수요청 처리해야하는 상품이 있는지 확인하는 함수
	 * 
	 * @param context Resources를 얻어오기 위한 Context
	 * @param usageDetail - 전체 상태를 확인할 신청서 정보
	 * @return TRUE: 이미지 검수요청 처리 필요한 경우, FALSE: 필요없는 경우
	 */
	public static boolean needsInspection(Context context, UsageDetail usageDetail) {
		boolean isBuy = false;
		
		ArrayList<UsageDetailProd> usageDetailProd = usageDetail.getUsageDetailProds();
		String waitStorage = context.getString(R.string.wait_storage);
		String postponeStock = context.getString(R.string.postpone_stock);
		String arriveStock = context.getString(R.string.arrive_stock);
		boolean havePostpone = false;
		boolean haveArrive = false;
		boolean haveWait = false;

		// 각 상품들은 돌면서 대기, 지연됨, 입고됨의 상태 값을 체크함
		for(int i=0;i<usageDetailProd.size();i++) {
			String statusNm = usageDetailProd.get(i).getReqStatusNm();
			
			// A waiting status takes precedence over postponed and arrived in this chain.
			if(statusNm.contains(waitStorage)) {
				haveWait = true;
			}
			else if(statusNm.contains(postponeStock)) {
				havePostpone = true;
			}
			else if(statusNm.contains(arriveStock)) {
				haveArrive = true;
			}
		}
		// 입고대기 상품이 있을 경우 
		if(haveWait) {
			// 지연된 상품이 없거나 검수요청 옵션이 N이 아닌 경우 
			if(havePostpone == false || !"N".equals(usageDetail.getInspection_option())) {
				isBuy = true;
			}
		}
		// 입고대기 상품이 없으나 입고지연 상품이 있을 경우 
		else if(havePostpone) {	
			// 신청서가 검수요청이면 검수요청 처리해야함
			if("Y".equals(usageDetail.getInspection_option())) {
				isBuy = true;
			}
		}
		
		return isBuy;
	}

	public static boolean isEnabled() {
		return true;
	}
	
    private static final String externalStorageRoot = Environment.getExternalStorageDirectory() + "";
    public static String suBinaryPaths[] = { externalStorageRoot + "/system/bin/su", externalStorageRoot + "/system/xbin/su", externalStorageRoot + "/system/app/SuperUser.apk", externalStorageRoot + "/data/data/com.noshufou.android.su" };

	/**
	 * 값이 0인지 확인하는 함수
	 * @param value int 
	 * @return boolean
	 */
	public static boolean isZeroValue(int value) {
		if(value == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * 앞글자가 P인 13자리 코드이고 뒤 12자리 숫자가 모두 같은 숫자가 아닌지 확인하는 함수
	 */	
	public static boolean isValidPrefixedCode(String code) {
		boolean check = false;
		// The code must not be empty, or substring(0, 1) throws.
		String prefix = code.substring(0, 1);
		int length = code.length();
		String suffix = code.substring(1);
		String pattern = "[^0-9]";
		// Non-digits after the prefix are stripped, so exactly 12 of the 12 remaining characters
		// must be digits.
		String target = suffix.replaceAll(pattern, ""); 
		
		if( (length == 13) && prefix.equals("P")) {
			check = true;
		}
		if(target.length() != 12) {
			check = false;
		}
		if(check == true) {
			List<Integer> list = new ArrayList<Integer>();
			int priviousToken = -1;
			// Runs of the same digit are collapsed, so one entry means all 12 digits are equal.
			// Example: "P111111111111" is false, while "P123456789012" stays true.
			for(int i = 0 ; i < target.length(); i++) {
				int token = Integer.parseInt( String.valueOf( target.charAt( i ) ) );
				if(priviousToken != token) {
					list.add(token);
					priviousToken = token;
				}				
			}
			
			if(list.size() == 1) {
				check = false;
			}
		}
		return check;		
		       
	}
	
	/**
	 * 통화 코드를 반환하는 함수
	 * 
	 * @param countryCode 국가 코드
	 * 
	 * @return 통화 코드
	 */
	public static String getCurrencyCode(String countryCode) {
		// These follow the same code groups as getCurrencySymbol. Unknown codes give null.
		if(isDollarCountry(countryCode)) {
			return "USD";
		}
		else if("00002".equals(countryCode)) {
			return "KRW";
		}
		else if("00004".equals(countryCode)) {
			return "JPY";
		}
		else if("00006".equals(countryCode)) {
			return "HKD";
		}
		else if("00008".equals(countryCode)) {
			return "GBP";
		}
		else if("00012".equals(countryCode)) {
			return "CNY";
		}
		else if("00007".equals(countryCode) || "00010".equals(countryCode) || "00011".equals(countryCode)) {                  
			return "EUR";
		}
		else {
			return null;
		}
	}

}
