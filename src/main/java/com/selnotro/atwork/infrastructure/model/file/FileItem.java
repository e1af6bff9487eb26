package com.selnotro.atwork.infrastructure.model.file;

import java.io.Serializable;

/**
 * A picture on the phone (a LocalFile is a video): its path and size, and whether it is picked.
 */
public class FileItem implements Serializable {

    public String filePath;

    public long size;

    public boolean isSelected;
}
