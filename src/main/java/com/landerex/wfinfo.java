/*
 * Holds one violation record as eight strings, which setvalue fills from a <#>-separated line.
 */
package com.landerex;

public class wfinfo {
	public String hphm="";
	public String sj="";
	public String dd="";
	public String xw="";
	public String fk="";
	public String jf="";
	public String jfzt="";
	public String clzt="";

	// one record as getoneinfo builds it: plate<#>time<#>place<#>behaviour<#>fine<#>points<#>paid<#>handled<#>
	public void setvalue(String value){
		// The -1 limit keeps trailing empty fields; a line with fewer than eight fields makes the
		// indexing below throw ArrayIndexOutOfBoundsException.
		String[] v=value.split("<#>", -1);
		hphm=v[0];
		sj=v[1];
		dd=v[2];
		xw=v[3];
		fk=v[4];
		jf=v[5];
		jfzt=v[6];
		clzt=v[7];
	}
}
