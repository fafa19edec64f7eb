package com.minonix.pudding.model.data;

import java.io.Serializable;

/**
 * Entity mapped to table "HABIT_DATA": a habit phrase. The server sends the list (id, content);
 * the local table keeps it with the collection flag the user set.
 */
public class HabitData implements Serializable, Comparable<HabitData> {

    private static final long serialVersionUID = 1L;

    /**
     * The server's id of the phrase, also the primary key of the local row.
     */
    private Long id;
    private String content;
    private boolean collection;

    public HabitData() {
    }

    public HabitData(Long id, String content, boolean collection) {
        this.id = id;
        this.content = content;
        this.collection = collection;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    /**
     * Collected phrases come first; within each group the newer phrase (higher id) comes first.
     */
    @Override
    public int compareTo(HabitData other) {
        if (collection != other.collection) {
            return collection ? -1 : 1;
        }
        long mine = id == null ? 0 : id;
        long theirs = other.id == null ? 0 : other.id;
        return mine > theirs ? -1 : (mine < theirs ? 1 : 0);
    }

    /**
     * Two phrases are the same when they have the same id; without ids, the same content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HabitData)) {
            return false;
        }
        HabitData other = (HabitData) o;
        if (id != null || other.id != null) {
            return id != null && id.equals(other.id);
        }
        return content == null ? other.content == null : content.equals(other.content);
    }

    @Override
    public int hashCode() {
        if (id != null) {
            return id.hashCode();
        }
        return content == null ? 0 : content.hashCode();
    }

}
