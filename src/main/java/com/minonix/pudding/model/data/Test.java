/*
 * Simple id and name pair; fromTest(3) builds id "3" and name "name3".
 */
package com.minonix.pudding.model.data;

public class Test {

    public String id;
    public String name;

    public Test(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Test fromTest(int index) {
        return new Test(String.valueOf(index), "name" + index);
    }
}
