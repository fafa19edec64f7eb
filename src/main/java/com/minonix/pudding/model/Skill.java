package com.minonix.pudding.model;

/**
 * A skill of the robot, shown in the grid of the home skill dialog.
 */
public class Skill {

    private long id;
    private String name;
    private int resId;
    private boolean locked;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Sample skill number index: "Skill 1", "Skill 2", ...; those from the seventh on are still locked.
     */
    public static Skill fromTest(int index) {
        Skill skill = new Skill();
        skill.id = index;
        skill.name = "Skill " + (index + 1);
        skill.resId = android.R.drawable.sym_def_app_icon;
        skill.locked = index >= 6;
        return skill;
    }

}
