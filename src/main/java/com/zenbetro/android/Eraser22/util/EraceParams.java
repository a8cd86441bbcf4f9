/*
 * Holds erase settings parsed from one fixed-width parameter string and exposes them through
 * static accessors that all read a single shared instance. readParameterFile must run before the
 * other accessors carry meaning; until then the strings are null, the counts zero and the flags
 * false. Each call to readParameterFile overwrites the shared fields, so every caller sees the
 * most recent parse.
 */
package com.zenbetro.android.Eraser22.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EraceParams {
	/**
	 * Created eagerly when the class loads, so no static accessor ever finds a null instance.
	 */
	private static EraceParams self = new EraceParams();

	private EraceParams(){
		// empty constructor for singleton pattern
	}

	public static String id() {
		return self.id;
	}

	public static int phoneWipeCount() {
		return self.phoneWipeCount;
	}

	public static int memoryCardWipeCount() {
		return self.memoryCardWipeCount;
	}

	public static int simCardWipeCount() {
		return self.simCardWipeCount;
	}

	public static boolean isLicenseValid(String imei) {
		return self.checkLicense(imei);
	}

	public static boolean createReport() {
		return self.createReport;
	}

	public static boolean notifyProgress() {
		return self.notifyProgress;
	}

	public static boolean erasePhone() {
		return self.erasePhone;
	}

	public static boolean eraseSimCard() {
		return self.eraseSimCard;
	}

	public static boolean eraseMemoryCard() {
		return self.eraseMemoryCard;
	}

	public static boolean displayManualResetInfo() {
		return self.displayManualResetInfo;
	}

	public static boolean readParameterFile(String eraceParameter) {
		return self.readEraceParameterFile(eraceParameter);
	}

	/**
	 * Returns true exactly when the stored license text is 12 characters long, which a successful
	 * parse always yields because it takes characters 8 to 19. Call only after readParameterFile,
	 * because license is null before that and length() would throw NullPointerException.
	 */
	private boolean checkLicense(String imei) {
		Log.d("ERASER", "checkLicense: length " + license.length());
		boolean result = false;
		if (license.length() == 12) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true whenever it returns at all; a malformed string surfaces as an exception from
	 * the parse, not as false.
	 */
	private boolean readEraceParameterFile(String eraceParameters) {
		Log.d("ERASER", "eraceParameters" + eraceParameters);
		parseEraceParameterFile(eraceParameters);
		return true;
	}

	/**
	 * Reads fixed positions from a string of at least 28 characters: 0-7 id, 8-19 license, 20
	 * phone wipe count, 21 memory card wipe count, 22-26 flags for report, progress, SIM, phone
	 * and memory card, and 27 SIM card wipe count. A flag is true only for the digit 1. Example:
	 * positions 20-27 holding 31101102 give counts 3, 1 and 2, with createReport true,
	 * notifyProgress false, eraseSimCard true, erasePhone true and eraseMemoryCard false.
	 */
	private void parseEraceParameterFile(String facts) throws StringIndexOutOfBoundsException {
		// A shorter string throws StringIndexOutOfBoundsException, and a non-digit count or flag
		// throws NumberFormatException; fields assigned before the failure keep their new values.
		id = facts.substring(0, 8);
		Log.d("ERASER", "id: " + id);
		license = facts.substring(8, 20);
		Log.d("ERASER", "license: read");
		phoneWipeCount = Integer.valueOf(facts.substring(20, 21));
		Log.d("ERASER", "phoneWipeCount: " + phoneWipeCount);
		memoryCardWipeCount = Integer.valueOf(facts.substring(21, 22));
		Log.d("ERASER", "memoryCardWipeCount: " + memoryCardWipeCount);
		createReport = Integer.valueOf(facts.substring(22, 23)).intValue() == 1;
		Log.d("ERASER", "createReport: " + createReport);
		notifyProgress = Integer.valueOf(facts.substring(23, 24)).intValue() == 1;
		Log.d("ERASER", "notifyProgress: " + notifyProgress);
		eraseSimCard = Integer.valueOf(facts.substring(24, 25)).intValue() == 1;
		Log.d("ERASER", "eraseSimCard: " + eraseSimCard);
		erasePhone = Integer.valueOf(facts.substring(25, 26)).intValue() == 1;
		Log.d("ERASER", "erasePhone: " + erasePhone);
		eraseMemoryCard = Integer.valueOf(facts.substring(26, 27)).intValue() == 1;
		Log.d("ERASER", "eraseMemoryCard: " + eraseMemoryCard);
		simCardWipeCount = Integer.valueOf(facts.substring(27, 28));
		Log.d("ERASER", "simCardWipeCount: " + simCardWipeCount);
	}

	private byte[] getSHA(String s) throws DigestException, NoSuchAlgorithmException{
		byte[] sha1;
		try {
		 	sha1 = getSHA(s.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			sha1 = getSHA(s.getBytes());
		}
		return sha1;
	}

	private byte[] getSHA(byte[] stringToCalculate) throws DigestException, NoSuchAlgorithmException{
		 MessageDigest md = MessageDigest.getInstance("SHA-1");
		 md.update(stringToCalculate, 0, stringToCalculate.length);
		 byte[] sha1 = new byte[20];
		 md.digest(sha1, 0, 20);
		 return sha1;
	 }

	private byte[] krand(){
		 byte[] bytes;
		 try {
			 bytes = license.substring(0, 4).getBytes("ISO-8859-1");
		 } catch (UnsupportedEncodingException e) {
			 bytes = license.substring(0, 4).getBytes();
		 }
		 return bytes;
	 }

	 private String checksum(){
		 return license.substring(4, license.length());
	 }

	 private int crc32(byte[] bytes){
		 int crc = 0xFFFFFFFF;
		 int poly = 0xEDB88320;
		 for(int idx=0; idx<bytes.length; idx++){
			 byte b = bytes[idx];
			 int temp = (crc ^ b) & 0xff;
			 for(int i=0; i<8; i++){
				 if ((temp & 1) == 1) {
					 temp = (temp >>> 1) ^ poly;
				 } else {
					 temp = (temp >>> 1);
				 }
			 }
			 crc = (crc >>> 8) ^ temp;
		 }
		 return crc ^ 0xFFFFFFFF;
	 }

    private String id;
    private String license;
    private int phoneWipeCount;
    private int memoryCardWipeCount;
    private boolean createReport;
    private boolean notifyProgress;
    private boolean eraseSimCard;
    private boolean erasePhone;
    private boolean eraseMemoryCard;
    private boolean displayManualResetInfo;
    private int simCardWipeCount;
    private String paramsPath;
}
