/*
 * Describes how to find one value on a page and how its text is to be parsed. selector, index and
 * multiplication feed buildScript in AmazonMainActivity, which turns them into a querySelectorAll
 * lookup; the parser fields hold regex and split settings as plain strings. All eight fields are
 * strings and move as a Parcelable, written and read in one fixed order.
 */
package com.mibenia.ehanex.amazon;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryProd implements Parcelable {

    // selector로 요소를 구하고, multiplication이 0이면 index 위치를,
    // 아니면 상품 순번 × multiplication 위치를 사용함
    private String selector;
    /**
     * Kept as text but parsed with Integer.parseInt in buildScript, so a null or non-numeric value
     * throws there. Example: multiplication 2 with list index 3 selects element 6, while
     * multiplication 0 uses index as given.
     */
    private String index;
    private String multiplication;

    // 쿼리 결과를 파싱하기 위한 정규식
    private String parser_regex_and;

    // 결과를 나눌 때 사용하는 구분자
    private String parser_seper_comp;

    // 나눈 결과 중 사용할 부분의 순번
    private String parser_seper_comp_idx;

    // ios 에서 처리해야 할 정규식용 변수
    private String parser_regex_ios;

    // 콘텐츠 유형
    private String contents_type;

    public String getContents_type() {
        return contents_type;
    }

    public String getIndex() {
        return index;
    }

    public String getMultiplication() {
        return multiplication;
    }

    public String getParser_regex_and() {
        return parser_regex_and;
    }

    public String getParser_regex_ios() {
        return parser_regex_ios;
    }

    public String getParser_seper_comp() {
        return parser_seper_comp;
    }

    public String getParser_seper_comp_idx() {
        return parser_seper_comp_idx;
    }

    public String getSelector() {
        return selector;
    }

    public static final Creator<QueryProd> CREATOR = new Creator<QueryProd>() {
        @Override
        public QueryProd createFromParcel(Parcel in) {
            return new QueryProd(in);
        }

        @Override
        public QueryProd[] newArray(int size) {
            return new QueryProd[size];
        }
    };

    /**
     * Must stay in step with writeToParcel: a field added to one needs the same position in the
     * other, or every later field is read into the wrong member.
     */
    public void readFromParcel(Parcel in) {
        selector = in.readString();
        index = in.readString();
        multiplication = in.readString();
        parser_regex_and = in.readString();
        parser_seper_comp = in.readString();
        parser_seper_comp_idx = in.readString();
        parser_regex_ios = in.readString();
        contents_type = in.readString();
    }

    /**
     * Public so Query and other parcel readers can build instances directly; it delegates to
     * readFromParcel.
     */
    public QueryProd(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selector);
        dest.writeString(index);
        dest.writeString(multiplication);
        dest.writeString(parser_regex_and);
        dest.writeString(parser_seper_comp);
        dest.writeString(parser_seper_comp_idx);
        dest.writeString(parser_regex_ios);
        dest.writeString(contents_type);
    }
}
