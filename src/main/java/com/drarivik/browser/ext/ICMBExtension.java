/*
 * Describes one stored extension record: id, type, version strings, package name, display fields,
 * a minimum SDK and an MCC blacklist. Extends Serializable so instances can be serialized.
 */
package com.drarivik.browser.ext;

import java.io.Serializable;
import java.util.ArrayList;

public interface ICMBExtension extends Serializable {

    /**
     * As an interface field it is implicitly public static final, so one list is shared by every
     * implementation; its contents remain mutable.
     */
    ArrayList<String> tagList = new ArrayList<String>();

    int getType();

    int getId();

    String getName();

    String getVersion();

    String getMinVersion();

    String getPackageName();

    String getThumbUrl();

    String getDesc();

    String getMenuThumbUrl();

    String getMinSdk();

    void setId(int id);

    void setName(String name);

    void setVersion(String version);

    void setType(int type);

    void setMinVersion(String version);

    void setPackageName(String pkgName);

    void setThumbUrl(String thumbUrl);

    void setDesc(String desc);

    void setMenuThumbUrl(String menuThumbUrl);

    /**
     * Takes a single string while the getter returns a list; ExtensionInfo parses the string and
     * appends to its list.
     */
    void setMccBlacklist(String mcc);

    void setMinSdk(String minSdk);

    ArrayList<String> getMccBlacklist();
}
