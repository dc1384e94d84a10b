/*
 * Holds one gallery album: its name, image count, cover image path and whether it is the
 * recent-images album. The three-argument constructor leaves recent false, and incrementCount adds
 * one image to count.
 */
package com.lorlatec.vicard.model;


public class Album {
    private String name;
    private int count;
    private String coverPath;
    private boolean recent;
    public Album(){}
    public Album(String name, int count, String coverPath){
        this.name=name;
        this.count=count;
        this.coverPath=coverPath;
    }
    public Album(String name, int count, String coverPath, boolean recent){
        this.name=name;
        this.count=count;
        this.coverPath=coverPath;
        this.recent=recent;
    }
    public String getName() {
        return name;
    }
    public String getCoverPath(){
        return coverPath;
    }
    public void incrementCount() {
        count++;
    }
}
