/*
 * Holds a language entry's id, name and API string as filled by CategoryFragment. image, order and
 * status start as empty strings and have no accessors in this class.
 */
package com.alroria.videostatus.model;

import java.io.Serializable;

public class Language implements Serializable {

    private String id;
    private String image;

    private String name;

    private String api;

    private String order;

    private String status;

    public Language() {
        id = "";
        image = "";
        name = "";
        api = "";
        order = "";
        status = "";
    }

    /**
     * Unlike the Category version, this also prints order and status.
     */
    @Override
    public String toString() {
        return "GSCategory{" +
                "category_id='" + id + '\'' +
                ", category_name='" + name + '\'' +
                ", category_image='" + image + '\'' +
                ", category_order='" + order + '\'' +
                ", category_status='" + status + '\'' +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }
}
