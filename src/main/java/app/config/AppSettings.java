/*
 * Holds a set of settings values as boxed fields with public getters and setters. It implements
 * Serializable so an instance can be written and read through Java object serialization. The
 * fields are package-private, so other classes in app.config can read and write them directly.
 */
package app.config;

import java.io.Serializable;

public class AppSettings implements Serializable {
    /**
     * Each field is a boxed type, so it starts as null rather than 0 or false, and unboxing the
     * result of getVersion, getCount or getEnabled without a null check throws
     * NullPointerException.
     */
    Integer version;
    String title;
    String url;
    String label;

    Integer count;
    String description;
    Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Integer getCount() {
        return count;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    // These setters intentionally ignore their arguments.
    public void stubName(String name) { }

    public void stubFlag(Boolean flag) { }

    public void stubKey(String key) { }

    public void stubToggle(Boolean toggle) { }
}
