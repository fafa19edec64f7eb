package com.minonix.pudding.model;

import java.io.Serializable;

/**
 * A device attached to a robot. Two records are the same device when their ids are equal.
 */
public class Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        Device other = (Device) o;
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

}
