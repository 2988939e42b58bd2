/*
 * Holds one category's id, name, image and API string as read from the server; every field starts
 * as an empty string rather than null. Gson writes it by field name inside HomeContent.
 */
package com.alroria.videostatus.model;

import java.io.Serializable;

public class Category implements Serializable {

    private String id;
    private String image;

    private String name;

    private String api;

    public Category() {
        id = "";
        image = "";
        name = "";
        api = "";
    }

    /**
     * Prints id, name and image for logging; api is not included.
     */
    @Override
    public String toString() {
        return "GSCategory{" +
                "category_id='" + id + '\'' +
                ", category_name='" + name + '\'' +
                ", category_image='" + image + '\'' +
                ", category_status='" +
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
