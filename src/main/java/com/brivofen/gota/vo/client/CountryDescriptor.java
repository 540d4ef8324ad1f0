package com.brivofen.gota.vo.client;

/**
 * A country by ISO code. flag is a drawable id, or -1 for none. The dial code and currency
 * passed to the constructor are not kept; nothing reads them.
 */
public class CountryDescriptor {

	private String code;
	private String name;
	private int flag;

	public CountryDescriptor() {
	}

	public CountryDescriptor(String code, String name, String dialCode, int flag, String currency) {
		this.code = code;
		this.name = name;
		this.flag = flag;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getFlag() {
		return flag;
	}
}
