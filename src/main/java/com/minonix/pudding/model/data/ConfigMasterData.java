/*
 * Serializable holder for a list of Master entries and an integer succ, exposed only through plain
 * getters and setters.
 */
package com.minonix.pudding.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigMasterData implements Serializable{

	private static final long serialVersionUID = 1L;
	private ArrayList<Master> mclist;
	private int succ;
	public int getSucc() {
		return succ;
	}
	public void setSucc(int succ) {
		this.succ = succ;
	}
	public ArrayList<Master> getMclist() {
		return mclist;
	}
	public void setMclist(ArrayList<Master> mclist) {
		this.mclist = mclist;
	}
	
}
