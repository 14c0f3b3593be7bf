/*
 * Parses a compact rule string into an optional flag, a mapper name with an integer parameter, a
 * boost, and a list of comparisons, then tests articles against those comparisons. The constructor
 * does all parsing up front: parseEvaluator splits off the prefix, mapper, parameter and boost,
 * then hands the inner text to parseExpressions, which builds TemplateSetEvaluatorExpression
 * objects. matches reads a number from the article for each expression and folds the comparison
 * results with a single "and" or "or". Instances are Parcelable, and the parcel write and read
 * orders must stay in step.
 */
package com.velrotor.reader.model.content.templatepackage;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.utilities.L;

import java.util.ArrayList;

public class TemplateSetEvaluator implements Parcelable {

    private static final String TAG = TemplateSetEvaluator.class.toString();

    private static final String FUNCTION_LENGTH = "length";
    private static final String FUNCTION_COUNT = "count";

    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_IMAGES = "images";
    public static final String KEY_PORTRAIT_IMAGES = "portraitImages";
    public static final String KEY_LANDSCAPE_IMAGES = "landscapeImages";

    /**
     * Set only when the rule string begins with "optional"; that prefix is removed before the rest
     * is parsed.
     */
    private boolean mOptional = false;
    /**
     * Holds the text before the first "(", or "index" when that text is a bracketed number such as
     * "[2]".
     */
    private String mMapper;
    private int mMapperParameter;
    /**
     * Kept as text and converted only in getBoost; it stays null when the rule has no "(".
     */
    private String mBoost;
    /**
     * Null when the parentheses hold no expressions, because parseExpressions is then never
     * called.
     */
    private ArrayList<TemplateSetEvaluatorExpression> mExpressions;

    public TemplateSetEvaluator(String evaluatorString) {
        parseEvaluator(evaluatorString);
    }

    private void parseEvaluator(String evaluatorString) {
        if (evaluatorString.startsWith("optional")) {
            evaluatorString = evaluatorString.substring("optional".length(), evaluatorString.length()).trim();
            mOptional = true;
        }
        // Example: "large(3, priority > 5 and images.count > 0) 2.5" splits into "large" and "3,
        // priority > 5 and images.count > 0) 2.5".
        String[] split = evaluatorString.split("\\(");
        if (split.length > 0) {
            mMapper = split[0].trim();
            // A bracketed mapper such as "[2]" stores 2 as the parameter; if the inner text is not
            // an integer, the parameter stays 0, and the mapper still becomes "index".
            if (mMapper.startsWith("[") && mMapper.endsWith("]")) {
                try {
                    String mapperParameter = mMapper.substring(1, mMapper.length() - 1);
                    mMapperParameter = Integer.parseInt(mapperParameter);
                }
                catch (NumberFormatException e) {
                    L.e(TAG, "Unable to parse mapper parameter", e);
                }
                mMapper = "index";
            }
        }
        String expressions = null;
        if (split.length > 1) {
            // Everything before the first ")" is the parameter and expressions; the text after it
            // is the boost, so the example gives "3, priority > 5 and images.count > 0" and "2.5".
            String[] parameterAndExpressionsAndBoost = split[1].split("\\)");
            String[] parameterAndExpressions = parameterAndExpressionsAndBoost[0].split(",");
            // With a comma, the part before it is the mapper parameter; without one, the whole
            // text is taken as expressions and the parameter is left unchanged.
            if (parameterAndExpressions.length > 1) {
                try {
                    mMapperParameter = Integer.parseInt(parameterAndExpressions[0].trim());
                }
                catch (NumberFormatException e) {
                    L.e(TAG, "Unable to parse mapper parameter " + parameterAndExpressions[0].trim(), e);
                }
                expressions = parameterAndExpressions[1].trim();
            } else {
                expressions = parameterAndExpressions[0].trim();
            }
            if (parameterAndExpressionsAndBoost.length > 1) {
                mBoost = parameterAndExpressionsAndBoost[1].trim();
            } else {
                mBoost = "1.0";
            }
        }
        if (expressions != null && expressions.length() > 0) {
            parseExpressions(expressions);
        }
    }

    private void parseExpressions(String expressions) {
        // Only one logical type applies to the whole list: if " or " occurs anywhere, every part
        // is joined with "or"; otherwise the text is split on " and ".
        String[] expressionArray = expressions.split(" or ");
        String logicalType;
        if (expressionArray.length > 1) {
            logicalType = TemplateSetEvaluatorExpression.LOGICAL_TYPE_OR;
        } else {
            expressionArray = expressions.split(" and ");
            logicalType = TemplateSetEvaluatorExpression.LOGICAL_TYPE_AND;
        }
        mExpressions = new ArrayList<TemplateSetEvaluatorExpression>(expressionArray.length);
        for (int i = 0 ; i < expressionArray.length; i++) {
            String expression = expressionArray[i];
            String operator = null;
            // The operators are tried in the order "=", "<", ">", and the first one that splits
            // the text into at least two parts wins.
            String[] operatorSplit = expression.split(TemplateSetEvaluatorExpression.OPERATOR_EQUAL);
            operator = TemplateSetEvaluatorExpression.OPERATOR_EQUAL;
            if (operatorSplit.length < 2) {
                operatorSplit = expression.split(TemplateSetEvaluatorExpression.OPERATOR_LESS);
                operator = TemplateSetEvaluatorExpression.OPERATOR_LESS;
            }
            if (operatorSplit.length < 2) {
                operatorSplit = expression.split(TemplateSetEvaluatorExpression.OPERATOR_GREATER);
                operator = TemplateSetEvaluatorExpression.OPERATOR_GREATER;
            }
            if (operatorSplit.length > 1) {
                String key = operatorSplit[0].trim();
                // The parse here is not caught, so a non-numeric compare value throws
                // NumberFormatException out of the constructor.
                int value = Integer.parseInt(operatorSplit[1].trim());
                String function = null;
                // "images.count" becomes key "images" with function "count"; a key without a dot
                // keeps a null function.
                String[] keyWithFunction = key.split("\\.");
                if (keyWithFunction.length > 1) {
                    key = keyWithFunction[0];
                    function = keyWithFunction[1];
                }
                mExpressions.add(new TemplateSetEvaluatorExpression(key, function, value, operator, logicalType));
            } else {
                // Text with no operator is kept as a bare key with no operator and no logical
                // type.
                mExpressions.add(new TemplateSetEvaluatorExpression(operatorSplit[0].trim(), null, 0, null, null));
            }
        }
    }

    public boolean isOptional() {
        return mOptional;
    }

    public String getMapper() {
        return mMapper;
    }

    public int getMapperParameter() {
        return mMapperParameter;
    }

    /**
     * Falls back to 1 when the stored text is not a valid float.
     */
    public float getBoost() {
        float parseFloat;
        try {
            parseFloat = Float.parseFloat(mBoost);
        }
        catch (NumberFormatException e) {
            L.w(TAG, "Unable to parse boost value as float", e);
            parseFloat = 1f;
        }
        return parseFloat;
    }

    public ArrayList<TemplateSetEvaluatorExpression> getExpressions() {
        return mExpressions;
    }

    public boolean matches(Article article) {
        boolean result = false;
        // The fold starts at true for "and" lists and at false for "or" lists. For example, with
        // "priority > 5 or images.count > 0", an article with priority 7 turns false into true.
        boolean matches = mExpressions.isEmpty()
                || !TemplateSetEvaluatorExpression.LOGICAL_TYPE_OR.equals(mExpressions.get(0).getLogicalType());
        for (TemplateSetEvaluatorExpression expression : mExpressions) {
            String key = expression.getKey();
            String function = expression.getFunction();
            int expressionValue = expression.getCompareValue();
            String logicalType = expression.getLogicalType();
            String operator = expression.getOperator();
            // Stays 0 when the function is not recognised for the key or the source value is null,
            // so "content" without ".length" compares 0.
            int valueFromArticle = 0;
            if (key.equals(KEY_PRIORITY)) {
                valueFromArticle = article.getPriority();
            } else if (key.equals(KEY_CONTENT)) {
                if (FUNCTION_LENGTH.equals(function)) {
                    if (article.getContent() != null) {
                        valueFromArticle = article.getContent().length();
                    }
                }
            } else if (key.equals(KEY_IMAGES)) {
                if (FUNCTION_COUNT.equals(function) || FUNCTION_LENGTH.equals(function)) {
                    if (article.getImages() != null) {
                        valueFromArticle = article.getImages().size();
                    }
                }
            } else if (key.equals(KEY_PORTRAIT_IMAGES)) {
                if (FUNCTION_COUNT.equals(function) || FUNCTION_LENGTH.equals(function)) {
                    if (article.getPortraitImages() != null) {
                        valueFromArticle = article.getPortraitImages().size();
                    }
                }
            } else if (key.equals(KEY_LANDSCAPE_IMAGES)) {
                if (FUNCTION_COUNT.equals(function) || FUNCTION_LENGTH.equals(function)) {
                    if (article.getLandscapeImages() != null) {
                        valueFromArticle = article.getLandscapeImages().size();
                    }
                }
            } else {
                // A key outside the five known ones makes the whole match false at once, whatever
                // came before.
                return result;
            }
            matches = compare(matches, valueFromArticle, expressionValue, operator, logicalType);
        }
        return matches;
    }

    /**
     * Combines one comparison with the running result: an unrecognised or null operator counts as
     * a non-match, and "or" uses a logical OR while every other logical type uses AND.
     */
    private boolean compare(boolean matches, int valueFromArticle, int expressionValue, String operator, String logicalType) {
        boolean match;
        boolean result = false;
        if (TemplateSetEvaluatorExpression.OPERATOR_EQUAL.equals(operator)) {
            if (valueFromArticle == expressionValue) {
                match = true;
            } else {
                match = false;
            }
        } else if (TemplateSetEvaluatorExpression.OPERATOR_GREATER.equals(operator)) {
            if (valueFromArticle > expressionValue) {
                match = true;
            } else {
                match = false;
            }
        } else if (TemplateSetEvaluatorExpression.OPERATOR_LESS.equals(operator)) {
            if (valueFromArticle < expressionValue) {
                match = true;
            } else {
                match = false;
            }
        } else {
            match = false;
        }
        if (logicalType.equals(TemplateSetEvaluatorExpression.LOGICAL_TYPE_OR)) {
            if (matches || match) {
                result = true;
            } else {
                result = false;
            }
        } else {
            if (matches && match) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // These fields are written in the same order the Parcel constructor reads them back.
        parcel.writeByte((byte) (mOptional ? 1 : 0));
        parcel.writeString(mMapper);
        parcel.writeInt(mMapperParameter);
        parcel.writeString(mBoost);
        parcel.writeList(mExpressions);
    }

    private TemplateSetEvaluator(Parcel in) {
        mOptional = in.readByte() == 1;
        mMapper = in.readString();
        mMapperParameter = in.readInt();
        mBoost = in.readString();
        // Rebuilds the expression list from the list written by writeToParcel.
        mExpressions = in.readArrayList(null);
    }

    public static final Parcelable.Creator<TemplateSetEvaluator> CREATOR
            = new Parcelable.Creator<TemplateSetEvaluator>() {
        public TemplateSetEvaluator createFromParcel(Parcel in) {
            return new TemplateSetEvaluator(in);
        }

        public TemplateSetEvaluator[] newArray(int size) {
            return new TemplateSetEvaluator[size];
        }
    };

}
