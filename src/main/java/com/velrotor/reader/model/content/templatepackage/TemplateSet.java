/*
 * Loads one template set from a JSON meta file and judges how well it fits a page. The constructor
 * reads the file through readFromFile, which yields an empty object on any read or parse failure,
 * takes its string attributes with "" as the default, then loads the template list and the
 * evaluator list. TemplateManifest first calls matches to filter sets by orientation and requested
 * properties, then evaluate to score the matching ones against the page's articles: evaluators add
 * their boosts, and a failed required one rejects the set with -1. getRootTemplate looks up the
 * template named by root_template. The parcel constructor reads fields in the order writeToParcel
 * writes them.
 */
package com.velrotor.reader.model.content.templatepackage;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.utilities.L;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSet implements Parcelable {

    private static final String TAG = TemplateSet.class.toString();

    /**
     * The meta file path cut before the first ".meta", e.g. "/pkg/article.meta" gives
     * "/pkg/article"; a path without ".meta" is kept whole.
     */
    private String mRootPath;
    private String mRootTemplateName;
    private String mMetaData;
    private String mName;
    private String mType;
    private String mVariation;
    private String mStyle;
    private String mOrientation;

    /**
     * Templates and evaluators in file order; evaluate checks evaluators in this order and stops
     * at the first rejection.
     */
    private ArrayList<Template> mTemplates;
    private ArrayList<TemplateSetEvaluator> mEvaluators;

    public static final Parcelable.Creator<TemplateSet> CREATOR = new Parcelable.Creator<TemplateSet>() {
        @Override
        public TemplateSet createFromParcel(Parcel source) {
            return new TemplateSet(source);
        }

        @Override
        public TemplateSet[] newArray(int size) {
            return new TemplateSet[size];
        }
    };

    public TemplateSet(String templateSetFile) {
        String[] splitPath = templateSetFile.split("\\.meta");
        mRootPath = splitPath[0];

        JSONObject jsonObject = readFromFile(templateSetFile);

        // Every attribute falls back to "", so matches and getRootTemplate compare against "" when
        // the meta file lacks a key or could not be read.
        mRootTemplateName = jsonObject.optString("root_template", "");
        mName = jsonObject.optString("name", "");
        mType = jsonObject.optString("type", "");
        mVariation = jsonObject.optString("variation", "");
        mStyle = jsonObject.optString("style", "");
        mOrientation = jsonObject.optString("orientation", "");
        mMetaData = jsonObject.optString("meta_data", "");

        try {
            // Load templates
            JSONArray templateArray = jsonObject.getJSONArray("template_set");
            mTemplates = new ArrayList<Template>(templateArray.length());
            for (int i = 0; i < templateArray.length(); ++i) {
                JSONObject object = (JSONObject) templateArray.get(i);

                String templateName = object.optString("name");
                String templatePath = object.optString("relative_path");
                // optString yields "" for a missing key, so entries lacking a name or relative
                // path are dropped.
                if (templateName != null && templateName.length() > 0) {
                    if (templatePath != null && templatePath.length() > 0) {
                        mTemplates.add(new Template(templateName, templatePath));
                    }
                }
            }
        } catch (JSONException ex) {
            L.e(TAG, "JSONException: " + ex.getMessage(), ex);
        }

        try {
            // Load evaluators
            JSONArray evaluatorArray = jsonObject.getJSONArray("evaluators");
            mEvaluators = new ArrayList<TemplateSetEvaluator>(evaluatorArray.length());
            for (int i = 0; i < evaluatorArray.length(); ++i) {
                String evaluator = (String) evaluatorArray.get(i);

                if (evaluator != null && evaluator.length() > 0) {
                    mEvaluators.add(new TemplateSetEvaluator(evaluator));
                }
            }
        } catch (JSONException ex) {
            L.e(TAG, "JSONException: " + ex.getMessage(), ex);
        }
    }

    /**
     * Reads the whole file into one buffer sized by available() and decodes it as UTF-8; an empty
     * file, a missing file, a read error or bad JSON all give an empty JSONObject instead of null.
     */
    public JSONObject readFromFile(String Filename) {
        JSONObject result = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(Filename);
            if (fis.available() > 0) {
                byte[] buffer = new byte[fis.available()];
                while (fis.read(buffer) != -1) {
                }
                fis.close();
                result = new JSONObject(new String(buffer, "UTF8"));
            }
        } catch (FileNotFoundException ex) {
            L.e(TAG, "FileNotFoundException: " + ex.getMessage(), ex);
        } catch (IOException ex) {
            L.e(TAG, "IOException: " +  ex.getMessage(), ex);
        } catch (JSONException ex) {
            L.e(TAG, "JSONException: " + ex.getMessage(), ex);
        }

        if (result == null) {
            result = new JSONObject();
        }

        return result;
    }

    /**
     * Returns true only if the orientation and every recognised property agree with this set.
     */
    public boolean matches(HashMap<String, String> aProperties, String aOrientation) {
        // A null orientation skips this check; otherwise the set's orientation must equal it
        // ignoring case, so "Landscape" passes for "landscape" and a set with "" passes only the
        // null pass.
        if (aOrientation != null && (mOrientation == null || !mOrientation.equalsIgnoreCase(aOrientation))) {
            return false;
        }
        Iterator<String> keys = aProperties.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // Only the keys name, type, style and variation are checked, case-sensitively; other
            // keys are ignored and an empty map matches any set.
            if ("name".equals(key)) {
                if (!aProperties.get(key).equals(mName)) {
                    return false;
                }
            } else if ("type".equals(key)) {
                if (!aProperties.get(key).equals(mType)) {
                    return false;
                }
            } else if ("style".equals(key)) {
                if (!aProperties.get(key).equals(mStyle)) {
                    return false;
                }
            } else if ("variation".equals(key)) {
                if (!aProperties.get(key).equals(mVariation)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Starts from 0 and adds each satisfied evaluator's boost; a failed non-optional evaluator
     * returns -1 at once, and a failed optional one adds nothing.
     */
    public float evaluate(List<Article> aArticles) {
        float result = 0;
        if (mEvaluators.size() == 0) {
            // A set with no evaluators scores a flat 0.5, so it wins only against sets that score
            // 0.5 or less.
            result = 0.5f;
        } else {
            for (TemplateSetEvaluator evaluator : mEvaluators) {
                // The mapper parameter is a position in the article list; a position outside the
                // list rejects the set even for an optional evaluator, e.g. parameter 2 with two
                // articles gives -1.
                if ("index".equals(evaluator.getMapper())) {
                    try {
                        int index = evaluator.getMapperParameter();
                        if (index >= 0 && index < aArticles.size()) {
                            if (evaluator.matches(aArticles.get(index))) {
                                result += (1 * evaluator.getBoost());
                            } else if (!evaluator.isOptional()) {
                                return -1;
                            }
                        } else {
                            return -1;
                        }
                    } catch (NumberFormatException nfe) {
                        L.e(TAG, "NumberFormatException on mapper parameter or boost", nfe);
                        return -1;
                    }
                } else if ("any".equals(evaluator.getMapper())) {
                    boolean match = false;
                    for (Article article : aArticles) {
                        if (evaluator.matches(article)) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        result += (1 * evaluator.getBoost());
                    } else if (!evaluator.isOptional()) {
                        return -1;
                    }
                } else if ("all".equals(evaluator.getMapper())) {
                    boolean match = true;
                    for (Article article : aArticles) {
                        if (!evaluator.matches(article)) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        result += (1 * evaluator.getBoost());
                    } else if (!evaluator.isOptional()) {
                        return -1;
                    }
                } else if ("atleast".equals(evaluator.getMapper()) || "atmost".equals(evaluator.getMapper()) || "exactly".equals(evaluator.getMapper())) {
                    int matches = 0;
                    for (Article article : aArticles) {
                        if (evaluator.matches(article)) {
                            matches++;
                        }
                    }
                    try {
                        if ("exactly".equals(evaluator.getMapper())) {
                            if (matches == evaluator.getMapperParameter()) {
                                result += (1 * evaluator.getBoost());
                            } else if (!evaluator.isOptional()) {
                                return -1;
                            }
                        } else if ("atmost".equals(evaluator.getMapper())) {
                            if (matches <= evaluator.getMapperParameter()) {
                                result += (1 * evaluator.getBoost());
                            } else if (!evaluator.isOptional()) {
                                return -1;
                            }
                        } else if ("atleast".equals(evaluator.getMapper())) {
                            if (matches >= evaluator.getMapperParameter()) {
                                result += (1 * evaluator.getBoost());
                            } else if (!evaluator.isOptional()) {
                                return -1;
                            }
                        }
                    } catch (NumberFormatException nfe) {
                        L.e(TAG, "NumberFormatException on mapper parameter", nfe);
                        return -1;
                    }
                } else if ("divisor".equals(evaluator.getMapper())) {
                    // Looks only at the first expression's key and the first article, taking the
                    // article's priority or page; any other key leaves value 0 and this evaluator
                    // has no effect.
                    int divisor = evaluator.getMapperParameter();
                    TemplateSetEvaluatorExpression expression = null;
                    if (evaluator.getExpressions().size() > 0) {
                        expression = evaluator.getExpressions().get(0);
                    }
                    if (expression != null && aArticles.size() > 0) {
                        Article article = aArticles.get(0);
                        int value = 0;
                        String key = expression.getKey();
                        if ("priority".equals(key)) {
                            value = article.getPriority();
                        } else if ("originPage".equals(key)) {
                            value = article.getPage();
                        }
                        if (value > 0) {
                            // Adds a fixed 0.5 regardless of boost, e.g. page 6 with divisor 3;
                            // page 7 rejects the set, or subtracts 0.5 when the evaluator is
                            // optional.
                            if (value % divisor == 0) {
                                result += 0.5;
                            } else if (!evaluator.isOptional()) {
                                return -1;
                            } else {
                                result -= 0.5;
                            }
                        }
                    }
                }
           }
        }
        return result;
    }

    public String getRootPath() {
        return mRootPath;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public Template getRootTemplate() {
        // First template whose name equals root_template; null when none does, which includes a
        // missing root_template, since templates with empty names were dropped.
        for (Template template : mTemplates) {
            if (mRootTemplateName.equals(template.getName())) {
                return template;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the order the parcel constructor reads.
        dest.writeString(mRootPath);
        dest.writeString(mRootTemplateName);
        dest.writeString(mName);
        dest.writeString(mType);
        dest.writeString(mVariation);
        dest.writeString(mStyle);
        dest.writeString(mOrientation);
        dest.writeString(mMetaData);
        dest.writeList(mTemplates);
        dest.writeList(mEvaluators);
    }

    private TemplateSet(Parcel in) {
        mRootPath = in.readString();
        mRootTemplateName = in.readString();
        mName = in.readString();
        mType = in.readString();
        mVariation = in.readString();
        mStyle = in.readString();
        mOrientation = in.readString();
        mMetaData = in.readString();
        mTemplates = in.readArrayList(null);
        mEvaluators = in.readArrayList(null);
    }
}
