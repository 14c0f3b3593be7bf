/*
 * Holds one parsed comparison from a template rule: a key, an optional function applied to it, an
 * integer compare value, one of the operators "=", "<" or ">", and the "and"/"or" type that links
 * it to its siblings. The constants here are the exact tokens that TemplateSetEvaluator splits on
 * and compares against. The object is immutable after construction and Parcelable.
 */
package com.velrotor.reader.model.content.templatepackage;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrotor.reader.utilities.L;

public class TemplateSetEvaluatorExpression implements Parcelable {

    private static final String TAG = TemplateSetEvaluatorExpression.class.toString();

    /**
     * These values must match the words the evaluator splits on (" or ", " and ") and checks in
     * compare.
     */
    public static final String LOGICAL_TYPE_OR = "or";
    public static final String LOGICAL_TYPE_AND = "and";

    /**
     * Single characters, so they also work unchanged as the regular expressions passed to
     * String.split.
     */
    public static final String OPERATOR_EQUAL = "=";
    public static final String OPERATOR_GREATER = ">";
    public static final String OPERATOR_LESS = "<";

    private String mKey;
    private String mFunction;
    private int mCompareValue;
    /**
     * Null for a bare key parsed without an operator; compare then treats that expression as a
     * non-match.
     */
    private String mOperator;
    private String mLogicalType;

    public TemplateSetEvaluatorExpression(String key, String function, int compareValue, String operator, String logicalType) {
        mKey = key;
        mFunction = function;
        mCompareValue = compareValue;
        mOperator = operator;
        mLogicalType = logicalType;
        L.v(TAG, toString());
    }

    public String getKey() {
        return mKey;
    }

    public String getFunction() {
        return mFunction;
    }

    public int getCompareValue() {
        return mCompareValue;
    }

    public String getOperator() { return mOperator; }

    public String getLogicalType() {
        return mLogicalType;
    }

    @Override
    public String toString() {
        return "TemplateSetEvaluatorExpression{" +
                "mKey='" + mKey + '\'' +
                ", mFunction='" + mFunction + '\'' +
                ", mCompareValue='" + mCompareValue + '\'' +
                ", mOperator='" + mOperator + '\'' +
                ", mLogicalType='" + mLogicalType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here must match the order of reads in the Parcel constructor below.
        parcel.writeString(mKey);
        parcel.writeString(mFunction);
        parcel.writeInt(mCompareValue);
        parcel.writeString(mOperator);
        parcel.writeString(mLogicalType);
    }

    private TemplateSetEvaluatorExpression(Parcel in) {
        mKey = in.readString();
        mFunction = in.readString();
        mCompareValue = in.readInt();
        mOperator = in.readString();
        mLogicalType = in.readString();
    }

    public static final Parcelable.Creator<TemplateSetEvaluatorExpression> CREATOR
            = new Parcelable.Creator<TemplateSetEvaluatorExpression>() {
        public TemplateSetEvaluatorExpression createFromParcel(Parcel in) {
            return new TemplateSetEvaluatorExpression(in);
        }

        public TemplateSetEvaluatorExpression[] newArray(int size) {
            return new TemplateSetEvaluatorExpression[size];
        }
    };

}
