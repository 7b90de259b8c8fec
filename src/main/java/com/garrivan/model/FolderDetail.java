/*
 * Holds an image folder's name, path, cover and images, where two folders are equal when their
 * paths match ignoring case.
 */
package com.garrivan.model;

import java.util.List;

/**
 * 图集
 */
public class FolderDetail {

	public String name;
    public String path;
    public ImageDetail cover;
    public List<ImageDetail> images;

    @Override
    public boolean equals(Object o) {
        try {
        	FolderDetail folder = (FolderDetail)o;
            return  this.path.equalsIgnoreCase(folder.path);
        }catch (ClassCastException e) {
        	e.printStackTrace();
        }
        // Reached only when the argument is not a FolderDetail, falling back to identity equality.
        return super.equals(o);
    }
}
