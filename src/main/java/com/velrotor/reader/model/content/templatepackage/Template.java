package com.velrotor.reader.model.content.templatepackage;

import java.io.Serializable;

/**
 * One template file of a template set: its name and its path inside the package.
 */
public class Template implements Serializable {

    private final String mName;

    private final String mPath;

    /**
     * Neither value is checked; null is kept as given.
     */
    public Template(String name, String path) {
        mName = name;
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }
}
