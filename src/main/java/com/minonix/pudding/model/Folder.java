package com.minonix.pudding.model;

import java.io.Serializable;

/**
 * A downloaded animation folder, kept in the download cache list.
 */
public class Folder implements Serializable {

    private static final long serialVersionUID = 1L;

}
