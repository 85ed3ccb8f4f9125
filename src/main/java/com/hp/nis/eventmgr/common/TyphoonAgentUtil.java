package com.hp.nis.eventmgr.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Utility class for the Tac package.  Generic utils are handled here rather than in 
 * more specific util classes.
 *
 */

public class TyphoonAgentUtil
{	
	/** reserved delimiter for mysql loading line */
	public static final char SQL_LINE_DELIMITER_CHAR = '\u0001'; 
	public static final String REPLACE_LINE_DELIMITER_CHAR_STR = "CtrlA"; 

	/** reserved delimiter for mysql loading field */
	public static final char SQL_FIELD_DELIMITER_CHAR = '\u0002'; 
	public static final String REPLACE_FIELD_DELIMITER_CHAR_STR = "CtrlB"; 

	/** reserved string for mysql loading NULL string */
	public static final String MYSQL_NULL = "\\N"; 
	
	// =======================================================================    
	// public methods
	// =======================================================================

	public static String spaceSpecialCharacter(
		String str, char specialChar)
	{
		if ( str == null )
			return MYSQL_NULL;

		if ( str.trim().length() <= 0 ) {
			return "";
		}

		return str.replace(specialChar, ' ');
	}

	public static String replaceSpecialCharacter(
		String str, char specialChar, char replaceChar)
	{
		if ( str == null )
			return MYSQL_NULL;

		if ( str.trim().length() <= 0 ) {
			return "";
		}

		return str.replace(specialChar, replaceChar);
	}

	public static String replaceSpecialCharacter(
		String str, char specialChar, String replaceStr)
	{
		if ( str == null )
			return MYSQL_NULL;

		if ( str.trim().length() <= 0 ) {
			return "";
		}

		// literal replacement, not a regular expression
		return str.replace(String.valueOf(specialChar), replaceStr);
	}

	public static String replaceLineSpecialCharacters(String str)
	{
		if ( str == null )
			return MYSQL_NULL;

		if ( str.trim().length() <= 0 ) {
			return "";
		}

		return replaceSpecialCharacter( str, 
			SQL_LINE_DELIMITER_CHAR, REPLACE_LINE_DELIMITER_CHAR_STR );
	}

	public static String replaceFieldSpecialCharacters(String str)
	{
		if ( str == null )
			return MYSQL_NULL;

		if ( str.trim().length() <= 0 ) {
			return "";
		}

		return replaceSpecialCharacter( str, 
			SQL_FIELD_DELIMITER_CHAR, REPLACE_FIELD_DELIMITER_CHAR_STR );
	}

	public static String escapeSpecialCharacters(String str)
	{
		if ( str == null )
			return MYSQL_NULL;

		if ( str.trim().length() <= 0 ) {
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder(str.length() * 2);

		for ( int startPos = 0; startPos < str.length(); startPos++ ) {
			char c = str.charAt(startPos);
			if ( c == SQL_LINE_DELIMITER_CHAR || c == SQL_FIELD_DELIMITER_CHAR)
				stringBuilder.append("\\");

			stringBuilder.append(c);
		}

		return stringBuilder.toString();
	}
	
	private static final String REPLACE_CHAR_NOTE = "Warn: Replaced non-printable characters with # - ";	
	private static final char REPLACE_CHAR = '#';	
	public static String replaceAllSpecialCharacters(String str)
	{
		if ( str == null )
			return MYSQL_NULL;

		if ( str.trim().length() <= 0 ) {
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder(str.length() * 4);
		boolean bInsertNonPritnableChars = false;

		for ( int startPos = 0; startPos < str.length(); startPos++ ) {
			char c = str.charAt(startPos);
			if ( !isCharAllowed(c) ) {
				
				bInsertNonPritnableChars = true;
				c = REPLACE_CHAR;
			}

			stringBuilder.append(c);
		}

		if ( !bInsertNonPritnableChars )
			return stringBuilder.toString();

		return REPLACE_CHAR_NOTE + stringBuilder.toString(); 
	}
	
	public static boolean isCharAllowed(char ch)
	{
		if ( ch != '\r' && ch != '\n' && (ch < ' ' || ch >= 0x7F) )
			return false;
		else
			return true;
	}


	public static String getString(Object obj)
	{
		if ( obj == null ) {

			return "";
		} 
		else {

			return obj.toString();
		}
	}

	//	 Compress byte array
	public static byte[] compressBytes(byte[] input) throws IOException
	{
		// Create the compressor with highest level of compression
		Deflater compressor = new Deflater();
		compressor.setLevel(Deflater.BEST_COMPRESSION);

		// Give the compressor the data to compress
		compressor.setInput(input);
		compressor.finish();

		// Create an expandable byte array to hold the compressed data.
		// You cannot use an array that's the same size as the original because
		// there is no guarantee that the compressed data will be smaller than
		// the uncompressed data.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

		// Compress the data
		byte[] buf = new byte[1024];
		while (!compressor.finished()) {
			int count = compressor.deflate(buf);
			bos.write(buf, 0, count);
		}
		compressor.end();
		try {
			bos.close();
		}
		catch (IOException e) {
			throw new IOException(e.getMessage());
		}

		// Get the compressed data
		byte[] compressedData = bos.toByteArray();
		return compressedData;
	}
	
	//	 Uncompress byte array
	public static byte[] uncompressBytes(byte[] compressedData) throws IOException
	{
		// Create the decompressor and give it the data to decompress
		Inflater decompressor = new Inflater();
		decompressor.setInput(compressedData, 0, compressedData.length);

		// Create an expandable byte array to hold the decompressed data.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(compressedData.length);

		// Decompress the data
		byte[] buf = new byte[1024];
		int count = 0;
		while (!decompressor.finished()) {
			try {
				count = decompressor.inflate(buf);
				bos.write(buf, 0, count);
			}
			catch (DataFormatException e) {
				e.printStackTrace();
				decompressor.end();
				throw new IOException(e.getMessage());
			}
			// Truncated data, or data needing a preset dictionary, can never finish.
			if (count == 0 && !decompressor.finished() && (decompressor.needsInput() || decompressor.needsDictionary())) {
				decompressor.end();
				throw new IOException("incomplete compressed data");
			}
		}
		decompressor.end();
		try {
			bos.close();
		}
		catch (IOException e) {
			throw new IOException(e.getMessage());
		}

		// Get the uncompressed data
		byte[] decompressedData = bos.toByteArray();
		return decompressedData;
	}

	// convert an object to byte array
	public static byte[] toBytes(Object object) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.flush();
		}
		catch (IOException ioe) {
			throw new IOException(ioe.getMessage());
		}

		return baos.toByteArray();
	}

	// convert a byte array to an object
	public static Object toObject(byte[] bytes) throws IOException
	{
		Object object = null;
		try {
			object = new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();

		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
			throw new IOException(ioe.getMessage());
		} 
		catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
			throw new IOException(cnfe.getMessage());
		}
		
		return object;
	}

}
