/*
 * Holds one driving-licence query's inputs and results as strings that default to empty, with an
 * int state the tests read as 0 or 8.
 */
package com.landerex;

public class driver {
	public String name="";
	public String jszh="";
	public String dabh="";
	public String info="";
	public String fzjg="";
	public String zt="";
	public String ljjf="";
	public String yxzs="";
	public String yxqz="";
	public String lzrq="";
	public String syrq="";
	public String qfrq="";
	public String zjcx="";
	public int state=0;
}
