/*
 * Holds the fields of one recognized ID card, filled through its setters or passed to the native
 * cardProcess call in IDCardScanner. Name, address and nation are kept in fixed-size char buffers,
 * each paired with a length field, and each Str getter cuts its buffer to that length. The photo
 * bytes go into a buffer sized from the width and height given to the constructor.
 */
package com.rentavan.idcardscanner.lib;

public class IDCardInfo {
	/* 身份证号码长度 */
	private int idNumLen = 0;
	/* 身份证号 */
	private String idNum = "";

	/* 持有人姓名长度 */
	private int idNameLen = 0;
	/* 持有人的姓名 */
	private char[] idName = new char[16];

	/* 持有人住址长度 */
	private int idAddressLen = 0;
	/* 持有人住址 */
	private char[] idAddress = new char[128];

	/* 持有人民族长度 */
	private int idNationLen = 0;
	/* 持有人民族 */
	private char[] idNation = new char[8];

	/* 持有人性别 */
	private char idSex = '男';

	/* 持有人头像字节长度 */
	 public int bitmapLen = 0;
	/* 持有人头像字节数组 */
	 public byte[] bitmapData = null;

	/* 保存的持有人头像图片的宽和高 */
	public int width = 0;
	public int height = 0;

	public IDCardInfo(int width, int height) {
		this.width = width;
		this.height = height;
		// Three bytes for each of the width × height positions, so 100 × 120 gives 36000 bytes;
		// bitmapLen is left at 0.
		bitmapData = new byte[width * height * 3]; 
	}
	
	public int getIdNumLen() {
		return idNumLen;
	}
	public void setIdNumLen(int idNumLen) {
		this.idNumLen = idNumLen;
	}
	public String getIdNum() {
		return idNum;
	}
	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}
	public int getIdNameLen() {
		return idNameLen;
	}
	public void setIdNameLen(int idNameLen) {
		this.idNameLen = idNameLen;
	}
	public char[] getIdName() {
		return idName;
	}
	public void setIdName(char[] idName) {
		this.idName = idName;
	}
	public String getIdNameStr() {
		// idNameLen must not exceed the current array's length (16 by default), or String.valueOf
		// throws.
		return String.valueOf(this.idName, 0, this.idNameLen);
	}
	public int getIdAddressLen() {
		return idAddressLen;
	}
	public void setIdAddressLen(int idAddressLen) {
		this.idAddressLen = idAddressLen;
	}
	public char[] getIdAddress() {
		return idAddress;
	}
	public void setIdAddress(char[] idAddress) {
		this.idAddress = idAddress;
	}
	public String getIdAddressStr() {
		// Like getIdNameStr, this takes the first idAddressLen chars, without the buffer's padding.
		return String.valueOf(this.idAddress, 0, this.idAddressLen);
	}
	public int getIdNationLen() {
		return idNationLen;
	}
	public void setIdNationLen(int idNationLen) {
		this.idNationLen = idNationLen;
	}
	public char[] getIdNation() {
		return idNation;
	}
	public void setIdNation(char[] idNation) {
		this.idNation = idNation;
	}
	public String getIdNationStr() {
		return String.valueOf(this.idNation, 0, this.idNationLen);
	}
	public char getSex() {
		return idSex;
	}
	public void setIdSex(char sex) {
		this.idSex = sex;
	}
	public String getIdSexStr() {
		return String.valueOf(this.idSex);
	}
	
	public String getIdBirthStr() {
		// Returns the eight characters at indices 6 to 13 of idNum, and throws if idNum is shorter
		// than 14 characters.
		return this.idNum.substring(6, 14);
	}

}
