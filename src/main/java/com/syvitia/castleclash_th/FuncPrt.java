package com.syvitia.castleclash_th;

public class FuncPrt {
	public FuncPrt(String strFunc) {
		FuncName = strFunc;
	}
	public String FuncName;
	public int Prt = 0;
}
