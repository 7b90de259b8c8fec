/*
 * Describes one image by path, name and time, plus an isSelected flag that the grid adapter
 * toggles.
 */
package com.garrivan.model;

import java.io.Serializable;

/**
 * 图片
 */
public class ImageDetail implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
    public String path;
    public String name;
    public long time;
    public boolean isSelected = false;
    
    public ImageDetail(String path, String name, long time){
    	this.path = path;
    	this.name = name;
    	this.time = time;
    	this.isSelected = false;
    }
    
    /**
     * This path-only constructor builds an entry that is already selected.
     */
    public ImageDetail(String path) {
    	this.path = path;
    	this.isSelected = true;
    }
    
    @Override
    public boolean equals(Object o) {
        try {
        	ImageDetail imageDetail = (ImageDetail)o;
            // Case-insensitive path comparison, while a non-ImageDetail argument falls through to
            // identity equality.
            return  this.path.equalsIgnoreCase(imageDetail.path);
        }catch (ClassCastException e) {
        	e.printStackTrace();
        }
        return super.equals(o);
    }
    
}
