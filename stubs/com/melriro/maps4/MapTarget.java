/*
 * Plain getters and setters over private fields: visible starts true, every other field starts
 * null, zero or false, and description, infoView, drawOrder and zIndex have setters but no
 * getters.
 */
package com.melriro.maps4;

import android.graphics.drawable.Drawable;
import android.view.View;

import lib.common.geo.GeoPoint;

/**
 * Stand-in for the map library's point marker. It only holds what the app sets on it; the
 * stand-in renderer draws nothing.
 */
public class MapTarget {
    private GeoPoint position;
    private Drawable icon;
    private String title;
    private String snippet;
    private String description;
    private Object userData;
    private View infoView;
    private int drawOrder;
    private float zIndex;
    private boolean visible = true;
    private boolean infoWindowShown;

    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public void setInfoView(View infoView) {
        this.infoView = infoView;
    }

    public void setDrawOrder(int drawOrder) {
        this.drawOrder = drawOrder;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void setInfoWindowShown(boolean infoWindowShown) {
        this.infoWindowShown = infoWindowShown;
    }
}
