package com.minonix.pudding.model.data;

/**
 * Turns the robot's head by angle degrees; act2 names the direction ("left", "right", ...).
 */
public class RotateMotor extends JuanReqData {

    private static final long serialVersionUID = 1L;

    private int angle;
    private String act2;

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setAct2(String act2) {
        this.act2 = act2;
    }

}
