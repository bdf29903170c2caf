/*
 * Decodes pairs of characters into bytes through a custom 16-character table, then reads the bytes
 * as UTF-8.
 */
package com.bw.gamecomb.codec;

import java.io.ByteArrayOutputStream;

public final class HexCodec {
	private final static String CODETABLE_STRING = "0A1B2C3D4E5F6789";
	public static String decode(String s){
		String result=s;
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			for(int i=0, s_len = s.length(); i < s_len; i+=2){
				char c = s.charAt(i);
				char c2 = s.charAt(i+1);
				
				// Each character's index in the table is its nibble value; for example, indexes 1
				// and 2 give byte 0x12. A pair with a character outside the table becomes a space.
				int h = CODETABLE_STRING.indexOf(c);
				int l = CODETABLE_STRING.indexOf(c2);
				
				if(h == -1 || l == -1){
					bos.write(new byte[]{(byte)' '});
				}else{
					byte b = (byte) (h<<4 | l);
					bos.write(new byte[]{b});
				}
			}
			byte[] buf = bos.toByteArray();
			result = new String(buf, "utf-8");
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
}
