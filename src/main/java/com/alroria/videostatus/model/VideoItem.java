/*
 * Describes one video entry with string fields that all start empty, plus a selected flag.
 * HomeContent keeps a list of these, so Gson writes and reads them by field name when ContentStore
 * saves a HomeContent.
 */
package com.alroria.videostatus.model;

import java.io.Serializable;

public class VideoItem implements Serializable {

    private String id;
    private String title;
    private String name;

    private String share;
    private String status;
    private String tag;
    private String category;
    private String datetime;
    private String view;

    /**
     * Not set in the constructor, so it starts false, and toString leaves it out.
     */
    private boolean selected;

    /**
     * name, share and datetime have no accessors in this class; they start empty and toString
     * still prints them.
     */
    public VideoItem() {
        id = "";
        title = "";
        name = "";
        category = "";
        view = "";
        share = "";
        status = "";
        datetime = "";
        tag = "";
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Prints every string field, in an order that differs from the declarations.
     */
    @Override
    public String toString() {
        return "ModelVideoList{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", category='" + category + '\'' +
                ", tag='" + tag + '\'' +
                ", view='" + view + '\'' +
                ", share='" + share + '\'' +
                ", status='" + status + '\'' +
                ", datetime='" + datetime + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
