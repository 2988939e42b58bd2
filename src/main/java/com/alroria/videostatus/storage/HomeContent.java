/*
 * Holds a video list and a category list that ContentStore serializes as one JSON object; either
 * list is null until set, and CategoryFragment sets only categories.
 */
package com.alroria.videostatus.storage;

import com.alroria.videostatus.model.Category;
import com.alroria.videostatus.model.VideoItem;

import java.util.ArrayList;

public class HomeContent {

    private ArrayList<VideoItem> videos;
    private ArrayList<Category> categories;

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }
}
