package com.evvotec.rili.model;

/**
 * A day marker's size in pixels; toString is the calendar scheme "width,height,radius".
 */
public class RoundRect {

    private int width;
    private int height;
    private int radius;

    public RoundRect(int width, int height, int radius) {
        this.width = width;
        this.height = height;
        this.radius = radius;
    }

    @Override
    public String toString() {
        return width + "," + height + "," + radius;
    }
}
